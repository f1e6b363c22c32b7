/*
 * Callback contract for a LogicHttpTask: onRefresh receives the call's return value, and Java
 * picks the onException overload from the failure's static type, so PiaoException and
 * JSONRpcException each get their own handler.
 */
package com.pridavan.logic;

import com.melrirel.common.error.PiaoException;
import com.pridavan.http.LogicHttpTask;

import org.json.JSONRpcException;

/**
 * Receives the outcome of a LogicHttpTask: its result, or the failure in one of three forms.
 */
public interface IFActivityCallback {

	void onRefresh(LogicHttpTask invocation, Object retval);

	void onException(LogicHttpTask invocation, PiaoException e);

	void onException(LogicHttpTask invocation, JSONRpcException e);

	void onException(LogicHttpTask invocation, Throwable e);
}
