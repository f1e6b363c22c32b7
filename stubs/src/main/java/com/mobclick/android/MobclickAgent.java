// Stand-in for Umeng's analytics SDK (MobclickAgent): records nothing and sends nothing.
package com.mobclick.android;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}
}
