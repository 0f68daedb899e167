package com.lanrilor.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application: the running instance, and the open screens that onTerminate() closes.
 */
public class ZDevAppContext extends Application {
	private static ZDevAppContext instance;

	public List<Activity> activities = new ArrayList<Activity>();

	public static ZDevAppContext getInstance() {
		// Null until the application's onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Quits the app: finishes every tracked screen.
	 */
	@Override
	public void onTerminate() {
		// This iterates over a copy, so the list can change while screens finish.
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity a : open) {
			// Screens that are already finishing are skipped.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		super.onTerminate();
	}
}
