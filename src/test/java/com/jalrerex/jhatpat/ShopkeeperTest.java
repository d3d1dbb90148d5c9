package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.PackageHistoryAdapter;
import com.jalrerex.jhatpat.AsyTask.BackgroundServiceTask;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.HistoryFragement;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class ShopkeeperTest {

	private static final String PHOTO = "src/main/res/drawable/default_image.png";

	private ActivityController<JhatpatHomeShopkeeperActivity> controller;
	private JhatpatHomeShopkeeperActivity home;

	@Before
	public void setUp() throws Exception {
		Harness.startServer();
		// AppCompat 23's TintResources (the activities' Resources) loads framework drawables named by
		// class through the JVM class loader, which holds an uninstrumented android-all: the first
		// ProgressBar built there fails. One built on the application's Resources caches the class.
		new ProgressBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material));
	}

	@After
	public void tearDown() {
		// The fragments are process-wide singletons: detach them from this activity for the next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void openHome() {
		controller = Robolectric.buildActivity(JhatpatHomeShopkeeperActivity.class).setup();
		home = controller.get();
	}

	/** Clicks a section of the drawer's single row. */
	private void drawer(int id) {
		ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
		list.getChildAt(0).findViewById(id).performClick();
		Harness.waitUntil(() -> true);
	}

	private Fragment shown() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the button and returns the toast that follows. */
	private String submit(int button) {
		ShadowToast.reset();
		home.findViewById(button).performClick();
		Harness.waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A customer's shopping request to the shopkeeper, sent as the app sends it; returns its sh_r_id. */
	private static String request(SignInBean customer, SignInBean shop) throws Exception {
		JSONObject sent = multipart(HostUrl.add_shop_request, PHOTO, "sh_customer_id", "" + customer.getId(),
				"city_id", "Pune", "sh_sub_c_id", "1001", "description", "Two kg tomatoes", "cat_name", "Grocery",
				"sub_name", "Vegetables", "sh_ids", "" + shop.getId());
		assertEquals("true", sent.getString("status"));
		return Harness.post(HostUrl.get_latest_msg, "sh_id", "" + shop.getId()).getJSONArray("response")
				.getJSONObject(0).getString("sh_r_id");
	}

	/** Answers the gallery pick just started: the device's media store gives the file's path. */
	private void pickPhoto(String path) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { path });
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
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
		});
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	/** The layouts' placeholder picture, until a photo is loaded over it. */
	@SuppressWarnings("deprecation")
	private Bitmap placeholder() {
		return ((BitmapDrawable) home.getResources().getDrawable(R.drawable.default_image)).getBitmap();
	}

	/** A multipart post with text parts and an optional photo part, as the app's tasks build them. */
	private static JSONObject multipart(String url, String photo, String... pairs) throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		if (photo != null) {
			entity.addPart("attachment", new FileBody(new File(photo), "image/png"));
		}
		for (int i = 0; i < pairs.length; i += 2) {
			entity.addPart(pairs[i], new StringBody(pairs[i + 1], Charset.forName("UTF-8")));
		}
		return new JSONObject(HttpConnectionMethod.postMultipartEntity(url, entity));
	}

	@Test
	public void homeListsTheCustomersRequest() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		multipart(HostUrl.update_customer_profile, PHOTO, "customer_id", "" + customer.getId(), "send_user_type", "1");
		SignInBean shop = Harness.signedIn(2, "1,1001");
		openHome();
		Harness.waitUntil(() -> home.findViewById(R.id.home_norecordfound).getVisibility() == View.VISIBLE);
		assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());

		request(customer, shop);
		drawer(R.id.profile_section);
		assertTrue(shown() instanceof HistoryFragement);
		drawer(R.id.home_section);
		ListView list = (ListView) home.findViewById(R.id.home_lv);
		Harness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(customer.getName(), text(row, R.id.home_item_username));
		assertEquals("Shopping Category: Grocery\nTwo kg tomatoes", text(row, R.id.home_item_description).trim());
		assertEquals("1", text(row, R.id.home_item_userimg_statusnumber));
		assertEquals(View.VISIBLE, row.findViewById(R.id.home_item_attach).getVisibility());
		ImageView photo = (ImageView) row.findViewById(R.id.home_item_userimg);
		Harness.waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != placeholder());
	}

	@Test
	public void historyShowsClosedDealsAndNoPackages() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SignInBean shop = Harness.signedIn(2, "1");
		String shRId = request(customer, shop);
		Harness.post(HostUrl.deal_done, "sh_r_id", shRId, "sh_id", "" + shop.getId(), "send_user_type", "2");
		openHome();
		drawer(R.id.profile_section);
		ListView list = (ListView) home.findViewById(R.id.history_lv);
		Harness.waitUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(customer.getName(), text(row, R.id.hs_shopkeeper_customernm));
		assertEquals("Deal Done: ", text(row, R.id.hs_shopkeeper_dealmsg));
		assertEquals("10.00 Rs", text(row, R.id.hs_shopkeeper_deal_done));

		ShadowToast.reset();
		home.findViewById(R.id.hs_advertismenthistory).performClick();
		Harness.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addToWalletSendsTheRechargeRequest() throws Exception {
		Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.wallet_section);
		Spinner city = (Spinner) home.findViewById(R.id.addtowallet_citysp);
		Harness.waitUntil(() -> city.getAdapter() != null);
		assertEquals(3, city.getAdapter().getCount()); // "Select City", then the recharge cities
		assertEquals("Pune", city.getAdapter().getItem(1));
		city.setSelection(1);
		EditText amount = (EditText) home.findViewById(R.id.addtowallet_amount);
		assertEquals("Please Enter Your Recharge Amount", submit(R.id.addtowallet_submit));
		amount.setText("0");
		assertEquals("Enter a valid amount", submit(R.id.addtowallet_submit));
		amount.setText("250");
		assertEquals("Rs 250 added to your wallet", submit(R.id.addtowallet_submit));
	}

	@Test
	public void publishedOfferReachesCustomersAndAdHistory() throws Exception {
		SignInBean customer = Harness.signedIn(1, "");
		SignInBean shop = Harness.signedIn(2, "1");
		BackgroundServiceTask sync = new BackgroundServiceTask(RuntimeEnvironment.getApplication());
		sync.execute();
		Harness.waitUntil(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
		openHome();
		drawer(R.id.ad_section);
		Spinner category = (Spinner) home.findViewById(R.id.publish_category);
		Spinner pack = (Spinner) home.findViewById(R.id.publish_package);
		Harness.waitUntil(() -> pack.getAdapter() != null);
		assertEquals("Discount", category.getAdapter().getItem(1));
		assertEquals("Silver - 100 Rs", pack.getAdapter().getItem(0));
		assertEquals("Please Enter Message", submit(R.id.publish_submit));

		category.setSelection(1);
		home.findViewById(R.id.publish_attach).performClick();
		pickPhoto(PHOTO);
		EditText message = (EditText) home.findViewById(R.id.publish_message);
		message.setText("Diwali sale: 20% off");
		assertTrue(submit(R.id.publish_submit).startsWith("Offer published to "));
		assertEquals("0", JhatpatHomeShopkeeperActivity.shopkeeper_price.getText().toString());
		JSONObject offer = new JSONObject(HttpConnectionMethod.HttpGet(HostUrl.get_ad_msg + "?customer_id=" + customer.getId()))
				.getJSONArray("response").getJSONObject(0);
		assertEquals("Diwali sale: 20% off", offer.getString("message"));
		assertEquals(shop.getName(), offer.getString("shopkeeper_name"));
		assertTrue(offer.getString("attachment").endsWith(".png"));
		message.setText("Second offer");
		assertEquals("Insufficient balance, please recharge", submit(R.id.publish_submit));

		drawer(R.id.profile_section);
		home.findViewById(R.id.hs_advertismenthistory).performClick();
		ListView list = (ListView) home.findViewById(R.id.history_lv);
		Harness.waitUntil(() -> list.getAdapter() instanceof PackageHistoryAdapter);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100*1", text(row, R.id.pkg_advertising_pkg_taken));
		assertEquals("100.00 Rs", text(row, R.id.pkg_advertising_charge));
	}

	@Test
	public void editProfileFromBothDrawerEntries() throws Exception {
		SignInBean shop = Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.service_section);
		EditText first = (EditText) home.findViewById(R.id.shopedit_firstname);
		Harness.waitUntil(() -> first.getText().toString().equals("Test"));
		first.setText("");
		assertEquals(home.getString(R.string.first_name_blank_error), submit(R.id.shopedit_submit));
		first.setText("Ravi");
		home.findViewById(R.id.profile_img).performClick();
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		choose.clickOnItem(1); // Choose from Gallery
		pickPhoto(PHOTO);
		assertEquals("Profile update successfully", submit(R.id.shopedit_submit));

		drawer(R.id.home_section);
		drawer(R.id.user_image);
		assertEquals("editprofile_frg", shown().getTag());
		EditText reloaded = (EditText) home.findViewById(R.id.shopedit_firstname);
		Harness.waitUntil(() -> reloaded.getText().toString().equals("Ravi"));
		String photo = SessionManager.getShopkeeperPic(home);
		assertTrue(photo.endsWith(".png"));
		assertEquals(photo, Harness.post(HostUrl.get_customer_profile, "customer_id", "" + shop.getId()).getString("profile_image"));

		// The drawer shows the stored photo from the next start.
		controller.pause().stop().destroy();
		openHome();
		ListView list = (ListView) home.findViewById(R.id.home_drawer_list);
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.user_image);
		Harness.waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != placeholder());
	}

	@Test
	public void changePassword() throws Exception {
		SignInBean shop = Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.changepw_section);
		EditText email = (EditText) home.findViewById(R.id.changepw_useremail);
		EditText old = (EditText) home.findViewById(R.id.changepw_useroldpw);
		assertEquals(shop.getEmail(), email.getText().toString());
		home.findViewById(R.id.changepassword_submit).performClick();
		assertEquals("Enter User Old Password", old.getError().toString());
		old.setText("wrong1");
		((EditText) home.findViewById(R.id.changepw_usernewpw)).setText("fresh123");
		assertEquals("Old password is wrong", submit(R.id.changepassword_submit));
		old.setText("secret12");
		assertEquals("Password updated", submit(R.id.changepassword_submit));
		assertEquals("true", Harness.post(HostUrl.user_login, "username", shop.getEmail(), "password", "fresh123",
				"usertype", "2").getString("status"));
	}

	@Test
	public void helplineSendsTheMessage() throws Exception {
		Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.feedback_section);
		assertEquals("Please Enter Mobile Number", submit(R.id.help_submit));
		((EditText) home.findViewById(R.id.help_mobilenumber)).setText("9811111111");
		((EditText) home.findViewById(R.id.help_title)).setText("Wallet");
		((EditText) home.findViewById(R.id.help_description)).setText("Recharge not credited");
		assertEquals("Message Send Sucessfully", submit(R.id.help_submit));
	}

	@Test
	public void faqShowsTheShopkeeperPage() throws Exception {
		Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.faq_section);
		WebView faq = (WebView) home.findViewById(R.id.faq);
		assertEquals("file:///android_asset/shopkeeper_faq.html", shadowOf(faq).getLastLoadedUrl());
		home.getAssets().open("shopkeeper_faq.html").close();
	}

	@Test
	public void logoutAsksThenReturnsToLoginOptions() throws Exception {
		Harness.signedIn(2, "1");
		openHome();
		drawer(R.id.logout_section);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.waitUntil(() -> !ask.isShowing());
		assertFalse(home.isFinishing());
		drawer(R.id.logout_section);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitUntil(home::isFinishing);
		assertEquals(0, SessionManager.getSignIn(home).getId());
		assertEquals(LoginOptionActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
