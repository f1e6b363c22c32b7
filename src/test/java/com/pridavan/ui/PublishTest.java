package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.text;
import static com.pridavan.ui.AccountTest.toast;
import static com.pridavan.ui.AccountTest.type;
import static com.pridavan.ui.MessagesTest.listTab;
import static com.pridavan.ui.MessagesTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	/** The device's media scanner, which Android asks for a content address when a camera is handed a file. */
	public static class MediaScanner extends android.content.ContentProvider {
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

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
		PiaoXinPage page = StandIn.SERVER.messages.queryPiaoMessages(token, null, -1, "", null, 0, 1);
		return page.items[0];
	}

	/** Waits for the screen to finish with RESULT_OK and hands the result back. */
	static void finished(Activity parent, Activity child) {
		Screens.until(finishing(child));
		Screens.returnResult(parent, child);
	}

	static void jpeg(File file) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		javax.imageio.ImageIO.write(img, "jpg", out);
		out.close();
	}

	@Test
	public void publishTextWithAFaceACameraPhotoAndAPlace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create("media");
		String email = account("pw");
		Point before = new Point(PiaoaoApplication.myPosition.longitudeE6, PiaoaoApplication.myPosition.latitudeE6);
		Activity list = listTab(email);
		list.findViewById(R.id.btn_publish).performClick();
		Activity publish = Screens.next(list);
		assertTrue(publish instanceof UI_PublishPiao);

		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals(text(R.string.text_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// the user taps the text field
		android.view.View field = publish.findViewById(R.id.et_input);
		field.requestFocus();
		shadowOf(publish).setCurrentFocus(field);
		type(publish, R.id.et_input, "hello from the park");
		publish.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) publish.findViewById(R.id.grid_face);
		faces.performItemClick(null, 2, 2);

		publish.findViewById(R.id.btn_location).performClick();
		Activity map = Screens.next(publish);
		assertTrue(map instanceof MapInsertPointActivity);
		map.findViewById(R.id.btn_ok).performClick();
		finished(publish, map);

		publish.findViewById(R.id.btn_piaotu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(publish).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());

		publish.findViewById(R.id.btn_publish).performClick();
		finished(list, publish);
		PiaoXin mine = newest(token(email));
		assertTrue(mine.content.contains("hello from the park"));
		assertTrue(mine.content.contains(GlobalField.mFaceContents[2]));
		assertTrue(mine.hasImage);
		assertTrue(mine.imageUrl.contains("/files/piao/"));
		PiaoaoApplication.myPosition.longitudeE6 = before.longitudeE6;
		PiaoaoApplication.myPosition.latitudeE6 = before.latitudeE6;
	}
}
