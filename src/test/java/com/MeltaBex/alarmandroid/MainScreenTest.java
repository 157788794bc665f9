package com.MeltaBex.alarmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.MeltaBex.alarmandroidtest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The main screen, arming and disarming from its button, and the widget. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;
	private BackgroundTask service;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = StartAlarm.host();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void opensMainFragmentAndAsksForDeviceAdmin() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		dpm.removeActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		Alarm alarm = StartAlarm.launch(new Intent(app, Alarm.class)).get();

		assertTrue(alarm.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof UnLockedFragment);
		Intent asked = shadowOf(alarm).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
		assertFalse(prefs.getBoolean("useEmail", true));
		assertTrue(prefs.getBoolean("photo", false));
	}

	@Test
	public void screenKeepsOneMainFragmentWhenRecreated() {
		Alarm alarm = StartAlarm.launch(new Intent(app, Alarm.class)).recreate().get();
		assertEquals(1, alarm.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void activeAdminWithoutPasswordAsksForOneUntilToldNotTo() {
		StartAlarm.launch(new Intent(app, Alarm.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean(Alarm.SHARED_ASK_PASSWORD, true));

		ShadowAlertDialog.reset();
		StartAlarm.launch(new Intent(app, Alarm.class));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buttonArmsStoredModeAndDisarms() {
		Alarm alarm = StartAlarm.launch(new Intent(app, Alarm.class)).get();
		View button = alarm.findViewById(R.id.mainButton);
		TextView label = alarm.findViewById(R.id.label), ulabel = alarm.findViewById(R.id.ulabel);

		button.performClick();
		assertTrue(service.runningAlarm());
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertFalse(prefs.getBoolean("isRunning", false));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(prefs.getBoolean("isRunning", false));
		assertTrue(ReflectionHelpers.getField(service, "mCase") instanceof InPocketCase);

		Intent labels = new Intent("com.MeltaBex.alarmandroid.action.CHANGE_LABELS");
		labels.putExtra("ulabel", "TAP TO LOCK");
		app.sendBroadcast(labels);
		ShadowLooper.idleMainLooper();
		assertEquals("Alarm is off", label.getText().toString());
		assertEquals("TAP TO LOCK", ulabel.getText().toString());

		button.performClick();
		assertFalse(service.runningAlarm());
		assertFalse(prefs.getBoolean("isRunning", true));
		assertEquals("TAP TO ARM", ulabel.getText().toString());
	}

	@Test
	public void widgetButtonOpensAlarmWhichTapsTheMainButton() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.createWidget(AlarmWidget.class, R.layout.widget_layout);
		PendingIntent tap = PendingIntent.getBroadcast(app, 0,
				new Intent(app, AlarmWidget.class).setAction(AlarmWidget.BUTTON_MAIN), PendingIntent.FLAG_NO_CREATE);
		tap.send();
		ShadowLooper.idleMainLooper();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("widget", false));
		StartAlarm.launch(opened);
		assertTrue(service.runningAlarm());
	}
}
