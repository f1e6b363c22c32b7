package com.pridavan;

import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.standin.StandInServer;
import com.melrirel.common.error.PiaoException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONRpcException;

/**
 * Starts the stand-in server once per JVM and points the app's dispatch setting at it; the
 * static block must run before the app's classes read the setting, so tests touch it from
 * a @BeforeClass method.
 */
public final class StandIn {

	public static final StandInServer SERVER;

	static {
		try {
			SERVER = StandInServer.start();
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("pridavan.ds", SERVER.dispatchUrl());
	}

	private StandIn() {
	}

	public static void ensureStarted() {
	}

	/** An IFActivityCallback that hands over whatever the task ends with. */
	public static class Outcome implements IFActivityCallback {
		private final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(1);

		public void onRefresh(LogicHttpTask invocation, Object retval) {
			outcome.add(retval == null ? "null" : retval);
		}

		public void onException(LogicHttpTask invocation, PiaoException e) {
			outcome.add(e);
		}

		public void onException(LogicHttpTask invocation, JSONRpcException e) {
			outcome.add(e);
		}

		public void onException(LogicHttpTask invocation, Throwable e) {
			outcome.add(e);
		}

		public Object await() throws InterruptedException {
			Object o = outcome.poll(20, TimeUnit.SECONDS);
			if (o == null) {
				throw new AssertionError("no outcome");
			}
			return o;
		}
	}
}
