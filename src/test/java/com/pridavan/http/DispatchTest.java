/*
 * Sends one ds.reportClient call through the app's HttpTaskManager to the dispatch URL. It then
 * checks that the returned ServerInfo points at loopback and that its addresses were copied into
 * GlobalField and the preferences.
 */
package com.pridavan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.service.param.ReportClientOpt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	private static Object reportClient(ReportClientOpt opt) throws InterruptedException {
		StandIn.Outcome outcome = new StandIn.Outcome();
		// The task's callback fills outcome, and await blocks for up to 20 s until it does.
		HttpTaskManager.getInstance().doTask(new LogicHttpTask(132, "ds.reportClient", new Object[] { opt }, outcome,
				new HttpClient(GlobalField.DS_POINT)));
		return outcome.await();
	}

	@Test
	public void reportClientStoresTheServerAddresses() throws Exception {
		ReportClientOpt opt = new ReportClientOpt();
		opt.setClientOS("Android");
		opt.setClientUniqueNo("000000000000000");
		// If the call failed, the outcome is an exception and this cast throws ClassCastException,
		// which fails the test.
		ServerInfo info = (ServerInfo) reportClient(opt);
		assertTrue(info.getLogicalServerURL().startsWith("http://127.0.0.1:"));
		// Each address is compared with the place where the app keeps it, so a copy that was never
		// made shows up as a mismatch.
		assertEquals(info.getLogicalServerURL(), GlobalField.END_POINT);
		assertEquals(info.getImageDownloadBaseURL(), GlobalField.imageDownloadBaseURL);
		assertEquals(info.getAudioUploadBaseURL(), GlobalField.voiceUploadBaseURL);
		PiaoaoPreferenceManager prefs = PiaoaoPreferenceManager.getInstance();
		assertEquals(info.getLogicalServerURL(), prefs.getServerIp());
		assertEquals(info.getImageUploadBaseURL(), prefs.getImageUploadUrl());
		assertEquals(info.getAudioDownloadBaseURL(), prefs.getVoiceDownloadUrl());
	}
}
