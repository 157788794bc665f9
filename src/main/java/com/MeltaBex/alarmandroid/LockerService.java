/*
 * Foreground service, started on an incoming call, that turns the alarm off only when the device
 * already has a screen lock meeting the policy set here. onStartCommand starts and binds
 * BackgroundTask and shows a notification. When the binding connects, the callback checks device
 * admin status, raises the password requirement, and then either hands false to
 * BackgroundTask.setAlarm or broadcasts an unlock label. After that it unbinds and stops the
 * service. Without an active device admin it stops without touching the alarm.
 */
package com.MeltaBex.alarmandroid;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.MeltaBex.alarmandroidtest.R;

public class LockerService extends Service {
    private final static String TAG = LockerService.class.getName();
    /**
     * Used both for the channel and for the notification builder, so on Android O and later the
     * notification lands in that channel.
     */
    private static final String CHANNEL_ID = "com.MeltaBex.alarmandroidd";
    private static final String CHANNEL_NAME = "Alarm CHANNELL";
    private static final int NOTIFY_ID = 1111;

    BackgroundTask mService;
    /**
     * Holds this service, so the connection callback can stop it.
     */
    LockerService me;
    /**
     * Set from the bindService result and cleared when the connection drops.
     */
    boolean mBound = false;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

   @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent i = new Intent(this, BackgroundTask.class);

        // BackgroundTask is started as well as bound, so it keeps running after the connection
        // callback unbinds from it.
        startService(i);

        mBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);

        me = this;
       // Нотификация

       Notification serviceNotify = createNotification();
       // A service started with startForegroundService must call this soon after it starts, or the
       // system raises an error.
       startForeground(NOTIFY_ID, serviceNotify);
       Log.i(TAG, "startForeground");
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            BackgroundTask.LocalBinder binder = (BackgroundTask.LocalBinder) service;

            DevicePolicyManager dpm =(DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName cn = new ComponentName(getApplicationContext(), DeviceAdmin.class);

            // Without an active device admin, it stops here with no alarm change. onDestroy then
            // unbinds.
            if( !dpm.isAdminActive(cn) ) {
                me.stopSelf();
                return;
            }

            // The policy asks for some kind of password of at least one character.
            // isActivePasswordSufficient then tests the current screen lock against it, so a
            // device with no lock goes to the unlock-label branch instead of changing the alarm.
            dpm.setPasswordQuality(cn, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            dpm.setPasswordMinimumLength(cn, 1);

            if( dpm.isActivePasswordSufficient() ) {
                mService = binder.getService();
                // MODE_UNSPECIFIED is passed with false. The binder is read only on this branch.
                mService.setAlarm(false, BackgroundTask.MODE_UNSPECIFIED);
            } else {
                // Posted to the main looper. This broadcast sets only "ulabel", unlike the one
                // InPocketCase sends.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Send broadcast");
                        Intent intent = new Intent("com.MeltaBex.alarmandroid.action.CHANGE_LABELS");
                        intent.putExtra("ulabel", "TAP TO UNLOCK");
                        sendBroadcast(intent);
                    }
                });
            }

            // Any exception from this unbind is caught and ignored.
            try {
                getApplicationContext().unbindService(mConnection);
            } catch(Exception ex) {
                /// ловим еррор
            }

            // stopSelf ends the service, and onDestroy then runs its own unbind.
            me.stopSelf();
            Log.i(TAG, "stopSelf");
        }

        public void onServiceDisconnected(ComponentName arg0) {

            mBound = false;
        }
    };

    private Notification createNotification() {
        Intent notificationIntent = new Intent(this, Alarm.class);
        // With SINGLE_TOP and CLEAR_TOP, tapping the notification reuses a running Alarm activity
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent and
        // replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification channels exist only from Android O on. Creating the same channel again on
        // each start does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(this);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Alarm Android")
                .setContentText("This phone is under alarm")
                .setSmallIcon(R.drawable.ic_notify_alarm)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context) {
        // create android channel

        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);
        // Sets whether notifications posted to this channel should display notification lights
        notificationChannel.enableLights(false);
        // Sets whether notification posted to this channel should vibrate.
        notificationChannel.enableVibration(false);
        // Sets whether notifications posted to this channel show a launcher badge
        notificationChannel.setShowBadge(false);
        // On a secure lock screen, the notification's content is hidden.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager(context).createNotificationChannel(notificationChannel);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
