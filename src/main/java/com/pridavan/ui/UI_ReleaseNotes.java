/*
 * Shows the release-notes layout and closes itself when the btn_experience image is tapped,
 * returning to whatever screen lies below it.
 */
package com.pridavan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;

public class UI_ReleaseNotes extends MelriRelActivity {

	ImageView btnExperience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_release_notes);

		btnExperience = (ImageView) findViewById(R.id.btn_experience);
		btnExperience.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
