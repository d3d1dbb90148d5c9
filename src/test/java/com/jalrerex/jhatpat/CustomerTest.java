package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.SubCategoryAdapter;
import com.jalrerex.jhatpat.Adapter.Touch;
import com.jalrerex.jhatpat.AsyTask.BackgroundServiceTask;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.CustomerFragment.ShoppingTimeFragement;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The customer's jobs, each started from the customer home and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	private ActivityController<JhatpatHomeCustomerActivity> controller;
	private JhatpatHomeCustomerActivity home;
	private SignInBean me;

	@Before
	public void setUp() throws Exception {
		Harness.startServer();
		// appcompat 23.2.1's TintResources loads drawable classes through the JVM's system class
		// loader, outside the sandbox; a first spinner built on the application's own resources
		// caches the sandbox's class for every later one.
		new ProgressBar(RuntimeEnvironment.getApplication());
		me = Harness.signedIn(1, "");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void launch() {
		controller = Robolectric.buildActivity(JhatpatHomeCustomerActivity.class).setup();
		home = controller.get();
	}

	/** Another account (2: a shopkeeper in Pune serving the categories); this customer stays signed in. */
	private SignInBean account(int type, String categories) throws Exception {
		SignInBean other = Harness.signedIn(type, categories);
		SessionManager.saveSignIn(me, RuntimeEnvironment.getApplication());
		return other;
	}

	/** A shopping request from customer to shop, as Shopping Time sends it; returns its sh_r_id. */
	private static String request(SignInBean customer, SignInBean shop, String text) throws Exception {
		Harness.post(HostUrl.add_shop_request, "sh_customer_id", "" + customer.getId(), "description", text,
				"cat_name", "Grocery", "sh_ids", "" + shop.getId());
		return Harness.post(HostUrl.get_latest_msg_customer, "customer_id", "" + customer.getId())
				.getJSONArray("response").getJSONObject(0).getString("sh_r_id");
	}

	private void drawer(int id) {
		ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
		list.getChildAt(0).findViewById(id).performClick();
		Harness.waitUntil(() -> true);
	}

	private Fragment shown() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void click(int id) {
		home.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((TextView) home.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		Harness.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list on screen once it shows n rows. */
	private ListView list(int id, int n) {
		Harness.waitUntil(() -> {
			ListView lv = (ListView) home.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
		});
		return (ListView) home.findViewById(id);
	}

	private static View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** All the text shown in a view and its children. */
	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The row the list's own adapter builds for the item showing text. */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts(v).contains(text)) {
				v.setTag(R.id.content_frame, i);
				return v;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	private static void tap(ListView lv, String text) {
		int i = (Integer) row(lv, text).getTag(R.id.content_frame);
		lv.performItemClick(null, i, i);
	}

	private static void sync() {
		AsyncTask<Void, Void, Void> sync = new BackgroundServiceTask(RuntimeEnvironment.getApplication()).execute();
		Harness.waitUntil(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Posts the pairs and an 8-pixel picture as the app's multipart forms do. */
	private static void upload(String url, String... pairs) throws Exception {
		MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (int i = 0; i < pairs.length; i += 2) {
			form.addPart(pairs[i], new StringBody(pairs[i + 1]));
		}
		form.addPart("attachment", new FileBody(png("picture.png")));
		HttpConnectionMethod.postMultipartEntity(url, form);
	}

	/** The width of the picture a view shows: the test pictures are 8 pixels wide. */
	private static int picture(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** A deal closed on the server: 2 deal done (the customer's cashback), 1 chat done without a deal. */
	private void closed(SignInBean shop, int status) throws Exception {
		String chat = request(me, shop, "Bread");
		if (status == 2) {
			Harness.post(HostUrl.deal_done, "sh_r_id", chat, "send_user_type", "1");
		} else {
			Harness.post(HostUrl.chat_done, "sh_r_id", chat, "user_type", "1");
		}
	}

	/** The device gallery's media provider, holding one picture. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void homeListsConversations() throws Exception {
		launch();
		toast("No Record Found");
		assertEquals(View.VISIBLE, home.findViewById(R.id.customerhome_norecordfound).getVisibility());
		SignInBean shop = account(2, "1");
		upload(HostUrl.update_customer_profile, "customer_id", "" + shop.getId()); // the shop's photo
		String chat = request(me, shop, "Need rice");
		Harness.post(HostUrl.send_message_to_customer, "sh_r_id", chat, "message", "Rice is in stock");

		shadowOf(home).clickMenuItem(R.id.action_shopingtime);
		Harness.waitUntil(() -> shown() instanceof ShoppingTimeFragement);
		drawer(R.id.home_section);
		View row = list(R.id.customer_lv, 1).getChildAt(0);
		assertTrue(texts(row).startsWith(shop.getName() + "|1|Rice is in stock|"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cust_home_item_statusnumber).getVisibility());
		assertTrue(texts(row.findViewById(R.id.cust_home_item_date)).matches("\\d\\d:\\d\\d [AP]M\\|"));
		Harness.waitUntil(() -> picture((ImageView) row.findViewById(R.id.cust_home_item_userimg)) == 8);

		row.findViewById(R.id.cust_home_checkreview).performClick();
		Harness.waitUntil(() -> home.findViewById(R.id.review_norecordfound) != null
				&& home.findViewById(R.id.review_norecordfound).getVisibility() == View.VISIBLE);
	}

	@Test
	public void reviewsOfAShopFromItsHomeRow() throws Exception {
		SignInBean shop = account(2, "1"), other = account(1, "");
		for (SignInBean customer : new SignInBean[] { other, me }) {
			boolean mine = customer == me;
			Harness.post(HostUrl.delivery_address, "sh_r_id", request(customer, shop, "Milk"), "customer_id",
					"" + customer.getId(), "name", "A", "address", "B", "mobile", "1", "rating", mine ? "3" : "5",
					"review", mine ? "A bit late" : "Great service");
		}
		launch();
		View row = list(R.id.customer_lv, 1).getChildAt(0);
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.cust_home_ratingbar)).getRating(), 0);
		row.findViewById(R.id.cust_home_checkreview).performClick();
		ListView reviews = list(R.id.review_lv, 2);
		assertTrue(texts(row(reviews, "Great service")).contains(other.getName()));
		assertEquals(3f, ((RatingBar) row(reviews, "A bit late").findViewById(R.id.review_ratingbar)).getRating(), 0);
	}

	@Test
	public void shoppingTimeRequestReachesTheChosenShops() throws Exception {
		sync(); // fills the category and city tables, as BackGroundService does at start
		SignInBean grocer = account(2, "1"), greens = account(2, "1001"), phones = account(2, "2");
		launch();
		drawer(R.id.gallery_section);
		click(R.id.signup_submit);
		toast("Please Select Message For Shopping Request");
		type(R.id.shoppingtime_additionalnfo, "2 kg onions");
		click(R.id.signup_submit);
		toast("Please Select Category");

		click(R.id.shoppingtime_category);
		tap((ListView) inDialog(R.id.category_lv), "Grocery");
		Harness.waitUntil(() -> inDialog(R.id.category_lv) instanceof ListView
				&& ((ListView) inDialog(R.id.category_lv)).getAdapter() instanceof SubCategoryAdapter);
		tap((ListView) inDialog(R.id.category_lv), "Vegetables");
		click(R.id.signup_submit);
		toast("Please Select City");

		click(R.id.shoppingtime_city);
		((TextView) inDialog(R.id.state_search)).setText("Pu");
		tap((ListView) inDialog(R.id.state_lv), "Pune");
		Harness.waitUntil(() -> inDialog(R.id.avail_shopkeeper) != null);
		ListView shops = (ListView) inDialog(R.id.avail_shopkeeper);
		assertFalse(texts(shops).contains(phones.getName()));
		inDialog(R.id.avail_ok).performClick();
		click(R.id.signup_submit);
		toast("Please Select Shopkeeper");
		row(shops, grocer.getName()).findViewById(R.id.availshop_item_checkbox).performClick();
		row(shops, greens.getName()).findViewById(R.id.availshop_item_checkbox).performClick();
		inDialog(R.id.avail_ok).performClick();

		click(R.id.shoppingtime_speak);
		inDialog(R.id.btnStart).performClick();
		inDialog(R.id.btnStop).performClick();
		// What the microphone recorded (the sandbox's recorder writes no file).
		java.nio.file.Files.write(new File(text(R.id.shoppingtime_filename)).toPath(), new byte[] { 1, 2, 3 });
		click(R.id.signup_submit);
		toast("Request sent to 2 shopkeepers");

		assertTrue(shown() instanceof CustomerHomeFragment);
		assertTrue(texts(row(list(R.id.customer_lv, 2), greens.getName())).contains("Shopping Category: Grocery\n2 kg onions"));
		for (SignInBean shop : new SignInBean[] { grocer, greens }) {
			JSONObject got = Harness.post(HostUrl.get_latest_msg, "sh_id", "" + shop.getId()).getJSONArray("response").getJSONObject(0);
			assertEquals(me.getName() + "|Grocery|2 kg onions|mp3",
					got.get("customer_name") + "|" + got.get("cat_name") + "|" + got.get("message") + "|" + got.get("file_type"));
		}
	}

	@Test
	public void offersZoomAndRequestOpensAConversation() throws Exception {
		SignInBean shop = account(2, "1");
		Harness.post(HostUrl.shop_recharge_request, "sh_id", "" + shop.getId(), "amount", "100000");
		upload(HostUrl.send_ad_msg_new, "sh_id", "" + shop.getId(), "package_id", "1", "quantity", "100", "category_id", "1",
				"message", "Sweets 20% off");
		launch();
		drawer(R.id.advertisment_section);
		ListView offers = list(R.id.showadver_list, 1);
		View row = offers.getChildAt(0);
		assertTrue(texts(row).contains("Sweets 20% off"));
		ImageView image = (ImageView) row.findViewById(R.id.showadvert_img);
		Harness.waitUntil(() -> picture(image) == 8);

		image.performClick();
		Touch zoom = (Touch) inDialog(R.id.imgDisplay);
		assertEquals(View.GONE, inDialog(R.id.downloadimg).getVisibility());
		Harness.waitUntil(() -> picture(zoom) == 8);
		ShadowDialog.getLatestDialog().dismiss();

		offers.performItemClick(row, 0, 0);
		assertEquals("Doy you want to send request to shopkeeper?", ((TextView) inDialog(R.id.pkg_confir_msg)).getText().toString());
		inDialog(R.id.pkg_confir_yes).performClick();
		Harness.waitUntil(() -> shown() instanceof CustomerHomeFragment);
		assertTrue(texts(list(R.id.customer_lv, 1)).startsWith(shop.getName() + "|0|Shopping Category: Festival offer\nSweets 20% off|"));
		drawer(R.id.advertisment_section);
		Harness.waitUntil(() -> shown() instanceof CustomerAdvertisementFragment);
	}

	@Test
	public void shoppingTimeChecksEachStep() throws Exception {
		sync();
		launch();
		drawer(R.id.gallery_section);
		click(R.id.shoppingtime_availableshop);
		toast("Please Select City");
		click(R.id.shoppingtime_city);
		tap((ListView) inDialog(R.id.state_lv), "Nashik");
		toast("Please Select Category");
		click(R.id.shoppingtime_category);
		tap((ListView) inDialog(R.id.category_lv), "Pharmacy"); // it has no sub-category
		toast("Please Select City");
		assertEquals("", text(R.id.shoppingtime_subcategory));
		click(R.id.shoppingtime_availableshop);
		toast("No shopkeeper available");
	}

	@Test
	public void historyShowsDealDoneAndNotDone() throws Exception {
		launch();
		drawer(R.id.profile_section);
		toast("no history found");
		SignInBean baker = account(2, "1"), grocer = account(2, "1");
		closed(baker, 2);
		closed(grocer, 1);
		drawer(R.id.home_section);
		drawer(R.id.profile_section);
		ListView history = list(R.id.history_lv, 2);
		assertTrue(texts(row(history, baker.getName())).endsWith("|Deal Done|"));
		assertTrue(texts(row(history, grocer.getName())).endsWith("|Deal Not Done|"));
	}

	@Test
	public void shopAndEarnBalanceAndRedeem() throws Exception {
		SignInBean shop = account(2, "1");
		for (int i = 0; i < 4; i++) {
			closed(shop, 2);
		}
		launch();
		drawer(R.id.earnmoney_section);
		Harness.waitUntil(() -> text(R.id.earnmoney_amount).equals("40"));
		click(R.id.earnmoney_submit);
		toast("Minimum redeem amount is Rs 50");
		closed(shop, 2);
		drawer(R.id.home_section);
		drawer(R.id.earnmoney_section);
		Harness.waitUntil(() -> text(R.id.earnmoney_amount).equals("50"));
		click(R.id.earnmoney_submit);
		toast("Redeem request of Rs 50 submitted");
		assertEquals("0", Harness.post(HostUrl.get_balance, "sh_id", "" + me.getId()).getString("Balance"));
	}

	@Test
	public void editProfileWithGalleryPhotoShowsInDrawer() throws Exception {
		sync();
		Gallery.path = png("me.png").getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		launch();
		drawer(R.id.user_image);
		Harness.waitUntil(() -> text(R.id.edit_city).equals("Pune"));
		assertEquals("Test|" + me.getName().substring(5) + "|9800000000", text(R.id.edit_firstname) + "|"
				+ text(R.id.edit_lastname) + "|" + text(R.id.edit_mobilenumber));
		type(R.id.edit_firstname, "");
		click(R.id.edit_submit);
		toast("Please Enter First Name");
		type(R.id.edit_firstname, "Asha");
		type(R.id.edit_lastname, "");
		click(R.id.edit_submit);
		toast("Please Enter Last Name");
		type(R.id.edit_lastname, "Rao");
		type(R.id.edit_mobilenumber, "");
		click(R.id.edit_submit);
		toast("Please Enter Mobile Number");
		type(R.id.edit_mobilenumber, "9811111111");
		click(R.id.edit_city);
		tap((ListView) inDialog(R.id.state_lv), "Nagpur");

		click(R.id.profile_img);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Gallery
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(picture((ImageView) home.findViewById(R.id.profile_img)) > 0);
		click(R.id.edit_submit);
		toast("Profile updated sucessfully");
		JSONObject saved = Harness.post(HostUrl.get_customer_profile, "customer_id", "" + me.getId());
		assertEquals("Asha|Rao|9811111111|Nagpur", saved.get("customer_firstname") + "|" + saved.get("customer_lastname")
				+ "|" + saved.get("customer_mobile") + "|" + saved.get("customer_city"));

		tearDown();
		launch();
		ImageView photo = (ImageView) ((ListView) home.findViewById(R.id.home_drawer_list)).getChildAt(0).findViewById(R.id.user_image);
		Harness.waitUntil(() -> picture(photo) == 8);
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() throws Exception {
		launch();
		drawer(R.id.changepw_section);
		assertEquals(me.getEmail(), text(R.id.changepw_useremail));
		click(R.id.changepassword_submit);
		assertEquals("Enter Old Password", ((TextView) home.findViewById(R.id.changepw_useroldpw)).getError().toString());
		type(R.id.changepw_useroldpw, "wrong1");
		click(R.id.changepassword_submit);
		assertEquals("Enter New Password", ((TextView) home.findViewById(R.id.changepw_usernewpw)).getError().toString());
		type(R.id.changepw_usernewpw, "fresh99");
		click(R.id.changepassword_submit);
		toast("Old password is wrong");
		type(R.id.changepw_useroldpw, "secret12");
		click(R.id.changepassword_submit);
		toast("Password updated");
		assertEquals("true", Harness.post(HostUrl.user_login, "username", me.getEmail(), "password", "fresh99", "usertype", "1").getString("status"));
		assertEquals("false", Harness.post(HostUrl.user_login, "username", me.getEmail(), "password", "secret12", "usertype", "1").getString("status"));
	}

	@Test
	public void helplineSendsAMessage() throws Exception {
		launch();
		drawer(R.id.helpline_section);
		assertEquals(me.getEmail(), text(R.id.customer_help_email));
		type(R.id.customer_help_email, "");
		click(R.id.customer_help_submit);
		toast("Please Enter Email");
		type(R.id.customer_help_email, me.getEmail());
		click(R.id.customer_help_submit);
		toast("Please Enter Mobile Number");
		type(R.id.customer_help_mobilenumber, "9800000000");
		click(R.id.customer_help_submit);
		toast("Please Enter title");
		type(R.id.customer_help_title, "Late delivery");
		click(R.id.customer_help_submit);
		toast("Please Enter Description");
		type(R.id.customer_help_description, "My order is late");
		click(R.id.customer_help_submit);
		toast("Message Send Sucessfully");
		assertEquals("", text(R.id.customer_help_title));
	}

	@Test
	public void faqShowsTheCustomerPage() throws Exception {
		launch();
		drawer(R.id.faq_section);
		WebView faq = (WebView) home.findViewById(R.id.faq);
		assertEquals("file:///android_asset/customer.html", shadowOf(faq).getLastLoadedUrl());
		assertNotNull(home.getAssets().open("customer.html"));
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		launch();
		drawer(R.id.logout_section);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitUntil(home::isFinishing);
		assertEquals(0, SessionManager.getSignIn(home).getId());
		assertEquals(LoginOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
