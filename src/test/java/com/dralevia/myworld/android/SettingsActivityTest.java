/*
 * Checks that the music setting survives a new start of the app and is obeyed by the menu song.
 * The menu opens the settings, the box is clicked, and the menu comes back. The model is then
 * replaced as on a new start while shared preferences stay, so the new model must read the stored
 * choice.
 */
package com.dralevia.myworld.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.CheckBox;

import com.dralevia.buildit2.MainMenuActivity;
import com.dralevia.buildit2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() {
		// Lets the shadow MediaPlayer build a player for the menu song.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dralevia.buildit2/" + R.raw.buildit_song), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the app anew: a new model, then the menu. */
	static ActivityController<MainMenuActivity> startApp() {
		// Shared preferences are not reset, so a new model reads what the last toggle stored.
		ReflectionHelpers.setStaticField(AndroidClientModel.class, "clientModel", null);
		return Robolectric.buildActivity(MainMenuActivity.class).setup();
	}

	/** Opens the settings from the menu and clicks the music box; back in the menu after. */
	static boolean toggleMusic(ActivityController<MainMenuActivity> menu) {
		menu.get().findViewById(R.id.settingsButton).performClick();
		// The menu is hidden while the settings show, which pauses the song.
		menu.pause().stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
		CheckBox playMusicCheckBox = (CheckBox) settings.findViewById(R.id.playMusicCheckBox);
		boolean wasChecked = playMusicCheckBox.isChecked();
		playMusicCheckBox.performClick();
		settings.finish();
		menu.restart().resume();
		// The state before the click, so callers can check where it started.
		return wasChecked;
	}

	static boolean songPlays() {
		MediaPlayer song = AndroidClientModel.getClientModel().mediaPlayer;
		return song != null && song.isPlaying();
	}

	@Test
	public void musicSettingIsKeptAndHonoured() {
		ActivityController<MainMenuActivity> menu = startApp();
		assertTrue(songPlays());
		assertTrue(toggleMusic(menu));
		assertFalse(songPlays());

		menu = startApp();
		// The stored off setting keeps the new menu silent.
		assertFalse(songPlays());
		assertFalse(toggleMusic(menu));
		assertTrue(songPlays());
	}
}
