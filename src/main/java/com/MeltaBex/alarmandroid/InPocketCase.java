/*
 * Arms on the first proximity reading of 0 (covered), then rings the alarm through the inherited
 * mParent on any later non-zero reading. onStart registers the listener and resets the case to
 * disarmed, and onStop unregisters it, so onStart must run first. Arming also queues a broadcast
 * that changes the screen labels and tries to lock the screen through the device policy service.
 */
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
 * This case arms once the proximity sensor is covered and rings the alarm
 * when the object moves away from the device
 *
 */
public class InPocketCase extends Case {

    private final static String TAG = InPocketCase.class.getName();
    // Sensor variable
    private SensorManager mSensorManager;
    private Sensor mproximity; // proximity sensor
    /**
     * Written only by onStart and the listener. It is a boxed Boolean, so each test unboxes it.
     */
    private Boolean isArmed = false;
    /**
     * Set in onStart and read by the label runnable. It stays null until onStart runs.
     */
    private Context context;

    //Sensor listener
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // when the sensor status changed and the alarm is armed ring alarm
            if (isArmed && event.values[0] != 0) {
                Log.i(TAG, "SENSOR OK " + event.values[0]);
                mParent.ringAlarm(true, false, false);
            } else if (!isArmed && event.values[0] == 0) {
                // When the sensor is covered arm
                isArmed = true;
                
                //Labels handler
                Handler handler = new Handler(Looper.getMainLooper());
                // Queued on the main looper, so the broadcast goes out after this callback has
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Send broadcast");
                        Intent intent = new Intent("com.MeltaBex.alarmandroid.action.CHANGE_LABELS");
                        intent.putExtra("label", "");
                        intent.putExtra("ulabel", "TAP TO LOCK");
                        context.sendBroadcast(intent);
                    }
                });
                
                // lockNow throws SecurityException when the app is not an active device admin. The
                // catch only logs it, so the case stays armed and the screen stays unlocked.
                try {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mParent.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    devicePolicyManager.lockNow();
                } catch (SecurityException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onStart(Context context, BackgroundTask background) {
        Log.i(TAG, "SENSOR START ");
        super.onStart(context, background);
        this.context = context;
        mTracker.send(new HitBuilders.EventBuilder().setCategory("sensor").setAction("start").setLabel("proximity").build());
        FlurryAgent.logEvent("sensor_start_proximity");
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mproximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(mSensorEventListener, mproximity, SensorManager.SENSOR_DELAY_NORMAL);
        // Reset on every start, so an armed state left from an earlier run cannot ring on the
        // first uncovered reading.
        isArmed = false; // The device is disarmed when activating

    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        // Uses the manager and sensor fetched in onStart. Calling this before onStart leaves
        // mSensorManager null.
        mSensorManager.unregisterListener(mSensorEventListener, mproximity);
    }
}
