/*
 * Drives the shopkeeper home screen end to end under Robolectric: each test sets up accounts and
 * server data through Harness, launches JhatpatHomeShopkeeperActivity, moves between drawer
 * sections and checks list rows, toasts, dialogs and server state. The launched activity is kept
 * in the home field, so every helper that reads views needs openHome or openHomeAt to have run
 * first. submit pairs a button click with the toast it causes, and firstAdHistoryRow reaches the
 * advertisement list through the history section. Calls such as shoppingRequest, post and
 * postMultipart put data on the server before or after a screen loads, and the tests check whether
 * the screen shows it.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.PackageHistoryAdapter;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.HistoryFragement;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopkeeperTest {

	/**
	 * The activity under test; null until openHome runs, and replaced on each later call.
	 */
	private JhatpatHomeShopkeeperActivity home;

	/**
	 * Applies Harness's per-test setup around every test method in this class.
	 */
	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	private void openHome() {
		// Passes no intent, so the screen shown depends on the account signed in beforehand
		// through Harness.signedIn.
		home = Harness.launch(JhatpatHomeShopkeeperActivity.class, null).get();
	}

	/** Opens the home of a fresh shopkeeper (serving category 1) at a drawer section; returns the account. */
	private SignInBean openHomeAt(int section) throws Exception {
		// The category string "1" is the one whose requests show as "Shopping Category: Grocery"
		// in the home rows below.
		SignInBean shop = Harness.signedIn(2, "1");
		openHome();
		Harness.clickDrawerSection(home, section);
		return shop;
	}

	/** Clicks the button and returns the toast that follows. */
	private String submit(int button) {
		// Clearing earlier toasts makes the wait below stop on the toast from this click, not on
		// one left over from a previous step.
		ShadowToast.reset();
		home.findViewById(button).performClick();
		// The toast can follow background work, so the click is followed by polling rather than an
		// immediate read.
		Harness.waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the history, taps advertisement history and returns its newest row. */
	private View firstAdHistoryRow() {
		// The advertisement history is a button inside the history section, so that section must
		// be open first.
		Harness.clickDrawerSection(home, R.id.profile_section);
		home.findViewById(R.id.hs_advertismenthistory).performClick();
		ListView list = (ListView) home.findViewById(R.id.history_lv);
		// history_lv holds the closed-deal rows before the button is tapped, so waiting for a
		// PackageHistoryAdapter ensures the advertisement list has replaced them.
		Harness.waitUntil(() -> list.getAdapter() instanceof PackageHistoryAdapter);
		// Inflates a fresh row for position 0 with no recycled view.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void homeListsTheCustomersRequest() throws Exception {
		// The customer's profile photo is uploaded first so that it can appear in the request row
		// checked at the end.
		SignInBean customer = Harness.signedIn(1, "");
		Harness.postMultipart(HostUrl.update_customer_profile, Harness.pictureFile("photo.png"), "customer_id",
				"" + customer.getId(), "send_user_type", "1");
		SignInBean shop = Harness.signedIn(2, "1,1001");
		openHome();
		// The home opens before any request exists, so it shows the empty-list view together with
		// a toast.
		Harness.waitUntil(() -> home.findViewById(R.id.home_norecordfound).getVisibility() == View.VISIBLE);
		assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());

		// The request is made after the home has loaded, so the list stays stale until it is
		// reloaded.
		Harness.shoppingRequest(customer, shop, "Two kg tomatoes", Harness.pictureFile("tomatoes.png"));
		// Leaving for the history section and coming back reloads the home list, and only then
		// does the new request appear.
		Harness.clickDrawerSection(home, R.id.profile_section);
		assertTrue(Harness.shownFragment(home) instanceof HistoryFragement);
		Harness.clickDrawerSection(home, R.id.home_section);
		ListView list = (ListView) home.findViewById(R.id.home_lv);
		Harness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(customer.getName(), Harness.textOf(row, R.id.home_item_username));
		// The description combines the category name and the request text on two lines, and trim
		// drops surrounding whitespace.
		assertEquals("Shopping Category: Grocery\nTwo kg tomatoes", Harness.textOf(row, R.id.home_item_description).trim());
		assertEquals("1", Harness.textOf(row, R.id.home_item_userimg_statusnumber));
		// The request carried a picture, so the attachment icon is shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.home_item_attach).getVisibility());
		ImageView photo = (ImageView) row.findViewById(R.id.home_item_userimg);
		// The photo arrives after the row is built, so its width is polled instead of being
		// checked once.
		Harness.waitUntil(() -> Harness.pictureWidth(photo) == 8);
	}

	@Test
	public void homeRowOfAnAttachmentOnlyChatKeepsNoEarlierText() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SignInBean shop = Harness.signedIn(2, "1");
		// The first request has text only, and the second is followed below by a message that
		// carries a picture and empty text.
		Harness.shoppingRequest(customer, shop, "Two kg tomatoes", null);
		String shRId = Harness.shoppingRequest(customer, shop, "Rice", null);
		Harness.postMultipart(HostUrl.send_msg_to_shopkeeper, Harness.pictureFile("rice.png"), "sh_r_id", shRId,
				"customer_id", "" + customer.getId(), "message", "");
		openHome();
		ListView list = (ListView) home.findViewById(R.id.home_lv);
		// Both chats belong to the same shop and customer, so the list holds two rows.
		Harness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 holds the text-only tomatoes chat, so the picture-only chat sits at position
		// 0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Shopping Category: Grocery\nTwo kg tomatoes", Harness.textOf(row, R.id.home_item_description).trim());
		// The same row reused for the picture-only chat shows its icon and not the other chat's text.
		list.getAdapter().getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.home_item_description).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.home_item_attach).getVisibility());
	}

	@Test
	public void historyShowsClosedDealsAndNoPackages() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SignInBean shop = Harness.signedIn(2, "1");
		String shRId = Harness.shoppingRequest(customer, shop, "Two kg tomatoes", null);
		// The shop closes the deal itself, so the history section lists one finished deal.
		Harness.post(HostUrl.deal_done, "sh_r_id", shRId, "sh_id", "" + shop.getId(), "send_user_type", "2");
		openHome();
		Harness.clickDrawerSection(home, R.id.profile_section);
		ListView list = (ListView) home.findViewById(R.id.history_lv);
		Harness.waitUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(customer.getName(), Harness.textOf(row, R.id.hs_shopkeeper_customernm));
		assertEquals("Deal Done: ", Harness.textOf(row, R.id.hs_shopkeeper_dealmsg));
		// The charge is shown with two decimals and the " Rs" suffix.
		assertEquals("10.00 Rs", Harness.textOf(row, R.id.hs_shopkeeper_deal_done));

		// No advertisement package was bought in this test, so the advertisement history reports
		// an empty list.
		assertEquals("No Record Found", submit(R.id.hs_advertismenthistory));
	}

	@Test
	public void addToWalletSendsTheRechargeRequest() throws Exception {
		openHomeAt(R.id.wallet_section);
		Spinner city = (Spinner) home.findViewById(R.id.addtowallet_citysp);
		Harness.waitUntil(() -> city.getAdapter() != null);
		assertEquals(3, city.getAdapter().getCount()); // "Select City", then the recharge cities
		assertEquals("Pune", city.getAdapter().getItem(1));
		EditText amount = (EditText) home.findViewById(R.id.addtowallet_amount);
		// The checks run in a fixed order: a blank amount is reported before a missing city.
		assertEquals("Please Enter Your Recharge Amount", submit(R.id.addtowallet_submit));
		amount.setText("250");
		assertEquals("Please Select City", submit(R.id.addtowallet_submit));
		city.setSelection(2);
		Harness.waitUntil(() -> true);
		// Going back to the placeholder must fail again, so a city picked earlier does not count
		// once it is deselected.
		city.setSelection(0); // back to the placeholder
		assertEquals("Please Select City", submit(R.id.addtowallet_submit));
		city.setSelection(1);
		Harness.waitUntil(() -> true);
		amount.setText("0");
		// A zero amount passes the blank check but is still refused.
		assertEquals("Enter a valid amount", submit(R.id.addtowallet_submit));
		amount.setText("250");
		assertEquals("Rs 250 added to your wallet", submit(R.id.addtowallet_submit));
	}

	@Test
	public void adHistoryShowsAPackageWithADecimalPrice() throws Exception {
		SignInBean shop = Harness.signedIn(2, "1");
		// Buys package 3 twice straight on the server, without using the publish screen.
		Harness.post(HostUrl.send_ad_msg_new, "sh_id", "" + shop.getId(), "package_id", "3", "quantity", "2",
				"category_id", "1", "message", "Weekend offer");
		openHome();
		View row = firstAdHistoryRow();
		// The row shows unit price times quantity, here 49.5*2, and the charge below it is their
		// product: 49.5 × 2 = 99.00 Rs.
		assertEquals("49.5*2", Harness.textOf(row, R.id.pkg_advertising_pkg_taken));
		assertEquals("99.00 Rs", Harness.textOf(row, R.id.pkg_advertising_charge));
	}

	@Test
	public void publishedOfferReachesCustomersAndAdHistory() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SignInBean shop = Harness.signedIn(2, "1");
		// The tables are synced first so that the category and package spinners have entries to
		// show.
		Harness.syncTables();
		openHome();
		Harness.clickDrawerSection(home, R.id.ad_section);
		Spinner category = (Spinner) home.findViewById(R.id.publish_category);
		Spinner pack = (Spinner) home.findViewById(R.id.publish_package);
		Harness.waitUntil(() -> pack.getAdapter() != null);
		assertEquals("Discount", category.getAdapter().getItem(1));
		// The first package, Silver, costs 100 Rs, which is what the offer below is charged.
		assertEquals("Silver - 100 Rs", pack.getAdapter().getItem(0));
		// With no message entered, publishing is refused before any other check.
		assertEquals("Please Enter Message", submit(R.id.publish_submit));

		category.setSelection(1);
		home.findViewById(R.id.publish_attach).performClick();
		// The gallery result attaches a PNG, which the server keeps as the offer's attachment.
		Harness.pickFromGallery(home, Harness.pictureFile("photo.png").getPath());
		EditText message = (EditText) home.findViewById(R.id.publish_message);
		message.setText("Diwali sale: 20% off");
		assertTrue(submit(R.id.publish_submit).startsWith("Offer published to "));
		// After the 100 Rs Silver package is paid for, the shown balance drops to 0.
		assertEquals("0", JhatpatHomeShopkeeperActivity.shopkeeper_price.getText().toString());
		// Reads the offer as the customer would receive it, which shows that publishing reached
		// the customer side.
		JSONObject offer = new JSONObject(HttpConnectionMethod.HttpGet(HostUrl.get_ad_msg + "?customer_id=" + customer.getId()))
				.getJSONArray("response").getJSONObject(0);
		assertEquals("Diwali sale: 20% off", offer.getString("message"));
		assertEquals(shop.getName(), offer.getString("shopkeeper_name"));
		assertTrue(offer.getString("attachment").endsWith(".png"));
		message.setText("Second offer");
		// With the balance at 0, a second publish with the same package is refused.
		assertEquals("Insufficient balance, please recharge", submit(R.id.publish_submit));

		View row = firstAdHistoryRow();
		// Only the paid offer is listed: one Silver package at 100 gives 100*1 and 100.00 Rs.
		assertEquals("100*1", Harness.textOf(row, R.id.pkg_advertising_pkg_taken));
		assertEquals("100.00 Rs", Harness.textOf(row, R.id.pkg_advertising_charge));
	}

	@Test
	public void editProfileFromBothDrawerEntries() throws Exception {
		SignInBean shop = openHomeAt(R.id.service_section);
		EditText first = (EditText) home.findViewById(R.id.shopedit_firstname);
		// The form loads the account's stored first name, "Test", from the server, so the wait
		// keeps the test from editing an empty form.
		Harness.waitUntil(() -> first.getText().toString().equals("Test"));
		first.setText("");
		// A blank first name is refused with the string resource's text.
		assertEquals(home.getString(R.string.first_name_blank_error), submit(R.id.shopedit_submit));
		first.setText("Ravi");
		home.findViewById(R.id.profile_img).performClick();
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 of the photo dialog opens the gallery, and the picked file becomes the new
		// profile picture.
		choose.clickOnItem(1); // Choose from Gallery
		Harness.pickFromGallery(home, Harness.pictureFile("photo.png").getPath());
		assertEquals("Profile update successfully", submit(R.id.shopedit_submit));

		Harness.clickDrawerSection(home, R.id.home_section);
		// The drawer's user image is a second route to the same edit screen.
		Harness.clickDrawerSection(home, R.id.user_image);
		assertEquals("editprofile_frg", Harness.shownFragment(home).getTag());
		EditText reloaded = (EditText) home.findViewById(R.id.shopedit_firstname);
		// Both the reloaded name and the stored picture path are awaited, because the session copy
		// of the photo may be updated later than the form.
		Harness.waitUntil(() -> reloaded.getText().toString().equals("Ravi")
				&& SessionManager.getShopkeeperPic(home).endsWith(".png"));
		String photo = SessionManager.getShopkeeperPic(home);
		assertTrue(photo.endsWith(".png"));
		// The session's picture path must match what the server returns for this account, so the
		// upload was stored on both sides.
		assertEquals(photo, Harness.post(HostUrl.get_customer_profile, "customer_id", "" + shop.getId()).getString("profile_image"));

		// The drawer shows the stored photo from the next start.
		Harness.assertDrawerShowsPhotoAfterRestart(JhatpatHomeShopkeeperActivity.class);
	}

	@Test
	public void editProfileAfterACancelledPhotoSaves() throws Exception {
		openHomeAt(R.id.service_section);
		EditText first = (EditText) home.findViewById(R.id.shopedit_firstname);
		Harness.waitUntil(() -> first.getText().toString().equals("Test"));
		home.findViewById(R.id.profile_img).performClick();
		// Item 0 of the photo dialog starts the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Photo
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera returns no data, and saving must still succeed afterwards.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("Profile update successfully", submit(R.id.shopedit_submit));
	}

	@Test
	public void changePassword() throws Exception {
		SignInBean shop = openHomeAt(R.id.changepw_section);
		EditText email = (EditText) home.findViewById(R.id.changepw_useremail);
		EditText old = (EditText) home.findViewById(R.id.changepw_useroldpw);
		// The email field is filled in from the signed-in account.
		assertEquals(shop.getEmail(), email.getText().toString());
		home.findViewById(R.id.changepassword_submit).performClick();
		// A missing old password is reported as an error on the field itself rather than as a
		// toast.
		assertEquals("Enter User Old Password", old.getError().toString());
		old.setText("wrong1");
		((EditText) home.findViewById(R.id.changepw_usernewpw)).setText("fresh123");
		assertEquals("Old password is wrong", submit(R.id.changepassword_submit));
		// "secret12" is the account's current password, so the change now goes through.
		old.setText("secret12");
		assertEquals("Password updated", submit(R.id.changepassword_submit));
		// Signing in on the server with the new password proves the change was stored there.
		assertTrue(Harness.serverSignInSucceeds(shop.getEmail(), "fresh123", 2));
	}

	@Test
	public void helplineSendsTheMessage() throws Exception {
		openHomeAt(R.id.feedback_section);
		// The mobile number is the first field checked.
		assertEquals("Please Enter Mobile Number", submit(R.id.help_submit));
		((EditText) home.findViewById(R.id.help_mobilenumber)).setText("9811111111");
		((EditText) home.findViewById(R.id.help_title)).setText("Wallet");
		((EditText) home.findViewById(R.id.help_description)).setText("Recharge not credited");
		assertEquals("Message Send Sucessfully", submit(R.id.help_submit));
	}

	@Test
	public void faqShowsTheShopkeeperPage() throws Exception {
		// The FAQ page depends on the signed-in user being a shopkeeper.
		Harness.signedIn(2, "1");
		openHome();
		Harness.assertFaqShows(home, "shopkeeper_faq.html");
	}

	@Test
	public void logoutAsksThenReturnsToLoginOptions() throws Exception {
		openHomeAt(R.id.logout_section);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the logout.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.waitUntil(() -> !ask.isShowing());
		// After a cancel the screen stays open; Harness then runs the confirmed logout.
		assertFalse(home.isFinishing());
		Harness.assertLogoutReturnsToLoginOptions(home);
	}
}
