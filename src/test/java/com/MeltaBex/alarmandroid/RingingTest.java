package com.MeltaBex.alarmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Pocket mode, full mode, ringing and disarm, and the ring delay. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
	private Application app;
	private BackgroundTask service;
	private ImmediateWorker worker;
	private SharedPreferences prefs;
	private SensorManager sensors;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = StartAlarm.host();
		worker = ImmediateWorker.install(service);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	private void arm(int mode) {
		service.setAlarm(true, mode);
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
	}

	private void sense(int type, float value) {
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {value, 0, 0}).build(), sensor);
	}

	private boolean ringing() {
		return prefs.getBoolean("Ringing", false);
	}

	private boolean playing() {
		return ReflectionHelpers.<Boolean>getField(service, "playing");
	}

	@Test
	public void pocketModeRingsWhenTakenOutAfterBeingCovered() {
		arm(BackgroundTask.MODE_POCKET);
		sense(Sensor.TYPE_PROXIMITY, 5);
		assertFalse(ringing());
		sense(Sensor.TYPE_PROXIMITY, 0);
		assertFalse(ringing());
		sense(Sensor.TYPE_PROXIMITY, 5);
		assertTrue(ringing());
		assertTrue(worker.delay > 2900 && worker.delay <= 3000);
	}

	@Test
	public void fullModeRingsOnMovementAlongXAbove03() {
		arm(BackgroundTask.MODE_FULL);
		sense(Sensor.TYPE_ACCELEROMETER, 0.2f);
		assertFalse(ringing());
		sense(Sensor.TYPE_ACCELEROMETER, 0.5f);
		assertTrue(ringing());
	}

	@Test
	public void ringingSoundsLoudlyAndDisarmRestoresEverything() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		prefs.edit().putBoolean("vibrator", true).commit();
		Alarm.pVibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		service.ringAlarm(false, false, false);
		assertTrue(playing());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(Alarm.pVibrator).isVibrating());
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		service.setAlarm(false, -1);
		assertFalse(ringing());
		assertFalse(playing());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(shadowOf(Alarm.pVibrator).isVibrating());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void pocketTriggerRingsSilentlyUnlessPasswordModeIsLoud() {
		prefs.edit().putInt("password", 1).commit();
		service.ringAlarm(false, true, false);
		assertTrue(ringing());
		assertFalse(playing());
	}

	@Test
	public void delayFollowsStoredTimeoutIndexUnlessUnchecked() {
		prefs.edit().putInt("timeout", 3).commit();
		service.ringAlarm(true, false, false);
		assertTrue(worker.delay > 9900 && worker.delay <= 10000);
		service.ringAlarm(false, false, false);
		assertEquals(0, worker.delay);
		prefs.edit().putInt("timeout", 2).commit();
		service.ringAlarm(true, false, false);
		assertTrue(worker.delay > 4900 && worker.delay <= 5000);
	}
}
