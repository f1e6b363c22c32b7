/*
 * Robolectric tests for the chat list, single conversations, message and reply notices, the exit
 * prompt and package broadcasts, all run against the in-process server at StandIn.SERVER. Helpers
 * create and sign in accounts on that server directly (user, send) and then sign the app in as one
 * of them (signedIn). Waits on background work go through Screens.until, which polls a Callable.
 * Tests share static fields in GlobalField (currentTabIndex, sessionID, END_POINT, hasIMMsg,
 * toReportStrs), so the tests that change them put them back in finally blocks.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.signIn;
import static com.pridavan.ui.AccountTest.text;
import static com.pridavan.ui.AccountTest.toast;
import static com.pridavan.ui.AccountTest.type;
import static com.pridavan.ui.MessagesTest.adapter;
import static com.pridavan.ui.MessagesTest.counts;
import static com.pridavan.ui.MessagesTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.service.MainService;
import com.pridavan.service.PushIntentService;
import com.pridavan.service.receive.PackageReceiver;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.service.param.ReportClientOpt;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void server() {
		// Runs once before this class's tests so that every later StandIn.SERVER call finds the
		// server running.
		StandIn.ensureStarted();
	}

	/** A new account (password "pw") signed in on the stand-in directly. */
	static LoginResult user() throws Exception {
		// Each call makes a fresh account from account("pw") and logs it in with that same
		// password, so the session ID and user info in the result work for direct server calls; 1
		// and null are passed as they stand.
		return StandIn.SERVER.ls.login(account("pw"), "pw", 1, null);
	}

	static void send(LoginResult from, LoginResult to, String text) throws Exception {
		// Only the recipient and the text are set; the sender comes from the session ID passed to
		// sendIMMsg, so the same message object can't be used to fake another sender.
		IMMessage m = new IMMessage();
		m.toUID = to.getUserInfo().uid;
		m.content = text;
		StandIn.SERVER.chat.sendIMMsg(from.getSessionID(), m);
	}

	static Activity signedIn(LoginResult u) {
		// Signs the app in with the account's email and the "pw" password that user() used; the
		// returned activity is whatever signIn yields, which the tests treat as the top frame.
		return signIn(u.getUserInfo().userInfoSimple.email, "pw", false);
	}

	static Callable<Boolean> lastSays(final ListView list, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Reads the last row of the unwrapped adapter, so header or footer views never
				// count; the n > 0 check keeps getItem(-1) from being called on an empty list.
				int n = adapter(list).getCount();
				// The cast means this only works on lists whose rows are IMMessage, such as the
				// conversation screen.
				return n > 0 && text.equals(((IMMessage) adapter(list).getItem(n - 1)).content);
			}
		};
	}

	/** Another app's screen is on top, as when the user has left the app. */
	static void inBackground() {
		// A single running task is faked whose top activity belongs to another package, so any app
		// code that checks the top task finds that the app is not in front.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The status-bar notice the background sync posts (its timer's first run is 10 s after the start). */
	static Notification notice() {
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the notification manager holds a notice under id 10086, then reads it again
		// for the caller; if none is ever posted, the Screens.until wait is what fails.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(10086) != null;
			}
		});
		return shadowOf(nm).getNotification(10086);
	}

	static void click(int which) {
		// Clicks a button on whichever alert dialog was shown most recently, so the caller must
		// open the right dialog first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs anything the click posted, so the caller's next assertion
		// sees what the click led to.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row, laid out 480 pixels wide, shows its name and last message, its time and count on the right. */
	static void showsAll(View row) {
		// Width is fixed at exactly 480 and height left unspecified, so the row takes its natural
		// height; the layout call that follows is needed before any getWidth or getLeft is
		// non-zero.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		assertTrue(row.findViewById(R.id.tv_chat_name).getWidth() > 0);
		assertTrue(row.findViewById(R.id.tv_chat_last_message).getWidth() > 0);
		// A left edge above 240 means the time and the count start in the right half of the
		// 480-pixel row.
		assertTrue(row.findViewById(R.id.tv_chat_time).getLeft() > 240);
		assertTrue(row.findViewById(R.id.tv_chat_new_count).getLeft() > 240);
	}

	@Test
	public void conversationsFromMyCentrePageByPageDeleteOneAndOpenOne() throws Exception {
		LoginResult me = user();
		// Twenty-one senders each send one message, "hello 0" to "hello 20", so the list needs a
		// second page for the last conversation.
		LoginResult[] others = new LoginResult[21];
		for (int i = 0; i < others.length; i++) {
			send(others[i] = user(), me, "hello " + i);
		}
		Activity frame = signedIn(me);
		// After sign-in the frame's first screen is the message list; this result is then used
		// only to move on to the self centre.
		assertTrue(Screens.next(frame) instanceof UI_PridaVanList);
		((UI_TopFrame) frame).onNewIntent(new Intent(frame, UI_TopFrame.class).putExtra("Index", 0));
		Activity centre = Screens.next(frame);
		// Set to 1 before the chat button is tapped; this value is left as it is set here.
		GlobalField.currentTabIndex = 1;
		centre.findViewById(R.id.home_im).performClick();
		Activity chats = Screens.next(centre);
		assertTrue(chats instanceof ChatFriendActivity);
		ListView list = (ListView) chats.findViewById(R.id.chat_friend_lv);
		// The chat list activity is the list's own scroll listener, which is how it hears the
		// scrolling that pages.
		assertSame(chats, shadowOf(list).getOnScrollListener());
		// The first page holds 20 of the 21 conversations, with the newest ("hello 20") at the
		// top.
		Screens.until(counts(adapter(list), 20));
		assertEquals("hello 20", ((IMMessageTalker) adapter(list).getItem(0)).lastMessage.content);
		View row = adapter(list).getView(0, null, list);
		// Each sender sent one message, so every row shows an unread count of "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_chat_new_count)).getText().toString());
		showsAll(row);
		assertEquals(R.drawable.user_head_bg, shadowOf(row.findViewById(R.id.iv_head).getBackground()).getCreatedFromResId());
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The last item of the header-wrapped adapter is the footer; tapping it loads the 21st
		// conversation, after which the footer is removed.
		all.getView(all.getCount() - 1, null, list).performClick();
		Screens.until(counts(adapter(list), 21));
		assertEquals(0, list.getFooterViewsCount());

		// deleting the newest conversation takes it off my list, not off his
		chats.findViewById(R.id.btn_del).performClick();
		// The row must still lay out its name, message, time and count once the list is in delete
		// mode.
		showsAll(adapter(list).getView(0, null, list));
		adapter(list).getView(0, null, list).findViewById(R.id.btn_chat_delete).performClick();
		// The positive button confirms the delete dialog that the row's delete button opened.
		click(DialogInterface.BUTTON_POSITIVE);
		Screens.until(toast("删除成功"));
		assertEquals(20, adapter(list).getCount());
		// The server now lists 20 conversations for me but still 1 for the deleted sender, so
		// deleting only hides the conversation from my side.
		assertEquals(20, StandIn.SERVER.chat.getIMMessageTalkers(me.getSessionID(), null, 0, 50).items.length);
		assertEquals(1, StandIn.SERVER.chat.getIMMessageTalkers(others[20].getSessionID(), null, 0, 50).items.length);

		// a row opens its conversation, which reads its messages
		adapter(list).getView(0, null, list).performClick();
		// With others[20] deleted, row 0 is now the conversation with others[19], which is why the
		// IM_UID extra and the text "hello 19" are checked.
		Activity talk = Screens.next(chats);
		assertTrue(talk instanceof MessageActivity);
		assertEquals(others[19].getUserInfo().uid, Long.valueOf(talk.getIntent().getLongExtra("IM_UID", 0)));
		Screens.until(lastSays((ListView) talk.findViewById(R.id.list), "hello 19"));
		// Opening the conversation marks it read: the top conversation's newCount on the server
		// drops to 0.
		assertEquals(0, StandIn.SERVER.chat.getIMMessageTalkers(me.getSessionID(), null, 0, 1).items[0].newCount.intValue());
	}

	@Test
	public void aConversationShowsItsHistorySendsAndReceives() throws Exception {
		LoginResult me = user(), him = user();
		// Twenty-one messages, "old 0" to "old 20", so the conversation's first page of 20 leaves
		// "old 0" for the "more" header.
		for (int i = 0; i < 21; i++) {
			send(him, me, "old " + i);
		}
		signedIn(me);
		// The conversation screen is opened straight from the other user's uid in IM_UID, without
		// going through the chat list.
		Activity talk = Screens.start(new Intent(app(), MessageActivity.class).putExtra("IM_UID", him.getUserInfo().uid));
		ListView list = (ListView) talk.findViewById(R.id.list);
		Screens.until(counts(adapter(list), 20));
		// Messages run oldest to newest down the list, so the newest, "old 20", is the last row.
		assertTrue(lastSays(list, "old 20").call());
		assertEquals(him.getUserInfo().userInfoSimple.nickName, ((TextView) talk.findViewById(R.id.tv_title)).getText().toString());
		((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.btn_more).performClick();
		Screens.until(counts(adapter(list), 21));
		// The older page goes in at the top, so "old 0" becomes row 0.
		assertEquals("old 0", ((IMMessage) adapter(list).getItem(0)).content);

		type(talk, R.id.et_content, "hi there");
		talk.findViewById(R.id.btn_send).performClick();
		Screens.until(lastSays(list, "hi there"));
		// The sent text must reach the server: the newest record from his side of the conversation
		// is my message.
		assertEquals("hi there", StandIn.SERVER.chat.getIMMessageRecord(him.getSessionID(), me.getUserInfo().uid, 0, 1).items[0].content);

		// his new message arrives while the conversation is open, and is read then
		send(him, me, "an answer");
		Screens.until(lastSays(list, "an answer"));
		// Because the message arrived while the conversation was open, the server holds no unread
		// messages from him for me.
		assertEquals(0, StandIn.SERVER.chat.getUnreadedMsg(me.getSessionID(), him.getUserInfo().uid, 20).length);
	}

	@Test
	public void aMessageNoticeOpensTheConversationAndItsClickIsReported() throws Exception {
		LoginResult me = user(), him = user();
		signedIn(me);
		// The app must look backgrounded before the message arrives, or the sync would not post a
		// status-bar notice.
		inBackground();
		send(him, me, "are you there?");
		Notification n = notice();
		// The notice text is the sender's nickname, a colon and a space, then the message.
		String says = him.getUserInfo().userInfoSimple.nickName + ": are you there?";
		assertEquals(says, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notice's content intent wraps the real target in an "innerIntent" array extra; the
		// first entry carries the "clickHandle" that is later reported to the server.
		Intent jump = shadowOf(n.contentIntent).getSavedIntent();
		final String handle = ((Intent) jump.getParcelableArrayExtra("innerIntent")[0]).getStringExtra("clickHandle");
		Activity jumper = Screens.start(jump);
		// Starting the wrapper intent shows a dialog with the same text as the notice.
		assertEquals(says, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button leads on to the conversation, as the MessageActivity that follows
		// shows.
		click(DialogInterface.BUTTON_NEGATIVE);
		Activity talk = Screens.next(jumper);
		assertTrue(talk instanceof MessageActivity);
		Screens.until(lastSays((ListView) talk.findViewById(R.id.list), "are you there?"));

		// the next foreground sync reports the click
		assertTrue(GlobalField.toReportStrs.contains(handle));
		// Starting the timer runs the next sync, which should send the queued click handle and
		// then drop it from toReportStrs.
		MainService.getIntance().startTimer();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both halves matter: the server got the click, and the app's queue no longer
				// holds the handle.
				return StandIn.SERVER.chat.clicked.contains(handle) && !GlobalField.toReportStrs.contains(handle);
			}
		});
	}

	@Test
	public void aMessageNoticeIsShownWhenTheAppHasNoTask() throws Exception {
		LoginResult me = user(), him = user();
		signedIn(me);
		// An empty task list is a second way for the app to count as not in front; the notice must
		// still be posted.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		send(him, me, "still there?");
		assertEquals(him.getUserInfo().userInfoSimple.nickName + ": still there?", String.valueOf(notice().extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void aReplyNoticeLeadsToTheMessageRepliedToOrIsReported() throws Exception {
		LoginResult me = user(), him = user();
		// My own top-level message at my position; his reply to it below is what triggers the
		// reply notice.
		PiaoXin mine = post(me.getSessionID(), "my question", null, PiaoaoApplication.myPosition);
		signedIn(me);
		inBackground();
		post(him.getSessionID(), "an answer", mine.pid, PiaoaoApplication.myPosition);
		Intent jump = shadowOf(notice().contentIntent).getSavedIntent();
		Intent target = (Intent) jump.getParcelableArrayExtra("innerIntent")[0];
		// A reply notice leads to the detail screen of the message replied to, passed by its pid
		// in "currentPID".
		assertEquals(UI_PridavanDetail.class.getName(), target.getComponent().getClassName());
		assertEquals(mine.pid.longValue(), target.getLongExtra("currentPID", 0));

		Activity jumper = Screens.start(jump);
		// Two positive clicks in a row go through the dialogs the wrapper shows and end in a
		// report, as the toast and the complaint that follow show.
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		Screens.until(toast("举报成功, 谢谢"));
		assertTrue(jumper.isFinishing());
		// The newest complaint on the server carries the notice's "pushId" as its id.
		assertEquals(jump.getStringExtra("pushId"), StandIn.SERVER.chat.complaints.get(StandIn.SERVER.chat.complaints.size() - 1).getMyId());
	}

	@Test
	public void newMessagesLightTheChatButtonAndBackAsksBeforeLeaving() throws Exception {
		LoginResult me = user(), him = user();
		Activity frame = signedIn(me);
		// Moving past the list screen, then sending Index 0 to the frame, opens the self centre.
		Screens.next(frame);
		((UI_TopFrame) frame).onNewIntent(new Intent(frame, UI_TopFrame.class).putExtra("Index", 0));
		final Activity centre = Screens.next(frame);
		GlobalField.currentTabIndex = 1;
		// A message arrives for me; the timer's sync should then swap the chat button to its
		// new-message image.
		send(him, me, "news for you");
		MainService service = MainService.getIntance();
		service.startTimer();
		try {
			Screens.until(new Callable<Boolean>() {
				public Boolean call() {
					ImageView im = (ImageView) centre.findViewById(R.id.home_im);
					return shadowOf(im.getDrawable()).getCreatedFromResId() == R.drawable.home_im_normal_new;
				}
			});
		} finally {
			// Cleared even if the wait fails, so no later test starts with the flag still set.
			GlobalField.hasIMMsg = false;
		}

		// Back on the centre does not leave at once; it asks with the sure_to_exit text.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(text(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(centre.isFinishing());
		// Confirming finishes the centre and makes the sync service stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		Intent stop = shadowOf(app()).getNextStartedService();
		assertEquals(PushIntentService.class.getName(), stop.getComponent().getClassName());
		// Leaving also starts PushIntentService with operatorType 2.
		assertEquals(2, stop.getIntExtra("operatorType", -1));
	}

	@Test
	public void removalAndInstallOfTheAppAreReportedToTheDispatcher() {
		// A theme package is saved first so that the last check can show the package broadcasts
		// cleared it.
		app().getSharedPreferences("Skin", Context.MODE_PRIVATE).edit().putString("themePackage", "com.pridavan.skin.blue").commit();
		String[] actions = { Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED };
		for (int i = 0; i < actions.length; i++) {
			// Cleared before each broadcast so the wait below only ends when the receiver has set
			// the end point again.
			GlobalField.END_POINT = null;
			Intent sent = new Intent(actions[i], Uri.parse("package:com.pridavan"));
			// The manifest must route a package broadcast to PackageReceiver first, not only the
			// direct onReceive call below.
			assertEquals(PackageReceiver.class.getName(), app().getPackageManager().queryBroadcastReceivers(sent, 0).get(0).activityInfo.name);
			new PackageReceiver().onReceive(app(), sent);
			Screens.until(new Callable<Boolean>() {
				public Boolean call() {
					return GlobalField.END_POINT != null;
				}
			});
			// The end point is the dispatch URL with "/ds/json" swapped for "/ls/json".
			assertEquals(StandIn.SERVER.dispatchUrl().replace("/ds/json", "/ls/json"), GlobalField.END_POINT);
			List<ReportClientOpt> reports = StandIn.SERVER.ds.reports;
			// The removal is reported with install type 3 and the addition with 1, each as the
			// newest report on the server.
			assertEquals(i == 0 ? 3 : 1, reports.get(reports.size() - 1).getInstallType());
		}
		assertFalse(app().getSharedPreferences("Skin", Context.MODE_PRIVATE).contains("themePackage"));
	}

	@Test
	public void aConversationListThatCannotBeFetchedSaysSo() throws Exception {
		signedIn(user());
		String session = GlobalField.sessionID;
		// A session ID the server won't accept makes the conversation list fail to load; the real
		// one is put back in finally.
		GlobalField.sessionID = "timed-out";
		try {
			Screens.start(new Intent(app(), ChatFriendActivity.class));
			Screens.until(toast(text(R.string.get_chat_friend_fail)));
		} finally {
			GlobalField.sessionID = session;
		}
	}
}
