/*
 * Home-screen widget whose button reopens the Alarm activity and makes it act as if its main
 * button was pressed. onUpdate attaches a broadcast PendingIntent with action BUTTON_MAIN, aimed
 * back at this provider. onReceive catches that action, refreshes the widget and starts tolaunch
 * with the widget extra, which Alarm reads once its service binds.
 */
package com.MeltaBex.alarmandroid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.MeltaBex.alarmandroidtest.R;

public class AlarmWidget extends AppWidgetProvider {

	public static final String BUTTON_MAIN = "mainButton";
	/**
	 * Static and non-final, so it can be reassigned to open another activity.
	 */
	protected static Class tolaunch = Alarm.class;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		ComponentName watchWidget = new ComponentName(context,
				AlarmWidget.class);
		remoteViews.setOnClickPendingIntent(R.id.widgetButton,
				getPendingSelfIntent(context, BUTTON_MAIN));
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (BUTTON_MAIN.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			ComponentName watchWidget = new ComponentName(context,
					AlarmWidget.class);

			appWidgetManager.updateAppWidget(watchWidget, remoteViews);
			Intent i = new Intent(context, tolaunch);
			i.putExtra("widget", true);
			// A receiver's context is not an activity, so starting one needs NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Request code 0 and no flags.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
