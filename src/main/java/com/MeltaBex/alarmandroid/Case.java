package com.MeltaBex.alarmandroid;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Base of the arming modes. onStart sets mParent, which subclasses use to call back into the
 * service.
 */
public class Case {
    public Tracker mTracker;
    protected BackgroundTask mParent;

    public Case() {}

    public void setTracker(Tracker tracker) {
        mTracker = tracker;
    }

	public void onStart(Context context,BackgroundTask parent) { //called on case start
        mParent = parent;
    }
	public void onStop(Context context) {}//called on case stop
}
