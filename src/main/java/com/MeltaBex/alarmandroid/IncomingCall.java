/*
 * Reacts to phone-state broadcasts by setting the app-wide incoming-stop flag while a call rings
 * or is in progress, and clearing it when the line goes idle. On ringing it also starts
 * LockerService.
 */
package com.MeltaBex.alarmandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCall extends BroadcastReceiver {

    private final static String TAG =IncomingCall.class.getName();
    private BackgroundTask mService;
    @Override
    public void onReceive(Context context, Intent intent) {
        App app = ((App) context.getApplicationContext());
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Broadcasts that carry no state extra are ignored.
        if (phoneState == null)
            return;

        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Log.i(TAG, "Ringing State Number, входящий звонок глушим " + app.isIncomingStop());
            app.setIncomingStop(true);

            Intent lockerIntent = new Intent(context, LockerService.class);
            // From Android O on, a service started from the background must go through
            // startForegroundService. LockerService then calls startForeground in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(lockerIntent);
            }
            else {
                context.startService(lockerIntent);
            }
        }
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.i(TAG, "Received State, идет разговор глушим "+ app.isIncomingStop());
            app.setIncomingStop(true);
        }
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Log.i(TAG, "Idle State, запускаем "+app.isIncomingStop());

            if (app.isIncomingStop()) {
                app.setIncomingStop(false);
            }
        }
    }
}
