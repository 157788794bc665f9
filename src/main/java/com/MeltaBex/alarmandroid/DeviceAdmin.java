package com.MeltaBex.alarmandroid;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Receives device admin events. Failed unlocks can trigger a photo and the ringer; unlocks start
 * LockerService.
 */
public class DeviceAdmin extends DeviceAdminReceiver{

	private static final String TAG = DeviceAdmin.class.getName();
	
	public DeviceAdmin() {}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.i(TAG,"WAS CALLED ADMIN: " + action);

		if(DeviceAdminReceiver.ACTION_PASSWORD_FAILED.equals(action)) {
			Log.i(TAG,"Failed password");
			onPasswordFailed(context, intent);
        }else if (Intent.ACTION_USER_PRESENT.equals(action) || action.equals(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED)) {
        	Log.i(TAG,"ACTION_USER_PRESENT password");
        	Intent i = new Intent(context, LockerService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(i);
			} else
				context.startService(i);
        } else if(Intent.ACTION_SHUTDOWN.equals(action)) {

        }
    }

    @Override
	public void onPasswordFailed(Context context, Intent intent) {
		Log.i(TAG,"onPasswordFailed");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// "password" modes 1 (the default) and 2 react to failed attempts. Mode 2 also lets pocket
		// triggers sound in BackgroundTask.
		int mode = preferences.getInt("password", 1);
		if (mode == 2 || mode == 1) { //if checking incorrect passwords
			// A photo is taken only when enabled (default true) and a front camera exists; -1
			// means none.
			if (preferences.getBoolean("photo", true) && SettingsFragment.getFrontCameraId() != -1) {
				Intent pictureIntent = new Intent(context, PictureActivity.class);
				// Starting an activity from a receiver context requires NEW_TASK.
				pictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//set it as new activity
				context.startActivity(pictureIntent);
			}
			Intent i = new Intent(context, RingerService.class);//start ringing
			context.startService(i);
		}
	}
	
}
