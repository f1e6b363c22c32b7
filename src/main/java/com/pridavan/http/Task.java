package com.pridavan.http;

/**
 * 任务接口
 */
public interface Task extends Runnable {

}
