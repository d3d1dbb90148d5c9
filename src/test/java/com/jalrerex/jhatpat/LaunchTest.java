package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.ShopeKeeperLoginActivity;
import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		Harness.startServer();
	}

	/** Launches the splash, taps it and returns the screen it routes to. */
	private Class<?> routeFromSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Harness.waitUntil(splash::isFinishing);
		return classOf(shadowOf(splash).getNextStartedActivity());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void signIn(int usertype) {
		SignInBean bean = new SignInBean();
		bean.setId(7);
		bean.setName("Asha");
		bean.setEmail("asha@example.com");
		bean.setUsertype(usertype);
		SessionManager.saveSignIn(bean, RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashRoutesByStoredSignIn() {
		assertEquals(LoginOptionActivity.class, routeFromSplash());
		signIn(1);
		assertEquals(JhatpatHomeCustomerActivity.class, routeFromSplash());
		signIn(2);
		assertEquals(JhatpatHomeShopkeeperActivity.class, routeFromSplash());
	}

	@Test
	public void choosingARoleOpensItsLogin() {
		Activity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		option.findViewById(R.id.loginoption_shopkeeper).performClick();
		Intent intent = shadowOf(option).getNextStartedActivity();
		assertEquals(ShopeKeeperLoginActivity.class, classOf(intent));
		assertEquals("2", LoginOptionActivity.user_type);

		ShopeKeeperLoginActivity login = Robolectric.buildActivity(ShopeKeeperLoginActivity.class, intent).setup().get();
		TextView title = (TextView) ((ViewGroup) login.getSupportActionBar().getCustomView()).getChildAt(0);
		assertEquals("Shopkeeper Login", title.getText().toString());
		assertNotNull(login.findViewById(R.id.signin_email));
	}
}
