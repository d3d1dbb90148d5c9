package com.jalrerex.jhatpat.Activity;

import android.support.v7.app.ActionBarActivity;

/**
 * Tracks whether the app went to the background. isAppWentToBg turns true once no activity that
 * extends this class is started any more (the user left the app) and stays true when the app
 * comes back, until the returning activity's onStart, so that its onCreate can tell a return
 * from a first start.
 */
public class BaseActivity extends ActionBarActivity {

	public static boolean isAppWentToBg = false;
	private static int startedActivities = 0;

	@Override
	protected void onStart() {
		super.onStart();
		startedActivities++;
		isAppWentToBg = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedActivities--;
		if (startedActivities == 0 && !isChangingConfigurations()) {
			isAppWentToBg = true;
		}
	}
}
