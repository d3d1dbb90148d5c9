// Stand-in for the QuickBlox SDK's QBSettings (the real SDK was a jar inside the app). The
// in-process stand-in serves one application and checks no credentials, so the configuration
// given here has nothing to select.
package com.quickblox.core;

public class QBSettings {

	private static final QBSettings INSTANCE = new QBSettings();

	public static QBSettings getInstance() {
		return INSTANCE;
	}

	public void fastConfigInit(String appId, String authKey, String authSecret) {
	}
}
