package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	/** Launches the splash, taps it and returns the screen it routes to. */
	private Class<?> routeFromSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Harness.tapSplash(splash);
		return Harness.classOf(shadowOf(splash).getNextStartedActivity());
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
}
