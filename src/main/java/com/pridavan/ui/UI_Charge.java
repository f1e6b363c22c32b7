package com.pridavan.ui;

import android.app.Activity;

/**
 * A bare Activity with no layout or behavior. Unlike the other screens, it does not extend
 * MelriRelActivity.
 */
public class UI_Charge extends Activity {
}
