// Stand-in for the QuickBlox SDK's QBAuth (the real SDK was a jar inside the app): creates an
// application session in the in-process stand-in. Credentials are not checked.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;
import com.quickblox.core.result.Result;

import java.util.UUID;

public class QBAuth {

	public static void createSession(QBEntityCallback<QBSession> callback) {
		StandIn.success(callback, new QBSession(UUID.randomUUID().toString(), 0));
	}

	public static void createSession(final QBCallbackImpl callback) {
		StandIn.post(() -> callback.onComplete(new Result(true)));
	}
}
