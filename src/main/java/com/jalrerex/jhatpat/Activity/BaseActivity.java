package com.jalrerex.jhatpat.Activity;

import android.support.v7.app.ActionBarActivity;

/**
 * Tracks whether the app went to the background: isAppWentToBg turns true when an activity of
 * this class stops without finishing (the user left the app), so that an onCreate while the app
 * comes back can tell a return from a first start. It clears once one of these screens is in
 * front again.
 */
public class BaseActivity extends ActionBarActivity {

	public static boolean isAppWentToBg = false;

	@Override
	protected void onResume() {
		super.onResume();
		isAppWentToBg = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing() && !isChangingConfigurations()) {
			isAppWentToBg = true;
		}
	}
}
