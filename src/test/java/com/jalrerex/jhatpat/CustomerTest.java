/*
 * Drives the customer side of the app end to end under Robolectric. Each test signs in a customer,
 * seeds the server through Harness posts made for other accounts, launches the customer home
 * activity, then clicks through drawer sections, dialogs and lists. It asserts on the text, toasts
 * and server state that result. The tests share the launched activity in home and the signed-in
 * bean me, and seeding has to happen before launch() or be followed by a drawer switch that
 * reloads the screen. Helpers find views in the latest dialog, flatten a view tree's text for
 * matching, and tap list items by the text they show.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.SubCategoryAdapter;
import com.jalrerex.jhatpat.Adapter.Touch;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.CustomerFragment.ShoppingTimeFragement;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The customer's jobs, each started from the customer home and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	/**
	 * Set only by launch(), so click, list and every other helper that reads home must run after
	 * it.
	 */
	private JhatpatHomeCustomerActivity home;
	/**
	 * Account type 1 is the customer; the helpers below create type 2 accounts as its shops.
	 */
	private SignInBean me;

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts with a fresh customer account.
		me = Harness.signedIn(1, "");
	}

	private void launch() {
		home = Harness.launch(JhatpatHomeCustomerActivity.class, null).get();
	}

	/** Another account (2: a shopkeeper in Pune serving the categories); this customer stays signed in. */
	private SignInBean account(int type, String categories) throws Exception {
		// Signing in another account goes through the same session store the app reads.
		SignInBean other = Harness.signedIn(type, categories);
		// Re-saving me keeps the stored session on this customer, so the home launched afterwards
		// belongs to me and not to the account just created.
		SessionManager.saveSignIn(me, RuntimeEnvironment.getApplication());
		return other;
	}

	private void click(int id) {
		home.findViewById(id).performClick();
	}

	private void clickAndWaitForToast(int id, String toast) {
		click(id);
		Harness.waitForToast(toast);
	}

	/** The list on screen once it shows n rows. */
	private ListView list(int id, int n) {
		// Requires both the adapter count and the laid-out child count to equal n, so the rows
		// exist as views and getChildAt is usable once the wait ends, not only the data.
		Harness.waitUntil(() -> {
			ListView lv = (ListView) home.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
		});
		// Looked up again because the view may only have appeared during the wait.
		return (ListView) home.findViewById(id);
	}

	private static View inDialog(int id) {
		// Only the most recent dialog is searched, so an earlier dialog must be dismissed or
		// replaced before its views can be reached here.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** All the text shown in a view and its children. */
	private static String texts(View v) {
		// Each TextView adds its text plus a bar, depth first; a group holding TextViews "A" and
		// "B" gives "A|B|". Any other view adds only what its children add.
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The row the list's own adapter builds for the item showing text. */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Builds a fresh row with no convertView, so items scrolled off screen can still be
			// found; the first matching position wins.
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts(v).contains(text)) {
				// The position is kept in a tag so that tap() and the recycling test can tell
				// which item the row shows.
				v.setTag(R.id.content_frame, i);
				return v;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	private static void tap(ListView lv, String text) {
		int i = (Integer) row(lv, text).getTag(R.id.content_frame);
		// Clicks by position with no view; position and id are both i.
		lv.performItemClick(null, i, i);
	}

	/** Picks the category on the shopping screen, then taps the sub-category (null: OK keeps the pre-filled first one). */
	private void pickCategory(String category, String sub) {
		click(R.id.shoppingtime_category);
		tap((ListView) inDialog(R.id.category_lv), category);
		// Picking a category swaps the same dialog's list over to sub-categories, so the wait is
		// for that adapter type and not for a new dialog.
		Harness.waitUntil(() -> inDialog(R.id.category_lv) instanceof ListView
				&& ((ListView) inDialog(R.id.category_lv)).getAdapter() instanceof SubCategoryAdapter);
		if (sub != null) {
			tap((ListView) inDialog(R.id.category_lv), sub);
		} else {
			inDialog(R.id.category_ok).performClick();
		}
	}

	/** Posts the pairs and an 8-pixel picture as the app's multipart forms do. */
	private static void upload(String url, String... pairs) throws Exception {
		// The tests later wait for a picture width of 8 to know that this upload reached the
		// screen.
		Harness.postMultipart(url, Harness.pictureFile("picture.png"), pairs);
	}

	/** A deal closed on the server: 2 deal done (the customer's cashback), 1 chat done without a deal. */
	private void closed(SignInBean shop, int status) throws Exception {
		String chat = Harness.shoppingRequest(me, shop, "Bread", null);
		// Status 2 closes the chat as a deal sent by the customer side (user type 1); any other
		// value only ends the chat.
		if (status == 2) {
			Harness.post(HostUrl.deal_done, "sh_r_id", chat, "send_user_type", "1");
		} else {
			Harness.post(HostUrl.chat_done, "sh_r_id", chat, "user_type", "1");
		}
	}

	@Test
	public void homeListsConversations() throws Exception {
		launch();
		// Before any data exists, the home shows its empty-state toast and view.
		Harness.waitForToast("No Record Found");
		assertEquals(View.VISIBLE, home.findViewById(R.id.customerhome_norecordfound).getVisibility());
		SignInBean shop = account(2, "1");
		// The shop's id goes in as customer_id, so the photo is attached to the shop's profile.
		upload(HostUrl.update_customer_profile, "customer_id", "" + shop.getId()); // the shop's photo
		String chat = Harness.shoppingRequest(me, shop, "Need rice", null);
		Harness.post(HostUrl.send_message_to_customer, "sh_r_id", chat, "message", "Rice is in stock");

		// Leaving for the shopping screen and coming back through the drawer makes the home list
		// reload, picking up the chat created after launch.
		shadowOf(home).clickMenuItem(R.id.action_shopingtime);
		Harness.waitUntil(() -> Harness.shownFragment(home) instanceof ShoppingTimeFragement);
		Harness.clickDrawerSection(home, R.id.home_section);
		View row = list(R.id.customer_lv, 1).getChildAt(0);
		// Row text in order: shop name, then 1, then the shop's latest reply.
		assertTrue(texts(row).startsWith(shop.getName() + "|1|Rice is in stock|"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cust_home_item_statusnumber).getVisibility());
		// The time is shown as hh:mm with AM or PM.
		assertTrue(texts(row.findViewById(R.id.cust_home_item_date)).matches("\\d\\d:\\d\\d [AP]M\\|"));
		// The shop photo loads asynchronously, so the test waits for the 8-pixel picture.
		Harness.waitUntil(() -> Harness.pictureWidth((ImageView) row.findViewById(R.id.cust_home_item_userimg)) == 8);

		// With no reviews for the shop, the review screen shows its no-record view.
		row.findViewById(R.id.cust_home_checkreview).performClick();
		Harness.waitUntil(() -> home.findViewById(R.id.review_norecordfound) != null
				&& home.findViewById(R.id.review_norecordfound).getVisibility() == View.VISIBLE);
	}

	@Test
	public void recycledHomeRowShowsItsOwnMessage() throws Exception {
		SignInBean rice = account(2, "1"), list = account(2, "1");
		// The rice conversation's last message has text and a picture.
		upload(HostUrl.send_message_to_customer, "sh_r_id", Harness.shoppingRequest(me, rice, "Rice", null), "message", "Rice is in stock");
		File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.pdf");
		java.nio.file.Files.write(pdf.toPath(), new byte[] { 1 });
		// The list conversation's last message is a one-byte PDF with no message field.
		Harness.postMultipart(HostUrl.send_message_to_customer, pdf, "sh_r_id", Harness.shoppingRequest(me, list, "List", null));
		launch();
		ListView lv = list(R.id.customer_lv, 2);
		View row = row(lv, "Rice is in stock");
		// A message with an attachment shows the attachment marker.
		assertEquals(View.VISIBLE, row.findViewById(R.id.home_item_attach).getVisibility());
		// The list hands the row back for the other conversation (its last message: a file only).
		lv.getAdapter().getView(1 - (Integer) row.getTag(R.id.content_frame), row, lv);
		// The reused row must drop the rice text and the marker, not carry them over.
		assertEquals("", Harness.textOf(row, R.id.cust_home_item_description));
		assertEquals(View.GONE, row.findViewById(R.id.home_item_attach).getVisibility());
	}

	@Test
	public void reviewsOfAShopFromItsHomeRow() throws Exception {
		SignInBean shop = account(2, "1"), other = account(1, "");
		// Two different customers rate the same shop through delivery_address: the other gives 5,
		// me gives 3.
		for (SignInBean customer : new SignInBean[] { other, me }) {
			boolean mine = customer == me;
			Harness.post(HostUrl.delivery_address, "sh_r_id", Harness.shoppingRequest(customer, shop, "Milk", null),
					"customer_id", "" + customer.getId(), "name", "A", "address", "B", "mobile", "1", "rating",
					mine ? "3" : "5", "review", mine ? "A bit late" : "Great service");
		}
		launch();
		View row = list(R.id.customer_lv, 1).getChildAt(0);
		// The home row shows the average, (5 + 3) / 2 = 4.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.cust_home_ratingbar)).getRating(), 0);
		row.findViewById(R.id.cust_home_checkreview).performClick();
		ListView reviews = list(R.id.review_lv, 2);
		// Each review shows its author's name next to its text.
		assertTrue(texts(row(reviews, "Great service")).contains(other.getName()));
		assertEquals(3f, ((RatingBar) row(reviews, "A bit late").findViewById(R.id.review_ratingbar)).getRating(), 0);
	}

	@Test
	public void shoppingTimeRequestReachesTheChosenShops() throws Exception {
		Harness.syncTables(); // fills the category and city tables, as BackGroundService does at start
		// Only the two shops with the chosen sub-category's categories must be offered; phones
		// must not be.
		SignInBean grocer = account(2, "1"), greens = account(2, "1001"), phones = account(2, "2");
		launch();
		Harness.clickDrawerSection(home, R.id.gallery_section);
		// Checks come in order: message, then category, then city.
		clickAndWaitForToast(R.id.signup_submit, "Please Select Message For Shopping Request");
		Harness.typeInto(home, R.id.shoppingtime_additionalnfo, "2 kg onions");
		clickAndWaitForToast(R.id.signup_submit, "Please Select Category");

		pickCategory("Grocery", "Vegetables");
		clickAndWaitForToast(R.id.signup_submit, "Please Select City");

		click(R.id.shoppingtime_city);
		((TextView) inDialog(R.id.state_search)).setText("Pu");
		tap((ListView) inDialog(R.id.state_lv), "Pune");
		Harness.waitUntil(() -> inDialog(R.id.avail_shopkeeper) != null);
		ListView shops = (ListView) inDialog(R.id.avail_shopkeeper);
		assertFalse(texts(shops).contains(phones.getName()));
		// OK with nothing checked still closes the dialog, and submit then asks for a shopkeeper.
		inDialog(R.id.avail_ok).performClick();
		clickAndWaitForToast(R.id.signup_submit, "Please Select Shopkeeper");
		row(shops, grocer.getName()).findViewById(R.id.availshop_item_checkbox).performClick();
		row(shops, greens.getName()).findViewById(R.id.availshop_item_checkbox).performClick();
		inDialog(R.id.avail_ok).performClick();

		click(R.id.shoppingtime_speak);
		inDialog(R.id.btnStart).performClick();
		inDialog(R.id.btnStop).performClick();
		// What the microphone recorded (the sandbox's recorder writes no file).
		java.nio.file.Files.write(new File(Harness.textOf(home, R.id.shoppingtime_filename)).toPath(), new byte[] { 1, 2, 3 });
		// The toast counts the checked shops.
		clickAndWaitForToast(R.id.signup_submit, "Request sent to 2 shopkeepers");

		assertTrue(Harness.shownFragment(home) instanceof CustomerHomeFragment);
		// After sending, the app returns to the home list, and each new conversation opens with
		// the category line and the typed text.
		assertTrue(texts(row(list(R.id.customer_lv, 2), greens.getName())).contains("Shopping Category: Grocery\n2 kg onions"));
		for (SignInBean shop : new SignInBean[] { grocer, greens }) {
			// Each chosen shop receives the customer's name, the category, the text and an mp3
			// attachment.
			JSONObject got = Harness.post(HostUrl.get_latest_msg, "sh_id", "" + shop.getId()).getJSONArray("response").getJSONObject(0);
			assertEquals(me.getName() + "|Grocery|2 kg onions|mp3",
					got.get("customer_name") + "|" + got.get("cat_name") + "|" + got.get("message") + "|" + got.get("file_type"));
		}
		// A later request without a recording, and one whose recording was cancelled, carry no attachment.
		assertEquals("", requestTo(grocer, false));
		assertEquals("", requestTo(greens, true));
	}

	/** A request from the shopping screen to the one shop (after Start and Cancel in the recorder if asked); the file type it got. */
	private String requestTo(SignInBean shop, boolean cancelRecording) throws Exception {
		Harness.clickDrawerSection(home, R.id.gallery_section);
		// Start then Cancel in the recorder, so the request must carry no recording afterwards.
		if (cancelRecording) {
			click(R.id.shoppingtime_speak);
			inDialog(R.id.btnStart).performClick();
			inDialog(R.id.btnCancel).performClick();
		}
		Harness.typeInto(home, R.id.shoppingtime_additionalnfo, "Salt");
		pickCategory("Grocery", "Vegetables");
		click(R.id.shoppingtime_city);
		tap((ListView) inDialog(R.id.state_lv), "Pune");
		Harness.waitUntil(() -> inDialog(R.id.avail_shopkeeper) != null);
		// Only this shop is checked, which is why the toast expects one shopkeeper.
		row((ListView) inDialog(R.id.avail_shopkeeper), shop.getName()).findViewById(R.id.availshop_item_checkbox).performClick();
		inDialog(R.id.avail_ok).performClick();
		clickAndWaitForToast(R.id.signup_submit, "Request sent to 1 shopkeeper");
		// The shop's latest message is the request just sent.
		return Harness.post(HostUrl.get_latest_msg, "sh_id", "" + shop.getId()).getJSONArray("response").getJSONObject(0)
				.getString("file_type");
	}

	@Test
	@Config(shadows = Harness.DeviceRecorder.class)
	public void shoppingTimeRecorderStoppedAtOnceOrFailingKeepsNoRecording() {
		launch();
		Harness.clickDrawerSection(home, R.id.gallery_section);
		stopAtOnce(R.id.btnCancel);
		stopAtOnce(R.id.btnStop);
		// This static flag stays set for the rest of the test, so the two stops above run with the
		// microphone free and the last one with it busy.
		Harness.DeviceRecorder.micBusy = true;
		stopAtOnce(R.id.btnStop);
	}

	/** Start in the shopping screen's recorder, then the button at once: no recording is named. */
	private void stopAtOnce(int button) {
		click(R.id.shoppingtime_speak);
		inDialog(R.id.btnStart).performClick();
		inDialog(button).performClick();
		// The filename field stays empty whenever the recording was cancelled, stopped at once or
		// failed.
		assertEquals("", Harness.textOf(home, R.id.shoppingtime_filename));
	}

	@Test
	public void changingTheCategorySearchesItsOwnSubCategory() throws Exception {
		Harness.syncTables();
		SignInBean fruits = account(2, "1002"), phones = account(2, "1003");
		launch();
		Harness.clickDrawerSection(home, R.id.gallery_section);
		// Grocery with Fruits is picked first so that changing the category must replace that
		// sub-category.
		pickCategory("Grocery", "Fruits");
		pickCategory("Electronics", null);
		// OK without a tap keeps the pre-filled first sub-category of Electronics.
		assertEquals("Mobiles", Harness.textOf(home, R.id.shoppingtime_subcategory));
		click(R.id.shoppingtime_city);
		tap((ListView) inDialog(R.id.state_lv), "Pune");
		Harness.waitUntil(() -> inDialog(R.id.avail_shopkeeper) != null);
		String shops = texts(inDialog(R.id.avail_shopkeeper));
		// The shop list follows the new sub-category: the phones shop is listed and the fruits
		// shop is not.
		assertTrue(shops.contains(phones.getName()));
		assertFalse(shops.contains(fruits.getName()));
	}

	@Test
	public void offerWithoutPictureSaysNoPreview() throws Exception {
		SignInBean shop = account(2, "1");
		// Posted without a file, so the offer has no picture.
		Harness.post(HostUrl.send_ad_msg_new, "sh_id", "" + shop.getId(), "package_id", "1", "category_id", "1",
				"message", "Free delivery");
		launch();
		Harness.clickDrawerSection(home, R.id.advertisment_section);
		list(R.id.showadver_list, 1).getChildAt(0).findViewById(R.id.showadvert_img).performClick();
		assertEquals("No preview available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offersZoomAndRequestOpensAConversation() throws Exception {
		SignInBean shop = account(2, "1");
		// The shop recharge request is posted before the offer.
		Harness.post(HostUrl.shop_recharge_request, "sh_id", "" + shop.getId(), "amount", "100000");
		upload(HostUrl.send_ad_msg_new, "sh_id", "" + shop.getId(), "package_id", "1", "quantity", "100", "category_id", "1",
				"message", "Sweets 20% off");
		launch();
		Harness.clickDrawerSection(home, R.id.advertisment_section);
		ListView offers = list(R.id.showadver_list, 1);
		View row = offers.getChildAt(0);
		assertTrue(texts(row).contains("Sweets 20% off"));
		ImageView image = (ImageView) row.findViewById(R.id.showadvert_img);
		// The offer picture loads asynchronously.
		Harness.waitUntil(() -> Harness.pictureWidth(image) == 8);

		image.performClick();
		Touch zoom = (Touch) inDialog(R.id.imgDisplay);
		// The zoom dialog hides its download button for offer pictures.
		assertEquals(View.GONE, inDialog(R.id.downloadimg).getVisibility());
		Harness.waitUntil(() -> Harness.pictureWidth(zoom) == 8);
		// Dismissed so that inDialog reaches the confirmation dialog opened next.
		ShadowDialog.getLatestDialog().dismiss();

		offers.performItemClick(row, 0, 0);
		assertEquals("Doy you want to send request to shopkeeper?", ((TextView) inDialog(R.id.pkg_confir_msg)).getText().toString());
		inDialog(R.id.pkg_confir_yes).performClick();
		Harness.waitUntil(() -> Harness.shownFragment(home) instanceof CustomerHomeFragment);
		// The new conversation has 0 in the count position and the category "Festival offer"
		// before the offer text.
		assertTrue(texts(list(R.id.customer_lv, 1)).startsWith(shop.getName() + "|0|Shopping Category: Festival offer\nSweets 20% off|"));
		Harness.clickDrawerSection(home, R.id.advertisment_section);
		// The offers screen can still be opened again after sending the request.
		Harness.waitUntil(() -> Harness.shownFragment(home) instanceof CustomerAdvertisementFragment);
	}

	@Test
	public void shoppingTimeChecksEachStep() throws Exception {
		Harness.syncTables();
		launch();
		Harness.clickDrawerSection(home, R.id.gallery_section);
		// Listing shopkeepers needs a city first.
		clickAndWaitForToast(R.id.shoppingtime_availableshop, "Please Select City");
		click(R.id.shoppingtime_city);
		tap((ListView) inDialog(R.id.state_lv), "Nashik");
		// Picking a city with no category yet chosen prompts for the category.
		Harness.waitForToast("Please Select Category");
		click(R.id.shoppingtime_category);
		tap((ListView) inDialog(R.id.category_lv), "Pharmacy"); // it has no sub-category
		// A category with no sub-categories leaves the sub-category field empty and prompts for
		// the city again.
		Harness.waitForToast("Please Select City");
		assertEquals("", Harness.textOf(home, R.id.shoppingtime_subcategory));
		// No shop serves Pharmacy in Nashik.
		clickAndWaitForToast(R.id.shoppingtime_availableshop, "No shopkeeper available");
	}

	@Test
	public void historyShowsDealDoneAndNotDone() throws Exception {
		launch();
		Harness.clickDrawerSection(home, R.id.profile_section);
		// An empty history gives this toast.
		Harness.waitForToast("no history found");
		SignInBean baker = account(2, "1"), grocer = account(2, "1");
		closed(baker, 2);
		closed(grocer, 1);
		// Switching sections makes history reload the two deals closed after launch.
		Harness.clickDrawerSection(home, R.id.home_section);
		Harness.clickDrawerSection(home, R.id.profile_section);
		ListView history = list(R.id.history_lv, 2);
		// A chat that ended as a deal ends with "Deal Done"; one that ended without a deal ends
		// with "Deal Not Done".
		assertTrue(texts(row(history, baker.getName())).endsWith("|Deal Done|"));
		assertTrue(texts(row(history, grocer.getName())).endsWith("|Deal Not Done|"));
	}

	@Test
	public void shopAndEarnBalanceAndRedeem() throws Exception {
		SignInBean shop = account(2, "1");
		// Four deals show a balance of 40, so each deal adds 10 here.
		for (int i = 0; i < 4; i++) {
			closed(shop, 2);
		}
		launch();
		Harness.clickDrawerSection(home, R.id.earnmoney_section);
		Harness.waitUntil(() -> Harness.textOf(home, R.id.earnmoney_amount).equals("40"));
		// 40 is below the minimum of 50, so redeeming is refused.
		clickAndWaitForToast(R.id.earnmoney_submit, "Minimum redeem amount is Rs 50");
		// A fifth deal brings the balance to 50, the lowest amount that can be redeemed.
		closed(shop, 2);
		Harness.clickDrawerSection(home, R.id.home_section);
		Harness.clickDrawerSection(home, R.id.earnmoney_section);
		Harness.waitUntil(() -> Harness.textOf(home, R.id.earnmoney_amount).equals("50"));
		clickAndWaitForToast(R.id.earnmoney_submit, "Redeem request of Rs 50 submitted");
		// After the redeem request the server balance is 0.
		assertEquals("0", Harness.post(HostUrl.get_balance, "sh_id", "" + me.getId()).getString("Balance"));
	}

	@Test
	public void editProfileWithGalleryPhotoShowsInDrawer() throws Exception {
		Harness.syncTables();
		launch();
		// Tapping the drawer's user image opens the profile editor, which loads the city
		// asynchronously.
		Harness.clickDrawerSection(home, R.id.user_image);
		Harness.waitUntil(() -> Harness.textOf(home, R.id.edit_city).equals("Pune"));
		// The last-name field holds the bean's name after its first five characters.
		assertEquals("Test|" + me.getName().substring(5) + "|9800000000", Harness.textOf(home, R.id.edit_firstname) + "|"
				+ Harness.textOf(home, R.id.edit_lastname) + "|" + Harness.textOf(home, R.id.edit_mobilenumber));
		// Each emptied field is refused in turn: first name, then last name, then mobile number.
		Harness.typeInto(home, R.id.edit_firstname, "");
		clickAndWaitForToast(R.id.edit_submit, "Please Enter First Name");
		Harness.typeInto(home, R.id.edit_firstname, "Asha");
		Harness.typeInto(home, R.id.edit_lastname, "");
		clickAndWaitForToast(R.id.edit_submit, "Please Enter Last Name");
		Harness.typeInto(home, R.id.edit_lastname, "Rao");
		Harness.typeInto(home, R.id.edit_mobilenumber, "");
		clickAndWaitForToast(R.id.edit_submit, "Please Enter Mobile Number");
		Harness.typeInto(home, R.id.edit_mobilenumber, "9811111111");
		click(R.id.edit_city);
		tap((ListView) inDialog(R.id.state_lv), "Nagpur");

		click(R.id.profile_img);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Gallery
		Harness.pickFromGallery(home, Harness.pictureFile("me.png").getPath());
		assertTrue(Harness.pictureWidth((ImageView) home.findViewById(R.id.profile_img)) > 0);
		clickAndWaitForToast(R.id.edit_submit, "Profile updated sucessfully");
		// The server must hold every edited field, the new city included.
		JSONObject saved = Harness.post(HostUrl.get_customer_profile, "customer_id", "" + me.getId());
		assertEquals("Asha|Rao|9811111111|Nagpur", saved.get("customer_firstname") + "|" + saved.get("customer_lastname")
				+ "|" + saved.get("customer_mobile") + "|" + saved.get("customer_city"));

		Harness.assertDrawerShowsPhotoAfterRestart(JhatpatHomeCustomerActivity.class);
	}

	/** Opens the profile editor and picks the item of its photo menu (0 Take Photo, 1 Choose from Gallery). */
	private void photoMenu(int item) {
		Harness.clickDrawerSection(home, R.id.user_image);
		// Waiting for the first name means the editor has loaded the profile before the photo menu
		// opens.
		Harness.waitUntil(() -> Harness.textOf(home, R.id.edit_firstname).equals("Test"));
		click(R.id.profile_img);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	@Test
	public void editProfileSavesNoPhotoLeftUnsavedOrCancelled() throws Exception {
		launch();
		photoMenu(1);
		// This gallery photo is picked and then left without saving.
		Harness.pickFromGallery(home, Harness.pictureFile("me.png").getPath());
		Harness.clickDrawerSection(home, R.id.home_section); // left without saving
		photoMenu(0);
		// The camera activity returns cancelled with no data.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		clickAndWaitForToast(R.id.edit_submit, "Profile updated sucessfully");
		// Neither the unsaved gallery photo nor the cancelled camera leaves a profile image on the
		// server.
		assertEquals("", Harness.post(HostUrl.get_customer_profile, "customer_id", "" + me.getId()).get("profile_image"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() throws Exception {
		launch();
		Harness.clickDrawerSection(home, R.id.changepw_section);
		assertEquals(me.getEmail(), Harness.textOf(home, R.id.changepw_useremail));
		click(R.id.changepassword_submit);
		// Missing passwords are reported as field errors, not toasts, one field at a time.
		assertEquals("Enter Old Password", ((TextView) home.findViewById(R.id.changepw_useroldpw)).getError().toString());
		Harness.typeInto(home, R.id.changepw_useroldpw, "wrong1");
		click(R.id.changepassword_submit);
		assertEquals("Enter New Password", ((TextView) home.findViewById(R.id.changepw_usernewpw)).getError().toString());
		Harness.typeInto(home, R.id.changepw_usernewpw, "fresh99");
		clickAndWaitForToast(R.id.changepassword_submit, "Old password is wrong");
		// The account's actual old password, so the change now succeeds.
		Harness.typeInto(home, R.id.changepw_useroldpw, "secret12");
		clickAndWaitForToast(R.id.changepassword_submit, "Password updated");
		// Afterwards the server accepts only the new password.
		assertTrue(Harness.serverSignInSucceeds(me.getEmail(), "fresh99", 1));
		assertFalse(Harness.serverSignInSucceeds(me.getEmail(), "secret12", 1));
	}

	@Test
	public void helplineSendsAMessage() throws Exception {
		launch();
		Harness.clickDrawerSection(home, R.id.helpline_section);
		// The email field starts filled with the signed-in email.
		assertEquals(me.getEmail(), Harness.textOf(home, R.id.customer_help_email));
		Harness.typeInto(home, R.id.customer_help_email, "");
		// Fields are checked in order: email, mobile, title, description.
		clickAndWaitForToast(R.id.customer_help_submit, "Please Enter Email");
		Harness.typeInto(home, R.id.customer_help_email, me.getEmail());
		clickAndWaitForToast(R.id.customer_help_submit, "Please Enter Mobile Number");
		Harness.typeInto(home, R.id.customer_help_mobilenumber, "9800000000");
		clickAndWaitForToast(R.id.customer_help_submit, "Please Enter title");
		Harness.typeInto(home, R.id.customer_help_title, "Late delivery");
		clickAndWaitForToast(R.id.customer_help_submit, "Please Enter Description");
		Harness.typeInto(home, R.id.customer_help_description, "My order is late");
		clickAndWaitForToast(R.id.customer_help_submit, "Message Send Sucessfully");
		// A sent message clears the form.
		assertEquals("", Harness.textOf(home, R.id.customer_help_title));
	}

	@Test
	public void faqShowsTheCustomerPage() throws Exception {
		launch();
		Harness.assertFaqShows(home, "customer.html");
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		launch();
		Harness.assertLogoutReturnsToLoginOptions(home);
	}
}
