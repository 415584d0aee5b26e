package com.dralevia.myworld.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The app's one model: its settings, the world the world screen is to start, and the menu music.
 */
public class AndroidClientModel {

	private static AndroidClientModel clientModel;

	Context context;
	String worldName;
	boolean alwaysStartAsNew;
	boolean alwaysStartAsOld;
	boolean playMusic = true;
	MediaPlayer mediaPlayer;
	// The running world screen, which disconnect() closes.
	Activity worldActivity;

	public static AndroidClientModel getClientModel() {
		if (clientModel == null) {
			clientModel = new AndroidClientModel();
		}
		return clientModel;
	}

	public void loadPreferences(Context context) {
		this.context = context;
		playMusic = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playMusic", true);
	}

	public Context getContext() {
		return context;
	}

	public Typeface getTypeface(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}

	public void setAlwaysStartAsNew(boolean alwaysStartAsNew) {
		this.alwaysStartAsNew = alwaysStartAsNew;
	}

	public void setAlwaysStartAsOld(boolean alwaysStartAsOld) {
		this.alwaysStartAsOld = alwaysStartAsOld;
	}

	public boolean isAmazon() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public boolean isPlayMusic() {
		return playMusic;
	}

	/**
	 * Keeps the setting, so that loadPreferences reads it on the next start.
	 */
	public void setPlayMusic(boolean playMusic) {
		this.playMusic = playMusic;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("playMusic", playMusic).commit();
	}

	public void playSong(int resId) {
		if (!playMusic) {
			return;
		}
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(context, resId);
			// create returns null when the device cannot play the song
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.setLooping(true);
		}
		mediaPlayer.start();
	}

	public void pauseSong() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Ends the running world, so the main menu shows again.
	 */
	public void disconnect() {
		if (worldActivity != null) {
			worldActivity.finish();
			worldActivity = null;
		}
	}
}
