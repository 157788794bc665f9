package com.MeltaBex.alarmandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeltaBex.alarmandroidtest.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Main screen: its button arms the alarm when it is off and disarms it when it is on. The labels
 * follow the CHANGE_LABELS broadcasts of the cases and LockerService.
 */
public class UnLockedFragment extends Fragment {
	private TextView label, ulabel;

	private BroadcastReceiver mLabels = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("label"))
				label.setText(intent.getStringExtra("label"));
			if (intent.hasExtra("ulabel"))
				ulabel.setText(intent.getStringExtra("ulabel"));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unlocked, container, false);
		label = (TextView) view.findViewById(R.id.label);
		ulabel = (TextView) view.findViewById(R.id.ulabel);
		view.findViewById(R.id.mainButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				simulateClick();
			}
		});
		((Alarm) getActivity()).changeState(Alarm.STATE_MAIN);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mLabels,
				new IntentFilter("com.MeltaBex.alarmandroid.action.CHANGE_LABELS"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mLabels);
	}

	/** Does what a tap on the main button does. */
	public void simulateClick() {
		Alarm activity = (Alarm) getActivity();
		BackgroundTask service = activity.getmService();
		if (service.runningAlarm()) {
			activity.stopAlarm();
			label.setText(R.string.label_off);
			ulabel.setText(R.string.ulabel_off);
		} else {
			((App) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("button").setAction("alarm").setLabel("start").build());
			FlurryAgent.logEvent("button_alarm_start");
			service.setAlarm(true, BackgroundTask.MODE_UNSPECIFIED);
		}
	}
}
