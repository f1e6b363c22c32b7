/*
 * Sends the client's distribute-server calls ("ds." methods) as JSON-RPC invocations and passes
 * the results back to the UI callback. Each public call builds an invocation from a constant id, a
 * method name and a parameter array. invoke then wraps it in a LogicHttpTask with the activity
 * callback and HTTP client. This class is the JSON-RPC callback for its own calls and forwards
 * success and failure to that task's activity callback.
 */
package com.melrirel.ws;

import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.service.param.ReportClientOpt;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;

/**
 * WebService Invoke Adapter between FrontEnd UI and Backend Server Use the
 * AsyncClient to invoke WebService
 */
public class DistributeServerAdapter extends WebServiceAsyncClient implements InvocationIds, 
		JSONRpcCallback {
	/**
	 * The end point is whatever GlobalField.dsPoint returns for the default address, and it is
	 * passed to the superclass in the constructor.
	 */
	public static final String END_POINT = GlobalField.dsPoint("http://203.0.113.10:8080/DsWebService/JSON-RPC");

	public DistributeServerAdapter() {
		super(END_POINT);
	}

	/**
	 * The LogicHttpTask carries activityCallback and client along with the invocation. The
	 * supplied callback is wrapped in a JSONInterceptor before being handed to the async client.
	 */
	public void invoke(JSONRpcInvocation invocation, 
			JSONRpcCallback callback, IFActivityCallback activityCallback, HttpClient client) {
		super.invoke(new LogicHttpTask(invocation, activityCallback, client), 
				new JSONInterceptor(callback));
	}

	public void reportClientVersion(String os, String lang, String version, 
			String device, IFActivityCallback activityCallback, HttpClient client) {
		// The "ds." prefix must match the key InvocationHelper builds from the distribute-server
		// interface, or the result type lookup throws.
		JSONRpcInvocation invocation = new JSONRpcInvocation(
				reportClientVersion, 
				"ds.reportClientVersion", 
				new Object[] {os, lang, version, device});
		
    	invoke(invocation, this, activityCallback, client);
    }
	
	/**
	 * 取得系统公告。
	 * 
	 * @param lastLocalId 本地保存的最后一条信息的id。
	 */
	public void getSystemAnnouncements(Long lastLocalId, 
			IFActivityCallback activityCallback, HttpClient client) {
		JSONRpcInvocation invocation = new JSONRpcInvocation(
				getSystemAnnouncements, 
				"ds.getSystemAnnouncements",
				new Object[] { lastLocalId });
		
    	invoke(invocation, this, activityCallback, client);
	}
	
	/**
	 * Report Client Event
	 * 
	 * @param param
	 */
	public void reportClient(ReportClientOpt param, 
			IFActivityCallback activityCallback, HttpClient client) {
		JSONRpcInvocation invocation = new JSONRpcInvocation(
				reportClient, 
				"ds.reportClient",
				new Object[]{param});
		
	    invoke(invocation, this, activityCallback, client);
	}
	
	/**
	 * No work is done before or after a call; results and errors reach the UI only through
	 * onSuccess and onException.
	 */
	@Override
    public void preInvoke(JSONRpcInvocation invocation) {
	}

	@Override
	public void postInvoke(JSONRpcInvocation invocation) {
	}
	
	@Override
	public void onException(JSONRpcInvocation invocation, JSONRpcException exception) {
		// For code 490, detail is parsed into a PiaoException and handed to the UI instead of the
		// RPC exception. If parsing throws JSONException, control falls through and the original
		// exception is delivered.
		if (exception.code == 490) {  // if the exception is PiaoException
			try {
				PiaoException pe = new PiaoException();
				// detail is cast to JSONObject, so for this code the server's error detail must be
				// an object.
				pe.fromJSON((JSONObject)exception.detail);
				
				((LogicHttpTask)invocation).activityCallback.onException((LogicHttpTask)invocation, pe);
				return;
			} catch (JSONException e) {
			}
		}
		
		((LogicHttpTask)invocation).activityCallback.onException((LogicHttpTask)invocation, exception);
	}

	/**
	 * These casts expect the invocation to be the LogicHttpTask created in invoke, whose
	 * activityCallback receives the outcome.
	 */
	@Override
	public void onException(JSONRpcInvocation invocation, Throwable exception) {
		((LogicHttpTask)invocation).activityCallback.onException((LogicHttpTask)invocation, exception);
	}

	@Override
	public void onSuccess(JSONRpcInvocation invocation, Object result) {
		((LogicHttpTask)invocation).activityCallback.onRefresh((LogicHttpTask)invocation, result);
	}
}
