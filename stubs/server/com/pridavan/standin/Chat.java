/*
 * Stand-in for the logical server's chat and background sync (ls.* IM messages, conversations, syncBackground, notices), kept in memory.
 */
package com.pridavan.standin;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.enums.IMContentType;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;
import com.melrirel.common.msg.IMMessageTalker;
import com.melrirel.common.msg.IMMessageTalkerPage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.notice.JumpTo;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.result.ComplainPushResult;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.service.param.SyncAssistant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chat {

	/** A message between two users; it is read once its receiver fetched it, and gone for whoever deleted the conversation. */
	private static class Im {
		final IMMessage m;
		boolean read;
		final Set<Long> deletedBy = new HashSet<Long>();

		Im(IMMessage m) {
			this.m = m;
		}

		boolean between(long a, long b) {
			return (m.fromUID == a && m.toUID == b) || (m.fromUID == b && m.toUID == a);
		}

		long other(long me) {
			return m.fromUID == me ? m.toUID : m.fromUID;
		}
	}

	private final StandInServer server;

	private final LogicalService ls;

	private long nextMid = 1, lastTime, nextNotice = 1;

	private final List<Im> ims = new ArrayList<Im>();

	/** The notices handed out, by their short id. */
	final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();

	/** Click handles that clients reported back (a notice was opened). */
	public final Set<String> clicked = new LinkedHashSet<String>();

	/** Notices their receivers complained about. */
	public final List<Notice> complaints = new ArrayList<Notice>();

	/** Per user and sync kind ("fg" ls.sync, "bg" ls.syncBackground): the newest message and reply already noticed. */
	private final Map<String, long[]> noticed = new HashMap<String, long[]>();

	private final Map<Long, Integer> syncs = new HashMap<Long, Integer>();

	Chat(StandInServer server, LogicalService ls) {
		this.server = server;
		this.ls = ls;
	}

	private List<Im> visible(long me) {
		List<Im> mine = new ArrayList<Im>();
		for (Im im : ims) {
			if ((im.m.fromUID == me || im.m.toUID == me) && !im.deletedBy.contains(me)) {
				mine.add(im);
			}
		}
		return mine;
	}

	private static void fill(IMMessage m, LogicalService.Account from, LogicalService.Account to) {
		m.fromNickName = from.info.userInfoSimple.nickName;
		m.fromAvatarURL = from.info.userInfoSimple.avatarURL;
		m.toNickName = to.info.userInfoSimple.nickName;
		m.toAvatarURL = to.info.userInfoSimple.avatarURL;
	}

	/** Stores a message from the account, stamped with its id and a time later than any before. */
	synchronized IMMessage deliver(LogicalService.Account from, IMMessage msg) throws PiaoException {
		boolean empty = msg == null || ((msg.content == null || msg.content.trim().length() == 0) && msg.rscUrl == null);
		if (empty) {
			throw LogicalService.error(ErrorCode.EMPTY_CONTENT, "empty message");
		}
		LogicalService.Account to = ls.account(msg.toUID);
		if (to == from) {
			throw LogicalService.error(ErrorCode.ILLEGAL_PARAM, "a message to oneself");
		}
		msg.mid = nextMid++;
		msg.fromUID = from.info.uid;
		msg.timeStamp = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		if (msg.contentType == null) {
			msg.contentType = IMContentType.TEXT;
		}
		fill(msg, from, to);
		ims.add(new Im(msg));
		return msg;
	}

	public IMMessage sendIMMsg(String token, IMMessage msg) throws PiaoException {
		return deliver(ls.session(token), msg);
	}

	/** The caller's conversations as they were at the stamp (now for null), latest first, paged by dot and count. */
	public synchronized IMMessageTalkerPage getIMMessageTalkers(String token, Long max, Integer dot, Integer count)
			throws PiaoException {
		long me = ls.session(token).info.uid;
		long stamp = max != null ? max : System.currentTimeMillis();
		Map<Long, IMMessageTalker> byOther = new LinkedHashMap<Long, IMMessageTalker>();
		for (Im im : visible(me)) {
			if (im.m.timeStamp > stamp) {
				continue;
			}
			IMMessageTalker t = byOther.get(im.other(me));
			if (t == null) {
				t = new IMMessageTalker();
				byOther.put(im.other(me), t);
			}
			t.fromUID = im.m.fromUID;
			t.fromNickName = im.m.fromNickName;
			t.fromAvatarURL = im.m.fromAvatarURL;
			t.toUID = im.m.toUID;
			t.toNickName = im.m.toNickName;
			t.toAvatarURL = im.m.toAvatarURL;
			t.lastTime = im.m.timeStamp;
			t.lastMessage = im.m;
			t.imCount++;
			if (im.m.toUID == me && !im.read) {
				t.newCount++;
			}
		}
		List<IMMessageTalker> all = new ArrayList<IMMessageTalker>(byOther.values());
		Collections.sort(all, Collections.reverseOrder());
		IMMessageTalkerPage page = new IMMessageTalkerPage();
		List<IMMessageTalker> part = Messages.cut(all, page, stamp, dot, count);
		page.items = part.toArray(new IMMessageTalker[part.size()]);
		return page;
	}

	/** Deletes the caller's copy of his conversation with the user; the other side keeps his. */
	public synchronized void deleteIMRecord(String token, Long userId) throws PiaoException {
		long me = ls.session(token).info.uid;
		ls.account(userId);
		boolean any = false;
		for (Im im : visible(me)) {
			if (im.between(me, userId)) {
				any |= im.deletedBy.add(me);
			}
		}
		if (!any) {
			throw LogicalService.error(ErrorCode.IMMESSAGE_NOT_EXIST, "no conversation with " + userId);
		}
	}

	/** The conversation with the user, newest first, paged by dot and count; what it hands him is read. */
	public synchronized IMMessagePage getIMMessageRecord(String token, Long userId, Integer dot, Integer count)
			throws PiaoException {
		long me = ls.session(token).info.uid;
		ls.account(userId);
		List<Im> talk = new ArrayList<Im>();
		for (Im im : visible(me)) {
			if (im.between(me, userId)) {
				talk.add(0, im);
			}
		}
		IMMessagePage page = new IMMessagePage();
		List<Im> part = Messages.cut(talk, page, null, dot, count);
		page.items = new IMMessage[part.size()];
		for (int i = 0; i < part.size(); i++) {
			page.items[i] = part.get(i).m;
			part.get(i).read |= part.get(i).m.toUID == me;
		}
		return page;
	}

	/** The user's messages to the caller not read yet, oldest first, at most max of them; they are read now. */
	public synchronized IMMessage[] getUnreadedMsg(String token, Long aimUID, Integer max) throws PiaoException {
		long me = ls.session(token).info.uid;
		List<IMMessage> found = new ArrayList<IMMessage>();
		for (Im im : visible(me)) {
			if (found.size() < (max == null ? 20 : max) && !im.read && im.m.toUID == me && im.m.fromUID.equals(aimUID)) {
				im.read = true;
				found.add(im.m);
			}
		}
		return found.toArray(new IMMessage[found.size()]);
	}

	/** Messages the user has not read, in all his conversations. */
	synchronized int unread(long uid) {
		int n = 0;
		for (Im im : visible(uid)) {
			n += im.m.toUID == uid && !im.read ? 1 : 0;
		}
		return n;
	}

	/** The foreground sync: takes the click reports and hands the next notice for the session's user. */
	public SyncResult sync(String token, SyncAssistant p) throws PiaoException {
		return next(ls.session(token), "fg", p);
	}

	/** The background sync, by uid: the next notice for the user since the last background sync. */
	public SyncResult syncBackground(Long uid, ClientEnv env, SyncAssistant p) throws PiaoException {
		return next(ls.account(uid), "bg", p);
	}

	/**
	 * One notice of what is new for the user since this kind of sync last noticed: unread messages
	 * (jumping to the conversation with their sender, or to the conversation list when several
	 * wrote), otherwise replies to his messages (jumping to the message replied to).
	 */
	private SyncResult next(LogicalService.Account a, String kind, SyncAssistant p) {
		long me = a.info.uid;
		List<PiaoXin> replies = new ArrayList<PiaoXin>();
		synchronized (server.messages) {
			for (PiaoXin r : server.messages.piaos.values()) {
				PiaoXin parent = r.parentPID == null ? null : server.messages.piaos.get(r.parentPID);
				if (parent != null && parent.authorUID == me && r.authorUID != me) {
					replies.add(r);
				}
			}
		}
		synchronized (this) {
			if (p != null && p.getClickReports() != null) {
				Collections.addAll(clicked, p.getClickReports());
			}
			SyncResult result = new SyncResult();
			Integer n = syncs.get(me);
			result.syncID = n == null ? 1 : n + 1;
			syncs.put(me, result.syncID);
			long[] seen = noticed.get(me + kind);
			if (seen == null) {
				seen = new long[2];
				noticed.put(me + kind, seen);
			}
			List<IMMessage> fresh = new ArrayList<IMMessage>();
			Set<Long> senders = new LinkedHashSet<Long>();
			for (Im im : visible(me)) {
				if (im.m.toUID == me && !im.read && im.m.mid > seen[0]) {
					fresh.add(im.m);
					senders.add(im.m.fromUID);
				}
			}
			List<PiaoXin> newReplies = new ArrayList<PiaoXin>();
			for (PiaoXin r : replies) {
				if (r.pid > seen[1]) {
					newReplies.add(r);
				}
			}
			if (!fresh.isEmpty()) {
				IMMessage last = fresh.get(fresh.size() - 1);
				seen[0] = last.mid;
				result.notice = senders.size() == 1
						? notice(me, last.fromUID, JumpTo.JUMP_TO_IM_TALK, String.valueOf(last.fromUID),
								last.fromNickName + ": " + last.content)
						: notice(me, last.fromUID, JumpTo.JUMP_TO_TALKER_LIST, null, fresh.size() + "条新私信");
			} else if (!newReplies.isEmpty()) {
				PiaoXin last = newReplies.get(newReplies.size() - 1);
				seen[1] = last.pid;
				result.notice = notice(me, last.authorUID, JumpTo.PID, String.valueOf(last.parentPID),
						newReplies.size() == 1 ? last.authorNickName + "回复了你: " + last.content : newReplies.size() + "条新回复");
			}
			return result;
		}
	}

	private Notice notice(long to, Long actor, int jumpType, String jumpVal, String content) {
		Notice n = new Notice();
		n.setMyId("n" + nextNotice++);
		n.setToUid(to);
		n.setActorUid(actor);
		n.setContent(content);
		n.setTime(System.currentTimeMillis());
		n.setScore(0);
		JumpTo jump = new JumpTo(jumpType, jumpVal);
		jump.setClickHandle("click-" + n.getMyId());
		n.setJumpTo(jump);
		notices.put(n.getMyId(), n);
		return n;
	}

	/** The user complains about a notice he was sent (by its short id). */
	public synchronized ComplainPushResult complainPush(Long uid, String noticeId) throws PiaoException {
		Notice n = noticeId == null ? null : notices.get(noticeId);
		if (n == null || !n.getToUid().equals(uid)) {
			throw LogicalService.error(ErrorCode.DATA_NOT_EXIST, "no notice " + noticeId + " for " + uid);
		}
		ComplainPushResult r = new ComplainPushResult();
		if (complaints.contains(n)) {
			r.setMessage("已经举报过了");
		} else {
			complaints.add(n);
			r.setMessage("举报成功, 谢谢");
		}
		return r;
	}
}
