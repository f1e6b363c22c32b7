/*
 * Stand-in for the logical server's message methods (ls.*): posting, reading by layer, replies,
 * threads, relations and reports, kept in memory.
 */
package com.pridavan.standin;

import com.melrirel.common.AbstractPage;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.result.PrepushToOtherResult;
import com.melrirel.common.result.PushToOtherResult;
import com.melrirel.common.service.param.PushToOtherParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every message in memory in a map ordered by pid, with each pid taken from a counter that
 * only grows, and every public method first checks the token through ls.session. Posting sets a
 * reply's layer and root from its parent and adds one to the parent's reply count. Queries filter
 * messages, sort them newest first or by score, and page them through cut. Relations are sets of
 * uids keyed "pid/action", so favour and recommend raise a score once per user. A push posts the
 * message, adds its pid to the lists of the first num other accounts, and takes the pushes sent
 * off the asker's bought count.
 */
public class Messages {

	/** Layer codes the app sends as the radius of ls.queryPiaoMessages. */
	static final int NEWEST = -1, SAME_CITY = -4, WONDERFUL = -6, PHOTOS = -7;

	private static final Pattern IMAGE_TAG = Pattern.compile("<img src=\"([^\"]+)\"");

	/** How far "the same city" reaches, in metres. */
	static final double CITY_METRES = 50000;

	/** A report against a message. */
	public static class Report {
		public long pid, authorId, reporter;
		public int cause;
		public String content;
	}

	private final LogicalService ls;

	private long nextPid = 1;

	final Map<Long, PiaoXin> piaos = new TreeMap<Long, PiaoXin>();

	/** pid -> users who took the relation (3 favour, 4 recommend, -1 pick off, 2 dislike, 5 share). */
	private final Map<String, Set<Long>> relations = new TreeMap<String, Set<Long>>();

	public final List<Report> reports = new ArrayList<Report>();

	/** uid -> pids of help requests pushed to him. */
	public final Map<Long, List<Long>> pushed = new TreeMap<Long, List<Long>>();

	/** Pinned messages and when their pin ends. */
	final Map<Long, Long> pinnedUntil = new TreeMap<Long, Long>();

	Messages(LogicalService ls) {
		this.ls = ls;
	}

	PiaoXin piao(Long pid) throws PiaoException {
		PiaoXin p = pid == null ? null : piaos.get(pid);
		if (p == null) {
			throw LogicalService.error(ErrorCode.DATA_NOT_EXIST, "no message " + pid);
		}
		return p;
	}

	private Set<Long> takers(long pid, int action) {
		String key = pid + "/" + action;
		Set<Long> s = relations.get(key);
		if (s == null) {
			s = new HashSet<Long>();
			relations.put(key, s);
		}
		return s;
	}

	private boolean hidden(PiaoXin p, long uid) {
		return takers(p.pid, 2).contains(uid);
	}

