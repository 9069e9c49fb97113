package com.syrora.changeskin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that take part in skin changes: BaseActivity registers each one in onCreate
 * and removes it in onDestroy.
 */
public class SkinChangeManager {

	private static SkinChangeManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private SkinChangeManager() {
	}

	public static synchronized SkinChangeManager getInstance() {
		if (instance == null) {
			instance = new SkinChangeManager();
		}
		return instance;
	}

	public synchronized void registerSkinChange(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void unregisterSkinChange(Activity activity) {
		activities.remove(activity);
	}
}
