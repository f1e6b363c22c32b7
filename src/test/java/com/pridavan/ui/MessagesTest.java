/*
 * Robolectric tests for the message list's tabs and paging, the detail screen with its replies,
 * favouring, reporting and take-down, the thread, voice, map and photo screens, and sharing, all
 * against StandIn.SERVER. The static helpers here (token, post, adapter, holds, counts, listTab,
 * detailOf, shown) are also used by ChatTest and CirclesTest. Data is posted straight to the
 * server first; the app is signed in after with listTab, so its lists load what was just made.
 * Waits on background loads go through Screens.until with Callables from counts, holds or inline
 * checks.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.signIn;
import static com.pridavan.ui.AccountTest.toast;
import static com.pridavan.ui.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.StandIn;
import com.pridavan.service.image.GDUtils;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageRequest;
import com.pridavan.standin.Messages;
import com.pridavan.ui.customview.MapView;
import com.pridavan.ui.customview.PullDownView;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.GpsUtil;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	static String token(String email) throws Exception {
		// Logs the account in on the server and returns only its session ID, which is the token
		// the server's calls take.
		return StandIn.SERVER.ls.login(email, "pw", 1, null).getSessionID();
	}

	/** A message posted straight to the stand-in. */
	static PiaoXin post(String token, String content, Long parent, Point where) throws Exception {
		PiaoXin p = new PiaoXin();
		p.content = content;
		p.parentPID = parent;
		p.position = where;
		// Posts the message with the given parent (null for a top-level one) and place, then
		// fetches it back by pid, so the caller gets the server's full copy.
		return StandIn.SERVER.messages.getOnePiaoXin(token, StandIn.SERVER.messages.postPiaoXin(token, p, false).pid);
	}

	static Adapter adapter(ListView list) {
		Adapter a = list.getAdapter();
		// List views with headers or footers wrap their adapter; this unwraps it so positions
		// count data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static Adapter layer(Activity list, int id) {
		// Each layer of the list screen is a PullDownView; this gives the data adapter of the one
		// with the given id.
		return adapter(((PullDownView) list.findViewById(id)).getListView());
	}

	/**
	 * A linear scan by pid; every item must be a PiaoXin, or the cast fails.
	 */
	static boolean holds(Adapter a, long pid) {
		for (int i = 0; i < a.getCount(); i++) {
			if (((PiaoXin) a.getItem(i)).pid == pid) {
				return true;
			}
		}
		return false;
	}

	static Callable<Boolean> counts(final Adapter a, final int atLeast) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// "At least" rather than "exactly", so a wait ends as soon as a page has come even
				// if more come later.
				return a.getCount() >= atLeast;
			}
		};
	}

	/** Signs in and returns the list tab the frame opens. */
	static Activity listTab(String email) {
		// Signs in through the app's own screens, then checks that the frame opens the list screen
		// first.
		Activity frame = signIn(email, "pw", false);
		assertTrue(frame instanceof UI_TopFrame);
		Activity list = Screens.next(frame);
		assertTrue(list instanceof UI_PridaVanList);
		return list;
	}

	/** Taps the tab with the label on the screen's tab bar; answers the screen it asks for. */
	static Intent tap(Activity screen, int label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitively and by contained text, so the loop below
		// keeps only exact matches before clicking.
		screen.getWindow().getDecorView().findViewsWithText(found, AccountTest.text(label), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(AccountTest.text(label))) {
				v.performClick();
			}
		}
		// Returns the next activity the screen started, or null if the tap started none.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theTabBarOnEachTabOpensTheOtherThroughTheFrameAndHomeButtonsReturnToIt() throws Exception {
		Activity frame = signIn(account("pw"), "pw", false);
		Activity list = Screens.next(frame);
		assertTrue(list instanceof UI_PridaVanList);
		Intent toCentre = tap(list, R.string.tab_self_center);
		assertEquals(UI_TopFrame.class.getName(), toCentre.getComponent().getClassName());
		// The centre tab asks for the frame with CLEAR_TOP and SINGLE_TOP only, so it reuses the
		// frame already running.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toCentre.getFlags());
		// SINGLE_TOP hands the intent to the frame under the tabs
		((UI_TopFrame) frame).onNewIntent(toCentre);
		Activity centre = Screens.next(frame);
		assertTrue(centre instanceof UI_SelfCenter);
		// Opening the centre sets the shared tab index to 0.
		assertEquals(0, GlobalField.currentTabIndex);
		Activity help = Screens.start(new Intent(frame, UI_PubHelp.class));
		// A sub-screen's home button goes back to the frame with Index 0, which, as seen above,
		// opens the centre.
		help.findViewById(R.id.btn_home).performClick();
		Intent home = shadowOf(help).getNextStartedActivity();
		assertEquals(UI_TopFrame.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("Index", -1));

		((UI_TopFrame) frame).onNewIntent(tap(centre, R.string.tab_pridavan));
		list = Screens.next(frame);
		assertTrue(list instanceof UI_PridaVanList);
		// Going back to the list sets the tab index to 1.
		assertEquals(1, GlobalField.currentTabIndex);
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the list asks before leaving, with the sure_to_exit text.
		assertEquals(AccountTest.text(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void browseTheLayersRefreshAndLoadMore() throws Exception {
		String author = token(account("pw")), fan = token(account("pw"));
		Point here = PiaoaoApplication.myPosition;
		// Thirty-three messages at my position; with a page size of 32 they need two pages in the
		// newest layer.
		for (int i = 0; i < 33; i++) {
			post(author, "browse " + i, null, here);
		}
		// Shifted by 10000000 in longitudeE6, which is 10 degrees of longitude, far enough to fall
		// out of the hometown and wonderful layers.
		PiaoXin far = post(author, "far away", null, new Point(here.longitudeE6 + 10000000, here.latitudeE6));
		PiaoXin photo = new PiaoXin();
		photo.content = "with photo";
		photo.imageUrl = "http://127.0.0.1/files/piao/x.jpg";
		// A photo message posted without a position, for the photo grid.
		StandIn.SERVER.messages.postPiaoXin(author, photo, false);
		PiaoXin liked = post(author, "liked", null, here);
		// Posted last and favoured with relation 3, so it leads the newest layer and shows in the
		// wonderful layer.
		StandIn.SERVER.messages.changeUserPiaoRelation(fan, liked.pid, 3);

		Activity list = listTab(account("pw"));
		final Adapter newest = layer(list, R.id.mlist);
		Screens.until(counts(newest, 32));
		// The first page is exactly 32 messages.
		assertEquals(32, newest.getCount());
		assertEquals(liked.pid, ((PiaoXin) newest.getItem(0)).pid);

		list.findViewById(R.id.layout_pull_down_more).performClick();
		// The "more" footer loads the next page on top of the first.
		Screens.until(counts(newest, 33));

		list.findViewById(R.id.btn_refresh).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Refresh drops the extra page and goes back to exactly one page of 32.
				return newest.getCount() == 32;
			}
		});

		list.findViewById(R.id.btn_hometown).performClick();
		Adapter town = layer(list, R.id.mhometown);
		Screens.until(counts(town, 1));
		// The hometown layer holds the messages from here and leaves out the far one.
		assertTrue(holds(town, liked.pid));
		assertFalse(holds(town, far.pid));
		// a tab's next page stays its own when the user moves to another tab before it comes
		list.findViewById(R.id.mhometown).findViewById(R.id.layout_pull_down_more).performClick();
		list.findViewById(R.id.btn_newest).performClick();
		// Switching to the newest layer while hometown's next page is loading must still let that
		// page reach the hometown layer.
		Screens.until(counts(town, 33));
		// Page 1 of size 32 from the server is the newest layer's second page; its first item must
		// appear once that layer's "more" is used.
		final PiaoXin second = StandIn.SERVER.messages.queryPiaoMessages(GlobalField.sessionID, here, -1, "", null, 1, 32).items[0];
		list.findViewById(R.id.layout_pull_down_more).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return holds(newest, second.pid);
			}
		});

		list.findViewById(R.id.btn_wonderful).performClick();
		Adapter wonderful = layer(list, R.id.mwonderful);
		Screens.until(counts(wonderful, 1));
		// The wonderful layer holds the favoured message and leaves out the far one.
		assertTrue(holds(wonderful, liked.pid));
		assertFalse(holds(wonderful, far.pid));

		list.findViewById(R.id.btn_piaotu).performClick();
		// The photo layer is a grid but still sits in a PullDownView; it must show at least the
		// photo message.
		Screens.until(counts(layer(list, R.id.mgridview), 1));
	}

	/** Opens the message's detail from the newest layer, as a tap on it does. */
	static Activity openFromList(Activity list, final long pid) {
		final ListView lv = ((PullDownView) list.findViewById(R.id.mlist)).getListView();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the newest layer holds the message, then taps it.
				return holds(adapter(lv), pid);
			}
		});
		Adapter a = adapter(lv);
		for (int i = 0; i < a.getCount(); i++) {
			if (((PiaoXin) a.getItem(i)).pid == pid) {
				// List positions count header rows, so the data index is shifted by
				// getHeaderViewsCount.
				lv.performItemClick(null, lv.getHeaderViewsCount() + i, i);
			}
		}
		Activity detail = Screens.next(list);
		assertTrue(detail instanceof UI_PridavanDetail);
		return detail;
	}

	static String shown(Activity a, int id) {
		// Reads a TextView's current text as a string, for comparing with expected values.
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger put down on the view, moved by dx, dy and lifted. */
	static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Touches start at (100, 100), with the move and the lift 50 and 100 ms later, all at the
		// same dx, dy offset.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	/** A finger put down on the view at x, y and lifted. */
	static void tapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, with no move in between.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Whether the map has been laid out around its centre since it was last dragged. */
	static Callable<Boolean> relaidOut(final MapView map) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compared by identity: true only when the map's centre is again the very Point
				// object it was first laid out around.
				return map.firstCenterPoint == map.centerPoint;
			}
		};
	}

	/** Answers the message on the detail screen through its reply screen. */
	static void reply(Activity detail, String text) {
		// The reply button opens the reply screen; the text is typed and sent there.
		detail.findViewById(R.id.btn_reply).performClick();
		Activity reply = Screens.next(detail);
		assertTrue(reply instanceof UI_Reply);
		type(reply, R.id.et_input, text);
		reply.findViewById(R.id.btn_send).performClick();
		// Waits for the reply screen to finish, so the reply is sent before the detail is given
		// the result.
		Screens.until(finishing(reply));
		// Passes the result back, which is what makes the detail reload its replies.
		Screens.returnResult(detail, reply);
	}

	@Test
	public void detailShowsAuthorAndRepliesByPageAndTakesAReply() throws Exception {
		String author = token(account("pw")), other = token(account("pw"));
		Point here = PiaoaoApplication.myPosition;
		PiaoXin root = post(author, "root message", null, here);
		// Thirty-one replies, one more than the detail's first page of 30, so the "more" button
		// has a page to load.
		for (int i = 0; i < 31; i++) {
			post(other, "reply " + i, root.pid, here);
		}
		Activity list = listTab(account("pw"));
		final Activity detail = openFromList(list, root.pid);
		assertEquals("root message", shown(detail, R.id.tv_content));
		assertEquals(root.authorNickName, shown(detail, R.id.tv_nick_name));
		final ListView replies = (ListView) detail.findViewById(R.id.list);
		Screens.until(counts(adapter(replies), 30));
		assertEquals(30, adapter(replies).getCount());
		detail.findViewById(R.id.btn_more).performClick();
		Screens.until(counts(adapter(replies), 31));

		reply(detail, "my answer");
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				Adapter a = adapter(replies);
				// The new reply goes in at the top of the list.
				return a.getCount() > 0 && "my answer".equals(((PiaoXin) a.getItem(0)).content);
			}
		});
		// The root now counts 32 replies on the server: 31 made here plus the new one.
		assertEquals(Integer.valueOf(32), StandIn.SERVER.messages.getOnePiaoXin(other, root.pid).replies);
	}

	@Test
	public void aMessageWithoutAScoreShowsZeroAndCountsAReply() throws Exception {
		// Round-tripped through JSON so this copy, with its score set to null, is a separate
		// object from the one post returned.
		PiaoXin unscored = (PiaoXin) new PiaoXin().fromJSON(post(token(account("pw")), "no score", null, PiaoaoApplication.myPosition).toJSON());
		unscored.score = null;
		listTab(account("pw"));
		// The message is passed whole in "currentPiaoxin", so the screen starts from this copy and
		// not a server fetch.
		Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_PridavanDetail.class).putExtra("currentPiaoxin", unscored));
		// The missing value shows as "0".
		assertEquals("0", shown(detail, R.id.tv_reply_num));
		reply(detail, "first answer");
		// A reply made from the screen raises the shown number from "0" to "1".
		assertEquals("1", shown(detail, R.id.tv_reply_num));
	}

	static Activity detailOf(long pid) {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_PridavanDetail.class).putExtra("currentPID", pid));
	}

	static Callable<Boolean> score(final String token, final long pid, final int score) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// score is compared with an int, so a null score would throw here rather than
				// count as a mismatch.
				return StandIn.SERVER.messages.getOnePiaoXin(token, pid).score == score;
			}
		};
	}

	@Test
	public void favourRecommendReportAndPickOff() throws Exception {
		String authorEmail = account("pw");
		String author = token(authorEmail);
		PiaoXin piao = post(author, "judge me", null, PiaoaoApplication.myPosition);
		listTab(account("pw"));
		Activity detail = detailOf(piao.pid);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "judge me".equals(shown(detail, R.id.tv_content));
			}
		});
		detail.findViewById(R.id.btn_fav).performClick();
		// Favouring raises the message's score on the server from 0 to 1.
		Screens.until(score(author, piao.pid, 1));
		detail.findViewById(R.id.btn_forward).performClick();
		// The first item of the forward dialog raises the score again, to 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.until(score(author, piao.pid, 2));

		// Counted first so the wait below can tell when exactly one new report has come in.
		int reports = StandIn.SERVER.messages.reports.size();
		detail.findViewById(R.id.btn_dislike).performClick();
		// Dislike opens a dialog whose harass button opens a second dialog for the report text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_report_harass).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		((EditText) second.findViewById(R.id.et_report_content)).setText("keeps bothering me");
		second.findViewById(R.id.btn_report_ok).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return StandIn.SERVER.messages.reports.size() == reports + 1;
			}
		});
		Messages.Report report = StandIn.SERVER.messages.reports.get(reports);
		// A harassment report reaches the server with cause 64, the typed text and this message's
		// pid.
		assertEquals(64, report.cause);
		assertEquals("keeps bothering me", report.content);
		assertEquals(piao.pid.longValue(), report.pid);

		// its author takes it down
		listTab(authorEmail);
		final Activity own = detailOf(piao.pid);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "judge me".equals(shown(own, R.id.tv_content));
			}
		});
		own.findViewById(R.id.btn_dislike).performClick();
		// For the author, dislike takes the message down after a confirm, and the screen closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(finishing(own));
		try {
			StandIn.SERVER.messages.getOnePiaoXin(author, piao.pid);
			// Reached only if the fetch above found the message; once taken down the server must
			// throw DATA_NOT_EXIST.
			throw new AssertionError("still there");
		} catch (PiaoException e) {
			assertEquals(ErrorCode.DATA_NOT_EXIST, e.getCode());
		}
		// opened by its id once it is gone, the screen says so and takes its wait dialog down
		detailOf(piao.pid);
		// The toast joins the fetch failure text and the not-exist text with a colon.
		Screens.until(toast(AccountTest.text(R.string.get_one_piaoxin_failed) + ":" + AccountTest.text(R.string.data_not_exit)));
		// The screen's wait dialog must be closed after that failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void threadPhotoVoiceAndPlace() throws Exception {
		String author = token(account("pw"));
		// In micro-degrees: 116.4 longitude, 39.9 latitude, the place the map must show later.
		Point at = new Point(116400000, 39900000);
		PiaoXin root = post(author, "first", null, at);
		// first, second and third form a parent chain, which the thread screen lists from root to
		// leaf.
		PiaoXin mid = post(author, "second", root.pid, at);
		PiaoXin p = new PiaoXin();
		p.content = "third";
		p.parentPID = mid.pid;
		p.position = at;
		byte[] jpeg = StandIn.jpeg(40, 30);
		StandIn.SERVER.putFile("piao/test.jpg", jpeg);
		// The same JPEG is stored under the plain name and under a name with a 600x800 suffix, so
		// either name the app fetches finds the photo.
		StandIn.SERVER.putFile("piao/test_600x800.jpg", jpeg);
		// A 5-byte file, so a downloaded clip of length 5 is the whole file.
		StandIn.SERVER.putFile("voice/test.amr", new byte[] { '#', '!', 'A', 'M', 'R' });
		// File URLs are built from the dispatch URL by swapping "/ds/json" for "/files/...", so
		// they point at the same server.
		p.imageUrl = StandIn.SERVER.dispatchUrl().replace("/ds/json", "/files/piao/test.jpg");
		p.audioUrl = StandIn.SERVER.dispatchUrl().replace("/ds/json", "/files/voice/test.amr");
		long pid = StandIn.SERVER.messages.postPiaoXin(author, p, false).pid;
		listTab(account("pw"));
		final Activity detail = detailOf(pid);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "third".equals(shown(detail, R.id.tv_content));
			}
		});

		detail.findViewById(R.id.btn_talk_history).performClick();
		Activity thread = Screens.next(detail);
		final Adapter chain = adapter((ListView) thread.findViewById(R.id.list));
		Screens.until(counts(chain, 3));
		assertEquals("first", ((PiaoXin) chain.getItem(0)).content);
		// Three messages in the thread, root first and this message last.
		assertEquals("third", ((PiaoXin) chain.getItem(2)).content);

		// voice: downloaded to the voice folder and played
		File clip = new File(AsyncTaskFactory.getInstance().folderVoice + "/piao_" + pid + ".amr");
		// The clip is stored in the voice folder as piao_ followed by the pid and .amr; a 1000 ms
		// entry is registered so the shadow media player can play it and reach its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		detail.findViewById(R.id.progress).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				android.media.MediaPlayer player = ReflectionHelpers.getField(detail, "mediaPlayer");
				// Playing needs the full download (5 bytes) and a playing player in the screen's
				// mediaPlayer field.
				return clip.length() == 5 && player != null && player.isPlaying();
			}
		});
		// it plays to its end, and the screen offers to play it again
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// At the end the screen drops its player and sets the progress view's second text
				// back to the play-again prompt.
				return ReflectionHelpers.getField(detail, "mediaPlayer") == null
						&& "点击播放".equals(ReflectionHelpers.getField(detail.findViewById(R.id.progress), "mSecondText"));
			}
		});

		detail.findViewById(R.id.btn_location).performClick();
		MapPiaoXinPositionActivity map = (MapPiaoXinPositionActivity) Screens.next(detail);
		GpsUtil.Point flag = ((MapView) map.findViewById(R.id.map_view)).getFlagPointOnMap();
		// The flag sits at the message's position, within 1e-4 degrees.
		assertEquals(116.4, flag.longitude, 1e-4);
		assertEquals(39.9, flag.latitude, 1e-4);
		// two tiles loaded before the screen handles either go each under its own name
		MapView view = (MapView) map.findViewById(R.id.map_view);
		// Tile keys are "x.y.zoom"; the east tile is one column to the right of the centre tile.
		String centre = view.xyz[0] + "." + view.xyz[1] + "." + view.zoomLevel, east = (view.xyz[0] + 1) + "." + view.xyz[1] + "." + view.zoomLevel;
		Bitmap centreTile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888), eastTile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		// Both tiles end before the main looper runs, so each must be cached under its own key,
		// not both under the last.
		view.onImageRequestEnded(new ImageRequest(view, new ImageBean(7, centre, ""), null), centreTile);
		view.onImageRequestEnded(new ImageRequest(view, new ImageBean(7, east, ""), null), eastTile);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(centreTile, GDUtils.getImageCache(map).getMap(centre));
		assertSame(eastTile, GDUtils.getImageCache(map).getMap(east));
		// dragged straight sideways and zoomed, the map is laid out anew, nothing left scrolled
		drag(view, 60, 0);
		((ViewGroup) map.findViewById(R.id.zoom_controls)).getChildAt(0).performClick();
		// A sideways drag then a tap on the first zoom control must end with the map laid out
		// anew, leaving nothing scrolled.
		Screens.until(relaidOut(view));
		assertEquals(0, view.getScrollX());

		detail.findViewById(R.id.iv_pic).performClick();
		final Activity preview = Screens.next(detail);
		assertTrue(preview instanceof UI_PiaotuPreview);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Saving is tried again on each poll, because the photo may not have loaded when
				// the preview opens.
				preview.findViewById(R.id.btn_save).performClick();
				String saved = ShadowToast.getTextOfLatestToast();
				return saved != null && saved.startsWith(preview.getString(R.string.save_photo_to));
			}
		});
		preview.findViewById(R.id.btn_zoom_in).performClick();
		preview.findViewById(R.id.btn_zoom_in).performClick();
		// After two zoom-in steps the zoom-in button is no longer clickable.
		assertFalse(preview.findViewById(R.id.btn_zoom_in).isClickable());
	}

	static Intent preview(String url) {
		// The preview loads the photo from the "Url" extra.
		return new Intent(RuntimeEnvironment.getApplication(), UI_PiaotuPreview.class).putExtra("Url", url);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does
	public void aPhotoThatCannotBeShownSaysSoAndZoomAndSaveDoNothing() throws Exception {
		String files = StandIn.SERVER.dispatchUrl().replace("/ds/json", "/files/piao/");
		StandIn.SERVER.putFile("piao/shown.jpg", StandIn.jpeg(40, 30));
		StandIn.SERVER.putFile("piao/broken.jpg", "not a photo".getBytes());
		ActivityController<UI_PiaotuPreview> first = Robolectric.buildActivity(UI_PiaotuPreview.class, preview(files + "shown.jpg")).setup();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// The first preview is done loading when its wait dialog has closed; it is then
				// taken through to destroy.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		first.pause().stop().destroy();
		// seen again: zoom before the photo has come, then once it has failed
		Activity again = Screens.start(preview(files + "broken.jpg"));
		again.findViewById(R.id.btn_zoom_in).performClick();
		// Zoom is tapped before the broken photo arrives; once loading fails, the
		// original_pic_not_exit toast shows.
		Screens.until(toast(again.getString(R.string.original_pic_not_exit)));
		again.findViewById(R.id.btn_zoom_out).performClick();
		// Zoom out and save come after the failure; the test only needs them not to throw.
		again.findViewById(R.id.btn_save).performClick();
	}

	@Test
	public void aPhotoServerThatNeverAnswersTimesOut() throws Exception {
		// Port 0 picks a free port; the socket is never accepted or read, so the connection opens
		// but no answer comes and the preview's request must time out.
		ServerSocket silent = new ServerSocket(0);
		try {
			Activity preview = Screens.start(preview("http://127.0.0.1:" + silent.getLocalPort() + "/files/piao/x.jpg"));
			Screens.until(toast(preview.getString(R.string.original_pic_not_exit)));
		} finally {
			// Closed in finally so the port is freed even when the wait fails.
			silent.close();
		}
	}

	/** Does what the WebView does with the stand-in's authorize page: loads it and hands its HTML to the page's script interface. */
	static void authorize(WebActivity web) throws Exception {
		// Fetches the page from the URL the web screen was given, outside any WebView.
		URLConnection page = new URL(web.getIntent().getStringExtra("url")).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
		// Hands the page's HTML to the screen's script interface, as the page's own script would,
		// which is what finishes the binding.
		web.new JavaScriptInterface().getHTML(html);
	}

	@Test
	public void sharingToWeiboFirstBindsAnAccountThenShares() throws Exception {
		String author = token(account("pw"));
		PiaoXin piao = post(author, "share me", null, PiaoaoApplication.myPosition);
		listTab(account("pw"));
		final Activity detail = detailOf(piao.pid);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "share me".equals(shown(detail, R.id.tv_content));
			}
		});
		detail.findViewById(R.id.btn_forward).performClick();
		// The third item of the forward dialog starts sharing to the third-party service; the
		// positive button then agrees to bind an account first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WebActivity web = (WebActivity) Screens.next(detail);
		assertTrue(web.getIntent().getStringExtra("url").contains("/oauth/authorize"));
		authorize(web);
		// The web screen finishes once the authorize page has been handled.
		assertTrue(web.isFinishing());
		Screens.returnResult(detail, web);
		// With the account bound, a second positive click sends the share.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				// The binding is saved in preferences as SNS type 5, and the share ends with the
				// share_success toast.
				return PiaoaoPreferenceManager.getInstance().hasBindSns(5);
			}
		});
		Screens.until(toast(detail.getString(R.string.share_success)));
	}
}
