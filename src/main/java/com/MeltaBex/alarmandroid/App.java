/*
 * Abstract application base: subclasses supply the analytics tracker, which Alarm fetches in
 * onCreate. It also holds the in-memory flag incomingStop, which starts false in each process.
 */
package com.MeltaBex.alarmandroid;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public abstract class App extends Application {
	private static final String TAG = "com.MeltaBex.alarmandroid.App";
	private boolean incomingStop = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public abstract Tracker getTracker();

	// Method to provide the corresponding global tracker configuration file
	// resource id.
	public abstract int getGaConfigResId();

	public boolean isIncomingStop() {
		return incomingStop;
	}

	public void setIncomingStop(boolean incomingStop) {
		this.incomingStop = incomingStop;
	}

}
