/*
 * Stand-in for the logical server's people (ls.* relations between users, statistics, searches, blacklist, privacy, profiles), kept in memory.
 */
package com.pridavan.standin;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.SocialIndex;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoDetail;
import com.melrirel.common.user.UserInfoPage;
import com.melrirel.common.user.UserInfoSimple;
import com.melrirel.common.user.UserStatisticsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds follows, blacklists and visits as three maps from uid to other uid to a time in millis,
 * and finds fans by scanning every follow list for the user. relation combines the bit codes for
 * one pair of users. view copies an account into a UserInfo carrying that relation. Each listing
 * builds an ordered list of uids and pages it through Messages.cut. A user's messages and place
 * are read from server.messages while holding its lock, and the place is the position of his
 * newest message that has one. Statistics and presets are worked out from these maps and messages
 * each time they are asked for.
 */
public class People {

	/**
	 * Bits of relationWithMe, from the asker's side: he is my fan (follows me), my star (I follow
	 * him), my visitor, in my blacklist, myself. getRelatedUsers asks for the first four by these
	 * codes; UI_UserDetailInfo shifts them left by one to match a PersonalSetting visibility.
	 */
	static final int FAN = 1, STAR = 2, VISITOR = 4, BLACK = 8, SELF = 16;

	/** changeUserRelation actions: follow, stop following, take out of my blacklist. */
	static final int FOLLOW = 1, UNFOLLOW = 2, UNBLACK = 3;

	/** getRelatedPiao relations: the messages he published, those with a photo. */
	static final int PUBLISHED = 1, PHOTOS = 32;

	/** searchPiaoBuddies presets: most fans, same city, neighbours, newest, online. */
	static final int POPULAR = 2, TOWNEE = 4, NEIGHBOUR = 8, NEWEST = 64, ONLINE = 128;

	/** How far a neighbour lives, in metres; the same city is Messages.CITY_METRES. */
	static final double NEIGHBOUR_METRES = 3000;

	/** How long after signing in a user counts as online. */
	static final long ONLINE_MILLIS = 30 * 60 * 1000L;

	private final StandInServer server;

	private final LogicalService ls;

	/** uid -> the users he follows, his blacklist, his visitors -> since when (a visit: the last one). */
	private final Map<Long, Map<Long, Long>> stars = new HashMap<Long, Map<Long, Long>>(),
			blacklist = new HashMap<Long, Map<Long, Long>>(), visitors = new HashMap<Long, Map<Long, Long>>();

	People(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}

	private static Map<Long, Long> of(Map<Long, Map<Long, Long>> relation, long uid) {
		Map<Long, Long> m = relation.get(uid);
		if (m == null) {
			m = new HashMap<Long, Long>();
			relation.put(uid, m);
		}
		return m;
	}

	/** The users who follow him, with since when. */
	private Map<Long, Long> fans(long uid) {
		Map<Long, Long> fans = new HashMap<Long, Long>();
		for (Map.Entry<Long, Map<Long, Long>> e : stars.entrySet()) {
			Long since = e.getValue().get(uid);
			if (since != null) {
				fans.put(e.getKey(), since);
			}
		}
		return fans;
	}

	/** Whether the owner has the user in his blacklist. */
	synchronized boolean blacklisted(long owner, long uid) {
		return of(blacklist, owner).containsKey(uid);
	}

	/** relationWithMe of him as I see him. */
	private int relation(long me, long him) {
		if (me == him) {
			return SELF;
		}
		return (of(stars, him).containsKey(me) ? FAN : 0) | (of(stars, me).containsKey(him) ? STAR : 0)
				| (of(visitors, me).containsKey(him) ? VISITOR : 0) | (of(blacklist, me).containsKey(him) ? BLACK : 0);
	}

	/** A copy of his info as I see it: his level, our relation, the time of his last visit if given. */
	private UserInfo view(long me, LogicalService.Account him, Long visited) {
		UserInfo u = StandInServer.MAPPER.convertValue(LogicalService.shown(him), UserInfo.class);
		if (u.userInfoDetail == null) {
			u.userInfoDetail = new UserInfoDetail();
		}
		u.relationWithMe = relation(me, u.uid);
		u.lastVisitTime = visited;
		return u;
	}

