/*
 * Main screen of the alarm app. It hosts UnLockedFragment and swaps in SettingsFragment from the
 * options menu. It binds to two services: BackgroundTask (bound in onStart) supplies mService,
 * which stopAlarm uses and getmService exposes, and the Play billing service (bound in onCreate)
 * supplies mBilling. Once billing connects, checkPremium stores ownership under the preference key
 * wtf69thisshit, and isPremium reads that key to choose first-launch defaults and to hide the
 * premium menu item. onCreate also starts a chain that requests device-admin rights and then a
 * lock password, through checkAdmin, hasPassword and onActivityResult.
 */
package com.MeltaBex.alarmandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.MeltaBex.alarmandroidtest.R;
import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm extends FragmentActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the purchase
	 * flow uses the literal 1001 instead.
	 */
	protected static final int REQUEST_CODE_ENABLE_ADMIN = 1;
	protected static final int REQUEST_CODE_ENABLE_PASSWORD = 2;
	/**
	 * Preference keys. Some are also written below as literal strings ("photo", "useEmail",
	 * "photomail" in onFirstLaunch), so those literals must keep the same values as these
	 * constants.
	 */
	protected static final String SHARED_RINGING = "Ringing";
	protected static final String SHARED_TIMEOUT = "timeout";
	protected static final String SHARED_VIBRATOR = "vibrator";
	protected static final String SHARED_CHARGER = "charger";
	protected static final String SHARED_CHARGER_DISCONNECTED = "charger_disconected";
	protected static final String SHARED_PASSWORD = "password";
	protected static final String SHARED_EMAIL = "email";
	protected static final String SHARED_LONGITUDE = "longitude";
	protected static final String SHARED_LATITUDE = "latitude";
	protected static final String SHARED_MODE = "mode";
	protected static final String SHARED_SAME_LOCATION = "same_location";
	protected static final String SHARED_USE_MESSAGE = "useMessage";
	protected static final String SHARED_USE_EMAIL = "useEmail";
	protected static final String SHARED_REMIND = "remind";
	protected static final String SHARED_ASK_PASSWORD = "ask_password";
	protected static final String SHARED_SOUND = "sound";
	protected static final String SHARED_WAS_LICENSED = "was_licensed";
	protected static final String SHARED_FIRST_LAUNCH = "is_first_launch3";
	protected static final String SHARED_PHOTO = "photo";
	protected static final String SHARED_PHOTO_MAIL = "photomail";
	protected static final String SHARED_PHOTO_TO_SEND = "photo_to_send";
	protected static final String SHARED_PHOTO_ADDRESS = "photo_address";
	/**
	 * Static so code outside this activity can reach the vibrator; every onCreate sets it and
	 * nothing here clears it.
	 */
	public static Vibrator pVibrator;
	protected static final String SHARED_WILL_RING = "requestRinging";
	/**
	 * Both are assigned in onCreate before checkAdmin runs, and every admin or password call in
	 * this class uses them.
	 */
	DevicePolicyManager mDPM;
	ComponentName mAdminName;
	private UnLockedFragment fragment;
	private Tracker mTracker;
	/**
	 * Tracks whether the BackgroundTask binding is held. onStart seeds it from bindService's
	 * return, the connection callbacks update it, and onStop reads it to decide whether to unbind.
	 */
	boolean mBound = false;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	/**
	 * Either STATE_MAIN or STATE_SETTINGS. changeState sets it and onPrepareOptionsMenu reads it
	 * to hide the settings item while settings is showing.
	 */
	private String state = "main";
	/**
	 * Null until the BackgroundTask connection reports the service.
	 */
	BackgroundTask mService;
	/**
	 * Null until mServiceConn connects and again after it disconnects; launchBilling and
	 * checkPremium call through it.
	 */
	IInAppBillingService mBilling;
	protected static final String STATE_MAIN = "main";
	protected static final String STATE_SETTINGS = "settings";
	/**
	 * Connection to BackgroundTask. The cast to LocalBinder assumes the service returns its local
	 * binder within this process.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder s) {
			BackgroundTask.LocalBinder binder = (BackgroundTask.LocalBinder) s;
			mService = binder.getService();
			mBound = true;
			updateConnectionState();
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras == null)
					return;
				// The extra is removed after reading, so a later rebind (for example after onStop
				// and onStart) does not replay the widget click.
				boolean boolWidget = extras.getBoolean("widget", false);
				getIntent().removeExtra("widget");
				// onCreate assigns fragment before onStart binds, so it is normally set by the
				// time this callback runs.
				if (boolWidget && fragment != null) {
					fragment.simulateClick();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}

	};

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBilling = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// Wraps the remote binder, then at once refreshes the stored premium flag from the
			// store's purchase list.
			mBilling = IInAppBillingService.Stub.asInterface(service);
			checkPremium();
		}

	};

	/**
	 * Runs once per install, gated by SHARED_FIRST_LAUNCH (default true), then clears that flag.
	 * "uptime" stores the wall-clock time of boot: now 1,000,000 ms minus 400,000 ms since boot
	 * gives 600,000. Email defaults depend on whichever premium flag is stored at this moment.
	 */
	public void onFirstLaunch() {
		SharedPreferences isSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		if (isSharedPrefs.getBoolean(SHARED_FIRST_LAUNCH, true)) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putBoolean("photo", true);
			editor.putLong("uptime",
					System.currentTimeMillis() - SystemClock.elapsedRealtime());
			if (isPremium()) {
				editor.putBoolean("useEmail", true);
				editor.putBoolean("photomail", true);
			} else {
				editor.putBoolean("useEmail", false);
				editor.putBoolean("photomail", false);
			}
			editor.putBoolean(SHARED_FIRST_LAUNCH, false);
			editor.apply();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTracker = ((App) getApplication()).getTracker();
		setContentView(R.layout.activity_alarm);
		fragmentManager = getSupportFragmentManager();
		// The transaction is always committed, even when empty. The fragment is added only when
		// none with this tag exists, so a recreated activity reuses the restored fragment instead
		// of adding a second one.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragment = (UnLockedFragment) fragmentManager.findFragmentByTag("UnLockedFragment");
		if (fragment == null) {
			fragment = new UnLockedFragment();
			fragmentTransaction.add(R.id.mainFragment, fragment, "UnLockedFragment");
		}
		fragmentTransaction.commit();
		// mDPM and mAdminName must be set before checkAdmin, which may open the admin request
		// screen or go straight to the password prompt.
		mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mAdminName = new ComponentName(this, DeviceAdmin.class);
		checkAdmin();
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// The bind result arrives later in mServiceConn, which then calls checkPremium.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		pVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		otherExist();
		onFirstLaunch();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only the billing connection bound in onCreate; the BackgroundTask binding is
		// released in onStop.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Empty hook run on each BackgroundTask connect; a subclass can override it.
	 */
	protected void updateConnectionState() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If admin is granted, the password check follows; if refused, checkAdmin runs again and
		// reopens the admin request. For the password screen, only a non-OK result reruns
		// hasPassword, which prompts again if the password is still insufficient and asking is
		// still enabled.
		if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
			if (resultCode == RESULT_OK) {
				hasPassword();

			} else {

				checkAdmin();
			}
		} else if (requestCode == REQUEST_CODE_ENABLE_PASSWORD) {
			if (resultCode != RESULT_OK) {
				hasPassword();
			}
		}

		// 1001 is the request code launchBilling uses. On success the productId in the purchase
		// JSON is matched. commit writes the flag synchronously, before hideAd runs.
		if (requestCode == 1001) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");

					if (sku.contains("alarmandroidpremium")) {
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(
										getApplicationContext()).edit();
						editor.putBoolean("wtf69thisshit", true);
						editor.commit();
						hideAd();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Empty hook run after a premium purchase; a subclass can override it.
	 */
	public void hideAd() {
	}

	/**
	 * Logs the stop to both analytics services, then has BackgroundTask turn the alarm off with an
	 * unspecified mode.
	 */
	public void stopAlarm() {
		mTracker.send((new HitBuilders.EventBuilder().setCategory("button")
				.setAction("alarm").setLabel("stop").build()));
		FlurryAgent.logEvent("button_alarm_stop");
		mService.setAlarm(false, BackgroundTask.MODE_UNSPECIFIED);
	}

	public BackgroundTask getmService() {
		return mService;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BackgroundTask.class);
		// The service is started as well as bound, so it keeps running after onStop unbinds.
		startService(intent);
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Requires any password of at least length 1 under this admin; these policy calls need the
	 * admin to be active. The user is prompted only if the current password falls short and
	 * SHARED_ASK_PASSWORD is not false. "Remind me later" keeps the prompt for future checks;
	 * "Don't remind me" stops it.
	 */
	protected void hasPassword() {
		mDPM.setPasswordQuality(mAdminName,
				DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
		mDPM.setPasswordMinimumLength(mAdminName, 1);
		if (!mDPM.isActivePasswordSufficient()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set a password");
			builder.setMessage(
					"Do you want to set a lock password to protect your device? The only way to stop the alarm will be to have the correct password")
					.setCancelable(false)
					.setPositiveButton("Yes I want to set a password",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
									// The result returns to onActivityResult under
									// REQUEST_CODE_ENABLE_PASSWORD.
									startActivityForResult(intent,
											REQUEST_CODE_ENABLE_PASSWORD);
									mTracker.send((new HitBuilders.EventBuilder()
											.setCategory("password")
											.setAction("popup").setLabel("yes")
											.build()));
									FlurryAgent.logEvent("password_popup_yes");
								}
							})
					.setNegativeButton("Remind me later",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.edit();
									editor.putBoolean(SHARED_ASK_PASSWORD,
											true);
									editor.commit();
									dialog.cancel();
									mTracker.send((new HitBuilders.EventBuilder()
											.setCategory("password")
											.setAction("popup")
											.setLabel("remind").build()));
									FlurryAgent
											.logEvent("password_popup_remind");
								}
							})
					.setNeutralButton("Don't remind me",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.edit();
									editor.putBoolean(SHARED_ASK_PASSWORD,
											false);
									editor.commit();
									dialog.cancel();
									mTracker.send((new HitBuilders.EventBuilder()
											.setCategory("password")
											.setAction("popup")
											.setLabel("dont_remind").build()));
									FlurryAgent
											.logEvent("password_popup_dont_remind");

								}
							});

			// The dialog is built on every check but shown only while asking is enabled; the key
			// defaults to true, so the first check asks.
			final AlertDialog alert = builder.create();
			SharedPreferences isSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			if (isSharedPrefs.getBoolean(Alarm.SHARED_ASK_PASSWORD, true)) {
				alert.show();
				mTracker.send((new HitBuilders.EventBuilder()
						.setCategory("password").setAction("popup")
						.setLabel("showpopup").build()));
				FlurryAgent.logEvent("password_popup_show");
			}
		}
	}

	protected void checkAdmin() {
		// Without an active admin it requests one and continues in onActivityResult; with one it
		// goes straight to the password check.
		if (!mDPM.isAdminActive(mAdminName))// if not admin
		{
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.admin_message));
			startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
		} else {
			hasPassword();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uninstall first removes admin rights, because Android blocks uninstalling a package that
		// is an active device admin, then opens the system uninstall screen for this package.
		if (item.getItemId() == R.id.uninstall) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"This operation is irreversible, Are you sure you want to uninstall?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mDPM.removeActiveAdmin(mAdminName);
									Uri packageURI = Uri
											.parse("package:"
													+ getApplicationContext()
															.getPackageName());
									Intent uninstallIntent = new Intent(
											Intent.ACTION_DELETE, packageURI);
									startActivity(uninstallIntent);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else if (item.getItemId() == R.id.settings) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Settings replaces the main fragment and is put on the back stack, so Back restores
			// UnLockedFragment.
			transaction.replace(R.id.mainFragment, new SettingsFragment(),
					"SettingsFragment");
			transaction.addToBackStack("settings");
			mTracker.send((new HitBuilders.EventBuilder().setCategory("menu")
					.setAction("click").setLabel("settings").build()));
			FlurryAgent.logEvent("menu_click_settings");
			transaction.commit();
			return true;

		} else if (item.getItemId() == R.id.more) {
			mTracker.send((new HitBuilders.EventBuilder().setCategory("menu")
					.setAction("click").setLabel("more").build()));
			FlurryAgent.logEvent("menu_click_more");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://moreapps.example"));
			startActivity(intent);
			return true;
		} else if (item.getItemId() == R.id.premium) {
			mTracker.send((new HitBuilders.EventBuilder().setCategory("menu")
					.setAction("click").setLabel("get_premium").build()));
			FlurryAgent.logEvent("menu_click_get_premium");
			askPremium();
			return true;
		}

		return false;

	}

	protected void otherExist() {
	}

	@SuppressLint("NewApi")
	public void changeState(String state) {
		this.state = state;
		// invalidateOptionsMenu does not exist below Honeycomb, so there the state is only stored
		// and takes effect the next time the menu is prepared.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		invalidateOptionsMenu();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (state.equals(STATE_SETTINGS))
			menu.findItem(R.id.settings).setVisible(false);
		else
			menu.findItem(R.id.settings).setVisible(true);
		// Once the premium flag is set, the premium item is hidden.
		if (isPremium())
			menu.findItem(R.id.premium).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public IInAppBillingService getBilling() {
		return mBilling;
	}

	/**
	 * Reads the cached flag only, defaulting to false; checkPremium and a successful purchase
	 * result write it.
	 */
	protected boolean isPremium() {
		return PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("wtf69thisshit", false);
	}

	/**
	 * Asks billing API version 3 for a buy intent for the premium product and launches it with
	 * request code 1001, so the outcome reaches onActivityResult. Any exception, including a call
	 * while mBilling is null, shows a toast instead.
	 */
	protected void launchBilling() {
		Bundle buyIntentBundle;

		try {
			mTracker.send((new HitBuilders.EventBuilder().setCategory("billing")
					.setAction("start").setLabel("start").build()));
			FlurryAgent.logEvent("billing_start");
			buyIntentBundle = mBilling.getBuyIntent(3, getPackageName(),
					"alarmandroidpremium", "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			PendingIntent buyIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			startIntentSenderForResult(buyIntent.getIntentSender(), 1001,
					new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Unable to launch purchase.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * Variant that names the feature in its title: why = "Photo" gives "Photo is available on pro
	 * version". It logs the show, upgrade and dismiss events.
	 */
	protected void askPremium(String why) {
		mTracker.send((new HitBuilders.EventBuilder().setCategory("premium")
				.setAction("popup").setLabel("show").build()));
		FlurryAgent.logEvent("premium_popup_show");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(why + " is available on pro version");
		builder.setMessage(
				"Upgrade now and get all the features! No hidden costs!\nNow for 50% OFF")
				.setPositiveButton("Upgrade now!",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								launchBilling();
								mTracker.send((new HitBuilders.EventBuilder())
										.setCategory("premium")
										.setAction("popup")
										.setLabel("upgrade_now").build());
								FlurryAgent.logEvent("premium_popup_upgrade_now");

							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTracker.send((new HitBuilders.EventBuilder())
										.setCategory("premium")
										.setAction("popup").setLabel("dismiss")
										.build());
								FlurryAgent.logEvent("premium_popup_dismiss");

							}
						});

		AlertDialog alert = builder.show();
		alert.show();
	}

	/**
	 * Menu variant with a fixed title and no analytics; upgrading goes through launchBilling the
	 * same way.
	 */
	protected void askPremium() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Get all the features");
		builder.setMessage(
				"Upgrade now and get all the features! No hidden costs!\nNow for 50% OFF")
				.setPositiveButton("Upgrade now!",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								launchBilling();

							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		AlertDialog alert = builder.show();
		alert.show();
	}

	/**
	 * Queries owned in-app items. On response code 0 it checks each owned SKU for the premium
	 * product and overwrites the flag, so a missing purchase clears it. On any other code or a
	 * RemoteException the stored flag stays as it was. apply updates the in-memory preferences at
	 * once, so the final read already sees the new value.
	 */
	protected Boolean checkPremium() {
		SharedPreferences isSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean feature;
		try {
			Bundle ownedItems = mBilling.getPurchases(3, getPackageName(),
					"inapp", null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				boolean hasPremium = false;
				// Indexes ownedSkus by positions from purchaseDataList, relying on the two lists
				// being parallel and of equal length.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					if (ownedSkus.get(i).contains("alarmandroidpremium"))
						hasPremium = true;
				}
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.edit();
				editor.putBoolean("wtf69thisshit", hasPremium);
				editor.apply();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		feature = isSharedPrefs.getBoolean("wtf69thisshit", false);
		return feature;
	}

}
