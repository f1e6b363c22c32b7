/*
 * Robolectric tests that drive the people screens (my centre, detail editing, a user's home,
 * follow, blacklist, fan and visitor lists, people search) against the running StandIn.SERVER.
 * Each test first seeds accounts, messages and relations straight through the server objects, then
 * opens screens by clicking views and reads what they show. The helpers chain together: selfCenter
 * signs in and reaches my centre, open clicks a view and returns the screen it starts, and users
 * or counts wait on a list's adapter before asserting. Accounts come from account and named with
 * unique emails, so tests share the server without clashing, but GlobalField is process-wide and
 * any test that changes it restores it in a finally block.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.signIn;
import static com.pridavan.ui.AccountTest.text;
import static com.pridavan.ui.AccountTest.toast;
import static com.pridavan.ui.AccountTest.type;
import static com.pridavan.ui.MessagesTest.adapter;
import static com.pridavan.ui.MessagesTest.counts;
import static com.pridavan.ui.MessagesTest.post;
import static com.pridavan.ui.MessagesTest.shown;
import static com.pridavan.ui.MessagesTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.standin.People;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoSimple;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * Shared relation and profile service of the server; every test seeds through it, so the
	 * server must be started before any call.
	 */
	private static final People PEOPLE = StandIn.SERVER.people;

	/**
	 * Runs once per class so the server is up before uid, token or any screen call reaches it.
	 */
	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	/**
	 * Logs in with the password every helper account uses and returns the uid the server assigned.
	 */
	static long uid(String email) throws Exception {
		return StandIn.SERVER.ls.login(email, "pw", 1, null).getUserInfo().uid;
	}

	/** Signs in and opens the frame's first tab, my centre. */
	static Activity selfCenter(String email) {
		Activity frame = signIn(email, "pw", false);
		// Drops the activity the sign-in started, so the next Screens.next call sees the tab the
		// new intent opens and not that one.
		shadowOf(frame).getNextStartedActivity();
		((UI_TopFrame) frame).onNewIntent(new Intent(frame, UI_TopFrame.class).putExtra("Index", 0));
		Activity self = Screens.next(frame);
		assertTrue(self instanceof UI_SelfCenter);
		GlobalField.currentTabIndex = 1;
		return self;
	}

	/**
	 * A condition handed to Screens.until: true once the view with this id shows exactly this
	 * text, so loaded data can be awaited instead of asserted too early.
	 */
	static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(shown(a, id));
			}
		};
	}

	/** The screen the click on the view starts. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	/** The uids a user list shows, once it shows as many. */
	static List<Long> users(Activity a, int count) {
		// Waits for the adapter to hold count rows first; getCount can still be larger, and every
		// row then returned is cast to UserInfo.
		Adapter list = adapter((ListView) a.findViewById(R.id.list));
		Screens.until(counts(list, count));
		List<Long> uids = new ArrayList<Long>();
		for (int i = 0; i < list.getCount(); i++) {
			uids.add(((UserInfo) list.getItem(i)).uid);
		}
		return uids;
	}

	/** Clicks the list's "more" footer. */
	static void more(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// getView on the last position, with no recycled view, builds the footer row; the click
		// only works if that row carries btn_more.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_more).performClick();
	}

	static Activity homeOf(long uid, String nickName) {
		// Opens the home page with the uid in the "USER_ID" extra and waits for the nickname, so
		// clicks made later find the profile already loaded.
		Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_UserHomePage.class).putExtra("USER_ID", uid));
		Screens.until(shows(home, R.id.tv_nickname, nickName));
		return home;
	}

	static String nick(String token, long uid) throws Exception {
		// Reads the nickname from the server, so tests compare against what was stored rather than
		// a guessed default.
		return StandIn.SERVER.ls.getUserInfo(token, uid).userInfoSimple.nickName;
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp") // a big screen: small ones show no photos
	public void myCentreShowsCountersAndPhotosAndTakesANewAvatar() throws Exception {
		try {
			myCentreOnABigScreen();
		} finally {
			// the application marks the screen big once and for all; later tests run on a small one
			GlobalField.isBigScreen = false;
			GlobalField.screenAttitude = 1;
		}
	}

	private void myCentreOnABigScreen() throws Exception {
		// Two fresh accounts: mine, whose centre is shown, and a second one that acts as fan,
		// visitor and sender.
		String email = account("pw"), me = token(email), fan = token(account("pw"));
		long uid = uid(email);
		post(me, "words", null, null);
		// The thumbnail my centre decodes into home_photo1; without it the wait for a bitmap below
		// would never end.
		StandIn.SERVER.putFile("piao/self_thumb.jpg", StandIn.jpeg(40, 30)); // the thumbnail my centre shows
		PiaoXin photo = new PiaoXin();
		// The image URL reuses the server's dispatch URL with its path swapped for the files path,
		// so it points to the same server.
		photo.imageUrl = StandIn.SERVER.dispatchUrl().replace("/ds/json", "/files/piao/self.jpg");
		photo.content = "look<img src=\"" + photo.imageUrl + "\"/>";
		long pid = StandIn.SERVER.messages.postPiaoXin(me, photo, false).pid;
		// Seeds each counter asserted below: this follow gives one fan, the profile read gives one
		// visit, and the unread IM gives one letter.
		PEOPLE.changeUserRelation(fan, uid, 1);
		StandIn.SERVER.ls.getUserInfo(fan, uid);
		IMMessage unread = new IMMessage();
		unread.toUID = uid;
		unread.content = "hi";
		StandIn.SERVER.chat.sendIMMsg(fan, unread);

		final Activity self = selfCenter(email);
		Screens.until(shows(self, R.id.home_fans_number, "1人"));
		// Two messages: the plain "words" post plus the photo post.
		assertEquals("2篇", shown(self, R.id.home_piaoxin_number));
		assertEquals("0人", shown(self, R.id.home_follow_number));
		assertEquals("1人", shown(self, R.id.home_visit_number));
		assertEquals("1封", shown(self, R.id.home_im_number));
		assertEquals("0级", shown(self, R.id.tv_level));
		// The photo loads after the counters, so the wait is for a decoded bitmap, not merely for
		// the view.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				Drawable photo1 = ((ImageView) self.findViewById(R.id.home_photo1)).getDrawable();
				return photo1 instanceof BitmapDrawable && ((BitmapDrawable) photo1).getBitmap() != null;
			}
		});
		self.findViewById(R.id.home_photo1).performClick();
		// Clicking the photo starts a screen whose "currentPiaoxin" extra must be the posted photo
		// message.
		assertEquals(pid, ((PiaoXin) shadowOf(self).getNextStartedActivity().getSerializableExtra("currentPiaoxin")).pid.longValue());

		// a new avatar from the gallery
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		self.findViewById(R.id.iv_user_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(self).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(self).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		Screens.until(toast("修改成功"));
		String avatar = StandIn.SERVER.ls.getUserInfo(me, uid).userInfoSimple.avatarURL;
		// The path splits the uid by 10000: uid 123456 gives "/avatar/12/123456.jpg" under the
		// download base URL.
		assertEquals(GlobalField.imageDownloadBaseURL + "/avatar/" + uid / 10000 + "/" + uid + ".jpg", avatar);
		// An HTTP 200 shows the upload really stored the file, not just the URL.
		assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
	}

	@Test
	public void editMyDetails() throws Exception {
		String email = account("pw");
		Activity edit = open(selfCenter(email), R.id.btn_edit);
		assertTrue(edit instanceof UI_DetailInfoEdit);
		// A nickname of one space must be refused with a toast and nothing saved.
		type(edit, R.id.et_nickname, " ");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(text(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_nickname, "Renamed");
		type(edit, R.id.et_sign_word, "hello all");
		type(edit, R.id.et_qq, "12345");
		edit.findViewById(R.id.tv_sex).performClick();
		// Item 1 of the sex dialog is expected to be stored as sex 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.btn_save).performClick();
		// The screen finishes only after the save, so the server read below sees the new values.
		Screens.until(finishing(edit));
		UserInfo saved = StandIn.SERVER.ls.getUserInfo(token(email), uid(email));
		assertEquals("Renamed", saved.userInfoSimple.nickName);
		assertEquals("hello all", saved.userInfoSimple.signature);
		assertEquals("12345", saved.userInfoDetail.qq);
		assertEquals(Integer.valueOf(1), saved.userInfoDetail.sex);
		// The app's cached profile must match too, not only the server copy.
		assertEquals("Renamed", GlobalField.myUserInfo.userInfoSimple.nickName);
	}

	@Test
	public void myMessagesStarsFansAndVisitorsWithMorePages() throws Exception {
		String email = account("pw"), me = token(email), visitorEmail = account("pw");
		long uid = uid(email), star = uid(account("pw"));
		String fanEmail = account("pw");
		// Thirty-one posts: the first page shows thirty, and "more" brings the thirty-first.
		for (int i = 0; i < 31; i++) {
			post(me, "mine " + i, null, null);
		}
		PEOPLE.changeUserRelation(me, star, 1);
		PEOPLE.changeUserRelation(token(fanEmail), uid, 1);
		StandIn.SERVER.ls.getUserInfo(token(visitorEmail), uid);

		Activity self = selfCenter(email);
		Activity mine = open(self, R.id.home_piaoxin);
		Adapter list = adapter((ListView) mine.findViewById(R.id.list));
		Screens.until(counts(list, 30));
		assertEquals(30, list.getCount());
		more(mine);
		Screens.until(counts(list, 31));

		assertEquals(star, users(open(self, R.id.home_follow), 1).get(0).longValue());
		Activity visitors = open(self, R.id.home_visit);
		assertEquals(uid(visitorEmail), users(visitors, 1).get(0).longValue());
		// Visitor rows must carry the time of the visit made above.
		assertNotNull(((UserInfo) adapter((ListView) visitors.findViewById(R.id.list)).getItem(0)).lastVisitTime);
		Activity fans = open(self, R.id.home_fans);
		assertEquals(uid(fanEmail), users(fans, 1).get(0).longValue());
		// a row opens that user's home
		ListView rows = (ListView) fans.findViewById(R.id.list);
		// Clicking row 0 starts the user's home with that uid in "USER_ID"; -1 would mean the
		// extra was missing.
		rows.performItemClick(null, 0, 0);
		assertEquals(uid(fanEmail), Screens.next(fans).getIntent().getLongExtra("USER_ID", -1));
	}

	@Test
	public void aUsersHomeLeadsToHisMessagesBestFriendsCirclesAndDetails() throws Exception {
		String hisEmail = account("pw"), him = token(hisEmail), fanEmail = account("pw"), myEmail = account("pw");
		long hisUid = uid(hisEmail), star = uid(account("pw"));
		post(him, "plain", null, null);
		PiaoXin liked = post(him, "liked", null, null);
		// Only this message gets the fan's relation, so the "best" list must hold it alone, while
		// the plain one stays out.
		StandIn.SERVER.messages.changeUserPiaoRelation(token(fanEmail), liked.pid, 3);
		PEOPLE.changeUserRelation(him, star, 1);
		PEOPLE.changeUserRelation(token(fanEmail), hisUid, 1);

		signIn(myEmail, "pw", false);
		Activity home = homeOf(hisUid, nick(him, hisUid));
		// His message list must hold both of his posts.
		Screens.until(counts(adapter((ListView) open(home, R.id.tv_his_piaoxin).findViewById(R.id.list)), 2));
		Adapter best = adapter((ListView) open(home, R.id.tv_his_high_score).findViewById(R.id.list));
		Screens.until(counts(best, 1));
		assertEquals(1, best.getCount());
		assertEquals(liked.pid, ((PiaoXin) best.getItem(0)).pid);
		assertEquals(Arrays.asList(star), users(open(home, R.id.tv_his_follows), 1));
		assertEquals(Arrays.asList(uid(fanEmail)), users(open(home, R.id.tv_his_fans), 1));
		home.findViewById(R.id.tv_his_circles).performClick();
		Intent circles = shadowOf(home).getNextStartedActivity();
		assertEquals(HisCircleActivity.class.getName(), circles.getComponent().getClassName());
		// The circles screen is only checked as a started intent, for its class and "UID" extra.
		assertEquals(hisUid, circles.getLongExtra("UID", -1));
		assertEquals(nick(him, hisUid), shown(open(home, R.id.tv_his_detail), R.id.whos_home));
		// looking at him made me his visitor
		assertEquals(uid(myEmail), PEOPLE.getRelatedUsers(him, hisUid, 4, null, 0, 30).items[0].uid.longValue());
	}

	@Test
	public void followMakesMeHisFanAndHimMyStarAndLetsMeSeeWhatHisPrivacyShowsFans() throws Exception {
		String hisEmail = account("pw"), him = token(hisEmail), myEmail = account("pw"), me = token(myEmail);
		long hisUid = uid(hisEmail), myUid = uid(myEmail);
		UserInfo info = StandIn.SERVER.ls.getUserInfo(him, hisUid);
		// The changed profile is written back whole, and a privacy setting then limits qq to fans.
		info.userInfoDetail.qq = "777";
		info.userInfoDetail.homePlaceDisc = "Riverside";
		PEOPLE.modifyMyUserInfo(him, info);
		PersonalSetting privacy = new PersonalSetting();
		privacy.qqVisibility = 36; // 仅粉丝可见
		PEOPLE.modifyPersonalSetting(him, privacy);

		signIn(myEmail, "pw", false);
		Activity home = homeOf(hisUid, info.userInfoSimple.nickName);
		Activity detail = open(home, R.id.tv_his_detail);
		// Before following, qq shows as the secret text, while the hometown, not limited, shows in
		// full.
		Screens.until(shows(detail, R.id.tv_qq, text(R.string.qq_num) + text(R.string.secret)));
		assertEquals(text(R.string.home_town) + "Riverside", shown(detail, R.id.tv_hometown));

		// Following flips the button to unfollow and makes each side appear in the other's
		// relation lists.
		home.findViewById(R.id.btn_follow).performClick();
		Screens.until(shows(home, R.id.btn_follow, text(R.string.unfollow)));
		assertEquals(myUid, PEOPLE.getRelatedUsers(him, hisUid, 1, null, 0, 30).items[0].uid.longValue());
		assertEquals(hisUid, PEOPLE.getRelatedUsers(me, myUid, 2, null, 0, 30).items[0].uid.longValue());
		// The detail screen is opened again, since the earlier one showed qq before the follow.
		detail = open(home, R.id.tv_his_detail);
		Screens.until(shows(detail, R.id.tv_qq, text(R.string.qq_num) + "777"));

		home.findViewById(R.id.btn_follow).performClick();
		Screens.until(shows(home, R.id.btn_follow, text(R.string.follow)));
		// Clicking once more unfollows, and his related-user list is empty again.
		assertEquals(0, PEOPLE.getRelatedUsers(him, hisUid, 1, null, 0, 30).items.length);
	}

	@Test
	public void blacklistFromHisHomeThenListAndTakeOut() throws Exception {
		String myEmail = account("pw"), me = token(myEmail), hisEmail = account("pw"), him = token(hisEmail);
		long myUid = uid(myEmail), hisUid = uid(hisEmail);
		// He follows me first, so the blacklist can be seen to remove him as my fan.
		PEOPLE.changeUserRelation(him, myUid, 1);

		Activity self = selfCenter(myEmail);
		Activity home = homeOf(hisUid, nick(me, hisUid));
		home.findViewById(R.id.btn_black).performClick();
		// Blacklisting needs the dialog's positive button; afterwards the button says in black
		// list and is disabled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(shows(home, R.id.btn_black, text(R.string.in_black_list)));
		assertFalse(home.findViewById(R.id.btn_black).isEnabled());
		// he is no longer my fan
		assertEquals(0, PEOPLE.getRelatedUsers(me, myUid, 1, null, 0, 30).items.length);

		// The blacklist screen is reached from my centre's home_share screen, then
		// setting_black_list.
		Activity blacklist = open(open(self, R.id.home_share), R.id.setting_black_list);
		assertTrue(blacklist instanceof UI_RemoveBlackList);
		final ListView list = (ListView) blacklist.findViewById(R.id.list);
		Screens.until(counts(adapter(list), 1));
		// The remove button sits in the row view; building row 0 with getView lets it be clicked
		// directly.
		adapter(list).getView(0, null, list).findViewById(R.id.btn_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == 0;
			}
		});
		// After removal, the server's related-user list for that query is empty too.
		assertEquals(0, PEOPLE.getRelatedUsers(me, myUid, 8, null, 0, 30).items.length);
	}

	/** A new account with that nickname; returns its email. */
	static String named(String nickName) throws Exception {
		UserInfo info = new UserInfo();
		info.userInfoSimple = new UserInfoSimple();
		// nanoTime keeps the email unique across tests and runs of the server.
		info.userInfoSimple.email = "named" + System.nanoTime() + "@example.com";
		info.userInfoSimple.nickName = nickName;
		StandIn.SERVER.ls.registerNewUser("pw", info, "default", "0");
		return info.userInfoSimple.email;
	}

	@Test
	public void aFanListOrSearchThatCannotReachTheServerSaysSoAndTheSearchCanBeSentAgain() throws Exception {
		// A unique word, so the search finds only the one account made here.
		String word = "Again" + System.nanoTime();
		named(word);
		Activity self = selfCenter(account("pw"));
		String server = GlobalField.END_POINT;
		// Points requests at an address where they fail, so list and search show their failure
		// toasts; the old endpoint is restored in finally.
		GlobalField.END_POINT = "http://127.0.0.1:9/ls/json";
		Activity search;
		try {
			Activity fans = open(self, R.id.home_fans);
			Screens.until(toast(text(R.string.get_fans_list_fail)));
			// No progress dialog may be left showing after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			search = open(fans, R.id.btn_search);
			// The search field is focused before typing, as the search screen expects.
			shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_input));
			type(search, R.id.et_search_input, word);
			search.findViewById(R.id.btn_search).performClick();
			Screens.until(toast(text(R.string.search_piao_user_fail)));
		} finally {
			GlobalField.END_POINT = server;
		}
		// With the endpoint restored, pressing search again finds the one named account.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(1, users(search, 1).size());
	}

	@Test
	public void searchPeopleByWordWithMorePagesAndByPreset() throws Exception {
		// Thirty-one matching names plus "popular" + word, which also contains the word, make
		// thirty-two hits.
		String word = "Seek" + System.nanoTime();
		for (int i = 0; i < 31; i++) {
			named(word + i);
		}
		// Five followers make this account the one the preset list is expected to put first.
		final long popular = uid(named("popular" + word));
		for (int i = 0; i < 5; i++) {
			PEOPLE.changeUserRelation(token(account("pw")), popular, 1);
		}
		final Activity search = open(open(selfCenter(account("pw")), R.id.home_follow), R.id.btn_search);
		assertTrue(search instanceof UI_SearchFriends);
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_input));
		type(search, R.id.et_search_input, word);
		search.findViewById(R.id.btn_search).performClick();
		// A word search shows one page of thirty; "more" then brings all thirty-two.
		assertEquals(30, users(search, 30).size());
		more(search);
		assertEquals(32, users(search, 32).size());
		// The preset replaces the list; the wait ends once its first row is the popular account.
		search.findViewById(R.id.btn_popularity_star).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return users(search, 1).get(0) == popular;
			}
		});
	}
}
