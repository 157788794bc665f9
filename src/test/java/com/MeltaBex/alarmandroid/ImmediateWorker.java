package com.MeltaBex.alarmandroid;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/** Stands for BackgroundTask's worker: records the ring delay and rings at once, on this thread. */
class ImmediateWorker extends ScheduledThreadPoolExecutor {
	long delay = -1;

	ImmediateWorker() {
		super(1);
	}

	static ImmediateWorker install(BackgroundTask service) {
		ImmediateWorker worker = new ImmediateWorker();
		ReflectionHelpers.setField(service, "worker", worker);
		return worker;
	}

	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		this.delay = unit.toMillis(delay);
		command.run();
		return null;
	}
}
