package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.finishing;
import static com.pridavan.ui.AccountTest.signIn;
import static com.pridavan.ui.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.global.GlobalField;
import com.pridavan.StandIn;
import com.pridavan.ui.customview.PullDownView;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	static String token(String email) throws Exception {
		return StandIn.SERVER.ls.login(email, "pw", 1, null).getSessionID();
	}

	/** A message posted straight to the stand-in. */
	static PiaoXin post(String token, String content, Long parent, Point where) throws Exception {
		PiaoXin p = new PiaoXin();
		p.content = content;
		p.parentPID = parent;
		p.position = where;
		return StandIn.SERVER.messages.getOnePiaoXin(token, StandIn.SERVER.messages.postPiaoXin(token, p, false).pid);
	}

	static Adapter adapter(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static Adapter layer(Activity list, int id) {
		return adapter(((PullDownView) list.findViewById(id)).getListView());
	}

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
				return a.getCount() >= atLeast;
			}
		};
	}

	/** Signs in and returns the list tab the frame opens. */
	static Activity listTab(String email) {
		Activity frame = signIn(email, "pw", false);
		assertTrue(frame instanceof UI_TopFrame);
		Activity list = Screens.next(frame);
		assertTrue(list instanceof UI_PridaVanList);
		return list;
	}

	@Test
	public void theFrameOpensItsTabsByIndexAndHomeButtonsReturnToIt() throws Exception {
		Activity frame = signIn(account("pw"), "pw", false);
		assertTrue(Screens.next(frame) instanceof UI_PridaVanList);
		((UI_TopFrame) frame).onNewIntent(new Intent(frame, UI_TopFrame.class).putExtra("Index", 0));
		assertTrue(Screens.next(frame) instanceof UI_SelfCenter);
		assertEquals(0, GlobalField.currentTabIndex);
		Activity help = Screens.start(new Intent(frame, UI_PubHelp.class));
		help.findViewById(R.id.btn_home).performClick();
		Intent home = shadowOf(help).getNextStartedActivity();
		assertEquals(UI_TopFrame.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("Index", -1));
		GlobalField.currentTabIndex = 1;
	}

	@Test
	public void browseTheLayersRefreshAndLoadMore() throws Exception {
		String author = token(account("pw")), fan = token(account("pw"));
		Point here = PiaoaoApplication.myPosition;
		for (int i = 0; i < 33; i++) {
			post(author, "browse " + i, null, here);
		}
		PiaoXin far = post(author, "far away", null, new Point(here.longitudeE6 + 10000000, here.latitudeE6));
		PiaoXin liked = post(author, "liked", null, here);
		StandIn.SERVER.messages.changeUserPiaoRelation(fan, liked.pid, 3);

		Activity list = listTab(account("pw"));
		final Adapter newest = layer(list, R.id.mlist);
		Screens.until(counts(newest, 32));
		assertEquals(32, newest.getCount());
		assertEquals(liked.pid, ((PiaoXin) newest.getItem(0)).pid);

		list.findViewById(R.id.layout_pull_down_more).performClick();
		Screens.until(counts(newest, 33));

		list.findViewById(R.id.btn_refresh).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return newest.getCount() == 32;
			}
		});

		list.findViewById(R.id.btn_hometown).performClick();
		Adapter town = layer(list, R.id.mhometown);
		Screens.until(counts(town, 1));
		assertTrue(holds(town, liked.pid));
		assertFalse(holds(town, far.pid));

		list.findViewById(R.id.btn_wonderful).performClick();
		Adapter wonderful = layer(list, R.id.mwonderful);
		Screens.until(counts(wonderful, 1));
		assertTrue(holds(wonderful, liked.pid));
		assertFalse(holds(wonderful, far.pid));
	}
}
