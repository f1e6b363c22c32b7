/*
 * Robolectric tests for the circle page (its messages, news, members and newest tabs), joining and
 * leaving, the manager's notice and icon edits, and how the page acts when the server can't be
 * reached, all against StandIn.SERVER. Most tests set up data on the server directly (accounts,
 * circle relations, posts, managers) and only then sign the app in with listTab, so the page loads
 * what was just made. The page's tabs load in the background and are checked through
 * Screens.until. Tests that point GlobalField.END_POINT at an unreachable address put it back in
 * finally.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.text;
import static com.pridavan.ui.AccountTest.toast;
import static com.pridavan.ui.AccountTest.type;
import static com.pridavan.ui.MessagesTest.adapter;
import static com.pridavan.ui.MessagesTest.counts;
import static com.pridavan.ui.MessagesTest.detailOf;
import static com.pridavan.ui.MessagesTest.holds;
import static com.pridavan.ui.MessagesTest.listTab;
import static com.pridavan.ui.MessagesTest.shown;
import static com.pridavan.ui.MessagesTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Adapter;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.ui.customview.MapView;
import com.pridavan.ui.customview.PullDownView;
import com.pridavan.util.GpsUtil;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.user.UserInfo;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	@BeforeClass
	public static void server() {
		// Runs once before this class's tests so the server is up for every helper.
		StandIn.ensureStarted();
	}

	static PiaoXin postIn(String token, String cid, String content) throws Exception {
		PiaoXin p = new PiaoXin();
		p.content = content;
		p.circle = cid;
		p.position = PiaoaoApplication.myPosition;
		// The message is posted, then fetched back by its pid, so the caller gets the server's
		// full copy with its pid and author filled in.
		return StandIn.SERVER.messages.getOnePiaoXin(token, StandIn.SERVER.messages.postPiaoXin(token, p, false).pid);
	}

	/** The circle's page, opened by name as a push or a message's circle opens it, once it shows the circle. */
	static Activity circlePage(final String cid) {
		// Opens the page by circle name in "circlename", as a push or a message's circle link
		// does, and returns only once the title shows the name.
		final Activity page = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_CircleDetail.class).putExtra("circlename", cid));
		Screens.until(title(page, cid));
		return page;
	}

	static Callable<Boolean> title(final Activity page, final String cid) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cid.equals(shown(page, R.id.tv_title));
			}
		};
	}

	/** Makes the user the circle's manager, as the operators who run the circles do. */
	static void appoint(String cid, String email) throws Exception {
		// Logs the account in only to learn its uid, then sets managerID on every seeded circle
		// with that CID, so the server treats that user as manager on later requests.
		long uid = StandIn.SERVER.ls.login(email, "pw", 1, null).getUserInfo().uid;
		for (PiaoCircle c : StandIn.SERVER.seed.circles) {
			if (c.CID.equals(cid)) {
				c.managerID = uid;
			}
		}
	}

	static PiaoCircle onServer(String token, String cid) throws Exception {
		return StandIn.SERVER.circles.getCircleInfo(token, cid).piaoCircle;
	}

	/** Publishes the text from the circle's page and hands the result back to the page. */
	static void publishFrom(Activity page, String text) {
		// The publish button opens the publish screen; the text is typed and sent there.
		page.findViewById(R.id.btn_circle_publish).performClick();
		Activity publish = Screens.next(page);
		type(publish, R.id.et_input, text);
		publish.findViewById(R.id.btn_publish).performClick();
		// Waits for the publish screen to finish, so the message has been sent before the page is
		// given the result.
		Screens.until(finishing(publish));
		// Passes the publish screen's result to the page, which is what makes the page reload its
		// messages.
		Screens.returnResult(page, publish);
	}

	static void confirm() {
		// Unlike ChatTest.click, this does not idle the main looper; callers wait with
		// Screens.until instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aMessagesCircleOpensItsPageWithMessagesNewsMembersAndNewest() throws Exception {
		final String cid = "中关村";
		String author = token(account("pw")), fan = token(account("pw"));
		// The author joins the circle (relation 1) before posting in it.
		StandIn.SERVER.circles.changeUserCircleRelation(author, cid, 1);
		final PiaoXin talk = postIn(author, cid, "circle talk"), best = postIn(author, cid, "circle best");
		// Another user's relation 3 on the second message makes it the favoured one that the
		// newest tab must show.
		StandIn.SERVER.messages.changeUserPiaoRelation(fan, best.pid, 3);

		// A third account signs in, so the page is seen by a user who is neither author nor fan.
		listTab(account("pw"));
		final Activity detail = detailOf(talk.pid);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return cid.equals(shown(detail, R.id.tv_circle_name));
			}
		});
		// The circle name on a message's detail opens that circle's page.
		detail.findViewById(R.id.tv_circle_name).performClick();
		final Activity page = Screens.next(detail);
		Screens.until(title(page, cid));
		// The message list sits inside a PullDownView and is reached through getListView.
		final ListView messages = ((PullDownView) page.findViewById(R.id.pull_list)).getListView();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return holds(adapter(messages), talk.pid) && holds(adapter(messages), best.pid);
			}
		});

		page.findViewById(R.id.btn_circle_location).performClick();
		GpsUtil.Point flag = ((MapView) Screens.next(page).findViewById(R.id.map_view)).getFlagPointOnMap();
		// The map opened from the page's location button puts its flag at these coordinates,
		// checked to within 1e-4 degrees.
		assertEquals(116.316, flag.longitude, 1e-4);
		assertEquals(39.983, flag.latitude, 1e-4);

		// publishing from the page reloads its messages, the new one once
		final int before = adapter(messages).getCount();
		publishFrom(page, "from the page");
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				Adapter a = adapter(messages);
				return a.getCount() == before + 1 && "from the page".equals(((PiaoXin) a.getItem(0)).content);
			}
		});
		// The new message is tagged with this circle.
		assertEquals(cid, ((PiaoXin) adapter(messages).getItem(0)).circle);

		page.findViewById(R.id.btn_circle_news).performClick();
		final ListView news = (ListView) page.findViewById(R.id.list_news);
		// At least 4 news rows; their texts are joined with newlines below so one assert can
		// search them all.
		Screens.until(counts(adapter(news), 4));
		String told = "";
		for (int i = 0; i < adapter(news).getCount(); i++) {
			told += ((TextView) adapter(news).getView(i, null, news).findViewById(R.id.tv_news_content)).getText() + "\n";
		}
		// The newest news row starts with the nickname, and every nickname made by these helpers
		// starts with "nick".
		assertTrue(told, told.startsWith("nick"));
		// The news must hold both the post line ending in the new text and the join line for this
		// circle.
		assertTrue(told, told.contains("发了飘信：from the page\n") && told.contains("加入了圈子" + cid));

		page.findViewById(R.id.btn_circle_residents).performClick();
		Adapter members = adapter((ListView) page.findViewById(R.id.list_members));
		// The members tab must include the author, who joined before posting.
		Screens.until(counts(members, 1));
		boolean found = false;
		for (int i = 0; i < members.getCount(); i++) {
			found |= ((UserInfo) members.getItem(i)).uid.equals(talk.authorUID);
		}
		assertTrue(found);

		page.findViewById(R.id.btn_circle_newest_join).performClick();
		// The newest tab has its own list; it holds the favoured message but not the plain one.
		final ListView essential = (ListView) page.findViewById(R.id.list_essential);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// the favoured message and not the plain one, once the tab's own reply is shown
				return holds(adapter(essential), best.pid) && !holds(adapter(essential), talk.pid);
			}
		});
	}

	@Test
	public void publishingFromTheNewestTabKeepsItsListAndTheOtherTabsOpenAfterIt() throws Exception {
		// Same set-up as the first test: the author joins and posts a plain and a favoured
		// message, with the favour from a second account.
		String cid = "天安门", author = token(account("pw"));
		StandIn.SERVER.circles.changeUserCircleRelation(author, cid, 1);
		final PiaoXin talk = postIn(author, cid, "plain talk"), best = postIn(author, cid, "favoured talk");
		StandIn.SERVER.messages.changeUserPiaoRelation(token(account("pw")), best.pid, 3);
		listTab(account("pw"));
		Activity page = circlePage(cid);
		page.findViewById(R.id.btn_circle_newest_join).performClick();
		final ListView essential = (ListView) page.findViewById(R.id.list_essential);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return holds(adapter(essential), best.pid);
			}
		});
		// Publishing while the newest tab is showing reloads the messages list in the background.
		publishFrom(page, "from the newest tab");
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// UI_CircleDetail keeps a static isRefreshing flag; waiting for it to drop means
				// the reload has finished before the tab is checked.
				return !ReflectionHelpers.<Boolean>getStaticField(UI_CircleDetail.class, "isRefreshing");
			}
		});
		// the messages' reload leaves the newest tab with its own list
		assertTrue(holds(adapter(essential), best.pid));
		// The reload must not fill the newest tab's list with the messages list, which would bring
		// in the plain message.
		assertFalse(holds(adapter(essential), talk.pid));

		page.findViewById(R.id.btn_circle_news).performClick();
		// The news and members tabs must still open and load after the reload.
		Screens.until(counts(adapter((ListView) page.findViewById(R.id.list_news)), 1));
		page.findViewById(R.id.btn_circle_residents).performClick();
		Screens.until(counts(adapter((ListView) page.findViewById(R.id.list_members)), 1));
		// the newest tab keeps its own rows, its "more" footer among them
		for (int i = 0; i < essential.getChildCount(); i++) {
			// Every row in the newest tab, the "more" footer included, must still belong to that
			// list and not have been moved into another.
			assertSame(essential, essential.getChildAt(i).getParent());
		}
	}

	@Test
	public void joinAndLeaveAfterConfirmingKeepTheRelation() throws Exception {
		String cid = "五道口", email = account("pw"), token = token(email);
		listTab(email);
		final Activity page = circlePage(cid);
		page.findViewById(R.id.btn_attend_circle_or_not).performClick();
		// Joining asks first; the positive button confirms.
		confirm();
		Screens.until(toast(text(R.string.attend_circle_ok)));
		// After joining, both the app's local circle cache (ds) and the server hold relation 1.
		assertEquals(Integer.valueOf(1), PiaoaoApplication.getInstance().ds.getPiaoCircle(cid).relationWithMe);
		assertEquals(Integer.valueOf(1), onServer(token, cid).relationWithMe);
		// the circles the publish screen offers
		assertEquals(cid, StandIn.SERVER.circles.getRelatedCircles(token, 1, null, 0, 30).items[0].CID);

		page.findViewById(R.id.btn_attend_circle_or_not).performClick();
		confirm();
		// Leaving is also confirmed, and it closes the page.
		Screens.until(finishing(page));
		assertEquals(Integer.valueOf(0), PiaoaoApplication.getInstance().ds.getPiaoCircle(cid).relationWithMe);
		assertEquals(Integer.valueOf(0), onServer(token, cid).relationWithMe);
		// After leaving, the relation is 0 in both places and the related list is empty.
		assertEquals(0, StandIn.SERVER.circles.getRelatedCircles(token, 1, null, 0, 30).items.length);
	}

	@Test
	public void joiningACircleThatCameWithoutARelationOffersToLeaveNext() throws Exception {
		String cid = "天安门", email = account("pw");
		listTab(email);
		PiaoCircle circle = onServer(token(email), cid);
		// The circle is passed whole in the "Circle" extra with no relation, so the page must not
		// depend on one being set.
		circle.relationWithMe = null;
		Activity page = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_CircleDetail.class).putExtra("Circle", circle));
		page.findViewById(R.id.btn_attend_circle_or_not).performClick();
		confirm();
		Screens.until(toast(text(R.string.attend_circle_ok)));
		page.findViewById(R.id.btn_attend_circle_or_not).performClick();
		// After joining, the next tap must ask about leaving, using the unattend_circle_alert
		// text.
		assertEquals(text(R.string.unattend_circle_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theManagerEditsTheNoticeAndTheIcon() throws Exception {
		String cid = "天安门", email = account("pw"), token = token(email);
		// The user must be made manager before signing in, so the page the app loads already shows
		// the user as manager.
		appoint(cid, email);
		listTab(email);
		final Activity page = circlePage(cid);
		page.findViewById(R.id.tv_notice).performClick();
		// For the manager, tapping the notice opens a dialog whose view is an EditText for the new
		// text.
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("new notice");
		confirm();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "new notice".equals(shown(page, R.id.tv_notice));
			}
		});
		// The new notice is both shown on the page and stored on the server.
		assertEquals("new notice", onServer(token, cid).announcement);

		page.findViewById(R.id.iv_circle_head).performClick();
		// Tapping the icon asks another app for content with ACTION_GET_CONTENT.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The answer carries a 96 by 96 bitmap in "data", which the page uploads.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		Screens.until(toast(text(R.string.upload_circle_head_success)));
		String icon = onServer(token, cid).iconURL;
		// The server stores the upload at a fixed path under the image base URL, and reading it
		// back must give some bytes.
		assertEquals(GlobalField.imageDownloadBaseURL + "/circle/0/1.jpg", icon);
		assertTrue(new URL(icon).openStream().readAllBytes().length > 0);

		// a later pick that brings no photo uploads nothing
		ShadowToast.reset();
		page.findViewById(R.id.iv_circle_head).performClick();
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// A result with no "data" bitmap must not bring a success toast within 2 seconds.
		assertFalse(Screens.within(2000, toast(text(R.string.upload_circle_head_success))));
	}

	@Test
	public void aUsersCirclesOpenFromHisHomeAndOpenTheirPage() throws Exception {
		String cid = "天安门", manager = account("pw");
		// The manager's name on the page leads to their home, and from there to the circles list,
		// which must show this circle.
		appoint(cid, manager);
		listTab(account("pw"));
		Activity page = circlePage(cid);
		page.findViewById(R.id.tv_manager_name).performClick();
		Activity home = Screens.next(page);
		assertTrue(home instanceof UI_UserHomePage);
		home.findViewById(R.id.tv_his_circles).performClick();
		Activity his = Screens.next(home);
		assertTrue(his instanceof HisCircleActivity);
		ListView list = (ListView) his.findViewById(R.id.list);
		// Exactly one circle is listed, so only this test's circle shows.
		Screens.until(counts(adapter(list), 1));
		assertEquals(1, adapter(list).getCount());
		View row = adapter(list).getView(0, null, list);
		// Without an icon, the row falls back to the user_head_bg background.
		assertEquals(R.drawable.user_head_bg, shadowOf(row.findViewById(R.id.iv_circle_head).getBackground()).getCreatedFromResId());
		list.performItemClick(null, 0, 0);
		Activity opened = Screens.next(his);
		// The circle is handed on whole in the "Circle" extra, and the page opened from it still
		// gets its title.
		assertEquals(cid, ((PiaoCircle) opened.getIntent().getSerializableExtra("Circle")).CID);
		Screens.until(title(opened, cid));
	}

	@Test
	public void onlyTheManagerMayChangeTheCircle() throws Exception {
		String cid = "中关村";
		listTab(account("pw"));
		// A plain user tapping the notice gets a dialog with no custom view, so it shows the
		// notice but can't edit it.
		Activity page = circlePage(cid);
		// a user who does not manage it reads the notice without an editor
		page.findViewById(R.id.tv_notice).performClick();
		assertNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
		page.findViewById(R.id.iv_circle_head).performClick();
		// A plain user tapping the icon gets the modify_circle_head_alert toast and no picker.
		assertEquals(text(R.string.modify_circle_head_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTabThatCannotLoadSaysSo() throws Exception {
		listTab(account("pw"));
		Activity page = circlePage("五道口");
		String server = GlobalField.END_POINT;
		// Port 9 on the loopback address is used as an address nothing answers, so the tab's
		// request fails.
		GlobalField.END_POINT = "http://127.0.0.1:9/ls/json";
		try {
			page.findViewById(R.id.btn_circle_newest_join).performClick();
			Screens.until(toast(text(R.string.get_circle_newbies_fail)));
		} finally {
			GlobalField.END_POINT = server;
		}
		// After the failure the wait dialog must have been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCircleThatCouldNotLoadStillOpensItsTabs() throws Exception {
		String cid = "五道口";
		// Joined on the server first, so the page has a relation to find once it can load.
		StandIn.SERVER.circles.changeUserCircleRelation(token(account("pw")), cid, 1);
		listTab(account("pw"));
		String server = GlobalField.END_POINT;
		// With the server unreachable, loading the circle's info fails and the failure toast
		// shows; the real end point is put back before the tabs are used.
		GlobalField.END_POINT = "http://127.0.0.1:9/ls/json";
		Activity page;
		try {
			page = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_CircleDetail.class).putExtra("circlename", cid));
			Screens.until(toast(text(R.string.get_circle_info_fail)));
		} finally {
			GlobalField.END_POINT = server;
		}
		// joining waits for the circle's info; its tabs load by its name
		page.findViewById(R.id.btn_attend_circle_or_not).performClick();
		// The join button waits for the circle's info and does nothing yet; the members tab still
		// loads, by the circle name the page was opened with.
		page.findViewById(R.id.btn_circle_residents).performClick();
		Screens.until(counts(adapter((ListView) page.findViewById(R.id.list_members)), 1));
	}
}
