/*
 * Wraps one JSON-RPC call as a Task that a thread pool can run. The task is both the invocation
 * and the callback passed to HttpClient.invoke. On success, onSuccess branches on the numeric call
 * id. Login replies fill session and user fields in GlobalField and the preference manager, array
 * replies become typed arrays, circle replies are cached in the application's ds, and price and
 * server-info replies update GlobalField. Every outcome then reaches the IFActivityCallback,
 * through runOnUiThread when that callback is an Activity and directly on the calling thread
 * otherwise.
 */
package com.pridavan.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.coin.PriceItem;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.enums.WhatToBuy;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.result.GetSnsBindingResult;
import com.melrirel.common.result.InqueryResult;
import com.melrirel.common.result.LoginByEmailResult;
import com.melrirel.common.result.LoginByOAuthResult;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.sns.PiaoaoSnsTokenPage;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;
import org.json.JSONUtil;

public class LogicHttpTask extends JSONRpcInvocation implements Task, JSONRpcCallback {
	/** 活动回调 **/
	public IFActivityCallback activityCallback;
	/** 如果请求错误，是否重新请求 **/
	public boolean blRetry;
	/** 是否被取消 **/
	public boolean isCanceled;
	/** HTTP 客户端 **/
	public HttpClient mClient;

	/**
	 * 构造函数
	 * 
	 * @param id
	 *            API 编号
	 * @param method
	 *            函数名
	 * @param params
	 *            函数参数
	 * @param ifActivityCallback
	 *            活动回调
	 */
	public LogicHttpTask(int id, String method, Object[] params, IFActivityCallback ifActivityCallback) {
		// This form leaves mClient null, so mClient must be assigned before run, which calls
		// mClient.invoke.
		super(id, method, params);
		this.activityCallback = ifActivityCallback;
		isCanceled = false;
		blRetry = true;
	}

	public LogicHttpTask(int id, String method, Object[] params, IFActivityCallback ifActivityCallback,
			HttpClient httpClient) {
		super(id, method, params);
		this.activityCallback = ifActivityCallback;
		isCanceled = false;
		blRetry = true;
		mClient = httpClient;
	}

	public LogicHttpTask(JSONRpcInvocation jSONRpcInvocation, IFActivityCallback ifActivityCallback,
			HttpClient httpClient) {
		// Copies the id, method and params from an existing invocation, so onSuccess branches on
		// the same id.
		super(jSONRpcInvocation.id, jSONRpcInvocation.method, jSONRpcInvocation.params);
		this.activityCallback = ifActivityCallback;
		isCanceled = false;
		blRetry = true;
		mClient = httpClient;
	}

	@Override
	public void postInvoke(JSONRpcInvocation result) {

	}

	@Override
	public void preInvoke(JSONRpcInvocation arg0) {
	}

	/**
	 * Passing this twice makes the client report back to this object's onSuccess or onException.
	 */
	@Override
	public void run() {
		/** 发起请求 **/
		mClient.invoke(this, this);
	}

