// Stand-in for the legacy GCM client helper's GCMBroadcastReceiver (gcm.jar, which cannot be
// had), named in the manifest: passes a GCM intent on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, GCMRegistrar.serviceClassName(context));
		context.startService(intent);
	}
}
