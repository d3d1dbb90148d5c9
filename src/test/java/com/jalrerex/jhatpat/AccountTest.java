/*
 * Robolectric tests drive the account screens the way a user does: pick a role, switch between the
 * sign-in and sign-up tabs, fill in forms, and submit sign-up, sign-in and forgot-password. Each
 * test goes through open(), which clicks a role button on LoginOptionActivity and then launches
 * ShopeKeeperLoginActivity from the intent that click started. The resulting screen is kept in the
 * login field, and every other helper reads from it, so open() must run first. Outcomes are
 * checked on the screens (toasts, dialogs, the shown fragment), in the SessionManager store, and
 * against the server through Harness requests.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.ShopeKeeperLoginActivity;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpCustomerFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpShopeKeeperFragment;
import com.quickblox.auth.QBAuth;
import com.quickblox.core.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by every test; the SessionManager reads and the getString checks both go through this
	 * context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced on each open() call, so helpers always act on the most recently opened login
	 * screen.
	 */
	private ShopeKeeperLoginActivity login;

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	/** Role choice: the button on LoginOptionActivity opens the login screen for that role. */
	private void open(int roleButton) {
		// Called before each launch, so a test that opens both roles in turn, like
		// eachRoleGetsItsSignInAndSignUpTabs, starts from no leftover login screen.
		Harness.closeLaunched(); // the login screen's fragments are shared statics: free them from the one before
		Activity option = Harness.launch(LoginOptionActivity.class, null).get();
		option.findViewById(roleButton).performClick();
		Intent intent = shadowOf(option).getNextStartedActivity();
		// Checks that the role button's click starts the login screen before that intent is
		// relaunched under the Robolectric controller.
		assertEquals(ShopeKeeperLoginActivity.class, Harness.classOf(intent));
		login = Harness.launch(ShopeKeeperLoginActivity.class, intent).get();
	}

	private String title() {
		// The action bar uses a custom view, and the role title is read from its first child, so
		// this helper depends on that child order in the layout.
		return ((TextView) ((ViewGroup) login.getSupportActionBar().getCustomView()).getChildAt(0)).getText().toString();
	}

	private Fragment shown() {
		// Whichever fragment sits in R.id.container at this moment; it is only current once
		// pending fragment transactions have run on the main looper.
		return login.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void tab(int tab) {
		login.findViewById(tab).performClick();
		// Idling the main looper commits the tab's fragment transaction, so shown() sees the new
		// fragment. A plain click() does not idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	private Class<?> waitForNextScreen() {
		// A one-element array lets the lambda keep the intent it found, because a lambda cannot
		// assign to a local variable.
		Intent[] next = new Intent[1];
		Harness.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Harness.classOf(next[0]);
	}

	private static String freshEmail() {
		// nanoTime gives a different address on each call, so repeated sign-ups in one run never
		// collide with an account the server already holds.
		return "acc" + System.nanoTime() + "@example.com";
	}

	/** Opens the role's sign-up tab (after the sync its pickers read) and fills it in; returns the email. */
	private String openFilledSignUp(int roleButton) {
		// Runs before open() because the city and category pickers on the sign-up form read the
		// synced tables.
		Harness.syncTables();
		open(roleButton);
		tab(R.id.linearlayout_signup);
		String email = freshEmail();
		fillSignUp(email);
		return email;
	}

	private void fillSignUp(String email) {
		Harness.typeInto(login, R.id.signup_firstname, "Asha");
		Harness.typeInto(login, R.id.signup_lastname, "Rao");
		Harness.typeInto(login, R.id.signup_email, email);
		Harness.typeInto(login, R.id.signup_password, "secret12");
		Harness.typeInto(login, R.id.signup_confirmpassword, "secret12");
		Harness.typeInto(login, R.id.signup_mobilenumber, "9800000001");
	}

	/** Submits the sign-up: it registers the account on the server and the chat service, then shows sign-in. */
	private void submitSignUp(String email) {
		click(R.id.signup_submit);
		// The wait ends only when the screen has switched back to the sign-in fragment, which
		// happens after the whole sign-up finishes.
		Harness.waitUntil(() -> shown() instanceof SignInFragment);
		assertEquals("User SignUp Sucessfully", ShadowToast.getTextOfLatestToast());
		// A non-null id for the email shows that the chat service also has the account, not only
		// the app server.
		assertNotNull(StandIn.userId(email));
	}

	@Test
	public void eachRoleGetsItsSignInAndSignUpTabs() {
		open(R.id.loginoption_customer);
		assertEquals("Customer Login", title());
		assertTrue(shown() instanceof SignInFragment);
		tab(R.id.linearlayout_signup);
		assertTrue(shown() instanceof SignUpCustomerFragment);
		// The underline under the sign-up tab is visible only while that tab is selected, and it
		// turns GONE again once sign-in is picked.
		assertEquals(View.VISIBLE, login.findViewById(R.id.signupline2).getVisibility());
		tab(R.id.linearlayout_signin);
		assertTrue(shown() instanceof SignInFragment);
		assertEquals(View.GONE, login.findViewById(R.id.signupline2).getVisibility());

		open(R.id.loginoption_shopkeeper);
		// The shopkeeper button sets the static user_type to "2"; the customer flow elsewhere uses
		// type 1.
		assertEquals("2", LoginOptionActivity.user_type);
		assertEquals("Shopkeeper Login", title());
		assertNotNull(login.findViewById(R.id.signin_email));
		tab(R.id.linearlayout_signup);
		assertTrue(shown() instanceof SignUpShopeKeeperFragment);
	}

	@Test
	public void customerSignsUpWithAPickedCityAndATakenEmailIsRefused() throws Exception {
		String email = openFilledSignUp(R.id.loginoption_customer);
		click(R.id.signup_city);
		ListView cities = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.state_lv);
		// Row 1 of the city dialog is expected to fill the field with "Nagpur".
		shadowOf(cities).performItemClick(1);
		assertEquals("Nagpur", Harness.textOf(login, R.id.signup_city));
		submitSignUp(email);
		assertEquals(email, SessionManager.getCustomer(app).getEmail());
		// Checks that the server accepts the new account's password for user type 1.
		assertTrue(Harness.serverSignInSucceeds(email, "secret12", 1));

		tab(R.id.linearlayout_signup);
		fillSignUp(email);
		Harness.typeInto(login, R.id.signup_city, "Pune");
		click(R.id.signup_submit);
		// Signing up a second time with the same email is refused by the server, and the refusal
		// clears the email field, as the next check shows.
		Harness.waitForToast("User Already Exits");
		assertEquals("", Harness.textOf(login, R.id.signup_email));
	}

	@Test
	public void customerSignUpWhoseChatSessionFailsEndsTheWaitWithAnError() {
		openFilledSignUp(R.id.loginoption_customer);
		Harness.typeInto(login, R.id.signup_city, "Pune");
		// The flag is cleared in finally so that a failed wait cannot leave the chat service
		// unreachable for later tests.
		QBAuth.unreachable = true;
		try {
			click(R.id.signup_submit);
			Harness.waitUntil(() -> "Error Message".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		} finally {
			QBAuth.unreachable = false;
		}
		// After the error dialog appears, no progress dialog may still be showing, so the failure
		// also ends the wait indicator.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void customerSignUpNamesTheFirstMissingOrWrongField() {
		open(R.id.loginoption_customer);
		tab(R.id.linearlayout_signup);
		// The three arrays run in step. At step i, field[i] is set to value[i] (0 means type
		// nothing) and a submit must toast message[i], the error for the first field still wrong.
		// For example, step 2 types the last name and the still-blank email gives
		// email_invalid_error. Step 5 gives a 5-character password a length error, which step 6's
		// 8-character one clears.
		int[] field = { 0, R.id.signup_firstname, R.id.signup_lastname, R.id.signup_email, R.id.signup_email,
				R.id.signup_password, R.id.signup_password, R.id.signup_confirmpassword,
				R.id.signup_confirmpassword, R.id.signup_confirmpassword, R.id.signup_mobilenumber };
		String[] value = { null, "Asha", "Rao", "asha.example.com", "asha@example.com", "12345", "secret12", "short",
				"secret13", "secret12", "9800000001" };
		int[] message = { R.string.first_name_blank_error, R.string.last_name_blank_error,
				R.string.email_invalid_error, R.string.email_invalid_error, R.string.password_blank_error,
				R.string.password_length_error, R.string.c_password_blank_error, R.string.password_length_error,
				R.string.password_not_match_error, R.string.mob_no_error, R.string.select_city };
		// Fields keep their earlier values, so each submit fails on the next check in order, until
		// the final step reaches the city.
		for (int i = 0; i < field.length; i++) {
			if (field[i] != 0) {
				Harness.typeInto(login, field[i], value[i]);
			}
			click(R.id.signup_submit);
			assertEquals(app.getString(message[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shopkeeperSignsUpWithPickedSubCategoriesAndCategories() throws Exception {
		String email = openFilledSignUp(R.id.loginoption_shopkeeper);
		Harness.typeInto(login, R.id.signup_city, "Pune");
		click(R.id.signup_submit);
		// Submitting with no category picked fails with the category error even though every other
		// field is valid.
		assertEquals(app.getString(R.string.category_blank_error), ShadowToast.getTextOfLatestToast());

		// Grocery has sub-categories, so the result is sub-category tag 1001. Pharmacy, row 2
		// below, has none, so its own tag 3 is what gets served.
		pickSubCategory(0, 0); // Grocery has sub-categories: tick Vegetables.
		// Pharmacy has none: the category itself is picked.
		click(R.id.signup_category);
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.category_lv)).performItemClick(2);
		// The "No Record Found" toast is the sign that Pharmacy has no sub-categories, after which
		// the picked category shows in signup_selectedCategory.
		Harness.waitForToast("No Record Found");
		assertEquals(View.VISIBLE, login.findViewById(R.id.signup_selectedCategory).getVisibility());

		submitSignUp(email);
		assertTrue(serves(email, "1001"));
		assertTrue(serves(email, "3"));

		// The next sign-up on this device sends only its own pick, Grocery > Fruits.
		tab(R.id.linearlayout_signup);
		String next = freshEmail();
		fillSignUp(next);
		Harness.typeInto(login, R.id.signup_city, "Pune");
		pickSubCategory(0, 1);
		submitSignUp(next);
		assertTrue(serves(next, "1002"));
		// The second account must not inherit the first account's picks (1001 and 3) from earlier
		// on the same screen.
		assertFalse(serves(next, "1001"));
		assertFalse(serves(next, "3"));
	}

	@Test
	public void aRefusedShopkeeperSignUpKeepsNoPicks() throws Exception {
		// Creates a shopkeeper account in advance so that its email is already taken.
		String taken = Harness.signedIn(2, "1").getEmail();
		openFilledSignUp(R.id.loginoption_shopkeeper);
		Harness.typeInto(login, R.id.signup_email, taken);
		Harness.typeInto(login, R.id.signup_city, "Pune");
		pickSubCategory(0, 0);
		click(R.id.signup_submit);
		Harness.waitForToast("User Already Exits");

		// After the refusal, a fresh email is submitted without picking again. The category error
		// proves the refused sign-up's picks were dropped.
		fillSignUp(freshEmail());
		click(R.id.signup_submit);
		assertEquals(app.getString(R.string.category_blank_error), ShadowToast.getTextOfLatestToast());
	}

	private void pickSubCategory(int category, int sub) {
		click(R.id.signup_category);
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.category_lv)).performItemClick(category);
		// The sub-category dialog opens only after the category click is answered, so the test
		// waits for sub_lv before it reads that dialog.
		Harness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sub_lv) != null);
		AlertDialog subs = ShadowAlertDialog.getLatestAlertDialog();
		ListView subList = (ListView) subs.findViewById(R.id.sub_lv);
		// Populating the items builds the row views, so getChildAt(sub) exists and its checkbox
		// can be clicked.
		shadowOf(subList).populateItems();
		subList.getChildAt(sub).findViewById(R.id.sub_item_checkbox).performClick();
		subs.findViewById(R.id.subcategory_ok).performClick();
	}

	private static boolean serves(String email, String tag) throws Exception {
		// Searches Pune shops for one sub-category tag. The check is a plain substring match of
		// the email in the whole JSON reply.
		JSONObject shops = Harness.post(HostUrl.find_city, "city_id", "Pune", "sh_sub_c_id", tag);
		return shops.toString().contains(email);
	}

	/** Signs the account in on the role's login screen (no one signed in before). */
	private void signIn(int roleButton, String email, String password) {
		// Clearing the stored login first means the result can come only from this sign-in.
		SessionManager.clearLoginData(app);
		signInAsIs(roleButton, email, password);
	}

	/** Signs the account in on the role's login screen, keeping what the device stored. */
	private void signInAsIs(int roleButton, String email, String password) {
		open(roleButton);
		Harness.typeInto(login, R.id.signin_email, email);
		Harness.typeInto(login, R.id.signin_password, password);
		click(R.id.signin_submit);
	}

	@Test
	public void signInSavesTheAccountAndRoutesByType() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		signIn(R.id.loginoption_customer, customer.getEmail(), "secret12");
		assertEquals(JhatpatHomeCustomerActivity.class, waitForNextScreen());
		assertEquals("Login Sucessfully", ShadowToast.getTextOfLatestToast());
		// The signed-in id stored on the device must match the account the server created.
		assertEquals(customer.getId(), SessionManager.getSignIn(app).getId());
		assertEquals("secret12", SessionManager.getCustomer(app).getPassword());

		signIn(R.id.loginoption_shopkeeper, Harness.signedIn(2, "1").getEmail(), "secret12");
		assertEquals(JhatpatHomeShopkeeperActivity.class, waitForNextScreen());
		assertEquals(2, SessionManager.getSignIn(app).getUsertype());
		// A new shopkeeper's stored wallet balance reads "100".
		assertEquals("100", SessionManager.getBlance(app).getShopkeeper_balance());
	}

	@Test
	public void afterALogoutTheNextCustomersDrawerShowsNoEarlierPhoto() throws Exception {
		// Two customers are made: only first gets a picture, and next later signs in on the same
		// device after first logs out.
		SignInBean next = Harness.signedIn(1, ""), first = Harness.signedIn(1, "");
		Harness.postMultipart(HostUrl.update_customer_profile, Harness.pictureFile("first.png"), "customer_id", "" + first.getId());
		Activity home = Harness.launch(JhatpatHomeCustomerActivity.class, null).get();
		Harness.clickDrawerSection(home, R.id.user_image); // the profile screen stores the photo
		// The stored picture stays "0" until the profile screen has fetched and saved the photo.
		Harness.waitUntil(() -> !SessionManager.getCustomerPic(app).equals("0"));
		Harness.assertLogoutReturnsToLoginOptions(Harness.assertDrawerShowsPhotoAfterRestart(JhatpatHomeCustomerActivity.class));

		signInAsIs(R.id.loginoption_customer, next.getEmail(), "secret12");
		assertEquals(JhatpatHomeCustomerActivity.class, waitForNextScreen());
		// Relaunching the home gives a fresh drawer, so its photo view is set for the account that
		// is now signed in.
		Harness.closeLaunched();
		ImageView photo = (ImageView) Harness.drawerView(Harness.launch(JhatpatHomeCustomerActivity.class, null).get(), R.id.user_image);
		assertNotEquals(8, Harness.pictureWidth(photo)); // the layout's own picture, not the first one's photo
	}

	@Test
	public void signInRefusesBadInputAndAWrongPassword() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SessionManager.clearLoginData(app);
		open(R.id.loginoption_customer);
		Harness.typeInto(login, R.id.signin_email, "asha.example.com");
		click(R.id.signin_submit);
		// The validation order is the email format first, then a blank password, then password
		// length; the server is only asked once all three pass.
		assertEquals(app.getString(R.string.email_invalid_error), ShadowToast.getTextOfLatestToast());
		Harness.typeInto(login, R.id.signin_email, customer.getEmail());
		click(R.id.signin_submit);
		assertEquals(app.getString(R.string.password_blank_error), ShadowToast.getTextOfLatestToast());
		Harness.typeInto(login, R.id.signin_password, "1234");
		click(R.id.signin_submit);
		assertEquals(app.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
		Harness.typeInto(login, R.id.signin_password, "secret13");
		click(R.id.signin_submit);
		Harness.waitForToast("Wrong User User Id/Password");
		// A wrong password clears the password field, and the stored id stays 0, so nothing is
		// saved for the device.
		assertEquals("", Harness.textOf(login, R.id.signin_password));
		assertEquals(0, SessionManager.getSignIn(app).getId());
	}

	@Test
	public void failedChatSignInOpensTheRecoveryDialogThatSetsANewPassword() throws Exception {
		String email = freshEmail();
		// Registering straight on the server leaves the chat service without this user, so the
		// chat sign-in fails and the recovery dialog opens.
		Harness.post(HostUrl.user_registration, "firstname", "Asha", "lastname", "Rao", "email", email, "password",
				"secret12", "telephone", "9800000001", "city", "Pune", "user_type", "1");
		signIn(R.id.loginoption_customer, email, "secret12");
		Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.quickblox_submit) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(email, ((EditText) dialog.findViewById(R.id.quickblox_email)).getText().toString());
		Harness.typeInto(dialog, R.id.quickblox_firstname, "Asha");
		Harness.typeInto(dialog, R.id.quickblox_lastname, "Rao");
		Harness.typeInto(dialog, R.id.quickblox_password, "secret12");
		// The confirm-password field carries the new password. The next checks show that the
		// server and the stored customer both end up with "newpass12".
		Harness.typeInto(dialog, R.id.quickblox_confirm_password, "newpass12");
		dialog.findViewById(R.id.quickblox_submit).performClick();
		assertEquals(JhatpatHomeCustomerActivity.class, waitForNextScreen());
		assertNotNull(StandIn.userId(email));
		assertTrue(Harness.serverSignInSucceeds(email, "newpass12", 1));
		assertEquals("newpass12", SessionManager.getCustomer(app).getPassword());
	}

	/** Sends the forgot-password dialog for the email. */
	private void forgotPassword(String email) {
		click(R.id.forgot_pw);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Harness.typeInto(dialog, R.id.forgot_email, email);
		dialog.findViewById(R.id.forgot_ok).performClick();
	}

	@Test
	public void forgotPasswordResetsAKnownEmailAndRefusesAnUnknownOne() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		open(R.id.loginoption_customer);
		forgotPassword(customer.getEmail());
		Harness.waitForToast("Please Check Your Email");
		// The reset changes the server password, so the old "secret12" no longer signs in.
		assertFalse(Harness.serverSignInSucceeds(customer.getEmail(), "secret12", 1));

		forgotPassword(freshEmail());
		// An unknown email gets the connection-error toast rather than a separate not-found
		// message.
		Harness.waitForToast("Please Check Your Internert Connection");
	}

	@Test
	public void forgotPasswordResetsTheTypedEmailNotTheStoredOne() throws Exception {
		SignInBean stored = Harness.signedIn(1, ""), typed = Harness.signedIn(1, "");
		// A different account is stored on the device, to show that the reset acts on the typed
		// email, not the stored session's one.
		Harness.saveSession(stored, app);
		open(R.id.loginoption_customer);
		forgotPassword(typed.getEmail());
		Harness.waitForToast("Please Check Your Email");
		assertFalse(Harness.serverSignInSucceeds(typed.getEmail(), "secret12", 1));
		assertTrue(Harness.serverSignInSucceeds(stored.getEmail(), "secret12", 1));
	}
}