	@Override
	public void onException(final JSONRpcInvocation invocation, final JSONRpcException exception) {
		// For code 490 the detail is read as a PiaoException, and the callback receives that
		// instead of the raw exception. A session-timeout code also broadcasts an intent first. If
		// reading the detail throws a JSONException, control falls through and the original
		// exception is delivered below.
		if (exception.code == 490) {
			try {
				final PiaoException pe = new PiaoException();
				pe.fromJSON((JSONObject) exception.detail);
				if (pe.getCode() == ErrorCode.SESSION_TIMEOUT) {
					Intent intent = new Intent("com.piaoao.session_timeout");
					PiaoaoApplication.globalContext.sendBroadcast(intent);
				}
				if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
					((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {

						public void run() {
							((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, pe);
						}
					});
				} else {
					activityCallback.onException((LogicHttpTask) invocation, pe);
				}
				return;
			} catch (JSONException e) {
			}

		}
		// Activity callbacks are run on the UI thread. Any other callback is called on the thread
		// that reported the error.
		if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
			((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {

				public void run() {
					((LogicHttpTask) invocation).activityCallback
							.onException((LogicHttpTask) invocation, exception);
				}
			});
		} else {
			((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
		}

	}

	@Override
	public void onException(final JSONRpcInvocation invocation, final Throwable exception) {
		// onSuccess also calls this overload when turning a reply array into typed objects fails.
		// In that case no onRefresh follows.
		if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
			((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {

				public void run() {
					((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
				}
			});
		} else {
			((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
		}
	}

	@Override
	public void onSuccess(JSONRpcInvocation invocation, Object result) {
		final LogicHttpTask task = (LogicHttpTask) invocation;
		// Id 100 counts as a login only with exactly four params. With any other count, the next
		// branch sets the result to null, so the callback receives null. A null login result
		// changes no state but is still passed on.
		if (invocation.id == 3 || invocation.id == 101 || invocation.id == 123
				|| (invocation.id == 100 && invocation.params.length == 4)) {
			if (result != null) {
				LoginByEmailResult loginResult = (LoginByEmailResult) result;
				GlobalField.sessionID = loginResult.sessionID;
				GlobalField.myUserInfo = loginResult.userInfo;
				GlobalField.isLogin = true;
				PiaoaoPreferenceManager.getInstance().saveMyUid(loginResult.userInfo.uid);
				PiaoaoPreferenceManager.getInstance().saveSessionID();
			}

		} else if (invocation.id == 100) {
			// 参数个数不为4时不回传结果
			result = null;
		} else if (invocation.id == 2) {
			// params[1] must be a Long uid. For example, with params[1] = 42L and a stored uid of
			// 42, myUserInfo is replaced. With any other uid, the reply is only passed on.
			Long uid = (Long) invocation.params[1];
			UserInfo userInfo = (UserInfo) result;
			if (uid.longValue() == PiaoaoPreferenceManager.getInstance().getMyUid()) {
				GlobalField.myUserInfo = userInfo;
			}
		} else if (invocation.id == 53 || invocation.id == 54 || invocation.id == 55) {
			// Every circle on a non-empty page is added to ds before the callback runs. The page
			// itself is passed on unchanged.
			PiaoCirclePage piaoCirclePage = (PiaoCirclePage) result;
			if (piaoCirclePage != null && piaoCirclePage.items.length > 0) {
				for (PiaoCircle piaoCircle : piaoCirclePage.items) {
					PiaoaoApplication.getInstance().ds.addPiaoCircle(piaoCircle);
				}
			}
		} else if (invocation.id == 56) {
			String circleName = (String) invocation.params[1];
			Integer newRelation = (Integer) result;
			PiaoaoApplication.getInstance().ds.updatePiaoCircleRelation(circleName, newRelation);
		} else if (invocation.id == 97) {
			// A null array gives a null result. A conversion failure on any element reports
			// through onException and returns, so a partial array is never delivered.
			NNews[] newsResult = null;
			JSONArray newsResultArray = (JSONArray) result;
			if (newsResultArray != null) {
				try {
					newsResult = new NNews[newsResultArray.length()];
					for (int i = 0; i < newsResultArray.length(); i++) {
						newsResult[i] = (NNews) JSONUtil.fromJSONObject(newsResultArray.opt(i), NNews.class);
					}
				} catch (Exception e) {
					newsResult = null;
					this.onException(invocation, e);
					return;
				}

			}
			result = newsResult;
		} else if (invocation.id == 122) {
			// Same conversion as id 97: each element becomes an NNews, and a failure aborts with
			// onException.
			NNews[] newsResult = null;
			JSONArray newsResultArray = (JSONArray) result;
			if (newsResultArray != null) {
				try {
					newsResult = new NNews[newsResultArray.length()];
					for (int i = 0; i < newsResultArray.length(); i++) {
						newsResult[i] = (NNews) JSONUtil.fromJSONObject(newsResultArray.opt(i), NNews.class);
					}
				} catch (Exception e) {
					newsResult = null;
					this.onException(invocation, e);
					return;
				}
			}
			result = newsResult;
		} else if (invocation.id == 128) {
			// The alipayCallback read is wrapped separately, so an exception there still lets the
			// login state and saved ids be written.
			if (result != null) {
				LoginResult loginResult = (LoginResult) result;
				GlobalField.sessionID = loginResult.getSessionID();
				GlobalField.myUserInfo = loginResult.getUserInfo();
				try {
					GlobalField.alipayCallback = loginResult.getAlipayCallback();
				} catch (Exception e) {
					e.printStackTrace();
				}

				GlobalField.isLogin = true;
				PiaoaoPreferenceManager.getInstance().saveMyUid(loginResult.getUserInfo().uid);
				PiaoaoPreferenceManager.getInstance().saveSessionID();
			}

		} else if (invocation.id == 127) {
			// Saves the uid through saveMySnsUid rather than saveMyUid, and also stores the
			// returned SNS token and the activation flag.
			if (result != null) {
				LoginByOAuthResult loginResult = (LoginByOAuthResult) result;
				GlobalField.sessionID = loginResult.getSessionID();
				GlobalField.myUserInfo = loginResult.getUserInfo();
				GlobalField.isLogin = true;
				PiaoaoPreferenceManager.getInstance().saveMySnsUid(loginResult.getUserInfo().uid);
				PiaoaoPreferenceManager.getInstance().saveSessionID();
				PiaoaoSnsToken piaoaoSnsToken = loginResult.getPiaoaoSnsToken();
				PiaoaoPreferenceManager.getInstance().saveSnsParams(piaoaoSnsToken);
				GlobalField.shouldActive = loginResult.getShouldActivate();
				Log.e("LogicHttpTask", "should active： " + loginResult.getShouldActivate() + "\nnickName: "
						+ loginResult.getPiaoaoSnsToken().getSnsNickname());
			}
		} else if (invocation.id == 102) {
			// A result that is not a JSONArray leaves ja null. The exception from ja.length() is
			// then caught and reported through onException.
			JSONArray ja = null;
			if (result instanceof JSONArray) {
				ja = (JSONArray) result;
			}
			try {
				GetSnsBindingResult[] r = new GetSnsBindingResult[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					r[i] = (GetSnsBindingResult) JSONUtil.fromJSONObject(ja.opt(i), GetSnsBindingResult.class);
				}
				result = r;
			} catch (Exception e) {
				result = null;
				this.onException(invocation, e);
				return;
			}
		} else if (invocation.id == 132) {
			// Copies the four base URLs and the logical server URL into GlobalField, replacing
			// END_POINT, and hands each one to the preference manager's save methods. The reply
			// itself is passed on unchanged.
			ServerInfo serverInfo = (ServerInfo) result;
			GlobalField.imageDownloadBaseURL = serverInfo.getImageDownloadBaseURL();
			GlobalField.imageUploadBaseURL = serverInfo.getImageUploadBaseURL();
			GlobalField.voiceUploadBaseURL = serverInfo.getAudioUploadBaseURL();
			GlobalField.voiceDownloadBaseURL = serverInfo.getAudioDownloadBaseURL();
			GlobalField.END_POINT = serverInfo.getLogicalServerURL();
			// 保存地址
			PiaoaoPreferenceManager.getInstance().saveImageDownloadUrl(serverInfo.getImageDownloadBaseURL());
			PiaoaoPreferenceManager.getInstance().saveImageUploadUrl(serverInfo.getImageUploadBaseURL());
			PiaoaoPreferenceManager.getInstance().saveVoiceDownloadUrl(serverInfo.getAudioDownloadBaseURL());
			PiaoaoPreferenceManager.getInstance().saveVoiceUploadUrl(serverInfo.getAudioUploadBaseURL());
			PiaoaoPreferenceManager.getInstance().saveServerIp(serverInfo.getLogicalServerURL());

		} else if (invocation.id == 94) {
			// All elements are converted before any is added to ds, so a failing element leaves ds
			// untouched and no result is delivered.
			JSONArray ja = (JSONArray) result;
			if (ja != null) {
				PiaoCircle[] r = new PiaoCircle[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					try {
						r[i] = (PiaoCircle) JSONUtil.fromJSONObject(ja.opt(i), PiaoCircle.class);
					} catch (JSONRpcException e) {
						this.onException(invocation, e);
						return;
					}
				}
				for (PiaoCircle piaoCircle : r) {
					PiaoaoApplication.getInstance().ds.addPiaoCircle(piaoCircle);
				}
				result = r;
			}
		} else if (invocation.id == 90) {
			// The result is cleared first, so a null array is delivered as null rather than as the
			// raw reply.
			JSONArray ja = (JSONArray) result;
			result = null;
			if (ja != null) {
				try {
					IMMessage[] r = new IMMessage[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						r[i] = (IMMessage) JSONUtil.fromJSONObject(ja.opt(i), IMMessage.class);
					}
					result = r;
				} catch (Exception e) {
					this.onException(invocation, e);
					return;
				}
			}
		} else if (invocation.id == 161) {
			// 价格表: 价格 -> 购得的分数/推送人数, 置顶为 价格 -> (分钟, 高度)
			InqueryResult inquery = (InqueryResult) result;
			// Both maps are built from the same list, and only the one matching params[1] is
			// stored. For example, an item with price 10, value 100 and time 30 gives prices
			// {10→100} and sticky {10→(30,100)}. A repeated price keeps the later item. Any other
			// purchase type stores nothing.
			if (inquery != null && inquery.getPriceList() != null) {
				Map<Integer, Integer> prices = new HashMap<Integer, Integer>();
				Map<Integer, Pair<Integer, Integer>> sticky = new HashMap<Integer, Pair<Integer, Integer>>();
				for (PriceItem item : inquery.getPriceList()) {
					prices.put(item.getPrice(), item.getValue());
					sticky.put(item.getPrice(), new Pair<Integer, Integer>(item.getTime(), item.getValue()));
				}
				Integer whatToBuy = (Integer) invocation.params[1];
				if (whatToBuy == WhatToBuy.PiaoTop) {
					GlobalField.stickyPriceItem = sticky;
				} else if (whatToBuy == WhatToBuy.UserLevel) {
					GlobalField.levelPriceItem = prices;
				} else if (whatToBuy == WhatToBuy.PushToOther) {
					GlobalField.pushPriceItem = prices;
				}
			}
		} else if (invocation.id == 130) {
			PiaoaoSnsTokenPage piaoaoSnsTokenPage = (PiaoaoSnsTokenPage) result;
			// A page with items saves each token. A null or empty page calls removeSnsParams(5)
			// instead.
			if (piaoaoSnsTokenPage != null && piaoaoSnsTokenPage.items != null && piaoaoSnsTokenPage.items.length > 0) {
				for (PiaoaoSnsToken piaoaoSnsToken : piaoaoSnsTokenPage.items) {
					PiaoaoPreferenceManager.getInstance().saveSnsParams(piaoaoSnsToken);
				}
			} else {
				// 移除所有SNS
				PiaoaoPreferenceManager.getInstance().removeSnsParams(5);
			}

		}
		// Every branch that did not return reaches this point, with result possibly replaced by a
		// typed array or null.
		callbackMethod(task, result);
	}

	@Override
	public boolean isRetry() {
		// True from every constructor unless a caller sets blRetry to false.
		return blRetry;
	}

	public void cancelTask() {
		// Sets the cancel flag on the HttpClient, leaving this task's isCanceled field unchanged.
		mClient.isCancel = true;
	}

	/**
	 * Used only for successful replies. Errors go through the onException overloads instead.
	 */
	public void callbackMethod(final LogicHttpTask task, final Object result) {
		// Activity 回调需在 UI 线程执行
		if (task.activityCallback instanceof Activity) {
			((Activity) task.activityCallback).runOnUiThread(new Runnable() {

				public void run() {
					task.activityCallback.onRefresh(task, result);
				}
			});
		} else {
			task.activityCallback.onRefresh(task, result);
		}
	}

}
