/*
 * Drives the app's publish screen end to end under Robolectric, against the server held in
 * StandIn.SERVER, which is started before any test runs. Each test opens the screen from the list
 * tab and clicks, types or touches its controls. It walks through the screens that open from there
 * with Screens.next and passes their results back with finished. It then reads the newest message
 * straight from the server to check what was posted. richAccount adds paid coins and bought score
 * where a feature is gated. PiaoaoApplication.myPosition is static and shared across tests, so the
 * first test puts it back when it ends.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.text;
import static com.pridavan.ui.AccountTest.type;
import static com.pridavan.ui.MessagesTest.drag;
import static com.pridavan.ui.MessagesTest.listTab;
import static com.pridavan.ui.MessagesTest.relaidOut;
import static com.pridavan.ui.MessagesTest.tapAt;
import static com.pridavan.ui.MessagesTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.ui.customview.MapView;
import com.pridavan.util.Recorder;
import com.melrirel.common.enums.PiaoFlag;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.LoginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs
public class PublishTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	/** The device's media scanner, which Android asks for a content address when a camera is handed a file. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Ignores method and extras and wraps arg as a path in a file: Uri under EXTRA_STREAM, so
		 * whatever path the app asks about comes back as a Uri for that same file.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries return no cursor, and inserts, deletes and updates change nothing, so only call
		 * carries behaviour.
		 */
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The newest top-level message the stand-in holds, as the reader sees the newest layer. */
	static PiaoXin newest(String token) throws Exception {
		// Asks for a page holding one item and reads index 0, so an account with no messages
		// throws here rather than returning null.
		PiaoXinPage page = StandIn.SERVER.messages.queryPiaoMessages(token, null, -1, "", null, 0, 1);
		return page.items[0];
	}

	/** Waits for the screen to finish with RESULT_OK and hands the result back. */
	static void finished(Activity parent, Activity child) {
		// The result is handed to the parent only once the child is finishing, so the parent's
		// onActivityResult sees the result the child set last.
		Screens.until(finishing(child));
		Screens.returnResult(parent, child);
	}

	static void jpeg(File file) throws Exception {
		// Creates missing parent directories first, so the file can be written even when external
		// storage starts empty.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(StandIn.jpeg(64, 48));
		out.close();
	}

	@Test
	public void publishTextWithAFaceACameraPhotoAPlaceAndACircle() throws Exception {
		// Mounts external storage, so the screen can write the camera photo and
		// Environment.getExternalStorageDirectory resolves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the "media" authority, the one MediaStore uses, so the
		// app's lookups for the camera file reach its call method.
		org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create("media");
		String email = account("pw");
		// Puts the account in this circle, so the circle dialog later has this circle as its first
		// item and the assertion on mine.circle can match.
		StandIn.SERVER.circles.changeUserCircleRelation(token(email), "五道口", 1);
		// Saves the device position, since the map step may change it; it is written back at the
		// end of the test.
		Point before = new Point(PiaoaoApplication.myPosition.longitudeE6, PiaoaoApplication.myPosition.latitudeE6);
		Activity list = listTab(email);
		list.findViewById(R.id.btn_publish).performClick();
		final Activity publish = Screens.next(list);
		assertTrue(publish instanceof UI_PublishPiao);

		// Publishing with no text only shows the text_empty toast; the screen stays open, and the
		// same screen is used for the rest of the test.
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals(text(R.string.text_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// the user taps the text field
		android.view.View field = publish.findViewById(R.id.et_input);
		field.requestFocus();
		// Focus is set on the view and on the shadow activity too, so the activity reports the
		// text field as its current focus.
		shadowOf(publish).setCurrentFocus(field);
		type(publish, R.id.et_input, "hello from the park");
		publish.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) publish.findViewById(R.id.grid_face);
		// Picks the face at position 2, which is why the check below looks for
		// GlobalField.mFaceContents[2] in the posted content.
		faces.performItemClick(null, 2, 2);

		publish.findViewById(R.id.btn_location).performClick();
		Activity map = Screens.next(publish);
		assertTrue(map instanceof MapInsertPointActivity);
		// the map dragged, the flag put back on its spot and the map zoomed: the place stays
		MapView view = (MapView) map.findViewById(R.id.map_view);
		drag(view, 60, 40);
		// Taps at cPoint moved by the same 60 by 40 as the drag, the spot the flag moved to along
		// with the map.
		tapAt(view, view.cPoint.x + 60, view.cPoint.y + 40);
		((ViewGroup) map.findViewById(R.id.zoom_controls)).getChildAt(0).performClick();
		// Waits for the map view to lay out again after the zoom click, before the place is
		// confirmed.
		Screens.until(relaidOut(view));
		map.findViewById(R.id.btn_ok).performClick();
		finished(publish, map);
		Intent picked = shadowOf(map).getResultIntent();
		// The third argument is the allowed difference: the latitude returned must be within 2 E6
		// units of the one the map was opened with, e.g. 39990000 may come back as 39989998 to
		// 39990002.
		assertEquals(map.getIntent().getIntExtra("latitudeE6", 0), picked.getIntExtra("latitudeE6", 0), 2);
		assertEquals(map.getIntent().getIntExtra("longitudeE6", 0), picked.getIntExtra("longitudeE6", 0), 2);

		publish.findViewById(R.id.btn_piaotu).performClick();
		// The first item of the picture dialog is the one that starts ACTION_IMAGE_CAPTURE, as the
		// next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(publish).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo file must exist before the camera result arrives, because the result intent is
		// empty and carries no picture.
		jpeg(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// The circle button is tapped only after the screen has set dialogCircleChoices.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(publish, "dialogCircleChoices") != null;
			}
		});
		publish.findViewById(R.id.btn_circle).performClick();
		// The first circle is the one joined above, which mine.circle is checked against.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		publish.findViewById(R.id.btn_publish).performClick();
		// Publishing finishes the screen, and the list receives its result before the server is
		// read.
		finished(list, publish);
		PiaoXin mine = newest(token(email));
		assertEquals("五道口", mine.circle);
		assertTrue(mine.content.contains("hello from the park"));
		assertTrue(mine.content.contains(GlobalField.mFaceContents[2]));
		assertTrue(mine.hasImage);
		assertTrue(mine.imageUrl.contains("/files/piao/"));
		// Writes back the position saved at the start, so later tests start from the same place.
		PiaoaoApplication.myPosition.longitudeE6 = before.longitudeE6;
		PiaoaoApplication.myPosition.latitudeE6 = before.latitudeE6;
	}

	/** A new account with coins paid for (pack 2: 120 coins) and the given score bought; returns its email. */
	static String richAccount(int score) throws Exception {
		// Logs in directly against the server to get the uid and session, without going through
		// the screens.
		String email = account("pw");
		LoginResult login = StandIn.SERVER.ls.login(email, "pw", 1, null);
		// Pack 2 paid with "10.00" must answer "success" before any coins are spent.
		assertEquals("success", StandIn.pay(login.getUserInfo().uid, 2, "10.00"));
		// With score 0 nothing is bought, so the account keeps all 120 coins; richAccount(150)
		// spends coins on 150 score.
		if (score > 0) {
			StandIn.SERVER.coins.chargeFor(login.getSessionID(), 3, score, null);
		}
		return email;
	}

	static Activity publishScreen(String email) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity list = listTab(email);
		list.findViewById(R.id.btn_publish).performClick();
		Activity publish = Screens.next(list);
		android.view.View field = publish.findViewById(R.id.et_input);
		// Same focus steps as in the first test, so typing into et_input works on the returned
		// screen.
		field.requestFocus();
		shadowOf(publish).setCurrentFocus(field);
		return publish;
	}

	static void touch(android.view.View v, int action) {
		// Sends one event at (5, 5) inside the view, with down time 0 and event time now, through
		// the normal touch dispatch, so the view's touch listener sees it.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	@Test
	public void levelGatesOfferLevelUpAndLevelThreeRecordsVoice() throws Exception {
		// A fresh account has no coins or score, so the voice button shows a dialog whose positive
		// button leads to UI_LevelUp.
		Activity publish = publishScreen(account("pw"));
		publish.findViewById(R.id.btn_voice).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.next(publish) instanceof UI_LevelUp);

		// An account with 150 score bought gets past the voice gate and reaches the record button.
		String email = richAccount(150);
		final Activity voice = publishScreen(email);
		type(voice, R.id.et_input, "listen");
		voice.findViewById(R.id.btn_voice).performClick();
		final android.view.View record = voice.findViewById(R.id.btn_record);
		touch(record, android.view.MotionEvent.ACTION_DOWN);
		// Recording has started only once the screen sets blStartRecord; the recorder is read
		// after that.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(voice, "blStartRecord");
			}
		});
		Recorder recorder = ReflectionHelpers.getField(voice, "mRecorder");
		// The callable always returns false, so this call only holds the record button down for
		// the 1200 window.
		Screens.within(1200, new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		});
		touch(record, android.view.MotionEvent.ACTION_UP);
		// After release the sample file gets a short AMR header, so the upload has a file to send.
		FileOutputStream clip = new FileOutputStream(recorder.sampleFile());
		clip.write(new byte[] { '#', '!', 'A', 'M', 'R' });
		clip.close();
		voice.findViewById(R.id.btn_publish).performClick();
		Screens.until(finishing(voice));
		PiaoXin mine = newest(token(email));
		// The content must be exactly the typed text, with nothing added by the voice step.
		assertEquals("listen", mine.content);
		assertTrue(mine.audioUrl.contains("/files/voice/"));
	}

	@Test
	public void pinningChargesCoinsAfterPostingAndTooFewCoinsOfferThePacks() throws Exception {
		// A fresh account has no coins, so confirming a pin shows a dialog whose positive button
		// opens UI_Commodity, the coin packs.
		Activity poor = publishScreen(account("pw"));
		poor.findViewById(R.id.btn_sticky).performClick();
		Activity sticky = Screens.next(poor);
		sticky.findViewById(R.id.btn_sure).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.next(sticky) instanceof UI_Commodity);

		String email = richAccount(0);
		Activity publish = publishScreen(email);
		type(publish, R.id.et_input, "look at me");
		publish.findViewById(R.id.btn_sticky).performClick();
		final Activity choose = Screens.next(publish);
		final android.widget.TextView balance = (android.widget.TextView) choose.findViewById(R.id.tvvip);
		// The pin screen has loaded once it shows the 120 paid coins; moving the seek bar earlier
		// could be overwritten when the balance arrives.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "120".equals(balance.getText().toString());
			}
		});
		((SeekBar) choose.findViewById(R.id.seekBar)).setProgress(1);
		choose.findViewById(R.id.btn_sure).performClick();
		finished(publish, choose);
		publish.findViewById(R.id.btn_publish).performClick();
		Screens.until(finishing(publish));
		final String token = token(email);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the flag stays unset until the charge, sent after the screen finished, arrives
				Integer flag = newest(token).flag;
				// The flag may be null before the charge; the test passes once the TOP bit is set,
				// whatever other bits the flag holds.
				return flag != null && (flag & PiaoFlag.TOP) != 0;
			}
		});
		assertEquals("look at me", newest(token).content);
	}

	@Test
	public void helpRequestBuysPushesAndPushesTheMessage() throws Exception {
		account("pw");
		String email = richAccount(0);
		Activity publish = publishScreen(email);
		publish.findViewById(R.id.btn_home).performClick();
		// UI_PubHelp opens UI_PushToOther by itself, without a click, so both screens are fetched
		// in turn.
		Activity help = Screens.next(publish);
		assertTrue(help instanceof UI_PubHelp);
		final Activity push = Screens.next(help);
		assertTrue(push instanceof UI_PushToOther);
		final android.widget.TextView balance = (android.widget.TextView) push.findViewById(R.id.tvvip);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "120".equals(balance.getText().toString());
			}
		});
		// Confirms with the seek bar left where the screen put it.
		push.findViewById(R.id.btn_sure).performClick();
		finished(help, push);
		// Focus is set again on the help screen's field after the push screen hands back its
		// result.
		android.view.View field = help.findViewById(R.id.et_input);
		field.requestFocus();
		shadowOf(help).setCurrentFocus(field);
		type(help, R.id.et_input, "who can give me a lift?");
		help.findViewById(R.id.btn_publish).performClick();
		final String token = token(email);
		// The help message is posted without waiting for the screen to finish, so the test waits
		// until the server's newest message carries this text.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "who can give me a lift?".equals(newest(token).content);
			}
		});
		long pid = newest(token).pid;
		int reached = 0;
		// Counts the inboxes in pushed whose lists hold this message id; each inbox counts at most
		// once however often the id appears.
		for (List<Long> inbox : StandIn.SERVER.messages.pushed.values()) {
			reached += inbox.contains(pid) ? 1 : 0;
		}
		// At least one user must have received the push, and no more than
		// GlobalField.pushPriceItem.get(10).
		assertTrue(reached > 0 && reached <= GlobalField.pushPriceItem.get(10));
	}
}
