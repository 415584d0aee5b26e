/*
 * Shows one check box that starts as the model's music setting and passes each change to
 * setPlayMusic, which keeps it in shared preferences for the next start.
 */
package com.dralevia.myworld.android;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dralevia.buildit2.R;

/**
 * Settings screen: turns the menu music on or off.
 */
public class SettingsActivity extends GallantActivity {

	AndroidClientModel clientModel = AndroidClientModel.getClientModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		CheckBox playMusicCheckBox = (CheckBox) findViewById(R.id.playMusicCheckBox);
		playMusicCheckBox.setChecked(clientModel.isPlayMusic());
		// The listener is set after setChecked, so showing the current value does not write it
		// back.
		playMusicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				clientModel.setPlayMusic(isChecked);
			}
		});
	}
}
