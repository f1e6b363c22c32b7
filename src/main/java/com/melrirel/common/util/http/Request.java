/*
 * Describes one HTTP call for another component to perform: the target URL, headers, body, range,
 * timeout, method, user agent and content type, plus a flag asking for the result to be returned.
 * It can be built directly or through the convenience constructor, which appends GET query
 * parameters to the URL. It converts to and from an org.json JSONObject so it can travel through
 * the JSONable-based helpers. Output goes through Jackson; input is read field by field, with
 * fallbacks for anything absent.
 */
package com.melrirel.common.util.http;

import java.io.Serializable;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

public class Request implements Serializable, JSONable {

	private static final long serialVersionUID = 1814862561890804159L;

	/**
	 * Shared by all instances; toJSON uses it with its default settings to write the public fields
	 * and getters.
	 */
	private static final ObjectMapper _objectMapper = new ObjectMapper();
	
	public String rid;

	public String reqUrl; // 请求url

	public String headerParams; // 请求的Header

	public String reqContent; // POST请求内容

	public String range; // 数据下载时的Range

	public Integer timeout; // 超时时间

	public String method; // "GET" "POST"

	public String userAgent;

	public String content_type;

	public boolean needResponse; // 需要在response 中返回result

	public Request() {
	}

	/**
	 * Leaves range, userAgent and content_type null; the URL is stored as given, with no
	 * parameters appended.
	 */
	public Request(String rid, String reqUrl, String reqContent,
			Integer timeout, String method, boolean needResponse,
			String headerParams) {
		this.rid = rid;
		this.reqUrl = reqUrl;
		this.reqContent = reqContent;
		this.timeout = timeout;
		this.method = method;
		this.needResponse = needResponse;
		this.headerParams = headerParams;
	}

	/**
	 * 
	 * @param rid
	 * @param reqUrl
	 * @param reqContent
	 * @param range
	 * @param timeout
	 * @param method 
	 * @param userAgent
	 * @param urlParams 只有在GET请求时生效
	 * @param needResponse
	 */
	public Request(String rid, String reqUrl, String reqContent, String range,
			Integer timeout, String method, String userAgent, String urlParams,boolean needResponse) {
		super();
		this.rid = rid;
		this.reqContent = reqContent;
		this.range = range;
		this.timeout = timeout;
		this.method = method;
		this.userAgent = userAgent;
		this.needResponse = needResponse;
		// method must be non-null here, since equals is called on it. Parameters are added to the
		// URL only for a GET with non-null urlParams. The separator depends on whether the URL
		// already has a query: "/list" with "a=1" gives "/list?a=1", while "/list?x=2" gives
		// "/list?x=2&a=1".
		if(this.method.equals("GET") && urlParams!=null){
			if(reqUrl.indexOf("?")==-1){
				this.reqUrl =reqUrl + "?"+urlParams;
			}else{
				this.reqUrl =reqUrl + "&"+urlParams;
			}
		}else{
			this.reqUrl = reqUrl;
		}
	
		// Set whenever there is a body, whatever the method; with a null body content_type stays
		// null.
		if (reqContent != null)  {
			content_type = "application/x-www-form-urlencoded";
		}
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public boolean isNeedResponse() {
		return needResponse;
	}

	public void setNeedResponse(boolean needResponse) {
		this.needResponse = needResponse;
	}

	public String getHeaderParams() {
		return headerParams;
	}

	public void setHeaderParams(String headerParams) {
		this.headerParams = headerParams;
	}

	@Override
	public String toString() {
		return "Request [rid=" + rid + ", reqUrl=" + reqUrl + ", reqContent="
				+ reqContent + ", range=" + range + ", timeout=" + timeout
				+ ", method=" + method + ", userAgent=" + userAgent
				+ ", content_type=" + content_type + ", needResponse="
				+ needResponse + ", headerParams=" + headerParams + "]";
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// Serialises through a Jackson string and then parses that into a JSONObject. Any failure
		// is printed and null is returned instead of a JSONException.
		JSONObject object = null;
		try {
			String jsonstr = _objectMapper.writeValueAsString(this);
			object = new JSONObject(jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public Request fromJSON(JSONObject jo) throws JSONException {
		Request request = null;
		
		try{
			// A new Request is filled and returned; the receiver is not changed, so callers must
			// use the return value.
			request = new Request();
			request.rid = jo.optString("rid", null);
			request.reqUrl = jo.optString("reqUrl", null);
			request.reqContent = jo.optString("reqContent", null);
			request.range = jo.optString("range", null);
			// Values used when a key is absent: timeout 30000, method "GET" and needResponse true.
			// String fields fall back to null rather than "".
			request.timeout = jo.optInt("timeout", 30000);
			request.method = jo.optString("method", "GET");
			request.userAgent = jo.optString("userAgent", null);
			request.content_type = jo.optString("content_type", null);
			request.needResponse = jo.optBoolean("needResponse", true);
			request.headerParams = jo.optString("headerParams", null);
		}catch (Exception e){
			e.printStackTrace();
			request = null;
		}
		
		return request;
	}
	
}
