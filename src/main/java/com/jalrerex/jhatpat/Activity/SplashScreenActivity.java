package com.jalrerex.jhatpat.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gcm.GCMRegistrar;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBSettings;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entry screen. After the splash wait it routes by the stored sign-in: id 0 means nobody is signed
 * in and goes to LoginOptionActivity, usertype 1 goes to the customer home, and any other type
 * goes to the shopkeeper home.
 */
public class SplashScreenActivity extends BaseActivity {

	// Set Duration of the Splash Screen
	protected boolean _active = true;
	/**
	 * Milliseconds. The splash thread counts in 100 ms steps, so 7000 allows at most 70 sleeps.
	 */
	protected int _splashTime = 7000;
	private static final int requestcode = 1;
	public static QBChatService chatService;
	Intent intent;
	ConnectionDetector cd;

	String regId;

	private Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start timer and launch main activity
		ctx = this;
		/*
		 * Initialise the chat service in debug mode with the application id,
		 * authorisation key and authorisation secret
		 */
		/* Chat Service */
		createInstanceOfChatService();
		printKeyHash(this);
		// On return from the background the layout and timer are skipped, and a signed-in user is
		// routed straight to the home for their type, anyone else to the role choice.
		if (!isAppWentToBg) {
			setContentView(R.layout.splash_xml);
			SplashScreen();
		} else {
			this._active = false;

			if (SessionManager.getSignIn(ctx).getId() != 0) {
				if (SessionManager.getSignIn(ctx).getUsertype() == 1) {
					intent = new Intent(ctx,
							JhatpatHomeCustomerActivity.class);
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(ctx,
							JhatpatHomeShopkeeperActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				intent = new Intent(ctx, LoginOptionActivity.class);
				startActivity(intent);
				finish();
			}
		}
		cd = new ConnectionDetector(ctx);
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage("Please Check Internet Connection",
					ctx);
		} else {
			Intent background_service = new Intent(ctx, BackGroundService.class);
			startService(background_service);
		}
		Log.e("gcmid", SessionManager.getGCMId(ctx));
		callGCMService();
	}

	private void callGCMService() {
		/** ---------- Install GCM Service ---------**** */
		cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			// check device for GCM
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			registerReceiver(mHandleMessageReceiver,
					new IntentFilter(
							CommonUtilities.DISPLAY_MESSAGE_ACTION));
			registerReceiver(mHandleMessageReceiver,
					new IntentFilter(
							CommonUtilities.DISPLAY_MESSAGE_ACTION));
			regId = GCMRegistrar
					.getRegistrationId(this); // google service id
			// An empty id means this device has no GCM registration yet, so one is requested.
			// Otherwise only the server-side registration is checked.
			if (regId.equals("")) {
				GCMRegistrar.register(this,
						CommonUtilities.SENDER_ID); //this is your project id
			} else {
				// check for registration at server is avilable or not!!
				GCMRegistrar.isRegisteredOnServer(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("SplashActivity", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("SplashActivity", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("SplashActivity", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("SplashActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which happens when there was no connection in callGCMService. The catch lets
		// super.onDestroy still run.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	public void SplashScreen() {
		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// A touch clears _active. waited then stops growing and the loop exits on its
					// next check, so a touch ends the splash within about 100 ms.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// interrupted: navigation still happens below
				} finally {
					// This runs once the loop ends by timeout, by touch or by interruption, so the
					// splash leads to exactly one of the three screens, unless the user left it with back.
					if (isFinishing()) {
						// the user left with back: no screen opens
					} else if (SessionManager.getSignIn(ctx).getId() != 0) {
						if (SessionManager.getSignIn(ctx).getUsertype() == 1) {
							intent = new Intent(ctx,
									JhatpatHomeCustomerActivity.class);
							startActivity(intent);
							finish();
						} else {
							intent = new Intent(ctx,
									JhatpatHomeShopkeeperActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						intent = new Intent(ctx, LoginOptionActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event ends the splash. Returning true consumes the rest of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Receiver for GCM display-message broadcasts; currently does nothing.
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Logs a Base64 SHA-1 hash of each signing certificate and returns the last one. It returns
	 * null if the lookup fails. Base64.DEFAULT ends the string with a newline.
	 */
	public static String printKeyHash(Activity context) {
		PackageInfo packageInfo;
		String key = null;
		try {
			// getting application package name, as defined in manifest
			String packageName = context.getApplicationContext()
					.getPackageName();

			// Retriving package info
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Log.e("Package Name=", context.getApplicationContext()
					.getPackageName());
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

				Log.e("Key Hash=", key);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return key;
	}

	/* Chat Service */
	private void createInstanceOfChatService() {
		// This Handler is bound to the main thread. Posting defers chat setup until after onCreate
		// returns, and chatService stays null until the runnable has run.
		Handler QBInstancehandler = new Handler();
		Runnable r = new Runnable() {

			public void run() {

				QBChatService.setDebugEnabled(true);
				QBSettings.getInstance().fastConfigInit("YOUR_QB_APP_ID",
						"YOUR_QB_AUTH_KEY", "YOUR_QB_AUTH_SECRET");
				// The isInitialized check keeps init to once per process, since the chat service
				// is static and outlives this activity.
				if (!QBChatService.isInitialized()) {
					QBChatService.init(ctx);
				}

				chatService = QBChatService.getInstance();
			}
		};
		QBInstancehandler.post(r);
	}
}
