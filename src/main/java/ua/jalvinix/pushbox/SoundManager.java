/*
 * Holds one process-wide sound state: initInstance builds it once from the saved switches and a
 * looping player. Later calls to initInstance return the same object.
 */
package ua.jalvinix.pushbox;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

/**
 * The music and sound effect switches, kept in prefs "SideUpPrefs", and the looping music.
 */
final class SoundManager {
	/**
	 * Package-visible so that tests can clear it; getInstance returns null until initInstance has
	 * run.
	 */
	static SoundManager instance = null;

	final MediaPlayer music;
	private boolean musicOn;
	private boolean effectsOn;

	private SoundManager(Application application) {
		SharedPreferences prefs = application.getSharedPreferences("SideUpPrefs", Context.MODE_PRIVATE);
		// Both switches default to on when nothing has been saved; the music switch is read from
		// the key soundOn.
		musicOn = prefs.getBoolean("soundOn", true);
		effectsOn = prefs.getBoolean("effectsOn", true);
		music = MediaPlayer.create(application, R.raw.music);
		music.setLooping(true);
	}

	static SoundManager initInstance(Application application) {
		if (instance == null) {
			instance = new SoundManager(application);
		}
		return instance;
	}

	static SoundManager getInstance() {
		return instance;
	}

	void resumeMusic() {
		if (musicOn) {
			music.start();
		}
	}

	void pauseMusic() {
		// pause is issued only while the player is playing, because MediaPlayer rejects pause in
		// states such as prepared but never started.
		if (music.isPlaying()) {
			music.pause();
		}
	}

	void setMusicOn(boolean on) {
		musicOn = on;
		if (on) {
			resumeMusic();
		} else {
			pauseMusic();
		}
	}

	boolean isMusicOn() {
		return musicOn;
	}

	void setEffectsOn(boolean on) {
		effectsOn = on;
	}

	boolean isEffectsOn() {
		return effectsOn;
	}
}
