/*
 * Timer task that, on each run, starts MessageService only while the shared preference "Ringing"
 * is true. The BackgroundTask passed in serves both as the preference context and as the context
 * that starts the service.
 */
package com.MeltaBex.alarmandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.TimerTask;

/**
 * Starts the message service while the alarm is ringing
 *
 */
public class MessageRemind extends TimerTask {
    BackgroundTask mContext;

    public MessageRemind(BackgroundTask context) {
        mContext = context;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        Log.i("RUNNING", "RUNING");

        // A missing key counts as false, so nothing is sent.
        if (preferences.getBoolean("Ringing", false)) {
            Intent mmsIntent = new Intent(mContext, MessageService.class);
            mContext.startService(mmsIntent);
        }
    }
}
