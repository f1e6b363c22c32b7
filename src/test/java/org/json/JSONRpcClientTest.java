/*
 * Tests JSONRpcClient without a network: ScriptedClient overrides doPost to return canned replies
 * and to record each request and its retry flag. call sends a fixed invocation, and the tests
 * check the JSON sent, how results are turned into return values, and which reply leads to which
 * JSONRpcException code. The last test checks the callback order of invoke, including a client
 * with isCancel set.
 */
package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrirel.common.result.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JSONRpcClientTest {

	/** Answers each post with the next canned reply and records what was sent. */
	static class ScriptedClient extends JSONRpcClient {
		final List<String> sent = new ArrayList<String>();
		final List<Boolean> retries = new ArrayList<Boolean>();
		final String[] replies;

		ScriptedClient(String... replies) {
			this.replies = replies;
		}

		@Override
		protected String doPost(String request, boolean isRetry) throws IOException {
			sent.add(request);
			retries.add(isRetry);
			// Replies are used in order; with one reply the first post returns it and the second
			// throws, since sent.size() 2 > 1.
			if (sent.size() > replies.length) throw new IOException("no reply");
			return replies[sent.size() - 1];
		}
	}

	private static Object call(JSONRpcClient client, String method) throws JSONRpcException {
		// Always sends id 132 and params ["a", 5]; only the method name changes.
		return client.execute(new JSONRpcInvocation(132, method, new Object[] { "a", 5 }));
	}

	@Test
	public void requestCarriesIdMethodAndParamsAndReadsTypedResult() throws Exception {
		ScriptedClient client = new ScriptedClient("{\"result\":{\"logicalServerURL\":\"http://x/ls\"}}");
		ServerInfo info = (ServerInfo) call(client, "ds.reportClient");
		assertEquals("http://x/ls", info.getLogicalServerURL());
		JSONObject sent = new JSONObject(client.sent.get(0));
		assertEquals("ds.reportClient", sent.getString("method"));
		// The invocation id sits in the top bits of the sent id: 132 shifted left by 16 is
		// 8650752, so any id from 8650752 to 8716287 passes.
		assertEquals(132, sent.getInt("id") >> 16);
		assertEquals("a", sent.getJSONArray("params").getString(0));
		// The first post is not marked as a retry.
		assertEquals(Boolean.FALSE, client.retries.get(0));
	}

	@Test
	public void errorsBecomeJSONRpcExceptionsWithTheirCodes() throws Exception {
		String[][] cases = {
				{ "{\"error\":{\"code\":490,\"message\":\"m\",\"detail\":{\"code\":-205}}}", "490" },
				{ "{\"error\":{\"message\":\"no code\"}}", "0" },
				{ "", "594" },
				{ "not json", "590" } };
		for (String[] c : cases) {
			try {
				call(new ScriptedClient(c[0]), "ds.reportClient");
				// AssertionError is not a JSONRpcException, so a case that throws nothing escapes
				// the catch and fails the test.
				throw new AssertionError("no exception for " + c[0]);
			} catch (JSONRpcException e) {
				// The reply is the assertion message, so a failure shows which case broke.
				assertEquals(c[0], Integer.parseInt(c[1]), e.code);
				if (e.code == 490) {
					assertEquals(-205, ((JSONObject) e.detail).getInt("code"));
				}
			}
		}
	}

	@Test
	public void nonObjectResultsPassThroughAndMissingResultIsNull() throws Exception {
		assertEquals(Integer.valueOf(3), call(new ScriptedClient("{\"result\":3}"), "ls.changeUserCircleRelation"));
		assertTrue(call(new ScriptedClient("{\"result\":[1,2]}"), "ls.getRelatedCircle") instanceof JSONArray);
		assertNull(call(new ScriptedClient("{\"result\":null}"), "ds.reportClient"));
		// A null result and a missing result both come back as null.
		assertNull(call(new ScriptedClient("{}"), "ds.reportClient"));
	}

	@Test
	public void invokeRoutesOutcomesToTheCallbackAndSkipsThemOnceCancelled() {
		final List<String> seen = new ArrayList<String>();
		JSONRpcCallback callback = new JSONRpcCallback() {
			public void preInvoke(JSONRpcInvocation i) { seen.add("pre"); }
			public void onSuccess(JSONRpcInvocation i, Object r) { seen.add("ok " + r); }
			public void onException(JSONRpcInvocation i, JSONRpcException e) { seen.add("rpc " + e.code); }
			public void onException(JSONRpcInvocation i, Throwable e) { seen.add("other " + e.getClass().getSimpleName()); }
			public void postInvoke(JSONRpcInvocation i) { seen.add("post"); }
		};
		new ScriptedClient("{\"result\":7}").invoke(new JSONRpcInvocation(1, "ls.changeUserCircleRelation", null), callback);
		new ScriptedClient("").invoke(new JSONRpcInvocation(1, "ls.changeUserCircleRelation", null), callback);
		new ScriptedClient("{\"result\":{}}").invoke(new JSONRpcInvocation(1, "ls.noSuchMethod", null), callback);
		ScriptedClient cancelled = new ScriptedClient("{\"result\":7}");
		// A cancelled client invokes no callback methods at all, not even pre or post.
		cancelled.isCancel = true;
		cancelled.invoke(new JSONRpcInvocation(1, "ls.changeUserCircleRelation", null), callback);
		// Each of the first three calls gives pre, an outcome and post; an empty reply goes to the
		// JSONRpcException handler with 594, and an unknown method goes to the Throwable handler
		// as IllegalArgumentException.
		assertEquals("[pre, ok 7, post, pre, rpc 594, post, pre, other IllegalArgumentException, post]", seen.toString());
	}
}
