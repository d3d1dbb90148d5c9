/*
 * Groups QuickBlox chat credentials with a presence interval of 20 * 60 = 1200 seconds.
 */
package com.jalrerex.jhatpat.Data;

public class QuickBloxAppInfo {
	  public static final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 20 * 60;
	  public static final String APP_ID ="YOUR_APP_ID";
	  public static final String AUTH_KEY ="YOUR_AUTH_KEY";
	  public static final String AUTH_SECRET="YOUR_AUTH_SECRET";
}
