package com.MeltaBex.alarmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.MeltaBex.alarmandroidtest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Failed unlock, unlock, incoming call and charger: each from its broadcast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TriggersTest {
	private Application app;
	private BackgroundTask service;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = StartAlarm.host();
		ImmediateWorker.install(service);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}

	private void deliver(String action, Class<?> receiver, Intent intent) {
		app.sendBroadcast(intent.setAction(action).setComponent(new ComponentName(app, receiver)));
		ShadowLooper.idleMainLooper();
	}

	/** Runs the service that was started last, as Android would, and lets it bind. */
	private void runStartedService(Class<? extends android.app.Service> expected) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		Robolectric.buildService(expected, started).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		shadowOf(app).clearStartedServices();
	}

	private boolean playing() {
		return ReflectionHelpers.<Boolean>getField(service, "playing");
	}

	@Test
	public void failedPasswordTakesPhotoAndRingsSilentlyInMode1() {
		prefs.edit().putInt("password", 1).commit();
		deliver(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, DeviceAdmin.class, new Intent());
		assertEquals(PictureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		runStartedService(RingerService.class);
		assertTrue(prefs.getBoolean("Ringing", false));
		assertFalse(playing());
	}

	@Test
	public void failedPasswordRingsLoudlyInMode2AndNotAtAllInMode0() {
		prefs.edit().putInt("password", 0).commit();
		deliver(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, DeviceAdmin.class, new Intent());
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putInt("password", 2).commit();
		deliver(DeviceAdminReceiver.ACTION_PASSWORD_FAILED, DeviceAdmin.class, new Intent());
		runStartedService(RingerService.class);
		assertTrue(playing());
	}

	@Test
	public void pictureActivityPhotographsWithFrontCameraAndFinishes() throws Exception {
		PictureActivity activity = Robolectric.buildActivity(PictureActivity.class).setup().get();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(activity.isFinishing());

		prefs.edit().putBoolean("photomail", true).commit();
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		new PhotoHandler(app, activity).onPictureTaken(jpeg.toByteArray(), null);

		File saved = new File(prefs.getString("photo_address", "None"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AndroidAlarm"), saved.getParentFile());
		assertTrue(saved.getName().matches("Intrusion_\\d{14}\\.jpg") && saved.length() > 0);
	}

	@Test
	public void unlockDisarmsOnlyWithSufficientPassword() {
		Alarm alarm = StartAlarm.launch(new Intent(app, Alarm.class)).get();
		service.setAlarm(true, BackgroundTask.MODE_POCKET);
		shadowOf(app).clearStartedServices();

		deliver(Intent.ACTION_USER_PRESENT, DeviceAdmin.class, new Intent());
		runStartedService(LockerService.class);
		assertTrue(service.runningAlarm());
		assertEquals("TAP TO UNLOCK", ((TextView) alarm.findViewById(R.id.ulabel)).getText().toString());

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActivePasswordSufficient(true);
		deliver(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED, DeviceAdmin.class, new Intent());
		runStartedService(LockerService.class);
		assertFalse(service.runningAlarm());

		dpm.removeActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		LockerService locker = Robolectric.buildService(LockerService.class).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(locker).isStoppedBySelf());
	}

	@Test
	public void incomingCallStatesSetAndClearTheStopFlag() {
		App application = (App) app;
		deliver(TelephonyManager.ACTION_PHONE_STATE_CHANGED, IncomingCall.class,
				new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		assertTrue(application.isIncomingStop());
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		deliver(TelephonyManager.ACTION_PHONE_STATE_CHANGED, IncomingCall.class,
				new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertFalse(application.isIncomingStop());
		deliver(TelephonyManager.ACTION_PHONE_STATE_CHANGED, IncomingCall.class,
				new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		assertTrue(application.isIncomingStop());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void chargerBootConnectAndDisconnect() {
		deliver(Intent.ACTION_BOOT_COMPLETED, Charger.class, new Intent());
		assertTrue(prefs.getLong("uptime", 0) > 0);

		prefs.edit().putInt("charger", 1).commit();
		deliver(Intent.ACTION_POWER_CONNECTED, Charger.class, new Intent());
		runStartedService(ChargerService.class);
		ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(service.runningAlarm());
		assertTrue(ReflectionHelpers.getField(service, "mCase") instanceof FullCase);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs.edit().putInt("charger", 2).putInt("charger_disconected", 3).commit();
		deliver(Intent.ACTION_POWER_CONNECTED, Charger.class, new Intent());
		assertEquals(1, shadowOf(notifications).size());
		deliver(Intent.ACTION_POWER_DISCONNECTED, Charger.class, new Intent());
		assertEquals(0, shadowOf(notifications).size());
		runStartedService(UnplugService.class);
		assertTrue(playing());
	}
}
