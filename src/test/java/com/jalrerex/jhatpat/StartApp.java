package com.jalrerex.jhatpat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Manager.AdvManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.Manager.CityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the
 * launcher activity in Robolectric, its host here, runs the services it starts as a device would
 * (the table sync and the GCM registration), and prints what the sync stored and the screen the app
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Harness.startServer();
		System.out.println("Server: " + System.getProperty("jhatpat.host"));
		Application app = RuntimeEnvironment.getApplication();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		CategoryManager categories = new CategoryManager(app);
		CityManager cities = new CityManager(app);
		AdvManager ads = new AdvManager(app);
		Harness.waitUntil(() -> categories.rowCount() > 0 && cities.getCity().size() > 0 && ads.getAdvCategory().size() > 0);
		System.out.println("Synced: " + categories.rowCount() + " categories, " + cities.getCity().size() + " cities, "
				+ ads.getAdvCategory().size() + " ad categories");
		Harness.waitUntil(splash::isFinishing);
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
			System.out.println("Reached: " + next.getComponent().getShortClassName());
		}
	}
}
