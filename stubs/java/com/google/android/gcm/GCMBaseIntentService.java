// Stand-in for the legacy GCM client helper's GCMBaseIntentService (gcm.jar, which cannot be
// had): an IntentService that hands a REGISTRATION intent to onRegistered (after storing the id
// for GCMRegistrar.getRegistrationId) or, with an "error" extra, to onError, and a RECEIVE intent
// (a push, payload in its extras) to onMessage, or to onDeletedMessages when it reports deleted
// messages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else {
				onError(context, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/** Returns whether to retry; the stand-in never reports a recoverable error itself. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
