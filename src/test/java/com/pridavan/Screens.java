/*
 * Drives Robolectric's main looper and started-activity queues. launch and start build activities
 * through setup. within polls a condition while it idles the looper and creates the services that
 * were asked for, and next consumes the next intent an activity started. Every wait goes through
 * within, so services requested during a wait are created while it runs. snapshot draws the decor
 * view offscreen.
 */
package com.pridavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app's screens under Robolectric as Android would: starts what they start (activities
 * and services), lets the main thread run while their server calls finish, and draws a screen to
 * a PNG.
 */
public final class Screens {

	private Screens() {
	}

	/** The launcher activity of the manifest, started as the home screen would, on a clear screen stack. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains intents queued by earlier starts, so next sees only what this launch asks for.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens asked for before this start are not followed
		}
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start and resume, so the activity it returns is already visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A component class that is not on the classpath ends the test with an AssertionError.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (20 s at most) and starts the services asked for. */
	public static void until(Callable<Boolean> condition) {
		if (!within(20000, condition)) {
			throw new AssertionError("timed out waiting");
		}
	}

	/** Whether the condition comes to hold within the time, the main looper running meanwhile. */
	public static boolean within(long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				// Each round advances the main looper's clock by 50 ms and runs the messages that
				// fall due, then creates services and tests the condition. The condition is tested
				// at least once, even if the time is already up.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				startServices();
				if (condition.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// The real sleep gives background work, such as server calls, time to post its
				// results.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another and starts that one. */
	public static Activity next(Activity from) {
		Activity next = next(from, 20000);
		if (next == null) {
			throw new AssertionError("no screen started by " + from);
		}
		return next;
	}

	/** The screen the activity starts within the time, started; null when it starts none. */
	public static Activity next(final Activity from, long millis) {
		// A one-element array lets the anonymous callable hand the intent out; each poll removes
		// one intent from the activity's queue.
		final Intent[] started = new Intent[1];
		boolean found = within(millis, new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return found ? start(started[0]) : null;
	}

	/** Hands the result the child finished with back to the activity that started it. */
	public static void returnResult(Activity parent, Activity child) {
		// Feeds the child's starting intent, result code and result data to the parent as
		// onActivityResult would receive them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Creates the services that were started and are part of the build. */
	private static void startServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Takes every pending service intent; each service is created and given one start command.
		for (Intent intent; (intent = app.getNextStartedService()) != null;) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// not in the build yet
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window that is not yet laid out reports 0, so 480 x 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measure and layout at exactly w x h come first, so draw has sizes to paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
