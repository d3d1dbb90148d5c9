package com.jalrerex.jhatpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.BaseActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.BackgroundServiceTask;
import com.jalrerex.jhatpat.Bean.SaveCustomerSignUp;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Database.JhatpatDB;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.StandIn;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jhatpat.server.Server;

/** Test support: the stand-in server on a free port, waiting for the app's background work, and shared set-up. */
public final class Harness {

	private Harness() {
	}

	/** Starts the stand-in server once per JVM and points the app at it (before HostUrl loads). */
	public static synchronized void startServer() throws Exception {
		if (System.getProperty("jhatpat.host") == null) {
			System.setProperty("jhatpat.host", Server.start(0).baseUrl());
		}
	}

	/** Before each test: the server, this test's empty database and a first spinner. */
	private static void setUp() throws Exception {
		startServer();
		JhatpatDB.mInstance = null; // the app's helper outlives a test: open this test's empty database
		BaseActivity.isAppWentToBg = false; // each test starts the app afresh, not back from the background
		DeviceRecorder.micBusy = false;
		// AppCompat 23.2.1's TintResources loads the spinner drawable through the system class loader, which under
		// Robolectric sees android-all outside the sandbox: a spinner built first on the application's resources
		// caches the sandbox's class for every later one.
		new ProgressBar(RuntimeEnvironment.getApplication());
	}

