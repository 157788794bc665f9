package com.MeltaBex.alarmandroid;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Full mode locks the screen and rings, subject to the delay check, when the accelerometer's x
 * value exceeds 0.3.
 */
public class FullCase extends Case {
    private static final String TAG = FullCase.class.getName();

    private SensorManager mSensorManager;
    private Sensor mMovement;

    public FullCase() {
    }

    @Override
    public void onStart(final Context context, BackgroundTask parent) {
        Log.i(TAG,"SENSOR START ");
        super.onStart(context, parent);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("sensor")
                .setAction("start")
                .setLabel("full")
                .build());
        FlurryAgent.logEvent("sensor_start_full");

        // The label change is posted to the main thread. It clears "label" and sets "ulabel".
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"Send broadcast");
                Intent sendBroadcast = new Intent("com.MeltaBex.alarmandroid.action.CHANGE_LABELS");
                sendBroadcast.putExtra("label", "");
                sendBroadcast.putExtra("ulabel", "TAP TO LOCK");
                context.sendBroadcast(sendBroadcast);
            }
        });

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mMovement = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mSensorManager.registerListener(mSensorEventListener, mMovement, SensorManager.SENSOR_DELAY_NORMAL);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mParent.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Locks the screen right after arming. This requires an active device admin.
        devicePolicyManager.lockNow();
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        // Assumes onStart ran, since mSensorManager and mMovement are set only there.
        mSensorManager.unregisterListener(mSensorEventListener, mMovement);
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Only the x axis is compared, and only movement in its positive direction.
            if (event.values[0] > 0.3) {
                Log.i(TAG,"SENSOR OK " + event.values[0]);
                // check=true applies the configured delay. ringAlarm stops this case, so later
                // events no longer reach it.
                mParent.ringAlarm(true, false, false);//trigger ringer pending for check
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
