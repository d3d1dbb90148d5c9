package com.jalrerex.jhatpat.Activity;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for an incoming chat message and keeps it on until release() is called.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquire(Context mContext) {
		release();
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "jhatpat:WakeLock");
		wakeLock.acquire();
	}

	/** Does nothing when no lock is held. */
	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
