/*
 * Stand-in for the logical server's chat and background sync (ls.* IM messages, conversations, syncBackground, notices), kept in memory.
 */
package com.pridavan.standin;

public class Chat {

	private final StandInServer server;

	private final LogicalService ls;

	Chat(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}
}
