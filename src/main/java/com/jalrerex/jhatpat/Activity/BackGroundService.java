package com.jalrerex.jhatpat.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrerex.jhatpat.AsyTask.BackgroundServiceTask;

/**
 * Started by the splash screen when online. Each start runs one BackgroundServiceTask, which
 * refreshes the local categories, cities, ad categories and balance, then the service stops.
 */
public class BackGroundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The task outlives the service, so it gets the application context.
		new BackgroundServiceTask(getApplicationContext()).execute();
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
