/*
 * Each test registers a shopkeeper serving category 1 and a customer on the test server, opens one
 * shopping request between them, and picks one of them as the phone's user before delivering
 * pushes. push builds the payload and gcm runs the service, then returns only the notifications
 * that were newly posted. tap and tapOpensRequestChat launch the home named in a notification's
 * intent through Harness.launch, so the rule closes them after the test. Session preferences, the
 * process's single chat login and the static AppInfoMessage fields are shared by every screen, so
 * each test sets them up before it pushes.
 */
package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.jalrerex.jhatpat.Activity.GCMIntentService;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ShopkeeperFragment.HomeFragement;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Pushes as the server would send them: a GCM RECEIVE intent with the payload JSON in "price",
 * handled by GCMIntentService, which broadcasts to NotifyServiceReceiver; tapping the notification
 * opens a home screen with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The home most recently started by open, kept so a test can pause and resume it.
	 */
	private ActivityController<? extends FragmentActivity> lastOpened;
	private SignInBean customer, shop;
	/**
	 * The sh_r_id of the request setUp opens; the message pushes refer to it.
	 */
	private String request;

	@Rule
	public final TestRule harness = Harness.setUpEachTest();

	@Before
	public void setUp() throws Exception {
		shop = Harness.signedIn(2, "1");
		customer = Harness.signedIn(1, "");
		// The server keeps running for the whole JVM, so the customer id in the description keeps
		// this request's text apart from other tests' requests.
		request = conversation("Rice " + customer.getId());
	}

	/** A shopping request of the customer to the shop; returns its sh_r_id. */
	private String conversation(String description) throws Exception {
		return Harness.shoppingRequest(customer, shop, description, null);
	}

	/** Makes the user this phone's signed-in user and chat user. */
	private void phoneOf(SignInBean user) {
		// saveSession also stores the chat login for the screens that need it. chatLogin then
		// moves the process's one chat connection to this user.
		Harness.saveSession(user, app);
		Harness.chatLogin(user);
	}

	/** Delivers a push the way GCM does and returns the notifications it posted. */
	private List<Notification> push(String... pairs) throws Exception {
		JSONObject json = new JSONObject();
		// Pairs alternate key and value; an odd count throws on pairs[i + 1]. Every value goes
		// into the JSON as a string, so status_id "0" arrives as a string too.
		for (int i = 0; i < pairs.length; i += 2) {
			json.put(pairs[i], pairs[i + 1]);
		}
		return gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", json.toString()));
	}

	private List<Notification> gcm(Intent intent) {
		// Snapshot taken before the service runs, so only what this push adds is returned.
		List<Notification> before = new ArrayList<>(shadowOf(nm).getAllNotifications());
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create();
		service.startCommand(0, 1);
		// The service handles the intent on its worker thread and stops itself when done.
		Harness.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// One more idle of the main looper runs the broadcast and notification work the service
		// posted before it stopped.
		Harness.waitUntil(() -> true);
		// Robolectric's clock stands still, so a new notification may take an earlier one's id.
		List<Notification> posted = new ArrayList<>(shadowOf(nm).getAllNotifications());
		// Compared by identity, not equality: a notification that replaced an earlier one under
		// the same id is a different object, so it still counts as posted.
		posted.removeIf(n -> before.stream().anyMatch(b -> b == n));
		return posted;
	}

	private static void assertShown(Notification n, String title, String text) {
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
	}

	/** Taps the notification: the home screen it names starts with its extras, the screens above it cleared. */
	private FragmentActivity tap(Notification n) throws Exception {
		// Homes opened earlier are destroyed first, because the app's fragments are shared across
		// the process and would otherwise still belong to the old home.
		Harness.closeLaunched();
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// The mask requires both flags while allowing the intent to carry others.
		assertEquals(flags, intent.getFlags() & flags);
		// asSubclass fails the test if the intent names a screen that is not a FragmentActivity.
		return open(Harness.classOf(intent).asSubclass(FragmentActivity.class), intent);
	}

	private <T extends FragmentActivity> T open(Class<T> home, Intent intent) {
		ActivityController<T> opened = Harness.launch(home, intent);
		lastOpened = opened;
		// Idles once so the fragment transactions the home posts while it starts take effect
		// before the caller inspects it.
		Harness.waitUntil(() -> true);
		return opened.get();
	}

	/** Taps the notification: its home shows the chat of the request, its text shown and its chat joined. */
	private FragmentActivity tapOpensRequestChat(Notification n, Class<?> chat) throws Exception {
		FragmentActivity home = tap(n);
		assertEquals(chat, Harness.shownFragment(home).getClass());
		// The two chat fragments show the request text in different views.
		int requestText = chat == CustomerChatDialogFragment.class ? R.id.cust_chat_shoppingtimemsg
				: R.id.shop_chat_shoppingtimemsg;
		// The request text is loaded from the server on another thread, so the test waits for the
		// customer-specific description to appear.
		Harness.waitUntil(() -> Harness.textOf(home, requestText).contains("Rice " + customer.getId()));
		// The chat list only gets an adapter once the chat has been joined, so a non-null adapter
		// marks the join.
		Harness.waitUntil(() -> ((ListView) home.findViewById(R.id.qbchatlv)).getAdapter() != null);
		return home;
	}

	/** The newest shown dialog holding the view. */
	private static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog down and skips dismissed ones, so a later dialog wins
		// when two hold the same view id.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog with view " + id);
	}

	@Test
	public void requestPushNotifiesTheShopkeeperAndOpensTheRequestChat() throws Exception {
		phoneOf(shop);
		// status_id 0 is the new-request push that reaches the shopkeeper.
		List<Notification> posted = push("status", "true", "status_id", "0", "customer_id", "" + customer.getId(),
				"description", "Rice " + customer.getId(), "date", "2024-05-01 12:30:00", "sh_r_id", request,
				"customer_email", customer.getEmail(), "cat_nama", "Grocery", "sub_name", "Vegetables");
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		// The text joins the category, the sub category and the description on separate lines.
		assertShown(n, "Jhatpat Shopping",
				"Shopping Category: Grocery\nShopping Sub Category Vegetables\nRice " + customer.getId());
		// The notification's time is the push date, read in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 12:30").getTime(), n.when);

		FragmentActivity home = tapOpensRequestChat(n, ShopkeeperChatDialogFragment.class);
		assertEquals(JhatpatHomeShopkeeperActivity.class, home.getClass());
		// The tapped intent carries sh_r_id as an int extra, parsed from the string the push sent.
		assertEquals(Integer.parseInt(request), home.getIntent().getIntExtra("sh_r_id", 0));
		// Opening the chat records its customer and request in static fields, which later pushes
		// are checked against.
		assertEquals(customer.getId(), AppInfoMessage.active_customer);
		assertEquals(Integer.parseInt(request), AppInfoMessage.active_shopkeeper_sh_r_id);
	}

	/**
	 * The message push (its sh_r_id at index 5) shows its text and its tap opens the request's chat. That chat
	 * is open: its messages come live, so the same push shows nothing; another chat's does.
	 */
	private FragmentActivity assertMessagePushOpensItsChatUnlessOpen(String[] message, String text, Class<?> chat)
			throws Exception {
		List<Notification> posted = push(message);
		assertEquals(1, posted.size());
		assertShown(posted.get(0), "Jhatpat Shopping", text);
		FragmentActivity home = tapOpensRequestChat(posted.get(0), chat);
		// Pushing the identical payload again is a message for the open chat, so no notification
		// is posted.
		assertEquals(0, push(message).size());
		// A new request yields a new sh_r_id; the push now belongs to a chat that is not open and
		// notifies again.
		message[5] = conversation("Dal " + customer.getId());
		assertEquals(1, push(message).size());
		return home;
	}

	@Test
	public void messagePushOpensThatChatUnlessItIsOpen() throws Exception {
		phoneOf(customer);
		// The field is static and outlives a test, so it is reset to 0 before the first push.
		AppInfoMessage.customer_chat_windowStatus = 0;
		// customer_email carries the login the customer's chat opens with: the shop's.
		String[] message = { "status", "1", "message", "Rice is 50 Rs", "sh_r_id", request, "date",
				"2024-05-01 18:05:00", "sh_id", "" + shop.getId(), "customer_id", "" + customer.getId(),
				"attachment", "", "customer_email", shop.getEmail() };
		FragmentActivity home = assertMessagePushOpensItsChatUnlessOpen(message, "Rice is 50 Rs",
				CustomerChatDialogFragment.class);
		assertEquals(JhatpatHomeCustomerActivity.class, home.getClass());
	}

	@Test
	public void customerMessagePushOpensTheShopkeepersChat() throws Exception {
		phoneOf(shop);
		// Reset like the customer's flag, for the same reason.
		AppInfoMessage.shopkeeper_chat_windowStatus = 0;
		// The server names this status with a capital S.
		String[] message = { "Status_id", "2", "customer_id", "" + customer.getId(), "sh_r_id", request, "message",
				"Basmati please", "date", "2024-05-01 18:06:00", "shop_email", customer.getEmail() };
		assertMessagePushOpensItsChatUnlessOpen(message, "Basmati please", ShopkeeperChatDialogFragment.class);
	}

	@Test
	public void homeListsRefreshWithABeepWhenShowing() throws Exception {
		final int[] beeps = new int[1];
		// Counts beeps by counting MediaPlayer instances created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps[0]++);
		phoneOf(customer);
		ListView list = (ListView) open(JhatpatHomeCustomerActivity.class, new Intent()).findViewById(R.id.customer_lv);
		Harness.waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		// A second request for this customer, so the list refreshed by the push has two rows
		// instead of one.
		conversation("Dal " + customer.getId());
		assertEquals(1, push("status", "1", "message", "Hi", "sh_r_id", request, "date", "2024-05-01 18:05:00", "sh_id",
				"" + shop.getId(), "customer_email", shop.getEmail()).size());
		// The push makes the visible home list reload from the server, which is why the count
		// grows.
		Harness.waitUntil(() -> list.getCount() == 2);
		beep();
		assertEquals(1, beeps[0]);

		Harness.closeLaunched();
		phoneOf(shop);
		// The shopkeeper now sees both requests made so far, Rice and Dal.
		ListView shopList = (ListView) open(JhatpatHomeShopkeeperActivity.class, new Intent()).findViewById(R.id.home_lv);
		Harness.waitUntil(() -> shopList.getAdapter() != null && shopList.getCount() == 2);
		conversation("Oil " + customer.getId());
		assertEquals(1, push("Status_id", "2", "customer_id", "" + customer.getId(), "sh_r_id", request, "message", "Hi",
				"shop_email", customer.getEmail()).size());
		Harness.waitUntil(() -> shopList.getCount() == 3);
		beep();
		assertEquals(2, beeps[0]);
		// A new request refreshes the list too, without a beep.
		String sugar = conversation("Sugar " + customer.getId());
		// A new-request push for the Sugar request brings the list from 3 to 4 rows while the beep
		// count stays at 2.
		assertEquals(1, push("status", "true", "status_id", "0", "customer_id", "" + customer.getId(), "description",
				"Sugar", "sh_r_id", sugar, "customer_email", customer.getEmail()).size());
		Harness.waitUntil(() -> shopList.getCount() == 4);
		beep();
		assertEquals(2, beeps[0]);
	}

	/** The beep plays 100 ms after it is asked for. */
	private static void beep() {
		// Advances the main looper's clock by 100 ms so the delayed beep runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void chatDonePushesOpenTheClosedChat() throws Exception {
		phoneOf(customer);
		// status_id 4 tells the customer the shop closed the chat.
		List<Notification> posted = push("status_id", "4", "msg", "Chat closed by the shop", "sh_id", "" + shop.getId(),
				"sh_r_id", request, "customer_id", "" + customer.getId(), "email_shop", shop.getEmail());
		assertShown(posted.get(0), "Jhatpat Shopping", "Chat closed by the shop");
		tapOpensRequestChat(posted.get(0), CustomerChatDialogFragment.class);

		Harness.closeLaunched();
		phoneOf(shop);
		// status_id 3 tells the shop the customer closed it and carries the shop's new balance.
		posted = push("status_id", "3", "remaining_balance", "85", "msg", "Chat closed by the customer", "sh_id",
				"" + shop.getId(), "sh_r_id", request, "customer_id", "" + customer.getId(), "email_customer",
				customer.getEmail());
		assertShown(posted.get(0), "Jhatpat Shopping", "Chat closed by the customer");
		// The balance is written into the session when the push is handled, before any screen
		// opens.
		assertEquals("85", SessionManager.getBlance(app).getShopkeeper_balance());
		tapOpensRequestChat(posted.get(0), ShopkeeperChatDialogFragment.class);
		// The shopkeeper home shows the stored balance in its static price view.
		assertEquals("85", JhatpatHomeShopkeeperActivity.shopkeeper_price.getText().toString());
	}

	@Test
	public void dealDoneByCustomerLeadsTheShopkeeperToDeliveryAndRating() throws Exception {
		phoneOf(shop);
		// The server records the deal and returns the deal status, customer email and balance that
		// the push repeats.
		JSONObject deal = Harness.post(HostUrl.deal_done, "customer_id", "" + customer.getId(), "sh_id",
				"" + shop.getId(), "sh_r_id", request, "send_user_type", "1");
		String[] push = { "status_id", "5", "msg", "Deal done by the customer", "sh_id", "" + shop.getId(), "sh_r_id",
				request, "customer_id", "" + customer.getId(), "deal_status", deal.getString("deal_status"),
				"email_customer", deal.getString("email_customer"), "remaining_balance", deal.getString("remaining_balance") };
		// Without the balance key the push shows nothing.
		assertEquals(0, push(java.util.Arrays.copyOf(push, push.length - 2)).size());
		List<Notification> posted = push(push);
		assertShown(posted.get(0), "Jhatpat Shopping", "Deal done by the customer");
		assertEquals(deal.getString("remaining_balance"), SessionManager.getBlance(app).getShopkeeper_balance());

		tapOpensRequestChat(posted.get(0), ShopkeeperChatDialogFragment.class);
		// Confirming the deal-complete dialog requests delivery, and the rating dialog follows.
		dialogWith(R.id.dealcompletedone_ok).findViewById(R.id.dealcompletedone_ok).performClick();
		Harness.waitForToast("Delivery requested");
		Dialog rating = dialogWith(R.id.shopkeeper_submit);
		Harness.typeInto(rating, R.id.shopkeeper_review, "Good customer");
		rating.findViewById(R.id.shopkeeper_submit).performClick();
		Harness.waitForToast("Thanks for rating");
	}

	@Test
	public void dealDoneByShopkeeperAsksTheCustomerForTheAddress() throws Exception {
		phoneOf(customer);
		// status_id 6 with deal_status 2 is the shop's deal done, which opens the address form on
		// the customer's chat.
		List<Notification> posted = push("status_id", "6", "msg", "Deal done by the shop", "sh_r_id", request, "sh_id",
				"" + shop.getId(), "customer_id", "" + customer.getId(), "deal_status", "2", "email_shop", shop.getEmail());
		assertShown(posted.get(0), "Jhatpat Shopping", "Deal done by the shop");
		tapOpensRequestChat(posted.get(0), CustomerChatDialogFragment.class);
		Dialog address = dialogWith(R.id.customer_submit);
		Harness.typeInto(address, R.id.customer_name, "Asha");
		Harness.typeInto(address, R.id.customer_address, "12 MG Road");
		Harness.typeInto(address, R.id.customer_phone, "9800000001");
		address.findViewById(R.id.customer_submit).performClick();
		Harness.waitForToast("Address saved");
	}

	@Test
	public void offerAndPromotionalPushes() throws Exception {
		phoneOf(customer);
		// status_id 7 is an offer for the customer and opens the advertisement fragment.
		List<Notification> posted = push("status_id", "7", "message", "Diwali sale", "customer_id",
				"" + customer.getId(), "shop_ad_id", "1", "attachment", "");
		assertShown(posted.get(0), "Jhatpat Offer", "Diwali sale");
		assertEquals(CustomerAdvertisementFragment.class, Harness.shownFragment(tap(posted.get(0))).getClass());
		// status_id 9 is promotional and opens the customer home with its default screen.
		posted = push("status_id", "9", "message", "Free delivery", "attachment", "");
		assertShown(posted.get(0), "Promotional Advertisement", "Free delivery");
		assertEquals(JhatpatHomeCustomerActivity.class, tap(posted.get(0)).getClass());

		Harness.closeLaunched();
		phoneOf(shop);
		// status_id 8 is a request made from the shop's offer; its text is fixed regardless of msg
		// and it opens HomeFragement.
		posted = push("status_id", "8", "sh_id", "" + shop.getId(), "sh_r_id", request, "msg", "From your offer",
				"customer_id", "" + customer.getId(), "customer_email", customer.getEmail());
		assertShown(posted.get(0), "Jhatpat Offer", "Jhatpat Offer Shopping Request");
		assertEquals(HomeFragement.class, Harness.shownFragment(tap(posted.get(0))).getClass());
		posted = push("status_id", "10", "message", "Sell more", "attachment", "");
		assertShown(posted.get(0), "Promotional Advertisement", "Sell more");
		assertEquals(JhatpatHomeShopkeeperActivity.class, tap(posted.get(0)).getClass());
	}

	@Test
	public void messageToAChatInTheBackgroundIsNoticedUntilItComesBack() throws Exception {
		phoneOf(customer);
		AppInfoMessage.customer_chat_windowStatus = 0;
		tapOpensRequestChat(push("status", "1", "message", "Hi", "sh_r_id", request, "sh_id", "" + shop.getId(),
				"customer_email", shop.getEmail()).get(0), CustomerChatDialogFragment.class);
		// Pausing the home puts the open chat in the background.
		lastOpened.pause();

		// The process has one chat connection: it sends as the shop, then logs back in as the
		// customer to receive.
		Harness.chatLogin(shop);
		QBChatMessage message = new QBChatMessage();
		message.setBody("Rice is 50 Rs");
		message.setProperty("sh_id", "" + shop.getId());
		message.setProperty("sh_r_id", request);
		message.setProperty("customer_id", "" + customer.getId());
		QBChatService.getInstance().getPrivateChatManager().createChat(StandIn.userId(customer.getEmail()), null)
				.sendMessage(message);
		Harness.chatLogin(customer);
		// The message arrives over chat, not as a push, and the app posts it under id 1001.
		Harness.waitUntil(() -> shadowOf(nm).getNotification(1001) != null);
		Notification notice = shadowOf(nm).getNotification(1001);
		assertShown(notice, "Jhatpat Shopping", "Rice is 50 Rs");
		assertEquals(JhatpatHomeCustomerActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// Resuming the chat removes that notification.
		lastOpened.resume();
		assertEquals(null, shadowOf(nm).getNotification(1001));
	}

	@Test
	public void registrationErrorIsBroadcast() {
		// A registration intent carrying an error makes the service broadcast a display message
		// instead of posting a notification.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one the service just sent.
		Intent shown = sent.get(sent.size() - 1);
		assertEquals("com.jalrerex.jhatpat.Activity.DISPLAY_MESSAGE", shown.getAction());
		assertEquals("From GCM: error (SERVICE_NOT_AVAILABLE)", shown.getStringExtra("message"));
	}
}
