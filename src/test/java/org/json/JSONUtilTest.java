package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melrirel.common.result.ServerInfo;

import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void beansAndArraysBecomeJSON() throws Exception {
		ServerInfo info = new ServerInfo();
		info.setLogicalServerURL("http://x/ls");
		JSONObject jo = (JSONObject) JSONUtil.toJSONObject(info);
		assertEquals("http://x/ls", jo.getString("logicalServerURL"));
		JSONArray ja = (JSONArray) JSONUtil.toJSONObject(new Object[] { info, jo });
		assertEquals(2, ja.length());
		assertSame(jo, ja.get(1));
	}

	@Test
	public void fromJSONObjectFollowsJavaClassOnlyWhenNamed() throws Exception {
		JSONObject plain = new JSONObject("{\"a\":1}");
		assertSame(plain, JSONUtil.fromJSONObject(plain));
		Object[] arr = (Object[]) JSONUtil.fromJSONObject(new JSONArray("[1,\"s\"]"));
		assertEquals(1, arr[0]);
		assertEquals("s", arr[1]);
		String[] refused = { "java.lang.String", "no.such.Clazz" };
		for (String name : refused) {
			try {
				JSONUtil.fromJSONObject(new JSONObject().put("javaClass", name));
				throw new AssertionError(name);
			} catch (JSONRpcException e) {
				assertEquals(592, e.code);
			}
		}
	}

	@Test
	public void typedReadsUseJacksonAndSkipUnknownFields() throws Exception {
		ServerInfo info = (ServerInfo) JSONUtil.fromJSONObject(new JSONObject("{\"imageUploadBaseURL\":\"u\",\"x\":1}"), ServerInfo.class);
		assertEquals("u", info.getImageUploadBaseURL());
	}
}
