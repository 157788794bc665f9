package com.MeltaBex.alarmandroid;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.MeltaBex.alarmandroidtest.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service that owns the alarm state: the active Case, the looping ringer and the reminder timer.
 * Other components bind through LocalBinder and call its public methods.
 */
public class BackgroundTask extends Service {


    /**
     * Modes for setAlarm. MODE_UNSPECIFIED makes arming read the stored "mode" preference instead.
     */
    public static final int MODE_UNSPECIFIED = -1;
    public static final int MODE_POCKET = 0;
    public static final int MODE_FULL = 1;

    private Handler mHandler;
    private Case mCase;
    private Tracker mTracker;

    private Timer   reminderTimer;
    private Boolean timerRunning = false;
    private Boolean alarm = false;

    private int originalVolume;
    private MediaPlayer media;
    private MediaPlayer demo;

    public static final int NOTIFY_ID = 999;
    private static final String CHANNEL_ID = "com.MeltaBex.alarmandroid";
    private static final String CHANNEL_NAME = "Alarm CHANNEL";

    /**
     * The delayed ring in ringAlarm runs on this single worker thread, not on the main thread.
     */
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private final IBinder mBinder = new LocalBinder();

    /**
     * Set only when media was started, so disarming pauses the ringer and restores the volume only
     * if it actually rang.
     */
    private Boolean playing = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Bound to the thread that runs onCreate. Both the arming delay and the volume loop post
        // to it.
        mHandler = new Handler();
        //Init ringer
        media = MediaPlayer.create(this, getSound());
        // Looping, so the ringer sounds until setAlarm(false) pauses it.
        media.setLooping(true);
        //Init timer
        reminderTimer = new Timer();
        mTracker = ((App) getApplication()).getTracker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        media=null;
    }

    public class LocalBinder extends Binder {
        BackgroundTask getService() {   // Return this instance so clients can call public methods
            return BackgroundTask.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The flag is written before the delay. If setAlarm(false) clears "requestRinging" before the
     * delay ends, the scheduled runnable returns without ringing.
     */
    public void ringAlarm(Boolean check,final Boolean pocket,final Boolean fromcharger) {//will be called from other classes/services
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("requestRinging", true);
        edit.apply();
        //Destroy case
        final Context context = getApplicationContext();
        // Stopping the case first means FullCase unregisters its sensor, so movement does not call
        // ringAlarm again while this ring is pending.
        if (mCase != null) {
            mCase.onStop(context);
            mCase = null;
        }
        // Time spent in this method is taken off the configured delay further down.
        final long starttime = System.currentTimeMillis();
        Runnable delayedRing = new Runnable() {

            @Override
            public void run() {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("alarm")
                        .setAction("alarm")
                        .setLabel("start")
                        .build());
                FlurryAgent.logEvent("alarm_start");
                // The analytics events above are sent even when the ring is then cancelled here.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BackgroundTask.this.getApplicationContext());
                if(!preferences.getBoolean("requestRinging",false))
                    return;
                SharedPreferences.Editor edit = preferences.edit();
                // "Ringing" keeps doVolume's 300 ms loop alive until disarm clears it.
                edit.putBoolean("Ringing", true);
                edit.apply();
                doEmail();
                // The foreground notification keeps the service running while it rings.
                startForeground(NOTIFY_ID,createNotification());
                int passwordMode = preferences.getInt("password", 0);
                int unplugMode = preferences.getInt("charger_disconected", 0);
                // When unplugMode is 3, an unplug trigger always sounds.
                if (fromcharger && unplugMode == 3) {
                    media.start();
                    playing = true;
                    AudioManager audiomgr = (AudioManager) BackgroundTask.this.getSystemService(Context.AUDIO_SERVICE);
                    // The volume is saved before doVolume forces it to maximum, so disarm can
                    // restore it.
                    originalVolume = audiomgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    doVolume();
                    if (preferences.getBoolean("vibrator", false) && Alarm.pVibrator != null) {
                        // Vibrates with no initial delay, 200 ms on and 500 ms off, repeating from
                        // index 0 until cancelled.
                        long[] pattern = {0, 200, 500};
                        Alarm.pVibrator.vibrate(pattern, 0);
                    }
                } else if (!(pocket && passwordMode == 2) && (pocket || fromcharger)) {
                    // no sound in this case
                } else {
                    media.start();
                    playing = true;
                    AudioManager audiomgr = (AudioManager) BackgroundTask.this.getSystemService(Context.AUDIO_SERVICE);
                    originalVolume = audiomgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    doVolume();
                    if (preferences.getBoolean("vibrator", false) && Alarm.pVibrator != null) {
                        long[] pattern = {0, 200, 500};
                        Alarm.pVibrator.vibrate(pattern, 0);
                    }
                }

            }
        };
        // The stored index maps to a delay: 0 gives none, 1 gives 3000 ms (the default), 2 gives
        // 5000 ms and 3 gives 10000 ms. Any other value is used as raw milliseconds. When check is
        // false, the ring is immediate.
        int timeout = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("timeout", 1);
        if (!check)
            timeout = 0;
        if (timeout == 0)
            timeout = 0;
        else if (timeout == 1)
            timeout = 3000;
        else if (timeout == 2)
            timeout = 5000;
        else if (timeout == 3)
            timeout = 10000;
        long endtime = System.currentTimeMillis();
        // Example: 3000 ms configured with 40 ms already spent leaves 2960 ms. A negative result
        // is clamped to 0.
        timeout -= (endtime - starttime);
        if (timeout < 0)
            timeout = 0;
        worker.schedule(delayedRing, timeout, TimeUnit.MILLISECONDS);
    }


    private Notification createNotification() {
        Intent i = new Intent(this, Alarm.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing Alarm activity rather than stacking a
        // new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pI = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from Android O. Creating the same channel ID again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels(this);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Alarm Android")
                .setContentText("This phone is under alarm")
                .setSmallIcon(R.drawable.ic_notify_alarm)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentIntent(pI);
        return notificationBuilder.build();
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context) {
        // Low importance with no lights or vibration, so the notification itself makes no sound.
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
    /**
     * While "Ringing" is true, forces the music stream to maximum every 300 ms, undoing any volume
     * change. The loop ends once setAlarm(false) clears the flag.
     */
    public void doVolume() {
        if(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("Ringing", false)) {
            AudioManager audiomgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audiomgr != null)
                audiomgr.setStreamVolume(AudioManager.STREAM_MUSIC, audiomgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Runnable nextVolume = new Runnable() {
                @Override
                public void run() {
                    doVolume();
                }
            };
            mHandler.postDelayed(nextVolume, 300);
        }
    }
    /**
     * true arms after a 3000 ms delay. false disarms at once and clears the stored ringing state,
     * location, timer, sound, vibration and case.
     */
    public void setAlarm(Boolean check, final int mode) {//will be called from other classes/services
        if (check) {
            Runnable delayedArm = new Runnable() {
                @Override
                public void run() {
                    int chosenMode = mode;
                    if (mode == MODE_UNSPECIFIED)
                        chosenMode = PreferenceManager.getDefaultSharedPreferences(BackgroundTask.this.getApplicationContext()).getInt("mode", 3);
                    if (chosenMode == MODE_POCKET)
                        BackgroundTask.this.mCase = new InPocketCase();
                    else if (chosenMode == MODE_FULL)
                        BackgroundTask.this.mCase = new FullCase();
                    else
                        BackgroundTask.this.mCase = new InPocketCase();
                    //set Tracker
                    BackgroundTask.this.mCase.setTracker(mTracker);
                    // Persists the armed state under "isRunning" for other components to read.
                    setShared(BackgroundTask.this.getApplicationContext(), true);
                    BackgroundTask.this.mCase.onStart(BackgroundTask.this, BackgroundTask.this);
                    MediaPlayer.create(BackgroundTask.this.getApplicationContext(), R.raw.arm).start();
                }
            };
            mHandler.postDelayed(delayedArm, 3000);

        } else {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(BackgroundTask.this.getApplicationContext()).edit();
            edit.putBoolean("requestRinging", false);
            edit.putBoolean("Ringing", false);
            // Clears the stored coordinates back to 0.
            edit.putFloat("latitude", 0);
            edit.putFloat("longitude", 0);
            edit.apply();
            if (timerRunning) {
                timerRunning = false;
                // A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
                reminderTimer.cancel();
                reminderTimer = new Timer();
            }
            if (playing) {
                // Pausing rather than stopping lets media.start() be called again on the next ring
                // without preparing it again.
                media.pause();
                playing = false;
                MediaPlayer.create(BackgroundTask.this.getApplicationContext(), R.raw.unarm).start();
                AudioManager audiomgr = (AudioManager) BackgroundTask.this.getSystemService(AUDIO_SERVICE);
                if (audiomgr != null)
                    audiomgr.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }
            if (PreferenceManager.getDefaultSharedPreferences(BackgroundTask.this.getApplicationContext()).getBoolean("vibrator", false) && Alarm.pVibrator != null)
                Alarm.pVibrator.cancel();
            if (mCase != null) {
                mCase.onStop(this);
                mCase = null;
            }
            // true also removes the alarm notification.
            stopForeground(true);
            setShared(BackgroundTask.this.getApplicationContext(), false);
        }
        // Updated at once, so runningAlarm() reports armed even while the 3000 ms arming delay is
        // still pending.
        this.alarm = check;
    }

    public boolean runningAlarm() {
        return alarm;
    }

    private void setShared(final Context context, Boolean isRunning) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("isRunning", isRunning);
        edit.apply();
    }

    /**
     * Runs while ringing starts. When email or message sending is enabled, it starts
     * MessageService and may schedule repeating reminders.
     */
    public void doEmail() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("doEmail")
                .setLabel("1")
                .build());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());//get preferences
        Boolean sendEmail = pref.getBoolean("useEmail", false);
        Boolean sendMessage = pref.getBoolean("useMessage", false);
        if (sendEmail || sendMessage) {//if email or message sending is enabled
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("doEmail2")
                    .setLabel("1")
                    .build());
            startService(new Intent(this.getApplicationContext(), MessageService.class));//start Message service
            // Index to period: 0 gives none, 1 gives 1 min, 2 gives 5 min (the default), 3 gives
            // 30 min and 4 gives 60 min. Any other value is used as raw milliseconds.
            int remindtime = pref.getInt("remind", 2);
            if (remindtime == 0)
                remindtime = 0;
            else if (remindtime == 1)
                remindtime = 60000;
            else if (remindtime == 2)
                remindtime = 300000;
            else if (remindtime == 3)
                remindtime = 1800000;
            else if (remindtime == 4)
                remindtime = 3600000;
            if (remindtime != 0) {
                MessageRemind mt = new MessageRemind(this);
                // The first reminder fires after one full period, then once every period, until
                // disarm cancels the timer.
                reminderTimer.scheduleAtFixedRate(mt, remindtime, remindtime);
                timerRunning = true;
            }
        }
    }

    /**
     * Previews the chosen sound. Any preview still playing is paused and replaced.
     */
    public void play() {
        if (demo != null && demo.isPlaying()) {
            demo.pause();
        }
        demo = MediaPlayer.create(BackgroundTask.this.getApplicationContext(), getSound());
        demo.start();
    }

    /**
     * Indexes 0 to 13 select a sound. Every other value, including negatives, selects the last
     * one.
     */
    public int getSound() {  //returns chosen sound
        int sound = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("sound", 0);
        if (sound == 0)
            return R.raw.policesiren;
        else if (sound == 1)
            return R.raw.bulb_horn;
        else if (sound == 2)
            return R.raw.car_alarm;
        else if (sound == 3)
            return R.raw.car_honk;
        else if (sound == 4)
            return R.raw.car_locked_honk;
        else if (sound == 5)
            return R.raw.hohner_melodica;
        else if (sound == 6)
            return R.raw.smack;
        else if (sound == 7)
            return R.raw.laughter_1;
        else if (sound == 8)
            return R.raw.laughter_2;
        else if (sound == 9)
            return R.raw.heartbeat_04;
        else if (sound == 10)
            return R.raw.applause_3;
        else if (sound == 11)
            return R.raw.burp_1;
        else if (sound == 12)
            return R.raw.bonecrack_1;
        else if (sound == 13)
            return R.raw.footsteps_1;
        else
            return R.raw.bagzipper_4;
    }

    public void stop() {
        if (demo != null && demo.isPlaying()) {
            demo.stop();
        }
    }

    /**
     * Rebuilds the looping ringer from the current "sound" preference.
     */
    public void reloadSound() {
        media = MediaPlayer.create(getApplicationContext(), getSound());
        media.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service, it is recreated, possibly with a null intent, which
        // is ignored here.
        return START_STICKY;//Restart
    }
}
