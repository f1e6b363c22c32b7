/*
 * Stand-in for the logical server's ls.* methods, as the app sends them (LogicalServerAdapter):
 * accounts, sessions and everything users create, kept in memory.
 */
package com.pridavan.standin;

import com.pridavan.util.Utils;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.service.param.RegInfoEx;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.sns.PiaoaoSnsTokenPage;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoBase;
import com.melrirel.common.user.UserInfoSimple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class LogicalService {

	private static final Pattern EMAIL = Pattern.compile("^[\\w][\\w+\\-.]*@[\\w]+([.\\-][\\w]+)*\\.[\\w]+$");

	/** One user's account and what the server keeps for it. */
	static class Account {
		UserInfo info;
		/** The level bought with coins; the score's level when that is higher. */
		int boughtLevel;
		/** Coins, credited only by a paid order; pushes bought and not yet used. */
		int coins, pushes;
		String password;
		PersonalSetting setting = new PersonalSetting();
		final List<PiaoaoSnsToken> snsTokens = new ArrayList<PiaoaoSnsToken>();
	}

	private final StandInServer server;

	private long nextUid = 10001;

	final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();

	private final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

	/** Accounts that asked for a password reset mail, in order. */
	public final List<String> resetRequests = new ArrayList<String>();

	LogicalService(StandInServer server) {
		this.server = server;
	}

	static PiaoException error(int code, String message) {
		return new PiaoException(code, message);
	}

	private Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (email != null && email.equalsIgnoreCase(a.info.userInfoSimple.email)) {
				return a;
			}
		}
		return null;
	}

	/** The account of a session token; an unknown token has timed out. */
	Account session(String token) throws PiaoException {
		Long uid = token == null ? null : sessions.get(token);
		if (uid == null) {
			throw error(ErrorCode.SESSION_TIMEOUT, "session timed out");
		}
		return accounts.get(uid);
	}

	Account account(Long uid) throws PiaoException {
		Account a = uid == null ? null : accounts.get(uid);
		if (a == null) {
			throw error(ErrorCode.USER_NOT_EXIST, "no user " + uid);
		}
		return a;
	}

	/**
	 * The account's user info with its level (the score's, or the bought one when higher) and
	 * progress, the percentage of the way to the next level.
	 */
	static UserInfo shown(Account a) {
		UserInfoSimple s = a.info.userInfoSimple;
		int score = s.score == null ? 0 : s.score, level = Math.max(a.boughtLevel, Utils.calcLevelForScore(score));
		s.userLevel = level;
		int low = Utils.calcMinScoreForLevel(level), high = Utils.calcMinScoreForLevel(level + 1);
		a.info.upgradeProgress = Math.max(0, Math.min(100, (score - low) * 100 / (high - low)));
		return a.info;
	}

	private LoginResult open(Account a) {
		return open(a, new LoginResult());
	}

	/** Opens a session for the account and fills the login result with it. */
	LoginResult open(Account a, LoginResult r) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, a.info.uid);
		a.info.userInfoSimple.lastLoginTime = System.currentTimeMillis();
		r.setSessionID(token);
		r.setUserInfo(shown(a));
		r.setAlipayCallback(server.base + "/alipay/notify");
		r.setShouldActivate(a.password == null);
		return r;
	}

	/** A new account holding the info, with no score, level or coins. */
	synchronized Account newAccount(String password, UserInfo info) {
		Account a = new Account();
		a.password = password;
		a.info = info;
		info.uid = nextUid++;
		info.userInfoSimple.userLevel = 0;
		info.userInfoSimple.score = 0;
		info.userInfoSimple.registerDate = System.currentTimeMillis();
		a.setting.userID = info.uid;
		accounts.put(info.uid, a);
		return a;
	}

	public synchronized Long registerNewUser(String password, UserInfo info, String channelSeri, String phoneSeri)
			throws PiaoException {
		UserInfoSimple simple = info.userInfoSimple;
		if (password == null || password.length() == 0 || simple.nickName == null || simple.nickName.length() == 0) {
			throw error(ErrorCode.ILLEGAL_PARAM, "password and nickname are required");
		}
		if (byEmail(simple.email) != null) {
			throw error(ErrorCode.USER_EXIST_ALREADY, "email taken");
		}
		newAccount(password, info);
		simple.email = simple.email.toLowerCase();
		info.mailConfirm = false;
		return info.uid;
	}

	public LoginResult login(String account, String password, int signatureId, ClientEnv env) throws PiaoException {
		Account a = byEmail(account);
		if (a == null) {
			throw error(ErrorCode.USER_NOT_EXIST, "no account " + account);
		}
		if (a.password == null || !a.password.equals(password)) {
			throw error(ErrorCode.PASSWORD_NOT_MATCH, "wrong password");
		}
		return open(a);
	}

	public synchronized void requireResetPassword(String email) throws PiaoException {
		if (byEmail(email) == null) {
			throw error(ErrorCode.USER_NOT_EXIST, "no account " + email);
		}
		resetRequests.add(email.toLowerCase());
	}

	/** Gives the session's account (one signed in through Sina/QQ) an email and password. */
	public synchronized LoginResult activeAccount(String token, String email, int signatureId, UserInfoBase info,
			ClientEnv env, RegInfoEx regInfoEx) throws PiaoException {
		Account a = session(token);
		if (email == null || !EMAIL.matcher(email).matches()) {
			throw error(ErrorCode.ILLEGAL_EMAIL, "invalid email");
		}
		Account owner = byEmail(email);
		if (owner != null && owner != a) {
			throw error(ErrorCode.USER_EXIST_ALREADY, "email taken");
		}
		if (info == null || info.getPassword() == null || info.getPassword().length() == 0) {
			throw error(ErrorCode.ILLEGAL_PARAM, "password required");
		}
		a.info.userInfoSimple.email = email.toLowerCase();
		a.password = info.getPassword();
		LoginResult r = open(a);
		sessions.remove(token);
		return r;
	}

	public void changePassword(String token, String oldPassword, String newPassword) throws PiaoException {
		Account a = session(token);
		if (a.password == null || !a.password.equals(oldPassword)) {
			throw error(ErrorCode.PASSWORD_NOT_MATCH, "wrong password");
		}
		if (newPassword == null || newPassword.length() == 0) {
			throw error(ErrorCode.ILLEGAL_PARAM, "new password required");
		}
		a.password = newPassword;
	}

	/** A user's info as the caller sees it; looking at another user counts as a visit. */
	public UserInfo getUserInfo(String token, Long uid) throws PiaoException {
		return server.people.visit(session(token), account(uid));
	}

	public PersonalSetting getPersonalSetting(String token, Long uid) throws PiaoException {
		session(token);
		return account(uid).setting;
	}

	/** The account's token for an SNS type (1 QQ, 5 Sina), or null. */
	PiaoaoSnsToken snsToken(Account a, int type) {
		for (PiaoaoSnsToken t : a.snsTokens) {
			if (t.getSnsType() == type) {
				return t;
			}
		}
		return null;
	}

	public PiaoaoSnsTokenPage getPiaoaoSnsTokens(String token, String piaoaoSnsToken, ClientEnv env)
			throws PiaoException {
		Account a = session(token);
		PiaoaoSnsTokenPage page = new PiaoaoSnsTokenPage();
		List<PiaoaoSnsToken> found = new ArrayList<PiaoaoSnsToken>();
		for (PiaoaoSnsToken t : a.snsTokens) {
			if (piaoaoSnsToken == null || piaoaoSnsToken.equals(t.getPiaoaoToken())) {
				found.add(t);
			}
		}
		page.items = found.toArray(new PiaoaoSnsToken[found.size()]);
		page.currentPage = 0;
		page.totalPage = 1;
		return page;
	}
}
