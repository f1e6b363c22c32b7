/*
 * Stand-in for the logical server's people (ls.* relations between users, statistics, searches, blacklist, privacy, profiles), kept in memory.
 */
package com.pridavan.standin;

public class People {

	private final StandInServer server;

	private final LogicalService ls;

	People(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}
}