	/**
	 * What ls.getUserInfo answers: the user as the viewer sees him. Looking at someone else's info
	 * is a visit, which makes the viewer his visitor.
	 */
	synchronized UserInfo visit(LogicalService.Account viewer, LogicalService.Account viewed) {
		long me = viewer.info.uid, him = viewed.info.uid;
		if (me != him) {
			of(visitors, him).put(me, System.currentTimeMillis());
		}
		return view(me, viewed, null);
	}

	/** Page dot of count of the users, in the order given, as I see them. */
	private UserInfoPage page(long me, List<Long> uids, Map<Long, Long> visited, Long max, Integer dot, Integer count) {
		UserInfoPage page = new UserInfoPage();
		List<Long> part = Messages.cut(uids, page, max, dot, count);
		page.items = new UserInfo[part.size()];
		for (int i = 0; i < part.size(); i++) {
			page.items[i] = view(me, ls.accounts.get(part.get(i)), visited == null ? null : visited.get(part.get(i)));
		}
		return page;
	}

	/** The users related since no later than max, the latest first. */
	private static List<Long> latest(final Map<Long, Long> since, Long max) {
		List<Long> uids = new ArrayList<Long>();
		for (Map.Entry<Long, Long> e : since.entrySet()) {
			if (max == null || e.getValue() <= max) {
				uids.add(e.getKey());
			}
		}
		Collections.sort(uids, new Comparator<Long>() {
			public int compare(Long a, Long b) {
				int c = since.get(b).compareTo(since.get(a));
				return c != 0 ? c : b.compareTo(a);
			}
		});
		return uids;
	}

	/**
	 * The user's fans (1), stars (2), visitors (4, with the time of their last visit) or blacklist
	 * (8), the latest first.
	 */
	public synchronized UserInfoPage getRelatedUsers(String token, Long uid, Integer type, Long max, Integer dot,
			Integer count) throws PiaoException {
		long me = ls.session(token).info.uid, him = ls.account(uid).info.uid;
		Map<Long, Long> since;
		if (type == FAN) {
			since = fans(him);
		} else if (type == STAR) {
			since = of(stars, him);
		} else if (type == VISITOR) {
			since = of(visitors, him);
		} else {
			since = of(blacklist, him);
		}
		return page(me, latest(since, max), type == VISITOR ? since : null, max, dot, count);
	}

