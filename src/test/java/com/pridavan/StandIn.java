/*
 * Keeps one StandInServer per class load, started in a static initializer, and offers helpers to
 * tests: setting the dispatch property, posting a payment notice to the server as a payment
 * service would, making a JPEG, and collecting the single outcome of an app task.
 */
package com.pridavan;

import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.standin.StandInServer;
import com.melrirel.common.error.PiaoException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONRpcException;

/**
 * Starts the stand-in server once per sandbox and points the app's dispatch setting at it; this
 * must happen before the app's classes read the setting, so tests call ensureStarted from a
 * @BeforeClass method.
 */
public final class StandIn {

	public static final StandInServer SERVER;

	static {
		try {
			SERVER = StandInServer.start();
		} catch (IOException e) {
			// A start failure makes the class unusable: every later use of StandIn fails with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private StandIn() {
	}

	/** Points the setting at this sandbox's server: each graphics mode loads the tests and the app anew, with a server of its own. */
	public static void ensureStarted() {
		System.setProperty("pridavan.ds", SERVER.dispatchUrl());
	}

	/**
	 * Does what Alipay's server does once an order is paid: posts the trade to the notify address
	 * the stand-in gives the app. resId names a coin pack of the seed; answers the stand-in's reply.
	 */
	public static String pay(long uid, long resId, String totalFee) throws IOException {
		// The trade number comes from nanoTime, so each call posts a new trade; the subject
		// carrying uid and resId is URL-encoded in UTF-8.
		String form = "out_trade_no=" + System.nanoTime() + "&trade_status=TRADE_SUCCESS&total_fee=" + totalFee
				+ "&subject=" + URLEncoder.encode("金币 uid:" + uid + "resid:" + resId, "UTF-8");
		// The notify URL is the dispatch URL with its /ds/json path swapped for the notify path,
		// so both share the server's host and port.
		HttpURLConnection c = (HttpURLConnection) new URL(
				SERVER.dispatchUrl().replace("/ds/json", "/alipay/notify")).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A black w x h photo as a JPEG. */
	public static byte[] jpeg(int w, int h) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		return bytes.toByteArray();
	}

	/** An IFActivityCallback that hands over whatever the task ends with. */
	public static class Outcome implements IFActivityCallback {
		/**
		 * Capacity one: the first outcome is kept, and a second add while one is still held throws
		 * IllegalStateException.
		 */
		private final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(1);

		public void onRefresh(LogicHttpTask invocation, Object retval) {
			// The queue accepts no null, and poll returns null to mean a timeout, so a null result
			// is stored as the string "null".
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
			// Waits at most 20 seconds; the value may be a result or any of the three kinds of
			// exception.
			Object o = outcome.poll(20, TimeUnit.SECONDS);
			if (o == null) {
				throw new AssertionError("no outcome");
			}
			return o;
		}
	}
}
