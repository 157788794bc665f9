package com.MeltaBex.alarmandroid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Short-lived service for a failed unlock: it starts and binds BackgroundTask, rings it as a
 * pocket trigger (silent unless "password" mode 2), then unbinds and stops itself.
 */
public class RingerService extends Service {

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ring(((BackgroundTask.LocalBinder) service).getService());
			getApplicationContext().unbindService(mConnection);
			stopSelf();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	protected void ring(BackgroundTask service) {
		service.ringAlarm(false, true, false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent serviceIntent = new Intent(this, BackgroundTask.class);
		// Started as well as bound, so BackgroundTask keeps ringing after this service unbinds.
		startService(serviceIntent);
		getApplicationContext().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
