package com.MeltaBex.alarmandroid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Short-lived service: it starts and binds BackgroundTask, arms it in full mode, then unbinds and
 * stops itself.
 */
public class ChargerService extends Service {
	ChargerService me;
	
	boolean mBound = false;
	BackgroundTask mService;

    private Tracker mTracker;

	private ServiceConnection mConnection=new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className,IBinder service) {
	        BackgroundTask.LocalBinder binder=(BackgroundTask.LocalBinder) service;
	        mService=binder.getService();
	        mBound = true;
			mService.setAlarm(true,BackgroundTask.MODE_FULL); //set alarm in full mode
            mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("charger")
                .setAction("start")
                .setLabel("full_mode")
                .build());
            FlurryAgent.logEvent("charger_start_full_mode");
	        try {
	        	getApplicationContext().unbindService(mConnection);
	        } catch(Exception e) {
	        }
	        // me is set in onStartCommand, which runs before this connection callback can arrive.
	        me.stopSelf();
	    }
	 
	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	        mBound=false;
	    }
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mTracker = ((App) getApplication()).getTracker();
		Intent serviceIntent=new Intent(this, BackgroundTask.class);
		// Started as well as bound, so BackgroundTask keeps running after this service unbinds.
		startService(serviceIntent);
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		me = this;
		// Not restarted if the system kills it.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        unbindService(mConnection);
	}
	@Override
	public IBinder onBind(Intent input) {
		return null;
	}

}