	/**
	 * Follows (1) or stops following (2) the user, or takes him out of my blacklist (3); one whose
	 * blacklist holds me can't be followed. Answers his relationWithMe after the change.
	 */
	public synchronized Integer changeUserRelation(String token, Long uid, Integer action) throws PiaoException {
		long me = ls.session(token).info.uid, him = ls.account(uid).info.uid;
		int a = action == null ? 0 : action;
		if (a == FOLLOW) {
			if (of(blacklist, him).containsKey(me)) {
				throw LogicalService.error(ErrorCode.BLACKLIST_OTHER, "he has blacklisted you");
			}
			of(stars, me).put(him, System.currentTimeMillis());
		} else if (a == UNFOLLOW || a == UNBLACK) {
			if (of(a == UNFOLLOW ? stars : blacklist, me).remove(him) == null) {
				throw LogicalService.error(ErrorCode.RELATION_NOT_EXIST, "no such relation");
			}
		} else {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "unknown action " + action);
		}
		return relation(me, him);
	}

	/** Puts the user in my blacklist; he stops being my fan. */
	public synchronized void addBlacklist(String token, Long uid, String reason) throws PiaoException {
		long me = ls.session(token).info.uid, him = ls.account(uid).info.uid;
		of(blacklist, me).put(him, System.currentTimeMillis());
		of(stars, him).remove(me);
	}

	/** His messages published at or before max, replies too; relation 1 all of them, 32 those with a photo. */
	private List<PiaoXin> messages(long uid, int relation, Long max) {
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		synchronized (server.messages) {
			for (PiaoXin p : server.messages.piaos.values()) {
				if (p.authorUID != null && p.authorUID == uid && (max == null || p.publishDate <= max)
						&& (relation != PHOTOS || Boolean.TRUE.equals(p.hasImage))) {
					found.add(p);
				}
			}
		}
		Collections.sort(found, Messages.NEWEST_FIRST);
		return found;
	}

	public PiaoXinPage getRelatedPiao(String token, Long uid, Integer relation, Long max, Integer dot, Integer count)
			throws PiaoException {
		ls.session(token);
		long him = ls.account(uid).info.uid;
		if (relation == null || (relation != PUBLISHED && relation != PHOTOS)) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "unknown relation " + relation);
		}
		return Messages.page(messages(him, relation, max), max, dot, count);
	}

	/** His messages that scored, the highest first. */
	public PiaoXinPage getHighScorePiao(String token, Long uid, Long max, Integer dot, Integer count)
			throws PiaoException {
		ls.session(token);
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		for (PiaoXin p : messages(ls.account(uid).info.uid, PUBLISHED, max)) {
			if (p.score > 0) {
				found.add(p);
			}
		}
		Collections.sort(found, Messages.BY_SCORE);
		return Messages.page(found, max, dot, count);
	}

	/**
	 * The user's counters, worked out from what the server holds: messages, photos and scored
	 * ones, stars, fans, visitors, level; his coins only to himself.
	 */
	public synchronized UserStatisticsInfo getUserStatistics(String token, Long uid) throws PiaoException {
		LogicalService.Account me = ls.session(token), a = ls.account(uid);
		long him = a.info.uid;
		UserStatisticsInfo s = new UserStatisticsInfo();
		if (me == a) {
			s.coin = a.coins;
			s.priMsgNum = server.chat.unread(him);
		}
		s.level = LogicalService.shown(a).userInfoSimple.userLevel;
		s.lastLoginTime = a.info.userInfoSimple.lastLoginTime;
		List<PiaoXin> all = messages(him, PUBLISHED, null);
		s.publishedNum = all.size();
		s.pubTuNum = 0;
		s.highScorePiaoNum = 0;
		for (PiaoXin p : all) {
			if (Boolean.TRUE.equals(p.hasImage) && s.pubTuNum++ == 0) {
				s.lastPubTuTime = p.publishDate;
			}
			if (p.score > 0 && s.highScorePiaoNum++ == 0) {
				s.lastHighScoreTime = p.publishDate;
			}
		}
		if (!all.isEmpty()) {
			s.lastPiaoXin = all.get(0);
			s.lastPubTime = s.lastPiaoXin.publishDate;
		}
		s.starNum = of(stars, him).size();
		s.fansNum = fans(him).size();
		s.visitorNum = of(visitors, him).size();
		for (Long t : of(visitors, him).values()) {
			s.lastVisitTime = s.lastVisitTime == null || t > s.lastVisitTime ? t : s.lastVisitTime;
		}
		s.socialIndexes = new SocialIndex[0];
		return s;
	}

	/** Where the user is: the place of his latest message that has one. */
	private Point place(long uid) {
		for (PiaoXin p : messages(uid, PUBLISHED, null)) {
			if (p.position != null) {
				return p.position;
			}
		}
		return null;
	}

	/** The other users registered at or before max. */
	private List<LogicalService.Account> others(long me, Long max) {
		List<LogicalService.Account> found = new ArrayList<LogicalService.Account>();
		for (LogicalService.Account a : ls.accounts.values()) {
			Long since = a.info.userInfoSimple.registerDate;
			if (a.info.uid != me && (max == null || since == null || since <= max)) {
				found.add(a);
			}
		}
		return found;
	}

	/** The newest first. */
	private static List<Long> uids(List<LogicalService.Account> accounts) {
		List<Long> uids = new ArrayList<Long>();
		for (LogicalService.Account a : accounts) {
			uids.add(a.info.uid);
		}
		Collections.sort(uids, Collections.reverseOrder());
		return uids;
	}

	/** Other users whose nickname holds the keyword, the newest first (the app sends no place). */
	public synchronized UserInfoPage queryPiaoUsers(String token, Point point, Integer radius, String keyword, Long max,
			Integer dot, Integer count) throws PiaoException {
		long me = ls.session(token).info.uid;
		if (keyword == null || keyword.trim().length() == 0) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "keyword required");
		}
		List<LogicalService.Account> found = new ArrayList<LogicalService.Account>();
		for (LogicalService.Account a : others(me, max)) {
			String nick = a.info.userInfoSimple.nickName;
			if (nick != null && nick.toLowerCase().contains(keyword.trim().toLowerCase())) {
				found.add(a);
			}
		}
		return page(me, uids(found), null, max, dot, count);
	}

	/**
	 * Other users by preset: 2 those with fans, the most first; 4 in my city and 8 my neighbours
	 * (from where each last posted), the nearest first; 64 the newest; 128 those signed in lately,
	 * the latest first.
	 */
	public synchronized UserInfoPage searchPiaoBuddies(String token, Integer type, Long max, Integer dot,
			Integer count) throws PiaoException {
		long me = ls.session(token).info.uid;
		int t = type == null ? 0 : type;
		if (t != POPULAR && t != TOWNEE && t != NEIGHBOUR && t != NEWEST && t != ONLINE) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "unknown preset " + type);
		}
		final Map<Long, Double> key = new HashMap<Long, Double>();
		Point here = place(me);
		for (LogicalService.Account a : others(me, max)) {
			long uid = a.info.uid;
			if (t == POPULAR) {
				int fans = fans(uid).size();
				if (fans > 0) {
					key.put(uid, (double) -fans);
				}
			} else if (t == TOWNEE || t == NEIGHBOUR) {
				Point there = place(uid);
				double metres = here == null || there == null ? Double.MAX_VALUE : Messages.metres(here, there);
				if (metres <= (t == TOWNEE ? Messages.CITY_METRES : NEIGHBOUR_METRES)) {
					key.put(uid, metres);
				}
			} else if (t == NEWEST) {
				key.put(uid, (double) -uid);
			} else {
				Long login = a.info.userInfoSimple.lastLoginTime;
				if (login != null && login > System.currentTimeMillis() - ONLINE_MILLIS) {
					key.put(uid, (double) -login);
				}
			}
		}
		List<Long> uids = new ArrayList<Long>(key.keySet());
		Collections.sort(uids, new Comparator<Long>() {
			public int compare(Long a, Long b) {
				int c = key.get(a).compareTo(key.get(b));
				return c != 0 ? c : b.compareTo(a);
			}
		});
		return page(me, uids, null, max, dot, count);
	}

	/**
	 * Takes my nickname (required), signature, phone, avatar and details from the info sent;
	 * answers the info's new version.
	 */
	public synchronized Integer modifyMyUserInfo(String token, UserInfo info) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		UserInfoSimple sent = info == null ? null : info.userInfoSimple;
		if (sent == null || sent.nickName == null || sent.nickName.trim().length() == 0) {
			throw LogicalService.error(ErrorCode.ILLEGAL_NICK_NAME, "nickname required");
		}
		UserInfoSimple s = a.info.userInfoSimple;
		s.nickName = sent.nickName.trim();
		s.signature = sent.signature;
		s.phoneNum = sent.phoneNum;
		s.avatarURL = sent.avatarURL;
		a.info.userInfoDetail = info.userInfoDetail;
		a.info.syncID = (a.info.syncID == null ? 0 : a.info.syncID) + 1;
		return a.info.syncID;
	}

	/** Replaces my setting (privacy and the rest) with the one sent. */
	public synchronized void modifyPersonalSetting(String token, PersonalSetting ps) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		if (ps == null) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "no setting");
		}
		ps.userID = a.info.uid;
		a.setting = ps;
	}
}
