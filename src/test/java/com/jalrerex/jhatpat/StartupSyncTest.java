/*
 * Launching the splash screen starts two services, the table sync and the GCM registration, and
 * the test runs each of them in the order they were started. The sync fills the category, city and
 * ad-category tables and stores the shopkeeper balance in the session. The registration stores the
 * id from its intent in SessionManager. Robolectric records started services without running them,
 * so each one is built and started by hand.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalrerex.jhatpat.Activity.BackGroundService;
import com.jalrerex.jhatpat.Activity.GCMIntentService;
import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.AdvManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.Manager.CityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	/** The splash starts the sync service and GCM registration; both run as the device would run them. */
	@Test
	public void launchSyncsTablesAndBalanceAndStoresGcmId() throws Exception {
		// A shopkeeper is signed in so that the sync has a balance to fetch.
		Harness.signedIn(2, "1");
		Application app = RuntimeEnvironment.getApplication();
		CategoryManager categories = new CategoryManager(app);
		AdvManager ads = new AdvManager(app);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		// The sync service is the first one queued, so it is taken first.
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(BackGroundService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(BackGroundService.class, sync).create().startCommand(0, 1);
		// The test polls the ad-category table until it holds its 2 rows, then reads the other
		// tables.
		Harness.waitUntil(() -> ads.getAdvCategory().size() == 2);
		assertEquals(3, categories.rowCount());
		assertEquals("Grocery", categories.showCategory().get(0).getName());
		assertEquals("Pune", new CityManager(app).getCity().get(0).getCity_name());
		assertEquals("100", SessionManager.getBlance(app).getShopkeeper_balance());

		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		Harness.waitUntil(() -> !SessionManager.getGCMId(app).isEmpty());
		// The stored id must equal the one carried by the registration intent.
		assertEquals(registration.getStringExtra("registration_id"), SessionManager.getGCMId(app));

		Harness.tapSplash(splash);
	}
}
