// Stand-in for the QuickBlox SDK's QBAuth (the real SDK was a jar inside the app): creates an
// application session in the in-process stand-in. Credentials are not checked. While unreachable
// is set (a test sets it), sessions fail as they do when the network is down.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;
import com.quickblox.core.result.Result;

import java.util.Collections;
import java.util.UUID;

public class QBAuth {

	private static final String UNREACHABLE = "Connection failed";

	public static volatile boolean unreachable;

	public static void createSession(QBEntityCallback<QBSession> callback) {
		if (unreachable) {
			StandIn.error(callback, UNREACHABLE);
			return;
		}
		StandIn.success(callback, new QBSession(UUID.randomUUID().toString(), 0));
	}

	public static void createSession(final QBCallbackImpl callback) {
		final boolean success = !unreachable;
		StandIn.post(() -> callback.onComplete(success ? new Result(true)
				: new Result(false, Collections.singletonList(UNREACHABLE))));
	}
}