	public synchronized PostPiaoXinResult postPiaoXin(String token, PiaoXin p, Boolean showInNews) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		boolean empty = p.content == null || p.content.trim().length() == 0;
		if (empty && p.imageUrl == null && p.audioUrl == null) {
			throw LogicalService.error(ErrorCode.EMPTY_CONTENT, "empty message");
		}
		p.layer = 0;
		if (p.parentPID != null) {
			PiaoXin parent = piao(p.parentPID);
			p.rootPID = parent.rootPID != null ? parent.rootPID : parent.pid;
			p.layer = (parent.layer == null ? 0 : parent.layer) + 1;
			parent.replies = (parent.replies == null ? 0 : parent.replies) + 1;
		}
		p.pid = nextPid++;
		p.publishDate = System.currentTimeMillis();
		p.authorUID = a.info.uid;
		p.authorNickName = a.info.userInfoSimple.nickName;
		p.authorAvatarURL = a.info.userInfoSimple.avatarURL;
		p.replies = 0;
		p.score = 0;
		// the app sends its photo as an <img src="..."/> tag after the text
		Matcher img = IMAGE_TAG.matcher(p.content == null ? "" : p.content);
		if (p.imageUrl == null && img.find()) {
			p.imageUrl = img.group(1);
		}
		p.hasImage = p.imageUrl != null;
		p.hasAudio = p.audioUrl != null;
		piaos.put(p.pid, p);
		PostPiaoXinResult r = new PostPiaoXinResult();
		r.pid = p.pid;
		r.explaination = p.parentPID != null ? "回复成功" : p.circle != null ? "已发布到圈子 " + p.circle : "发布成功";
		return r;
	}

	public synchronized PiaoXin getOnePiaoXin(String token, Long pid) throws PiaoException {
		ls.session(token);
		return piao(pid);
	}

	/** Distance in metres between two E6 positions. */
	static double metres(Point a, Point b) {
		double lat1 = Math.toRadians(a.latitudeE6 / 1e6), lat2 = Math.toRadians(b.latitudeE6 / 1e6);
		double dLon = Math.toRadians((b.longitudeE6 - a.longitudeE6) / 1e6);
		double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return 6371000 * Math.acos(Math.max(-1, Math.min(1, c)));
	}

	/**
	 * Top-level messages of a layer (radius -1 newest, -4 same city, -6 wonderful by score, -7
	 * photos; a positive radius is metres around the point), matching the keyword, published
	 * at or before max, paged by dot and count.
	 */
	public synchronized PiaoXinPage queryPiaoMessages(String token, Point point, Integer radius, String keyword,
			Long max, Integer dot, Integer count) throws PiaoException {
		long uid = ls.session(token).info.uid;
		int layer = radius == null ? NEWEST : radius;
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		for (PiaoXin p : piaos.values()) {
			if (p.parentPID != null || hidden(p, uid) || (max != null && p.publishDate > max)) {
				continue;
			}
			if (keyword != null && keyword.length() > 0 && (p.content == null || !p.content.contains(keyword))) {
				continue;
			}
			double reach = layer == SAME_CITY ? CITY_METRES : layer;
			if ((layer == SAME_CITY || layer > 0) && (p.position == null || point == null || metres(point, p.position) > reach)) {
				continue;
			}
			if ((layer == WONDERFUL && p.score <= 0) || (layer == PHOTOS && !Boolean.TRUE.equals(p.hasImage))) {
				continue;
			}
			found.add(p);
		}
		Collections.sort(found, layer == WONDERFUL ? BY_SCORE : NEWEST_FIRST);
		if (layer == NEWEST) {
			// messages pinned and still in their time come first
			List<PiaoXin> pinned = new ArrayList<PiaoXin>();
			for (PiaoXin p : found) {
				Long until = pinnedUntil.get(p.pid);
				if (until != null && until > System.currentTimeMillis()) {
					pinned.add(p);
				}
			}
			found.removeAll(pinned);
			found.addAll(0, pinned);
		}
		return page(found, max, dot, count);
	}

	static final Comparator<PiaoXin> NEWEST_FIRST = new Comparator<PiaoXin>() {
		public int compare(PiaoXin a, PiaoXin b) {
			return b.pid.compareTo(a.pid);
		}
	};

	static final Comparator<PiaoXin> BY_SCORE = new Comparator<PiaoXin>() {
		public int compare(PiaoXin a, PiaoXin b) {
			int c = b.score.compareTo(a.score);
			return c != 0 ? c : NEWEST_FIRST.compare(a, b);
		}
	};

	/**
	 * Page dot of count (20 when unset) items of the list; sets the page's numbers and stamps it
	 * with max, or the time it was cut at.
	 */
	static <T> List<T> cut(List<T> all, AbstractPage page, Long max, Integer dot, Integer count) {
		int size = count == null || count <= 0 ? 20 : count, index = dot == null ? 0 : dot;
		page.currentPage = index;
		page.totalPage = (all.size() + size - 1) / size;
		page.timeStamp = max != null ? max : System.currentTimeMillis();
		return all.subList(Math.min(all.size(), index * size), Math.min(all.size(), (index + 1) * size));
	}

	/** One page of the messages. */
	static PiaoXinPage page(List<PiaoXin> all, Long max, Integer dot, Integer count) {
		PiaoXinPage page = new PiaoXinPage();
		List<PiaoXin> part = cut(all, page, max, dot, count);
		page.items = part.toArray(new PiaoXin[part.size()]);
		return page;
	}

	/** The direct replies to a message, newest first. */
	public synchronized PiaoXinPage getChildrenPiao(String token, Long pid, Long max, Integer dot, Integer count)
			throws PiaoException {
		long uid = ls.session(token).info.uid;
		piao(pid);
		List<PiaoXin> found = new ArrayList<PiaoXin>();
		for (PiaoXin p : piaos.values()) {
			if (pid.equals(p.parentPID) && !hidden(p, uid) && (max == null || p.publishDate <= max)) {
				found.add(p);
			}
		}
		Collections.sort(found, NEWEST_FIRST);
		return page(found, max, dot, count);
	}

	/** The thread down to a message: its ancestors from the first message on, then itself. */
	public synchronized PiaoXinPage getMultiLayeredPiao(String token, Long childPid, Long max, Integer dot,
			Integer count) throws PiaoException {
		ls.session(token);
		List<PiaoXin> chain = new ArrayList<PiaoXin>();
		for (PiaoXin p = piao(childPid); p != null; p = p.parentPID == null ? null : piaos.get(p.parentPID)) {
			chain.add(0, p);
		}
		return page(chain, max, dot, count);
	}

	/**
	 * The user's relation to a message: -1 picks it off (takes it down; only its author or the
	 * author of the message it replies to may), 2 dislike hides it from him, 3 favour and 4
	 * recommend raise its score once each, 5 shares it to his bound Sina Weibo. Answers the action.
	 */
	public synchronized Integer changeUserPiaoRelation(String token, Long pid, Integer action) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		PiaoXin p = piao(pid);
		if (action == 5 && ls.snsToken(a, 5) == null) {
			throw LogicalService.error(ErrorCode.SNS_BOUND_FAILED, "no Sina Weibo bound");
		}
		if (action == -1) {
			PiaoXin parent = p.parentPID == null ? null : piaos.get(p.parentPID);
			if (!a.info.uid.equals(p.authorUID) && (parent == null || !a.info.uid.equals(parent.authorUID))) {
				throw LogicalService.error(ErrorCode.NO_AUTHOR, "not yours to pick off");
			}
			piaos.remove(pid);
		} else if (takers(pid, action).add(a.info.uid) && (action == 3 || action == 4)) {
			p.score++;
		}
		return action;
	}

	public synchronized String suspectPiaoMessage(String token, long pid, long authorId, int cause, String content)
			throws PiaoException {
		LogicalService.Account a = ls.session(token);
		piao(pid);
		Report r = new Report();
		r.pid = pid;
		r.authorId = authorId;
		r.reporter = a.info.uid;
		r.cause = cause;
		r.content = content;
		reports.add(r);
		return String.valueOf(reports.size());
	}

	/** The users a help request would reach: everyone but the asker. */
	private List<Long> others(long uid) {
		List<Long> all = new ArrayList<Long>(ls.accounts.keySet());
		all.remove(uid);
		return all;
	}

	public PrepushToOtherResult prepushToOther(String token, PushToOtherParam param) throws PiaoException {
		LogicalService.Account a = ls.session(token);
		PrepushToOtherResult r = new PrepushToOtherResult();
		r.setMessage("可推送给" + others(a.info.uid).size() + "位用户, 已购推送" + a.pushes + "次");
		return r;
	}

	/**
	 * Posts a help request and pushes it to as many other users as the request asks, out of the
	 * pushes the asker bought; each of them finds its pid among his pushed messages.
	 */
	public synchronized PushToOtherResult pushToOther(String token, PiaoXin p, IMMessage msg, PushToOtherParam param)
			throws PiaoException {
		LogicalService.Account a = ls.session(token);
		int num = param == null || param.getNum() == null ? 0 : param.getNum();
		if (num <= 0 || num > a.pushes) {
			throw LogicalService.error(ErrorCode.NO_AUTHOR, "推送次数不足");
		}
		long pid = postPiaoXin(token, p, false).pid;
		List<Long> to = others(a.info.uid);
		to = to.subList(0, Math.min(num, to.size()));
		a.pushes -= to.size();
		for (Long uid : to) {
			List<Long> inbox = pushed.get(uid);
			if (inbox == null) {
				inbox = new ArrayList<Long>();
				pushed.put(uid, inbox);
			}
			inbox.add(pid);
		}
		PushToOtherResult r = new PushToOtherResult();
		r.setPid(pid);
		r.setMessage("已推送给" + to.size() + "位用户");
		return r;
	}
}
