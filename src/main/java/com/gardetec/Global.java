package com.gardetec;

import android.app.Activity;

/**
 * Holds the activity that code without a context of its own reaches, the latest one set.
 */
public class Global {
	private static Activity currentActivity = null;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}
}
