/*
 * Starts the launcher screen, then snapshots the current screen and follows the next one it
 * starts, over and over, stopping at the first screen that starts nothing within five seconds.
 */
package com.pridavan;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens the app from its manifest against the stand-in server,
 * follows the screens it starts, and saves each one to target/screens/N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	@Test
	public void run() throws Exception {
		Activity screen = Screens.launch();
		// i numbers the files, so the first screen is saved as 1-ClassName.png.
		for (int i = 1; screen != null; i++) {
			System.out.println("screen " + i + ": " + screen.getClass().getName() + " -> "
					+ Screens.snapshot(screen, i + "-" + screen.getClass().getSimpleName()));
			screen = Screens.next(screen, 5000);
		}
	}
}
