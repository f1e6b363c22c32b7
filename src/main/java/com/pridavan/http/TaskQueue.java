/*
 * A first-in, first-out list of tasks. putTask appends, and getTask removes the head or returns
 * null when empty.
 */
package com.pridavan.http;

import java.util.LinkedList;
import java.util.List;

/**
 * 任务队列
 */
public class TaskQueue {

	private List<Task> queue = new LinkedList<Task>();

	public Task getTask() {
		return queue.size() > 0 ? queue.remove(0) : null;
	}

	public void putTask(Task task) {
		queue.add(task);
	}

	public int size() {
		return queue.size();
	}

}
