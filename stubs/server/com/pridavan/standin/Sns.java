/*
 * Stand-in for Sina Weibo and QQ sign-in (OAuth) and the logical server's SNS methods: the
 * authorize page signs the person in as a stand-in SNS user at once, with no outside service.
 */
package com.pridavan.standin;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.result.LoginByOAuthResult;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoSimple;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Sns implements HttpHandler {

	/** An OAuth request: the SNS, the account asking to bind (null to sign in), and the SNS user once authorized. */
	static class Request {
		int snsType;
		Long uid;
		PiaoaoSnsToken token;
	}

	private final StandInServer server;

	private final LogicalService ls;

	private final Map<String, Request> requests = new ConcurrentHashMap<String, Request>();

	private int nextSnsUser = 1;

	Sns(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}

	public OAuthReqInfo getOAuthReqInfo(String token, int snsType, ClientEnv env) throws PiaoException {
		if (snsType != 1 && snsType != 5) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "unknown SNS " + snsType);
		}
		Request r = new Request();
		r.snsType = snsType;
		r.uid = token == null ? null : ls.session(token).info.uid;
		OAuthReqInfo info = new OAuthReqInfo();
		info.piaoaoToken = UUID.randomUUID().toString();
		info.authorizeUrl = server.base + "/oauth/authorize?piaoaoToken=" + info.piaoaoToken;
		requests.put(info.piaoaoToken, r);
		return info;
	}

	/**
	 * The authorize page: signs in a new stand-in SNS user for the request and binds it to the
	 * asking account, if any. Its body is the JSON the app's WebActivity reads: code 200, or -1501
	 * when that account has this SNS bound already.
	 */
	public void handle(HttpExchange ex) throws IOException {
		String query = String.valueOf(ex.getRequestURI().getQuery());
		Request r = requests.get(query.substring(query.indexOf('=') + 1));
		int code = 200;
		if (r == null) {
			code = ErrorCode.SNS_BOUND_FAILED;
		} else {
			synchronized (this) {
				if (r.token == null) {
					int n = nextSnsUser++;
					r.token = new PiaoaoSnsToken();
					r.token.setSnsType(r.snsType);
					r.token.setSnsUID((r.snsType == 5 ? "sina-" : "qq-") + n);
					r.token.setSnsName(r.snsType == 5 ? "新浪微博" : "QQ");
					r.token.setSnsNickname((r.snsType == 5 ? "微博用户" : "QQ用户") + n);
					r.token.setAccessToken(UUID.randomUUID().toString());
					r.token.setAccessTokenSecret(UUID.randomUUID().toString());
					r.token.setPiaoaoToken(query.substring(query.indexOf('=') + 1));
				}
				if (r.uid != null) {
					LogicalService.Account a = ls.accounts.get(r.uid);
					if (ls.snsToken(a, r.snsType) != null) {
						code = ErrorCode.SNS_ALREADY_BOUND;
					} else {
						a.snsTokens.add(r.token);
					}
				}
			}
		}
		byte[] page = ("<html><body>{\"code\":" + code + ",\"message\":\"" + (code == 200 ? "ok" : "failed")
				+ "\"}</body></html>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, page.length);
		OutputStream out = ex.getResponseBody();
		out.write(page);
		out.close();
	}

	/** Signs in with an authorized request's SNS user; the first time, a new account is made for it. */
	public synchronized LoginByOAuthResult loginByOAuth(Integer snsType, String piaoaoToken, ClientEnv env)
			throws PiaoException {
		Request r = piaoaoToken == null ? null : requests.get(piaoaoToken);
		if (r == null || r.token == null) {
			for (LogicalService.Account a : ls.accounts.values()) {
				for (PiaoaoSnsToken t : a.snsTokens) {
					if (t.getPiaoaoToken().equals(piaoaoToken)) {
						return result(a, t);
					}
				}
			}
			throw LogicalService.error(ErrorCode.SNS_BOUND_FAILED, "not authorized");
		}
		for (LogicalService.Account a : ls.accounts.values()) {
			PiaoaoSnsToken t = ls.snsToken(a, r.snsType);
			if (t != null && t.getSnsUID().equals(r.token.getSnsUID())) {
				return result(a, t);
			}
		}
		UserInfo info = new UserInfo();
		info.userInfoSimple = new UserInfoSimple();
		info.userInfoSimple.nickName = r.token.getSnsNickname();
		LogicalService.Account a = ls.newAccount(null, info);
		a.snsTokens.add(r.token);
		return result(a, r.token);
	}

	private LoginByOAuthResult result(LogicalService.Account a, PiaoaoSnsToken t) {
		LoginByOAuthResult r = new LoginByOAuthResult();
		ls.open(a, r);
		r.setPiaoaoSnsToken(t);
		return r;
	}

	public synchronized Boolean unbindSns(String token, Integer snsType) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		PiaoaoSnsToken t = snsType == null ? null : ls.snsToken(a, snsType);
		if (t == null) {
			throw LogicalService.error(ErrorCode.DATA_NOT_EXIST, "not bound");
		}
		return a.snsTokens.remove(t);
	}

	public synchronized boolean removePiaoaoSnsToken(String token, String piaoaoToken) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		for (PiaoaoSnsToken t : a.snsTokens) {
			if (t.getPiaoaoToken().equals(piaoaoToken)) {
				return a.snsTokens.remove(t);
			}
		}
		throw LogicalService.error(ErrorCode.DATA_NOT_EXIST, "no such token");
	}
}
