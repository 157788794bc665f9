package com.MeltaBex.alarmandroid;

/**
 * Rings for an unplugged charger: silent for "charger_disconected" mode 2, loud for mode 3.
 */
public class UnplugService extends RingerService {
	@Override
	protected void ring(BackgroundTask service) {
		service.ringAlarm(false, false, true);
	}
}
