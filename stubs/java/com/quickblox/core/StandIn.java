// Part of the stand-in for the QuickBlox SDK (the real SDK was a jar inside the app): the
// in-process user registry behind QBUsers and QBChatService, and the delivery of callbacks on
// the main looper, where the real SDK delivered its answers.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class StandIn {

	private static final Map<String, Integer> userIds = new HashMap<>();
	private static int lastUserId;

	private StandIn() {
	}

	/** Stores a new user and returns its id, or 0 when the login is already taken. */
	public static synchronized int addUser(String login) {
		if (login == null || userIds.containsKey(login)) {
			return 0;
		}
		userIds.put(login, ++lastUserId);
		return lastUserId;
	}

	/** The id of the user with this login, or null. */
	public static synchronized Integer userId(String login) {
		return userIds.get(login);
	}

	public static synchronized boolean userExists(int id) {
		return id > 0 && id <= lastUserId;
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static <T> void success(final QBEntityCallback<T> callback, final T result) {
		post(() -> callback.onSuccess(result, new Bundle()));
	}

	public static void success(final QBEntityCallback<?> callback) {
		post(() -> callback.onSuccess());
	}

	public static void error(final QBEntityCallback<?> callback, final String error) {
		post(() -> callback.onError(Collections.singletonList(error)));
	}
}
