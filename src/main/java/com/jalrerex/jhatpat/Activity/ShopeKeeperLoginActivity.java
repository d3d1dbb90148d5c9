/*
 * Hosts the sign-in and sign-up screens in one container, with two tabs that swap fragments. The
 * sign-in fragment is shown first. The sign-up tab chooses the shopkeeper or customer form from
 * LoginOptionActivity.user_type, and the action bar layout comes from
 * LoginOptionActivity.who_user. Both of those must be set before this activity starts. The
 * fragment manager, tab layouts and action bar are held in static fields, so they are reachable
 * from outside, but only after onCreate has run.
 */
package com.jalrerex.jhatpat.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpCustomerFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpShopeKeeperFragment;

/**
 * Shopekeeper signIn and signup view .
 * 
 * 
 */

public class ShopeKeeperLoginActivity extends ActionBarActivity {
	Context mContext;

	/**
	 * Set in onCreate. The tab listeners and the first fragment load depend on it being assigned
	 * before they run.
	 */
	public static FragmentManager fm;

	public static LinearLayout linearlayout_signin;
	public static LinearLayout linearlayout_signup;
	TextView signinline1;
	TextView signupline2;

	public static ActionBar actionBar;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logindashboard_xml);

		mContext = this;
		// This has to come before openAppSiginInFragmentCall, which begins a transaction on fm.
		fm = getSupportFragmentManager();
		getSupportActionBar();

		setActionBar();

		linearlayout_signin = (LinearLayout) findViewById(R.id.linearlayout_signin);
		linearlayout_signup = (LinearLayout) findViewById(R.id.linearlayout_signup);
		signinline1 = (TextView) findViewById(R.id.signinline1);
		signupline2 = (TextView) findViewById(R.id.signupline2);

		// Set LinearLayout and button onclick Listener

		linearlayout_signin.setOnClickListener(addSignIn);
		linearlayout_signup.setOnClickListener(addSignUp);

		// After this call the container always holds a fragment, which onActivityResult relies on.
		openAppSiginInFragmentCall();
	}

	View.OnClickListener addSignIn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The two underline views mark which tab is active. Exactly one of them is visible
			// after any click.
			signinline1.setVisibility(View.VISIBLE);
			signupline2.setVisibility(View.GONE);

			FragmentTransaction ft = fm.beginTransaction();
			Fragment mFragment = SignInFragment.getInstance(fm);
			ft.replace(R.id.container, mFragment);
			ft.commit();
		}
	};

	View.OnClickListener addSignUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			signinline1.setVisibility(View.GONE);
			signupline2.setVisibility(View.VISIBLE);

			// A user_type of "2" selects the shopkeeper sign-up form, and any other value selects
			// the customer form. user_type must not be null.
			if (LoginOptionActivity.user_type.equals("2")) {
				FragmentTransaction ft = fm.beginTransaction();
				Fragment mFragment = SignUpShopeKeeperFragment.getInstance(fm);
				ft.replace(R.id.container, mFragment);
				ft.commit();
			} else {
				FragmentTransaction ft = fm.beginTransaction();
				Fragment mFragment = SignUpCustomerFragment.getInstance(fm);
				ft.replace(R.id.container, mFragment);
				ft.commit();
			}
		}

	};

	// start first time default fragment on login "simple login fragment".
	private void openAppSiginInFragmentCall() {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment mFragment = SignInFragment.getInstance(fm);
		ft.replace(R.id.container, mFragment);
		ft.commit();
	}

	// set actionBar In login dashboard
	@SuppressWarnings("deprecation")
	public void setActionBar() {
		// If who_user is neither "CUSTOMER" nor "SHOPEKEEPER", custom display is turned on but no
		// custom view is set.
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_background));

		// Customer and ShopeKeeper Custom layout header should be
		// shown .
		if (LoginOptionActivity.who_user.equals("CUSTOMER")) {
			actionBar.setCustomView(R.layout.custome_titlebar);
		}

		if (LoginOptionActivity.who_user.equals("SHOPEKEEPER")) {
			actionBar.setCustomView(R.layout.shopekeeper_titlebar);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity result is passed on to whichever fragment currently fills the container,
		// because the fragments launch the activities that produce it.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

}
