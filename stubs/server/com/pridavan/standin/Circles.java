/*
 * Stand-in for the logical server's circles (ls.* circle methods: circle info, members, news, relations), kept in memory.
 */
package com.pridavan.standin;

public class Circles {

	private final StandInServer server;

	private final LogicalService ls;

	Circles(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}
}
