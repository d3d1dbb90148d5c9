package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.ShopeKeeperLoginActivity;
import com.jalrerex.jhatpat.AsyTask.BackgroundServiceTask;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Database.JhatpatDB;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpCustomerFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpShopeKeeperFragment;
import com.quickblox.core.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShopeKeeperLoginActivity login;

	@Before
	public void setUp() throws Exception {
		Harness.startServer();
		JhatpatDB.mInstance = null; // the app's helper outlives a test: open this test's empty database
		// appcompat 23.2.1 wraps an activity's resources in TintResources, built with the class loader
		// of the JVM, which under Robolectric yields a framework Drawable class outside the sandbox; the
		// first ProgressDialog on an ActionBarActivity then fails on the drawable class of its spinner.
		// One spinner built on the application's resources caches the sandbox's class for the rest.
		new ProgressBar(app);
	}

	/** Role choice: the button on LoginOptionActivity opens the login screen for that role. */
	private void open(int roleButton) {
		// The login screen's fragments are shared statics: release them from a screen left open before.
		FragmentManager old = ShopeKeeperLoginActivity.fm;
		if (old != null && old.findFragmentById(R.id.container) != null) {
			old.beginTransaction().remove(old.findFragmentById(R.id.container)).commit();
			old.executePendingTransactions();
		}
		Activity option = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		option.findViewById(roleButton).performClick();
		login = Robolectric.buildActivity(ShopeKeeperLoginActivity.class, shadowOf(option).getNextStartedActivity())
				.setup().get();
	}

	private Fragment shown() {
		return login.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void tab(int tab) {
		login.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private void type(int id, String text) {
		type(login.getWindow().getDecorView(), id, text);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	/** Waits until the latest toast is this one (a run of tasks shows several in turn). */
	private static void waitForToast(String text) {
		Harness.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Class<?> waitForNextScreen() {
		Intent[] next = new Intent[1];
		Harness.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		try {
			return Class.forName(next[0].getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The sync the splash starts, for the tables the sign-up pickers read. */
	private void sync() {
		AsyncTask<Void, Void, Void> task = new BackgroundServiceTask(app).execute();
		Harness.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static String freshEmail() {
		return "acc" + System.nanoTime() + "@example.com";
	}

	private static boolean serverSignIn(String email, String password, String type) throws Exception {
		return Harness.post(HostUrl.user_login, "username", email, "password", password, "usertype", type)
				.getString("status").equals("true");
	}

	private void fillSignUp(String email) {
		type(R.id.signup_firstname, "Asha");
		type(R.id.signup_lastname, "Rao");
		type(R.id.signup_email, email);
		type(R.id.signup_password, "secret12");
		type(R.id.signup_confirmpassword, "secret12");
		type(R.id.signup_mobilenumber, "9800000001");
	}

	@Test
	public void eachRoleGetsItsSignInAndSignUpTabs() {
		open(R.id.loginoption_customer);
		TextView title = (TextView) ((ViewGroup) login.getSupportActionBar().getCustomView()).getChildAt(0);
		assertEquals("Customer Login", title.getText().toString());
		assertTrue(shown() instanceof SignInFragment);
		tab(R.id.linearlayout_signup);
		assertTrue(shown() instanceof SignUpCustomerFragment);
		assertEquals(View.VISIBLE, login.findViewById(R.id.signupline2).getVisibility());
		tab(R.id.linearlayout_signin);
		assertTrue(shown() instanceof SignInFragment);
		assertEquals(View.GONE, login.findViewById(R.id.signupline2).getVisibility());

		open(R.id.loginoption_shopkeeper);
		tab(R.id.linearlayout_signup);
		assertTrue(shown() instanceof SignUpShopeKeeperFragment);
	}

	@Test
	public void customerSignsUpWithAPickedCityAndATakenEmailIsRefused() throws Exception {
		sync();
		open(R.id.loginoption_customer);
		tab(R.id.linearlayout_signup);
		String email = freshEmail();
		fillSignUp(email);
		click(R.id.signup_city);
		ListView cities = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.state_lv);
		shadowOf(cities).performItemClick(1);
		assertEquals("Nagpur", ((EditText) login.findViewById(R.id.signup_city)).getText().toString());
		click(R.id.signup_submit);
		Harness.waitUntil(() -> shown() instanceof SignInFragment);
		assertEquals("User SignUp Sucessfully", ShadowToast.getTextOfLatestToast());
		assertNotNull(StandIn.userId(email));
		assertEquals(email, SessionManager.getCustomer(app).getEmail());
		assertTrue(serverSignIn(email, "secret12", "1"));

		tab(R.id.linearlayout_signup);
		fillSignUp(email);
		type(R.id.signup_city, "Pune");
		click(R.id.signup_submit);
		waitForToast("User Already Exits");
		assertEquals("", ((EditText) login.findViewById(R.id.signup_email)).getText().toString());
	}

	@Test
	public void customerSignUpNamesTheFirstMissingOrWrongField() {
		open(R.id.loginoption_customer);
		tab(R.id.linearlayout_signup);
		int[] field = { 0, R.id.signup_firstname, R.id.signup_lastname, R.id.signup_email, R.id.signup_email,
				R.id.signup_password, R.id.signup_password, R.id.signup_confirmpassword,
				R.id.signup_confirmpassword, R.id.signup_confirmpassword, R.id.signup_mobilenumber };
		String[] value = { null, "Asha", "Rao", "asha.example.com", "asha@example.com", "12345", "secret12", "short",
				"secret13", "secret12", "9800000001" };
		int[] message = { R.string.first_name_blank_error, R.string.last_name_blank_error,
				R.string.email_invalid_error, R.string.email_invalid_error, R.string.password_blank_error,
				R.string.password_length_error, R.string.c_password_blank_error, R.string.password_length_error,
				R.string.password_not_match_error, R.string.mob_no_error, R.string.select_city };
		for (int i = 0; i < field.length; i++) {
			if (field[i] != 0) {
				type(field[i], value[i]);
			}
			click(R.id.signup_submit);
			assertEquals(app.getString(message[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shopkeeperSignsUpWithPickedSubCategoriesAndCategories() throws Exception {
		sync();
		open(R.id.loginoption_shopkeeper);
		tab(R.id.linearlayout_signup);
		String email = freshEmail();
		fillSignUp(email);
		type(R.id.signup_city, "Pune");
		click(R.id.signup_submit);
		assertEquals(app.getString(R.string.category_blank_error), ShadowToast.getTextOfLatestToast());

		// Grocery has sub-categories: tick Vegetables.
		click(R.id.signup_category);
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.category_lv)).performItemClick(0);
		Harness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sub_lv) != null);
		AlertDialog subs = ShadowAlertDialog.getLatestAlertDialog();
		ListView subList = (ListView) subs.findViewById(R.id.sub_lv);
		shadowOf(subList).populateItems();
		subList.getChildAt(0).findViewById(R.id.sub_item_checkbox).performClick();
		subs.findViewById(R.id.subcategory_ok).performClick();
		// Pharmacy has none: the category itself is picked.
		click(R.id.signup_category);
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.category_lv)).performItemClick(2);
		waitForToast("No Record Found");
		assertEquals(View.VISIBLE, login.findViewById(R.id.signup_selectedCategory).getVisibility());

		click(R.id.signup_submit);
		Harness.waitUntil(() -> shown() instanceof SignInFragment);
		assertEquals("User SignUp Sucessfully", ShadowToast.getTextOfLatestToast());
		assertNotNull(StandIn.userId(email));
		assertTrue(serves(email, "1001"));
		assertTrue(serves(email, "3"));
	}

	private static boolean serves(String email, String tag) throws Exception {
		JSONObject shops = Harness.post(HostUrl.find_city, "city_id", "Pune", "sh_sub_c_id", tag);
		return shops.toString().contains(email);
	}

	@Test
	public void signInSavesTheAccountAndRoutesByType() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SessionManager.clearLoginData(app);
		open(R.id.loginoption_customer);
		type(R.id.signin_email, customer.getEmail());
		type(R.id.signin_password, "secret12");
		click(R.id.signin_submit);
		assertEquals(JhatpatHomeCustomerActivity.class, waitForNextScreen());
		assertEquals("Login Sucessfully", ShadowToast.getTextOfLatestToast());
		assertEquals(customer.getId(), SessionManager.getSignIn(app).getId());
		assertEquals("secret12", SessionManager.getCustomer(app).getPassword());

		SignInBean shop = Harness.signedIn(2, "1");
		SessionManager.clearLoginData(app);
		open(R.id.loginoption_shopkeeper);
		type(R.id.signin_email, shop.getEmail());
		type(R.id.signin_password, "secret12");
		click(R.id.signin_submit);
		assertEquals(JhatpatHomeShopkeeperActivity.class, waitForNextScreen());
		assertEquals(2, SessionManager.getSignIn(app).getUsertype());
		assertEquals("100", SessionManager.getBlance(app).getShopkeeper_balance());
	}

	@Test
	public void signInRefusesBadInputAndAWrongPassword() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SessionManager.clearLoginData(app);
		open(R.id.loginoption_customer);
		type(R.id.signin_email, "asha.example.com");
		click(R.id.signin_submit);
		assertEquals(app.getString(R.string.email_invalid_error), ShadowToast.getTextOfLatestToast());
		type(R.id.signin_email, customer.getEmail());
		click(R.id.signin_submit);
		assertEquals(app.getString(R.string.password_blank_error), ShadowToast.getTextOfLatestToast());
		type(R.id.signin_password, "1234");
		click(R.id.signin_submit);
		assertEquals(app.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
		type(R.id.signin_password, "secret13");
		click(R.id.signin_submit);
		waitForToast("Wrong User User Id/Password");
		assertEquals("", ((EditText) login.findViewById(R.id.signin_password)).getText().toString());
		assertEquals(0, SessionManager.getSignIn(app).getId());
	}

	@Test
	public void failedChatSignInOpensTheRecoveryDialogThatSetsANewPassword() throws Exception {
		String email = freshEmail();
		Harness.post(HostUrl.user_registration, "firstname", "Asha", "lastname", "Rao", "email", email, "password",
				"secret12", "telephone", "9800000001", "city", "Pune", "user_type", "1");
		open(R.id.loginoption_customer);
		type(R.id.signin_email, email);
		type(R.id.signin_password, "secret12");
		click(R.id.signin_submit);
		Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.quickblox_submit) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals(email, ((EditText) root.findViewById(R.id.quickblox_email)).getText().toString());
		type(root, R.id.quickblox_firstname, "Asha");
		type(root, R.id.quickblox_lastname, "Rao");
		type(root, R.id.quickblox_password, "secret12");
		type(root, R.id.quickblox_confirm_password, "newpass12");
		root.findViewById(R.id.quickblox_submit).performClick();
		assertEquals(JhatpatHomeCustomerActivity.class, waitForNextScreen());
		assertNotNull(StandIn.userId(email));
		assertTrue(serverSignIn(email, "newpass12", "1"));
		assertEquals("newpass12", SessionManager.getCustomer(app).getPassword());
	}

	@Test
	public void forgotPasswordResetsAKnownEmailAndRefusesAnUnknownOne() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		open(R.id.loginoption_customer);
		click(R.id.forgot_pw);
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(root, R.id.forgot_email, customer.getEmail());
		root.findViewById(R.id.forgot_ok).performClick();
		waitForToast("Please Check Your Email");
		assertFalse(serverSignIn(customer.getEmail(), "secret12", "1"));

		click(R.id.forgot_pw);
		root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(root, R.id.forgot_email, freshEmail());
		root.findViewById(R.id.forgot_ok).performClick();
		waitForToast("Please Check Your Internert Connection");
	}
}
