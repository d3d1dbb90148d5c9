package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.PlayAudioActivity;
import com.jalrerex.jhatpat.Activity.PlayAudioServiceActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.ShareActivity;
import com.jalrerex.jhatpat.Activity.VideoPlayerActivity;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A customer and a shopkeeper chat about shopping requests. Both phones live in this process: each
 * side's home keeps its own preferences (its signed-in user), and the chat service is switched to
 * a side's user before that side opens a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The customer's phone: the app's customer home with preferences of its own. */
	public static class CustomerPhone extends JhatpatHomeCustomerActivity {
		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			return super.getSharedPreferences("customer." + name, mode);
		}
	}

	/** The shopkeeper's phone. */
	public static class ShopPhone extends JhatpatHomeShopkeeperActivity {
		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			return super.getSharedPreferences("shop." + name, mode);
		}
	}

	private SignInBean customer, shop;
	private Activity cust, sh;

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	@Before
	public void setUp() throws Exception {
		customer = signedIn(1, "customer.");
		shop = signedIn(2, "shop.");
	}

	/** A fresh account saved as the signed-in user (and chat login) of one phone. */
	private static SignInBean signedIn(int usertype, final String phone) throws Exception {
		SignInBean bean = Harness.signedIn(usertype, "1");
		Harness.saveSession(bean, new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public SharedPreferences getSharedPreferences(String name, int mode) {
				return super.getSharedPreferences(phone + name, mode);
			}
		});
		return bean;
	}

	/** The customer's shopping request to the shop, with a voice note, as the shopping screen sends it. */
	private void request(String description) throws Exception {
		File note = File.createTempFile("note", ".mp3");
		Files.write(note.toPath(), new byte[] { 1, 2, 3 });
		Harness.shoppingRequest(customer, shop, description, note);
	}

	/**
	 * Turns the process into this user's phone for chat: the stand-in has one chat connection, so
	 * once some user is logged in, it is logged in as this user (a chat service not yet logged in
	 * is left to the app, whose chat screen then logs in itself).
	 */
	private static void chatLogin(SignInBean user) {
		if (QBChatService.getInstance().isLoggedIn()) {
			Harness.chatLogin(user);
		}
	}

	/** Opens the phone's home, the chat service logged in as its user. */
	private Activity home(Class<? extends Activity> phone, SignInBean user) {
		chatLogin(user);
		return Harness.launch(phone, null).get();
	}

	/** Sends a request, then opens each phone's home and the chat of the first row of its list (that request). */
	private void requestAndOpenBothChats(String description) throws Exception {
		request(description);
		cust = open(home(CustomerPhone.class, customer), R.id.customer_lv, 0);
		sh = open(home(ShopPhone.class, shop), R.id.home_lv, 0);
	}

	/** Taps a row of the home list, as the user does, and waits for that chat's history. */
	private static Activity open(Activity home, int listId, int row) {
		ListView list = (ListView) home.findViewById(listId);
		Harness.waitUntil(() -> list.getAdapter() != null && list.getCount() > row);
		shadowOf(list).performItemClick(row);
		Harness.waitUntil(() -> {
			ListView chat = (ListView) home.findViewById(R.id.qbchatlv);
			return chat != null && chat.getAdapter() != null;
		});
		return home;
	}

	/** Types the text into the chat's box and taps send. */
	private static void send(Activity a, int boxId, int sendId, String text) {
		Harness.typeInto(a, boxId, text);
		a.findViewById(sendId).performClick();
	}

	/** Sends a text the server refuses or never gets: the reason shows, and Ok clears the box. */
	private static void refused(Activity a, int boxId, int sendId, String reason) {
		send(a, boxId, sendId, "Still there?");
		Harness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& reason.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		yes();
		assertEquals("", Harness.textOf(a, boxId));
	}

	/** Answers Yes (or Ok) to the latest alert. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the history from the home's drawer and returns the given text of each row. */
	private static List<String> history(Activity home, int textId) {
		Harness.clickDrawerSection(home, R.id.profile_section);
		Harness.waitUntil(() -> {
			ListView list = (ListView) home.findViewById(R.id.history_lv);
			return list != null && list.getAdapter() != null;
		});
		ListView list = (ListView) home.findViewById(R.id.history_lv);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(Harness.textOf(list.getAdapter().getView(i, null, list), textId));
		}
		return texts;
	}

	/** The chat's messages (bodies) in list order. */
	private static List<String> rows(Activity a) {
		ListView chat = (ListView) a.findViewById(R.id.qbchatlv);
		List<String> bodies = new ArrayList<>();
		for (int i = 0; i < chat.getCount(); i++) {
			bodies.add(((QBMessage) chat.getItemAtPosition(i)).getBody());
		}
		return bodies;
	}

	/** The visibility of the unread count on the first row of the shopkeeper's home list, once loaded. */
	private static int unread(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.home_lv);
		return list == null || list.getAdapter() == null ? -1
				: list.getAdapter().getView(0, null, list).findViewById(R.id.home_item_userimg_statusnumber).getVisibility();
	}

	@Test
	public void openingAChatShowsTheRequestAndMarksItRead() throws Exception {
		request("Two kilos of onions");
		cust = open(home(CustomerPhone.class, customer), R.id.customer_lv, 0);
		Harness.waitUntil(() -> Harness.textOf(cust, R.id.cust_chat_shoppingtimemsg).contains("Two kilos of onions"));
		assertTrue(Harness.textOf(cust, R.id.cust_chat_shoppingtimemsg).startsWith("Shopping Category: Grocery"));
		cust.findViewById(R.id.cust_chat_speak).performClick();
		Harness.waitUntil(() -> shadowOf(cust).peekNextStartedActivity() != null);
		Intent play = shadowOf(cust).getNextStartedActivity();
		assertEquals(PlayAudioServiceActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, new File(play.getStringExtra("videopath")).length());

		// the shopkeeper's home counts the request unread until the chat is opened
		sh = home(ShopPhone.class, shop);
		Harness.waitUntil(() -> unread(sh) == View.VISIBLE);
		open(sh, R.id.home_lv, 0);
		Harness.waitUntil(() -> Harness.textOf(sh, R.id.shop_chat_shoppingtimemsg).contains("onions"));
		sh.onBackPressed();
		Harness.waitUntil(() -> unread(sh) == View.GONE);
	}

	@Test
	public void textGoesBothWays() throws Exception {
		requestAndOpenBothChats("Rice");
		cust.findViewById(R.id.cust_chat_submitted).performClick(); // nothing typed
		assertEquals("Please type message here...", ShadowToast.getTextOfLatestToast());
		sh.findViewById(R.id.shop_chat_submitted).performClick(); // sends nothing either
		Harness.typeInto(cust, R.id.cust_chat_chatmessage, "Basmati?");
		Harness.waitUntil(() -> sh.findViewById(R.id.shop_chat_typingNotification).getVisibility() == View.VISIBLE);
		cust.findViewById(R.id.cust_chat_submitted).performClick();
		Harness.waitUntil(() -> rows(sh).contains("Basmati?"));
		assertEquals(Arrays.asList("Basmati?"), rows(cust));
		assertEquals(View.GONE, sh.findViewById(R.id.shop_chat_typingNotification).getVisibility());

		send(sh, R.id.shop_chat_chatmessage, R.id.shop_chat_submitted, "Yes, 40 Rs");
		Harness.waitUntil(() -> rows(cust).contains("Yes, 40 Rs"));
		assertEquals(Arrays.asList("Basmati?", "Yes, 40 Rs"), rows(sh));
		assertEquals("95", Harness.textOf(sh, R.id.home_price)); // the chat fee came off the wallet

		cust.findViewById(R.id.cust_chat_setpageNumber).performClick();
		ListView pages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setpagenumber_lv);
		shadowOf(pages).performItemClick(1);
		Harness.waitUntil(() -> rows(cust).equals(Arrays.asList("Yes, 40 Rs")));
		assertEquals("Set Page Limit:1", Harness.textOf(cust, R.id.cust_chat_setpageNumber));
	}

	/** Picks an item of the chat's attachment menu and returns what the app asked the camera or gallery for. */
	private static Intent ask(Activity a, int buttonId, int item) {
		a.findViewById(buttonId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).peekNextStartedActivityForResult().intent;
	}

	/** Taps the attachment of the chat row whose body holds the given mime type. */
	private static void tap(Activity a, String mime) {
		ListView chat = (ListView) a.findViewById(R.id.qbchatlv);
		int i = 0;
		while (!rows(a).get(i).contains("^" + mime + "^")) {
			i++;
		}
		chat.getAdapter().getView(i, null, chat).findViewById(R.id.txtImage).performClick();
	}

	@Test
	public void attachmentsReachBothChats() throws Exception {
		requestAndOpenBothChats("A phone cover");

		// the shopkeeper takes a photo
		shadowOf(sh).receiveResult(ask(sh, R.id.shop_chat_attachement, 0), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		Harness.waitUntil(() -> rows(cust).size() == 1);
		Robolectric.setupContentProvider(Harness.Gallery.class, "media");
		// the customer films a video into the file the app named
		Intent camera = ask(cust, R.id.cust_chat_attachement, 1);
		Uri video = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(video.getPath()).toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(cust).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(video));
		Harness.waitUntil(() -> rows(sh).size() == 2);
		// the shopkeeper picks a picture from the gallery
		File picture = File.createTempFile("shelf", ".png");
		Files.write(picture.toPath(), new byte[] { 5, 6 });
		ask(sh, R.id.shop_chat_attachement, 2);
		Harness.pickFromGallery(sh, picture.getPath());
		Harness.waitUntil(() -> rows(cust).size() == 3);
		// the customer records a voice note
		cust.findViewById(R.id.cust_chat_speakattachment).performClick();
		Dialog recorder = ShadowDialog.getLatestDialog();
		recorder.findViewById(R.id.btnStart).performClick();
		Field recording = CustomerChatDialogFragment.class.getDeclaredField("fileActualPath");
		recording.setAccessible(true);
		Files.write(new File((String) recording.get(null)).toPath(), new byte[] { 7, 8, 9 });
		recorder.findViewById(R.id.btnStop).performClick();
		Harness.waitUntil(() -> rows(sh).size() == 4);
		assertEquals(rows(sh), rows(cust));

		tap(cust, "image/jpeg");
		Dialog zoom = ShadowDialog.getLatestDialog();
		zoom.findViewById(R.id.downloadimg).performClick();
		String photo = rows(cust).get(0).split("\\^")[2];
		File saved = new File(FileDir.createImageSubDir(cust, FileDir.createSDCardDir(cust)), photo);
		Harness.waitUntil(() -> saved.length() > 0);
		tap(sh, "video/3gpp");
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(sh).getNextStartedActivity().getComponent().getClassName());
		tap(sh, "audio/mpeg");
		Intent audio = shadowOf(sh).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), audio.getComponent().getClassName());
		assertTrue(audio.getStringExtra("mUrl").startsWith("https://localhost:"));
		assertTrue(rows(cust).get(2).contains("^image/png^"));
	}

	@Test
	public void chatDoneFromEitherSide() throws Exception {
		request("Milk");
		requestAndOpenBothChats("Bread");
		assertTrue(Harness.textOf(sh, R.id.shop_chat_shoppingtimemsg).contains("Bread"));
		cust.findViewById(R.id.cust_chat_chatdone).performClick();
		yes();
		Harness.waitUntil(() -> rows(sh).contains("Deal Not Done by Customer:" + customer.getEmail()));
		assertEquals("Chat closed", ShadowToast.getTextOfLatestToast());
		refused(cust, R.id.cust_chat_chatmessage, R.id.cust_chat_submitted, "This chat is closed");
		refused(sh, R.id.shop_chat_chatmessage, R.id.shop_chat_submitted, "This chat is closed");

		sh.onBackPressed();
		open(sh, R.id.home_lv, 1);
		assertTrue(Harness.textOf(sh, R.id.shop_chat_shoppingtimemsg).contains("Milk"));
		sh.findViewById(R.id.shop_chat_chatdone).performClick();
		yes();
		Harness.waitUntil(() -> rows(sh).contains("Deal Done Not by Shopkeeper:" + shop.getEmail()));
		assertEquals("100", Harness.textOf(sh, R.id.home_price));
		// the customer finds the notice in that chat's history; a second close is refused, unannounced
		cust.onBackPressed();
		chatLogin(customer);
		open(cust, R.id.customer_lv, 1);
		assertEquals(Arrays.asList("Deal Done Not by Shopkeeper:" + shop.getEmail()), rows(cust));
		cust.findViewById(R.id.cust_chat_chatdone).performClick();
		yes();
		Harness.waitForToast("This chat is already closed");
		assertEquals(1, rows(sh).size());
		assertEquals(Arrays.asList("Deal Not Done", "Deal Not Done"), history(cust, R.id.hs_requestStatus));
		assertEquals(Arrays.asList("Deal Not Done: ", "Deal Not Done: "), history(sh, R.id.hs_shopkeeper_dealmsg));
	}

	@Test
	public void dealDoneByTheCustomer() throws Exception {
		requestAndOpenBothChats("Sugar");
		cust.findViewById(R.id.cust_chat_dealdone).performClick();
		yes();
		Dialog address = ShadowDialog.getLatestDialog();
		address.findViewById(R.id.customer_submit).performClick();
		assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
		Harness.typeInto(address, R.id.customer_name, "Asha");
		Harness.typeInto(address, R.id.customer_address, "12 Hill Road, Pune");
		Harness.typeInto(address, R.id.customer_phone, "9800000001");
		((RatingBar) address.findViewById(R.id.customer_rating)).setRating(4);
		Harness.typeInto(address, R.id.customer_review, "Quick and friendly");
		address.findViewById(R.id.customer_submit).performClick();
		Harness.waitUntil(() -> rows(sh).contains("Deal Done by Customer:" + customer.getEmail()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dealcompletedone_fbpost).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(cust).getNextStartedActivity().getComponent().getClassName());

		// the shop's reviews, from the customer's home row
		cust.onBackPressed();
		ListView list = (ListView) cust.findViewById(R.id.customer_lv);
		Harness.waitUntil(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.cust_home_checkreview).performClick();
		Harness.waitUntil(() -> {
			ListView reviews = (ListView) cust.findViewById(R.id.review_lv);
			return reviews != null && reviews.getAdapter() != null && reviews.getCount() == 1;
		});
		ListView reviews = (ListView) cust.findViewById(R.id.review_lv);
		assertEquals("Quick and friendly", Harness.textOf(reviews.getAdapter().getView(0, null, reviews), R.id.review_message));
		assertEquals(Arrays.asList("Deal Done"), history(cust, R.id.hs_requestStatus));
		assertEquals(Arrays.asList("Deal Done: "), history(sh, R.id.hs_shopkeeper_dealmsg));
	}

	@Test
	public void dealDoneByTheShopkeeper() throws Exception {
		requestAndOpenBothChats("Salt");
		sh.findViewById(R.id.shop_chat_dealdone).performClick();
		yes();
		Harness.waitUntil(() -> rows(cust).contains("Deal Done by Shopkeeper:" + shop.getEmail()));
		assertEquals("90", Harness.textOf(sh, R.id.home_price)); // the deal fee
		ShadowDialog.getLatestDialog().findViewById(R.id.dealcompletedone_ok).performClick();
		Harness.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shopkeeper_rating) != null);
		assertEquals("Delivery requested", ShadowToast.getTextOfLatestToast());
		assertEquals("85", Harness.textOf(sh, R.id.home_price)); // the delivery fee
		Dialog rating = ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(R.id.shopkeeper_rating)).setRating(3);
		Harness.typeInto(rating, R.id.shopkeeper_review, "Paid on time");
		rating.findViewById(R.id.shopkeeper_submit).performClick();
		Harness.waitForToast("Thanks for rating");

		assertEquals(Arrays.asList("Deal Done: "), history(sh, R.id.hs_shopkeeper_dealmsg));
		assertEquals(Arrays.asList("Deal Done"), history(cust, R.id.hs_requestStatus));
	}

	/** A closed chat screen lets go of its chat listeners, and a reopened one takes them again. */
	@Test
	public void aReopenedChatShowsEachNewMessageOnce() throws Exception {
		requestAndOpenBothChats("Oil");
		cust.onBackPressed();
		chatLogin(customer);
		open(cust, R.id.customer_lv, 0);
		sh.onBackPressed();
		chatLogin(shop);
		open(sh, R.id.home_lv, 0);
		send(sh, R.id.shop_chat_chatmessage, R.id.shop_chat_submitted, "Mustard or sunflower?");
		Harness.waitUntil(() -> rows(cust).size() == 1);
		send(cust, R.id.cust_chat_chatmessage, R.id.cust_chat_submitted, "Mustard");
		Harness.waitUntil(() -> rows(sh).size() == 2);
		Harness.waitUntil(() -> rows(cust).size() == 2);
		assertEquals(Arrays.asList("Mustard or sunflower?", "Mustard"), rows(cust));
		assertEquals(rows(cust), rows(sh));
	}

	@Test
	public void aSendTheServerNeverGetsIsReported() throws Exception {
		requestAndOpenBothChats("Tea");
		String toShop = HostUrl.send_msg_to_shopkeeper, toCustomer = HostUrl.send_message_to_customer;
		HostUrl.send_msg_to_shopkeeper = "https://localhost:1/webservice/send_msg_to_shopkeeper.php"; // no server there
		HostUrl.send_message_to_customer = "https://localhost:1/webservice/send_message_to_customer.php";
		try {
			refused(cust, R.id.cust_chat_chatmessage, R.id.cust_chat_submitted, "Please Check Your Internert Connection");
			refused(sh, R.id.shop_chat_chatmessage, R.id.shop_chat_submitted, "Please Check Your Internert Connection");
		} finally {
			HostUrl.send_msg_to_shopkeeper = toShop;
			HostUrl.send_message_to_customer = toCustomer;
		}
		assertEquals(0, rows(sh).size() + rows(cust).size());
	}

	@Test
	public void theChatSendsTheTextsTheServerSaved() throws Exception {
		requestAndOpenBothChats("Dal");
		send(cust, R.id.cust_chat_chatmessage, R.id.cust_chat_submitted, "Toor?");
		cust.findViewById(R.id.cust_chat_submitted).performClick(); // tapped twice before the server answers
		Harness.waitUntil(() -> rows(sh).size() == 2);
		send(sh, R.id.shop_chat_chatmessage, R.id.shop_chat_submitted, "Yes, 120 Rs");
		Harness.typeInto(sh, R.id.shop_chat_chatmessage, "Or"); // typing on before the server answers
		Harness.waitUntil(() -> rows(cust).size() == 3);
		assertEquals(Arrays.asList("Toor?", "Toor?", "Yes, 120 Rs"), rows(cust));
		assertEquals(rows(cust), rows(sh));
	}

	/** Starts a voice note and ends it with the button; returns the state its recorder is left in. */
	private static int endedRecording(Activity a, int speakId, int button) throws Exception {
		a.findViewById(speakId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnStart).performClick();
		Fragment chat = Harness.shownFragment((FragmentActivity) a);
		Field field = chat.getClass().getDeclaredField("recorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(chat);
		dialog.findViewById(button).performClick();
		return shadowOf(recorder).getState();
	}

	@Test
	@Config(shadows = Harness.DeviceRecorder.class)
	public void galleryVideoWithoutAReplyAndCancelledOrFailedRecordings() throws Exception {
		requestAndOpenBothChats("Soap");
		// the gallery is asked for images at the media store's address
		for (Intent pick : Arrays.asList(ask(cust, R.id.cust_chat_attachement, 2), ask(sh, R.id.shop_chat_attachement, 2))) {
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
			assertEquals("image/*", pick.getType());
		}
		// a camera that writes the video to the file the app named and gives no reply intent
		Robolectric.setupContentProvider(Harness.Gallery.class, "media");
		Intent camera = ask(cust, R.id.cust_chat_attachement, 1);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 1, 2 });
		shadowOf(cust).receiveResult(camera, Activity.RESULT_OK, null);
		Harness.waitUntil(() -> rows(sh).size() == 1);
		camera = ask(sh, R.id.shop_chat_attachement, 1);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 3 });
		shadowOf(sh).receiveResult(camera, Activity.RESULT_OK, null);
		Harness.waitUntil(() -> rows(cust).size() == 2);
		assertTrue(rows(cust).get(1).contains("^video/3gpp^"));
		// Cancel frees the microphone, and so does Stop after a start that failed
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, endedRecording(cust, R.id.cust_chat_speakattachment, R.id.btnCancel));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, endedRecording(sh, R.id.shop_chat_speakattachment, R.id.btnCancel));
		Harness.DeviceRecorder.micBusy = true;
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, endedRecording(cust, R.id.cust_chat_speakattachment, R.id.btnStop));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, endedRecording(sh, R.id.shop_chat_speakattachment, R.id.btnStop));
	}
}
