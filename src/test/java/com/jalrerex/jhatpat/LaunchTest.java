/*
 * Checks which screen the splash sends the user to: on a normal start it waits for a tap and
 * routes by the stored sign-in's user type, and on a return from the background it finishes during
 * setup and routes without a tap. Harness.setUpEachTest resets the database and the background
 * flag before each test and closes the activities started through Harness.launch afterwards.
 * Splashes built with Robolectric.buildActivity directly are not tracked by that rule.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	/** Launches the splash, taps it and returns the screen it routes to. */
	private Class<?> routeFromSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount()); // its layout shows
		// tapSplash sends one touch to the middle of the window and idles the main looper until
		// the splash is finishing, so the routing intent has been started by the time it is read
		// below.
		Harness.tapSplash(splash);
		return Harness.classOf(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Writes a sign-in straight into the app's preferences without contacting the server; usertype
	 * 1 selects the customer home and usertype 2 the shopkeeper home.
	 */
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
		// Nothing has been stored in this test yet, so the splash routes to the role choice.
		assertEquals(LoginOptionActivity.class, routeFromSplash());
		signIn(1);
		assertEquals(JhatpatHomeCustomerActivity.class, routeFromSplash());
		// Saving again overwrites the customer sign-in, so the same splash flow now reaches the
		// shopkeeper home.
		signIn(2);
		assertEquals(JhatpatHomeShopkeeperActivity.class, routeFromSplash());
	}

	@Test
	public void splashAfterAReturnFromTheBackground() throws Exception {
		ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		first.pause().stop(); // Home while the splash shows
		Harness.waitUntil(first.get()::isFinishing); // its wait ends in the background
		// Backing out of the role choice and destroying it leaves the app closed rather than in
		// the background, so the next splash still shows its layout and waits for a tap.
		ActivityController<LoginOptionActivity> option = Robolectric.buildActivity(LoginOptionActivity.class).setup();
		option.get().onBackPressed();
		option.pause().stop().destroy();
		assertEquals(LoginOptionActivity.class, routeFromSplash());

		// A real account is registered here because the customer home talks to the server once it
		// starts.
		Harness.signedIn(1, "");
		Harness.launch(JhatpatHomeCustomerActivity.class, null).pause().stop(); // Home on the home screen
		// setup() alone is enough: this splash finishes and starts the customer home without being
		// tapped.
		SplashScreenActivity back = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(back.isFinishing());
		assertEquals(JhatpatHomeCustomerActivity.class, Harness.classOf(shadowOf(back).getNextStartedActivity()));
	}

	@Test
	public void splashAfterAReturnFromTheBackgroundWithNoOneSignedInOpensTheRoleChoice() {
		// With no one signed in, a return from the background skips the tap but still lands on the
		// role choice.
		Harness.launch(LoginOptionActivity.class, null).pause().stop(); // Home on the role choice
		SplashScreenActivity back = Harness.launch(SplashScreenActivity.class, null).get();
		assertTrue(back.isFinishing());
		assertEquals(LoginOptionActivity.class, Harness.classOf(shadowOf(back).getNextStartedActivity()));
	}
}
