package com.MeltaBex.alarmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.MeltaBex.alarmandroidtest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Settings, the intrusion gallery, the menu and premium, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private BackgroundTask service;
	private SharedPreferences prefs;
	private Alarm alarm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = StartAlarm.host();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private void openSettings() {
		alarm = StartAlarm.launch(new Intent(app, Alarm.class)).get();
		shadowOf(alarm).clickMenuItem(R.id.settings);
		idle();
	}

	private void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private void select(int spinner, int position) {
		((Spinner) alarm.findViewById(spinner)).setSelection(position);
		idle();
	}

	private void click(int view) {
		alarm.findViewById(view).performClick();
		idle();
	}

	private String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void settingsShowAndStoreEachChoice() {
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("owner@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("owner", "com.other"));
		prefs.edit().putInt("timeout", 2).commit();
		openSettings();

		assertFalse(shadowOf(alarm).getOptionsMenu().findItem(R.id.settings).isVisible());
		assertEquals(2, ((Spinner) alarm.findViewById(R.id.spinner4)).getSelectedItemPosition());
		assertEquals("owner@example.com", ((EditText) alarm.findViewById(R.id.editText1)).getText().toString());

		select(R.id.spinner4, 3);
		select(R.id.spinner3, 2);
		select(R.id.spinner2, 1);
		select(R.id.unplugging, 3);
		select(R.id.spinner6, 4);
		click(R.id.checkBoxv);
		click(R.id.faillocation);
		((EditText) alarm.findViewById(R.id.editText1)).setText("me@example.org");
		assertEquals(3, prefs.getInt("timeout", 0));
		assertEquals(2, prefs.getInt("password", 0));
		assertEquals(1, prefs.getInt("charger", 0));
		assertEquals(3, prefs.getInt("charger_disconected", 0));
		assertEquals(4, prefs.getInt("sound", 0));
		assertTrue(prefs.getBoolean("vibrator", false));
		assertTrue(prefs.getBoolean("same_location", false));
		assertEquals("me@example.org", prefs.getString("email", null));

		select(R.id.spinner5, 1);
		assertEquals(1, prefs.getInt("remind", 0));
		assertEquals("Warning", latestDialogTitle());

		click(R.id.button2);
		MediaPlayer demo = ReflectionHelpers.getField(service, "demo");
		assertTrue(demo.isPlaying());
		click(R.id.button3);
		assertFalse(demo.isPlaying());
	}

	@Test
	public void restoringSpinnersStoresNothingAndPremiumChoicesAreRefused() {
		openSettings();
		for (String key : new String[] {"mode", "timeout", "password", "remind", "sound", "charger", "charger_disconected"})
			assertFalse(key, prefs.contains(key));

		select(R.id.spinner1, 1);
		assertEquals("Full mode is available on pro version", latestDialogTitle());
		assertFalse(prefs.contains("mode"));
		assertEquals(0, ((Spinner) alarm.findViewById(R.id.spinner1)).getSelectedItemPosition());

		select(R.id.spinner6, 7);
		assertEquals("Premium sounds is available on pro version", latestDialogTitle());
		assertFalse(prefs.contains("sound"));

		click(R.id.checkBox1);
		assertEquals("Sending email is available on pro version", latestDialogTitle());
		assertFalse(((CheckBox) alarm.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(prefs.getBoolean("useEmail", false));
	}

	@Test
	public void galleryButtonOpensThePhotosAndIsHiddenWithoutThem() throws Exception {
		openSettings();
		assertEquals(View.GONE, alarm.findViewById(R.id.button1).getVisibility());

		File dir = new File(Environment.getExternalStorageDirectory(), "AndroidAlarm");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "Intrusion_20260101120000.jpg"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new File(dir, "notes.txt").createNewFile();
		openSettings();
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.button1).getVisibility());
		click(R.id.button1);

		Intent opened = shadowOf(alarm).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
		ViewGroup list = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
	}

	@Test
	public void menuUninstallMoreAndPremiumWhichTheStoreLeavesUnpaid() {
		alarm = StartAlarm.launch(new Intent(app, Alarm.class)).get();
		assertFalse(prefs.getBoolean("wtf69thisshit", true));
		shadowOf(alarm).getNextStartedActivity();

		shadowOf(alarm).clickMenuItem(R.id.more);
		assertEquals(Intent.ACTION_VIEW, shadowOf(alarm).getNextStartedActivity().getAction());

		shadowOf(alarm).clickMenuItem(R.id.premium);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Unable to launch purchase.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("wtf69thisshit", false));

		shadowOf(alarm).clickMenuItem(R.id.uninstall);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertFalse(dpm.isAdminActive(new ComponentName(app, DeviceAdmin.class)));
		Intent delete = shadowOf(alarm).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());
	}
}
