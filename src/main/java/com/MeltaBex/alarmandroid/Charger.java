package com.MeltaBex.alarmandroid;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.MeltaBex.alarmandroidtest.R;

/**
 * Handles boot completion and power connect/disconnect, acting on the "charger" and
 * "charger_disconected" preferences.
 */
public class Charger extends BroadcastReceiver {
    public static final int NOTIFY_ID = 888;
    private static final String CHANNEL_ID = "com.MeltaBex.alarmandroid.charger";
    private static final String CHANNEL_NAME = "Alarm Charger CHANNEL";

    public Charger() {}

    public void notifyCharger(Context context) {
        // Create the TaskStackBuilder
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);

        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        intent.putExtra("widget", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        taskBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time,
        // refreshing its extras.
        PendingIntent pendingIntent = taskBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels(context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setContentTitle(context.getString(R.string.charger_title))
                .setContentText(context.getString(R.string.charger_message))
                .setContentIntent(pendingIntent);

        // The fixed ID makes a repeat notification replace the previous one. notifonDisCharger
        // cancels it by the same ID.
        getNotificationManager(context).notify(NOTIFY_ID, notificationBuilder.build());
    }

    public void notifonDisCharger(Context context) {
        getNotificationManager(context).cancel(NOTIFY_ID);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context) {
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager(context).createNotificationChannel(mChannel);
    }
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fullonCharger(Context context){
        final Intent i = new Intent(context, ChargerService.class);
        context.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Records the wall-clock time at boot for the disconnect check below, then stops.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences.Editor edit=PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putLong("uptime",System.currentTimeMillis());
            edit.apply();
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int chargerMode=pref.getInt("charger", 2);
        int unplugMode=pref.getInt("charger_disconected", 0);
        if(intent.getAction() == Intent.ACTION_POWER_CONNECTED) {
            // "charger" modes on connect: 0 does nothing, 1 arms full mode, 2 notifies (the
            // default).
            if(chargerMode == 0) { //currently nothing

            }else if(chargerMode == 1) {//full mode
                fullonCharger(context);
            } else if(chargerMode == 2) {//notify mode
                notifyCharger(context);
            }
        } else if(intent.getAction() == Intent.ACTION_POWER_DISCONNECTED) {
            // now minus elapsedRealtime approximates the boot time. Acts only if "uptime" was
            // recorded during this boot; with nothing stored, the default of now also passes.
            // Example: booted 600 s ago and recorded at 30 s after boot gives 30 ≥ 0, so it
            // passes; a value left from an earlier boot fails.
            if(pref.getLong("uptime",System.currentTimeMillis()) >= System.currentTimeMillis() - SystemClock.elapsedRealtime()) {
                notifonDisCharger(context);
                // Any non-zero mode locks the screen, which requires the app to be an active
                // device admin. Modes 2 and 3 also start UnplugService.
                if (unplugMode != 0) {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    devicePolicyManager.lockNow();
                }
                if(unplugMode==2 || unplugMode==3) {//start unplug
                    Intent i = new Intent(context, UnplugService.class);
                    context.startService(i);
                }
            }
        }
    }

}
