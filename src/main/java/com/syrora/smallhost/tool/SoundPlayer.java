package com.syrora.smallhost.tool;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.syrora.smallhost.config.XHCApplication;

import java.util.List;

/**
 * Plays the short raw sounds (security mode prompts) through one SoundPool. Sounds are loaded by
 * raw resource id and played by the same id; the action callback runs once every loaded sound is
 * ready.
 */
public class SoundPlayer {
	private static SoundPlayer instance;

	private SoundPool soundPool;
	// raw resource id -> SoundPool sound id
	private final SparseIntArray soundIds = new SparseIntArray();
	private int pending;
	private boolean enabled;
	private ActionCallback actionCallback;

	/**
	 * Creates the player, releasing the sounds of an earlier one.
	 */
	public static synchronized void init() {
		if (instance != null) {
			instance.soundPool.release();
		}
		instance = new SoundPlayer();
	}

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	private SoundPlayer() {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				ActionCallback callback;
				synchronized (SoundPlayer.this) {
					pending--;
					callback = pending == 0 ? actionCallback : null;
				}
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	public synchronized void load(List<Integer> rawIds) {
		for (Integer rawId : rawIds) {
			if (soundIds.indexOfKey(rawId) < 0) {
				pending++;
				soundIds.put(rawId, soundPool.load(XHCApplication.getContext(), rawId, 1));
			}
		}
	}

	/**
	 * Plays a loaded sound once; does nothing while disabled or for a sound not loaded.
	 */
	public synchronized void play(int rawId) {
		int soundId = soundIds.get(rawId, 0);
		if (enabled && soundId != 0) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public synchronized void setActionCallback(ActionCallback actionCallback) {
		this.actionCallback = actionCallback;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
