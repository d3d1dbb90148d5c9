package com.jalrerex.jhatpat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jhatpat.server.Server;

/** Test support: the stand-in server on a free port, and waiting for the app's background work. */
public final class Harness {

	private Harness() {
	}

	/** Starts the stand-in server once per JVM and points the app at it (before HostUrl loads). */
	public static synchronized void startServer() throws Exception {
		if (System.getProperty("jhatpat.host") == null) {
			System.setProperty("jhatpat.host", Server.start(0).baseUrl());
		}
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
