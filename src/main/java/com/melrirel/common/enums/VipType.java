/*
 * Receive-mode codes 0, 1 and 2, matching the three cases listed in the doc comment above the
 * interface.
 */
package com.melrirel.common.enums;

/**
 * 0：表示接收全部内容，messageType字段不起作用　<br>
 * 1：表示只接收请求内容，messageType字段用来区分，1表示好友请求，2表示加组请求，3表示分组请求<br>
 * 2：你好信和其他的系统消息<br>
 * 
 *
 */
public interface VipType {
	
	public static final int ALL = 0;
	public static final int RES = 1;
	public static final int HELLO = 2;

}
