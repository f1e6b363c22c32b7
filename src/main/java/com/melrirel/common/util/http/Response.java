/*
 * Carries the outcome of an HTTP call: the echoed id, response headers, body text, content length
 * and status code. It converts to an org.json JSONObject through a Jackson string and is rebuilt
 * from one by Jackson into a new instance. Both directions print any failure and return null.
 */
package com.melrirel.common.util.http;

import java.io.Serializable;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

public class Response implements Serializable, JSONable {

	private static final long serialVersionUID = -2481073062730263262L;

	private static final ObjectMapper _objectMapper = new ObjectMapper();
	
	public String rid;

	public String headerParams;

	public String responseContent; // 响应内容

	public String contentLength; // 下载数据时,返回数据长度

	public Integer code; // 连接回应码,一般为 200 404 502等

	
	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getHeaderParams() {
		return headerParams;
	}

	public void setHeaderParams(String headerParams) {
		this.headerParams = headerParams;
	}


	@Override
	public String toString() {
		return "Response{" +
				"rid=" + rid +
				", headerParams=" + headerParams +
				", responseContent=" + responseContent +
				", contentLength=" + contentLength +
				", code=" + code +
				'}';
	}

	@Override
	public JSONObject toJSON() throws JSONException {

		JSONObject object = null;

		try{
			// Jackson writes every public field and getter, contentLength included, and the text
			// is then parsed into a JSONObject.
			String jsonstr = _objectMapper.writeValueAsString(this);
			object = new JSONObject(jsonstr);
		}catch(Exception e){
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {

		Response response = null;

		try{
			// The default mapper is not set to ignore unknown properties, so a key with no
			// matching field makes reading fail and null is returned. The receiver is never filled
			// in.
			response = _objectMapper.readValue(jo.toString(),Response.class);
		}catch(Exception e){
			e.printStackTrace();
		}

		return response;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentLength() {
		return contentLength;
	}
}
