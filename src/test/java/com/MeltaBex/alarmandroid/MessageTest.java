package com.MeltaBex.alarmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import alarmrelay.MailRelay;

/** The location report reaches the mail relay stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private SharedPreferences prefs;
	private HttpServer relay;
	private File mail;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartAlarm.host();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		mail = folder.newFolder("mail");
		relay = MailRelay.start(0, mail);
		prefs.edit().putString("relay_url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/alarm/alarm.php")
				.putBoolean("useEmail", true).putString("email", "owner@example.com").commit();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		relay.stop(0);
	}

	private void fix(ServiceController<MessageService> service, double lat, double lon) {
		service.startCommand(0, 1);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	private String message(int n) throws Exception {
		File file = new File(mail, "message-" + n + ".txt");
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void fixIsMailedWithPhotoAndRepeatsOnlyWhenMovedOrAsked() throws Exception {
		File photo = folder.newFile("Intrusion_20260101120000.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		prefs.edit().putBoolean("photomail", true).putString("photo_address", photo.getPath()).commit();
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();

		fix(service, 12.5, 45.25);
		String first = message(1);
		assertTrue(first.startsWith("To: owner@example.com\nSubject: New Intrusion\nAttachment: "));
		assertTrue(first.contains("http://maps.google.com/?q=12.5,45.25"));
		assertEquals(3, new File(mail, "message-1-" + photo.getName()).length());

		fix(service, 12.50001, 45.25);
		prefs.edit().putString("email", "None").commit();
		fix(service, 13.5, 45.25);
		prefs.edit().putString("email", "owner@example.com").putBoolean("same_location", true).commit();
		fix(service, 13.50001, 45.25);
		String second = message(2);
		assertTrue(second.contains("?q=13.50001,45.25"));
		assertFalse(second.contains("Attachment"));
		Thread.sleep(300);
		assertFalse(new File(mail, "message-3.txt").exists());
	}

	@Test
	public void restartsKeepOneListenerAndWithNoProviderTheServiceStops() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		service.startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

		for (String provider : locations.getAllProviders())
			shadowOf(locations).setProviderEnabled(provider, false);
		service.startCommand(0, 3);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void reminderStartsMessageServiceOnlyWhileRinging() {
		BackgroundTask service = Robolectric.buildService(BackgroundTask.class).create().get();
		new MessageRemind(service).run();
		assertNull(shadowOf(service).getNextStartedService());
		prefs.edit().putBoolean("Ringing", true).commit();
		new MessageRemind(service).run();
		assertEquals(MessageService.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
	}
}
