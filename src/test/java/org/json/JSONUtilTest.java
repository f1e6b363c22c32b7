/*
 * Tests JSONUtil's two directions: toJSONObject turning beans and arrays into JSON, and
 * fromJSONObject turning JSON back into plain values, arrays or typed model objects. Typed reads
 * are checked to skip keys the class lacks and to give empty arrays for missing list keys, and
 * getDouble is checked on a long beyond int range.
 */
package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melrirel.common.geo.PointRefineResult;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.site.SiteInfo;

import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void beansAndArraysBecomeJSON() throws Exception {
		ServerInfo info = new ServerInfo();
		info.setLogicalServerURL("http://x/ls");
		JSONObject jo = (JSONObject) JSONUtil.toJSONObject(info);
		assertEquals("http://x/ls", jo.getString("logicalServerURL"));
		// An array becomes a JSONArray; the bean is converted, and a JSONObject element is kept as
		// the same object, as assertSame shows.
		JSONArray ja = (JSONArray) JSONUtil.toJSONObject(new Object[] { info, jo });
		assertEquals(2, ja.length());
		assertSame(jo, ja.get(1));
	}

	@Test
	public void fromJSONObjectFollowsJavaClassOnlyWhenNamed() throws Exception {
		JSONObject plain = new JSONObject("{\"a\":1}");
		// Without a javaClass key the object is returned as is, not copied.
		assertSame(plain, JSONUtil.fromJSONObject(plain));
		Object[] arr = (Object[]) JSONUtil.fromJSONObject(new JSONArray("[1,\"s\"]"));
		assertEquals(1, arr[0]);
		assertEquals("s", arr[1]);
		// A javaClass naming java.lang.String or a class that does not exist is refused with code
		// 592.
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
		// The unknown key "x" is skipped instead of failing the read.
		ServerInfo info = (ServerInfo) JSONUtil.fromJSONObject(new JSONObject("{\"imageUploadBaseURL\":\"u\",\"x\":1}"), ServerInfo.class);
		assertEquals("u", info.getImageUploadBaseURL());
	}

	@Test
	public void modelReadersTakeObjectsWithoutOptionalKeys() throws Exception {
		SiteInfo site = (SiteInfo) JSONUtil.fromJSONObject(new JSONObject("{\"name\":\"s\",\"columnInfos\":[{\"name\":\"leaf\"}]}"), SiteInfo.class);
		assertEquals("leaf", site.getColumnInfos()[0].getName());
		// A column with no subColumn key reads as an empty array, not null, and so does a site
		// with no columnInfos.
		assertEquals(0, site.getColumnInfos()[0].getSubColumn().length);
		site = (SiteInfo) JSONUtil.fromJSONObject(new JSONObject("{\"name\":\"s\"}"), SiteInfo.class);
		assertEquals(0, site.getColumnInfos().length);
		PointRefineResult r = (PointRefineResult) JSONUtil.fromJSONObject(new JSONObject(
				"{\"refinedPos\":{\"latitudeE6\":1,\"longitudeE6\":2},\"dataToFill\":[{\"reqUrl\":\"u\"}]}"), PointRefineResult.class);
		assertEquals(2, r.getRefinedPos().getLongitudeE6());
		assertEquals("u", r.getDataToFill()[0].getReqUrl());
	}

	@Test
	public void getDoubleReadsLongs() {
		// 5000000000 is above the int range, so this passes only if the long is widened without
		// being cut to an int.
		assertEquals(Double.valueOf(5000000000.0), JSONUtil.getDouble(Long.valueOf(5000000000L)));
	}
}