	/** The rule for every test class: setUp() before each test, closeLaunched() after it. */
	public static TestRule setUpEachTest() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				setUp();
			}

			@Override
			protected void after() {
				closeLaunched();
			}
		};
	}

	private static final List<ActivityController<?>> launched = new ArrayList<>();

	/** Launches the activity (with the intent, or none) and keeps it for closeLaunched. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		launched.add(controller);
		return controller;
	}

	/**
	 * Destroys the activities launched so far (the app's fragments are process-wide singletons) and lets
	 * the work they queued on closing (read and online state reports) finish before the next step.
	 */
	public static void closeLaunched() {
		List<ActivityController<?>> open = new ArrayList<>(launched);
		launched.clear();
		for (ActivityController<?> controller : open) {
			controller.pause().stop().destroy();
		}
		boolean[] drained = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
		waitUntil(() -> drained[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int accounts;

	/** Posts name/value pairs to a server script (test setup only) and returns the reply. */
	public static JSONObject post(String url, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONObject(HttpConnectionMethod.post(url, params));
	}

	/** Posts name/value pairs and the file (if any) as "attachment" in a multipart form, as the app's tasks do. */
	public static JSONObject postMultipart(String url, File attachment, String... pairs) throws Exception {
		MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		if (attachment != null) {
			form.addPart("attachment", new FileBody(attachment));
		}
		for (int i = 0; i < pairs.length; i += 2) {
			form.addPart(pairs[i], new StringBody(pairs[i + 1], Charset.forName("UTF-8")));
		}
		return new JSONObject(HttpConnectionMethod.postMultipartEntity(url, form));
	}

	/**
	 * Registers a fresh account on the server and the chat service (usertype 1 customer, 2 shopkeeper
	 * serving the given category ids, in Pune) and stores it as the signed-in user, as sign-in does.
	 */
	public static SignInBean signedIn(int usertype, String categories) throws Exception {
		String email = "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
		post(HostUrl.user_registration, "firstname", "Test", "lastname", "User" + accounts, "email", email,
				"password", "secret12", "telephone", "9800000000", "city", "Pune", "user_type", "" + usertype,
				"category", categories);
		JSONObject login = post(HostUrl.user_login, "username", email, "password", "secret12", "usertype",
				"" + usertype);
		SignInBean bean = new SignInBean();
		bean.setId(login.getInt("user_id"));
		bean.setName(login.getString("name"));
		bean.setEmail(email);
		bean.setUsertype(usertype);
		final boolean[] done = new boolean[1];
		QBUsers.signUp(new QBUser(email, "secret12", email), new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, android.os.Bundle args) {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		SessionManager.saveSignIn(bean, RuntimeEnvironment.getApplication());
		return bean;
	}

	/** Stores the user in these preferences as the signed-in user with the login (password secret12) chat uses. */
	public static void saveSession(SignInBean user, Context preferences) {
		SessionManager.saveSignIn(user, preferences);
		SaveCustomerSignUp login = new SaveCustomerSignUp();
		login.setEmail(user.getEmail());
		login.setPassword("secret12");
		SessionManager.saveCustomer(preferences, login);
	}

	/** Logs the process's one chat connection in as this user. */
	public static void chatLogin(SignInBean user) {
		QBUser qb = new QBUser();
		qb.setId(StandIn.userId(user.getEmail()));
		final boolean[] done = new boolean[1];
		QBChatService.getInstance().login(qb, new QBEntityCallbackImpl<Void>() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
	}

	/** Whether the server signs the user in with this password. */
	public static boolean serverSignInSucceeds(String email, String password, int usertype) throws Exception {
		return post(HostUrl.user_login, "username", email, "password", password, "usertype", "" + usertype)
				.getString("status").equals("true");
	}

	/** A customer's shopping request in Grocery to one shop, with the file (if any); returns its sh_r_id. */
	public static String shoppingRequest(SignInBean customer, SignInBean shop, String description, File attachment)
			throws Exception {
		assertEquals("true", postMultipart(HostUrl.add_shop_request, attachment, "sh_customer_id", "" + customer.getId(),
				"description", description, "cat_name", "Grocery", "sh_ids", "" + shop.getId()).getString("status"));
		return post(HostUrl.get_latest_msg, "sh_id", "" + shop.getId()).getJSONArray("response").getJSONObject(0)
				.getString("sh_r_id");
	}

	/** Runs the sync the splash starts (categories, cities, offer tables) to its end. */
	public static void syncTables() {
		AsyncTask<Void, Void, Void> sync = new BackgroundServiceTask(RuntimeEnvironment.getApplication()).execute();
		waitUntil(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** An 8-pixel-wide PNG picture in the app's cache folder. */
	public static File pictureFile(String name) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		return picture;
	}

	/** The width of the picture a view shows (0 for none). */
	public static int pictureWidth(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	/**
	 * The device's media store: a picked image is at the given path, and a file the camera is to write
	 * keeps its file uri (the scan that SDK 30+ runs on a camera's output file).
	 */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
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
	}

	/**
	 * A device's recorder: a stop before any sound has been received fails, and a start fails while the
	 * microphone is busy.
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		static boolean micBusy;

		@Implementation
		@Override
		protected void start() {
			if (micBusy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		@Override
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	/** Answers the gallery pick the activity just started with the picture at the path. */
	public static void pickFromGallery(Activity activity, String path) {
		Gallery.path = path;
		Robolectric.setupContentProvider(Gallery.class, "media");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	/** Taps the middle of the splash (the action bar at its top eats taps) and waits until it leaves. */
	public static void tapSplash(Activity splash) {
		View decor = splash.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() / 2,
				decor.getHeight() / 2, 0));
		waitUntil(splash::isFinishing);
	}

	/** The class of the screen an intent starts. */
	public static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The fragment a home screen shows. */
	public static Fragment shownFragment(FragmentActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A view of the home drawer's single row. */
	public static View drawerView(Activity home, int id) {
		return ((ListView) home.findViewById(R.id.home_drawer_list)).getChildAt(0).findViewById(id);
	}

	/** Clicks a section of the home drawer and lets its screen open. */
	public static void clickDrawerSection(Activity home, int section) {
		drawerView(home, section).performClick();
		waitUntil(() -> true);
	}

	/** Closes the home and launches it again (returned): its drawer then shows the stored photo (8 pixels wide). */
	public static Activity assertDrawerShowsPhotoAfterRestart(Class<? extends Activity> home) {
		closeLaunched();
		Activity again = launch(home, null).get();
		ImageView photo = (ImageView) drawerView(again, R.id.user_image);
		waitUntil(() -> pictureWidth(photo) == 8);
		return again;
	}

	/** The FAQ section loads its page from the app's assets. */
	public static void assertFaqShows(Activity home, String page) throws Exception {
		clickDrawerSection(home, R.id.faq_section);
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) home.findViewById(R.id.faq)).getLastLoadedUrl());
		home.getAssets().open(page).close();
	}

	/** Yes to the drawer's logout closes the home, clears the session and returns to the role choice. */
	public static void assertLogoutReturnsToLoginOptions(Activity home) {
		clickDrawerSection(home, R.id.logout_section);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(home::isFinishing);
		assertEquals(0, SessionManager.getSignIn(home).getId());
		assertEquals(LoginOptionActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
	}

	/** The text of the view with this id in the root. */
	public static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String textOf(Activity screen, int id) {
		return textOf(screen.getWindow().getDecorView(), id);
	}

	/** Types the text into the field with this id in the root. */
	public static void typeInto(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void typeInto(Activity screen, int id, String text) {
		typeInto(screen.getWindow().getDecorView(), id, text);
	}

	public static void typeInto(Dialog dialog, int id, String text) {
		typeInto(dialog.getWindow().getDecorView(), id, text);
	}

	/** Waits until the latest toast is this one (a run of tasks shows several in turn). */
	public static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds (tasks and callbacks finish on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}
}
