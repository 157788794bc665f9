package com.MeltaBex.alarmandroid;

import com.MeltaBex.alarmandroidtest.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: one tracker for the whole app, made on first use from the tracker
 * configuration resource.
 */
public class AlarmApp extends App {
	private Tracker mTracker;

	@Override
	public synchronized Tracker getTracker() {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getGaConfigResId());
		return mTracker;
	}

	@Override
	public int getGaConfigResId() {
		return R.xml.global_tracker;
	}
}
