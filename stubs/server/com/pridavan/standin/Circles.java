/*
 * Stand-in for the logical server's circles (ls.* circle methods: circle info, members, news, relations), kept in memory.
 */
package com.pridavan.standin;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.NewsPage;
import com.melrirel.common.news.styles.OneUserStyle;
import com.melrirel.common.news.styles.StyleBase;
import com.melrirel.common.news.styles.UserAndCircleStyle;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The circles are the seed's (nothing in the app creates one); their manager is whoever the seed
 * circle's managerID names. A user's relation to a circle has bit 1 when he has joined it and bit
 * 4 when he manages it (HisCircleActivity lists a user's circles of relation 4, those he manages).
 */
public class Circles {

	static final int JOINED = 1, MANAGES = 4;

	/** The actions of ls.changeUserCircleRelation. */
	static final int JOIN = 1, LEAVE = -1;

	/**
	 * A news page that the server's Jackson writes in the page's own JSON form: its javaClass and
	 * each style's class, from which alone the app gets an item's style back.
	 */
	static class News extends NewsPage {
		private static final long serialVersionUID = 1L;

		@JsonValue
		public JsonNode json() throws Exception {
			ObjectNode o = (ObjectNode) StandInServer.MAPPER.readTree(toJSON().toString());
			o.put("javaClass", NewsPage.class.getName());
			return o;
		}
	}

	private final StandInServer server;

	private final LogicalService ls;

	/** Each circle's members (uid -> when he joined), in the order they joined. */
	private final Map<String, LinkedHashMap<Long, Long>> members = new HashMap<String, LinkedHashMap<Long, Long>>();

	/** Each circle's joins as news, oldest first. */
	private final Map<String, List<NNews>> joins = new HashMap<String, List<NNews>>();

	private long nextJoin = 1;

	Circles(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}

	private PiaoCircle circle(String cid) throws PiaoException {
		for (PiaoCircle c : server.seed.circles) {
			if (c.CID.equals(cid)) {
				return c;
			}
		}
		throw LogicalService.error(ErrorCode.DATA_NOT_EXIST, "no circle " + cid);
	}

	private LinkedHashMap<Long, Long> members(String cid) {
		LinkedHashMap<Long, Long> m = members.get(cid);
		if (m == null) {
			m = new LinkedHashMap<Long, Long>();
			members.put(cid, m);
		}
		return m;
	}

	private int relation(PiaoCircle c, long uid) {
		return (members(c.CID).containsKey(uid) ? JOINED : 0) | (Long.valueOf(uid).equals(c.managerID) ? MANAGES : 0);
	}

	/** The circle's top-level messages, newest first. */
	private List<PiaoXin> messages(String cid, Long max) {
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		synchronized (server.messages) {
			for (PiaoXin p : server.messages.piaos.values()) {
				if (cid.equals(p.circle) && p.parentPID == null && (max == null || p.publishDate <= max)) {
					found.add(p);
				}
			}
		}
		Collections.sort(found, Messages.NEWEST_FIRST);
		return found;
	}

	/**
	 * The circle as the user sees it: his relation to it, its manager's nickname, and as its
	 * density (activity) the number of its messages.
	 */
	private PiaoCircle view(PiaoCircle c, long uid) {
		PiaoCircle v = new PiaoCircle();
		v.id = c.id;
		v.CID = c.CID;
		v.center = c.center;
		v.outRect = c.outRect;
		v.managerID = c.managerID;
		LogicalService.Account manager = c.managerID == null ? null : ls.accounts.get(c.managerID);
		v.managerNickname = manager == null ? null : manager.info.userInfoSimple.nickName;
		v.announcement = c.announcement;
		v.iconURL = c.iconURL;
		v.density = (float) messages(c.CID, null).size();
		v.relationWithMe = relation(c, uid);
		return v;
	}

	/** The circles to which the user has any bit of the relation, each as the caller sees it. */
	private synchronized PiaoCirclePage circlesOf(long uid, Integer relation, long caller, Long max, Integer dot,
			Integer count) {
		List<PiaoCircle> found = new ArrayList<PiaoCircle>();
		for (PiaoCircle c : server.seed.circles) {
			if ((relation(c, uid) & (relation == null ? JOINED : relation)) != 0) {
				found.add(view(c, caller));
			}
		}
		PiaoCirclePage page = new PiaoCirclePage();
		List<PiaoCircle> part = Messages.cut(found, page, max, dot, count);
		page.items = part.toArray(new PiaoCircle[part.size()]);
		return page;
	}

	/** The caller's circles of the relation (1 joined, 4 managed). */
	public PiaoCirclePage getRelatedCircles(String token, Integer relation, Long max, Integer dot, Integer count)
			throws PiaoException {
		long uid = ls.session(token).info.uid;
		return circlesOf(uid, relation, uid, max, dot, count);
	}

	/** A user's circles of the relation (1 joined, 4 managed). */
	public PiaoCirclePage getUserCircles(String token, Long uid, Integer relation, Long max, Integer dot, Integer count)
			throws PiaoException {
		long caller = ls.session(token).info.uid;
		return circlesOf(ls.account(uid).info.uid, relation, caller, max, dot, count);
	}

	public synchronized GetCircleInfoResult getCircleInfo(String token, String cid) throws PiaoException {
		long uid = ls.session(token).info.uid;
		GetCircleInfoResult r = new GetCircleInfoResult();
		r.piaoCircle = view(circle(cid), uid);
		return r;
	}

	/** The circle's messages (those published into it), newest first. */
	public PiaoXinPage getCirclePiaoXin(String token, String cid, Long max, Integer dot, Integer count)
			throws PiaoException {
		ls.session(token);
		circle(cid);
		return Messages.page(messages(cid, max), max, dot, count);
	}

	/** The circle's messages that have a score, highest first. */
	public PiaoXinPage getCircleEssentialPiaoXin(String token, String cid, Long max, Integer dot, Integer count)
			throws PiaoException {
		ls.session(token);
		circle(cid);
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		for (PiaoXin p : messages(cid, max)) {
			if (p.score > 0) {
				found.add(p);
			}
		}
		Collections.sort(found, Messages.BY_SCORE);
		return Messages.page(found, max, dot, count);
	}

	/** The circle's members, the newest first. */
	public synchronized UserInfoPage getCircleMembers(String token, String cid, Long max, Integer dot, Integer count)
			throws PiaoException {
		ls.session(token);
		circle(cid);
		List<UserInfo> found = new ArrayList<UserInfo>();
		for (Map.Entry<Long, Long> m : members(cid).entrySet()) {
			if (max == null || m.getValue() <= max) {
				found.add(0, LogicalService.shown(ls.accounts.get(m.getKey())));
			}
		}
		UserInfoPage page = new UserInfoPage();
		List<UserInfo> part = Messages.cut(found, page, max, dot, count);
		page.items = part.toArray(new UserInfo[part.size()]);
		return page;
	}

	private static NNews news(long id, long uid, long date, StyleBase style, String nick, String what) {
		NNews n = new NNews();
		n.setNnID(id);
		n.setUid(uid);
		n.setDate(date);
		n.setStyleType(String.valueOf(style.getStyleType()));
		n.setStyleData(style);
		n.setContent("<b>" + html(nick) + "</b> " + html(what));
		n.setPureContent(nick + " " + what);
		return n;
	}

	private static String html(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * What happened in the circle, newest first: who joined it (a user-and-circle item) and who
	 * published into it (a one-user item, with the message's pid as its id).
	 */
	public NewsPage getCircleNews(String token, String cid, Long max, Integer dot, Integer count) throws PiaoException {
		ls.session(token);
		circle(cid);
		List<NNews> found = new ArrayList<NNews>();
		synchronized (this) {
			for (NNews n : joins.containsKey(cid) ? joins.get(cid) : new ArrayList<NNews>()) {
				if (max == null || n.getDate() <= max) {
					found.add(n);
				}
			}
		}
		for (PiaoXin p : messages(cid, max)) {
			found.add(news(p.pid, p.authorUID, p.publishDate, new OneUserStyle(), p.authorNickName,
					"发了飘信：" + (p.content == null ? "" : p.content)));
		}
		Collections.sort(found, new Comparator<NNews>() {
			public int compare(NNews a, NNews b) {
				return b.getDate().compareTo(a.getDate());
			}
		});
		News page = new News();
		List<NNews> part = Messages.cut(found, page, max, dot, count);
		page.items = part.toArray(new NNews[part.size()]);
		return page;
	}

	/**
	 * Action 1 joins the circle, -1 leaves it.
	 * Answers the user's relation to the circle after the change.
	 */
	public synchronized Integer changeUserCircleRelation(String token, String cid, Integer action) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		PiaoCircle c = circle(cid);
		if (action == null || (action != JOIN && action != LEAVE)) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "unknown action " + action);
		}
		long uid = a.info.uid;
		if (action == JOIN && !members(cid).containsKey(uid)) {
			long now = System.currentTimeMillis();
			members(cid).put(uid, now);
			if (!joins.containsKey(cid)) {
				joins.put(cid, new ArrayList<NNews>());
			}
			joins.get(cid).add(news(1000000000L + nextJoin++, uid, now, new UserAndCircleStyle(),
					a.info.userInfoSimple.nickName, "加入了圈子" + cid));
		} else if (action == LEAVE) {
			members(cid).remove(uid);
		}
		return relation(c, uid);
	}

	/** The manager (the app offers it to him alone) sets the circle's notice. */
	public synchronized void modifyCircleAnnouncement(String token, String cid, String announcement)
			throws PiaoException {
		ls.session(token);
		circle(cid).announcement = announcement;
	}

	/** The manager sets the circle's icon; the rest of what is sent stays as the server has it. */
	public synchronized void modifyCircleInfo(String token, PiaoCircle info) throws PiaoException {
		ls.session(token);
		circle(info.CID).iconURL = info.iconURL;
	}
}
