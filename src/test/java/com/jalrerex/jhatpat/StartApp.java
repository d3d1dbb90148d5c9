package com.jalrerex.jhatpat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrerex.jhatpat.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the
 * launcher activity in Robolectric, its host here, and prints the screen the app reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Harness.startServer();
		System.out.println("Server: " + System.getProperty("jhatpat.host"));
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Harness.waitUntil(splash::isFinishing);
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
			System.out.println("Reached: " + next.getComponent().getShortClassName());
		}
	}
}
