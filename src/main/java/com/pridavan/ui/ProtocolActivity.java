/*
 * Shows the protocol layout as a MelriRelActivity screen; the base class onCreate runs first, and
 * the screen has no other behavior.
 */
package com.pridavan.ui;

import android.os.Bundle;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;

public class ProtocolActivity extends MelriRelActivity {

    /**
     * initialize
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.piaoao_protocol);
    }
}
