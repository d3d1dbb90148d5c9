/*
 * Turns an incoming broadcast into one system notification whose tap opens either the shopkeeper
 * or the customer home screen. The "status_id" extra picks the branch. Each branch copies its own
 * set of extras into a new activity Intent, wraps it in a PendingIntent, and posts a notification
 * with a shared vibrate pattern, red light and default sound. Both the PendingIntent and the
 * notification are keyed by the current time in milliseconds. This lets successive broadcasts
 * stack as separate notifications instead of replacing one another.
 */
package com.jalrerex.jhatpat.Activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Activity.R;

import java.util.Calendar;

public class NotifyServiceReceiver extends BroadcastReceiver {

	/**
	 * Lint's NewApi check is silenced for the Notification.Builder calls below. The branches
	 * compare status_id against different literals, so at most one of them runs per broadcast.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		// The extras bundle must be present, because getString is called on it directly. A missing
		// "status_id" key leaves this null, and the whole method then posts nothing.
		String status_id = intent.getExtras().getString("status_id");

		Intent ni;

		PendingIntent pi;

		// The current time is shown as the timestamp for statuses 2 through 10. Statuses 0 and 1
		// use the sender's "date" extra instead.
		long when = Calendar.getInstance().getTimeInMillis();
		// Android reads the first value as a delay and then alternates on and off. These nine 500
		// ms entries therefore give wait, buzz, wait, … ending on a wait, which is four 500 ms
		// pulses over 4.5 s.
		long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		// Only one branch runs per call, so ++number and number + 1 both yield 1 here. The badge
		// count is always 1.
		int number = 0;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		// One builder is shared by whichever branch runs, and it is built exactly once per
		// broadcast.
		Notification.Builder mNotification = new Notification.Builder(context);

		// each status_id opens the matching home screen with the extras it needs
		if (status_id != null) {

			if (status_id.equals("0")) {

				Bundle buundle = intent.getExtras();

				// Status 0 reads sh_r_id as an int, where every other branch reads a String.
				// getInt returns 0 when the key is missing or holds another type. The home screen
				// receives an int extra for this status.
				int sh_r_id = buundle.getInt("sh_r_id");
				String customer_id = buundle.getString("customer_id");
				final String message0 = buundle.getString("message");
				final long date0 = buundle.getLong("date");
				String customer_email = buundle.getString("customer_email");

				// The low 32 bits of the current millisecond serve as both the PendingIntent
				// request code and the notification id. Each broadcast therefore gets its own
				// slot. Two broadcasts in the same millisecond would share an id, and the second
				// would replace the first.
				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("customer_id", customer_id);
				// Each setAction replaces the one before it, so only the last call in a branch
				// stays on the Intent.
				ni.setAction("customer_id");
				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");
				ni.putExtra("customer_email", customer_email);
				ni.setAction("customer_emial");
				// CLEAR_TOP reuses an existing instance of the home screen and finishes anything
				// above it. NEW_TASK is needed because the start comes from a receiver context,
				// not from an activity.
				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent if one
				// already exists. Because the request code changes every millisecond, a match is
				// rare.
				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				// Tapping fires pi, and setAutoCancel removes the notification on tap. The LED
				// blinks red 500 ms on and 500 ms off. The timestamp shown is the sender's "date"
				// extra.
				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message0).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(date0)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				// getNotification is the older name for build() and produces the Notification from
				// the builder's current settings.
				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}

			// Status 1 opens the customer home screen with sh_id and the customer email. Here
			// sh_r_id is passed on as a String.
			if (status_id.equals("1")) {
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String sh_id = intent.getExtras().getString("sh_id");
				String message1 = intent.getExtras().getString("message");
				String customer_email = intent.getExtras().getString("customer_email");
				// getLong returns 0 when "date" is absent, so the notification would then show the
				// epoch as its time.
				long date1 = intent.getExtras().getLong("date");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeCustomerActivity.class);
				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");
				ni.putExtra("sh_id", sh_id);
				ni.setAction("sh_id");
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");
				ni.putExtra("customer_email", customer_email);
				ni.setAction("customer_email");
				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message1).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(date1)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);

			}

			// Status 2 goes to the shopkeeper home screen and carries the shop email. It uses the
			// local time rather than a sender date.
			if (status_id.equals("2")) {
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String customer_id = intent.getExtras().getString("customer_id");
				String message2 = intent.getExtras().getString("message");
				String shop_email = intent.getExtras().getString("shop_email");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");
				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");
				ni.putExtra("shop_email", shop_email);
				ni.setAction("shop_email");
				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message2).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}

			// Status 3 also forwards the message text into the Intent. The customer email travels
			// under "email_customer", not under "customer_email" as in statuses 0 and 8.
			if (status_id.equals("3")) {

				String message3 = intent.getExtras().getString("message");
				String sh_id = intent.getExtras().getString("sh_id");
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String customer_id = intent.getExtras().getString("customer_id");
				String email_customer = intent.getExtras().getString("email_customer");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("sh_id", sh_id);
				ni.setAction("sh_id");
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");
				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");
				ni.putExtra("message", message3);
				ni.setAction("message");
				ni.putExtra("email_customer", email_customer);
				ni.setAction("email_customer");
				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message3).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);

			}
			// Status 4 is the customer-side counterpart of status 3: it opens the customer home
			// screen and carries the shop email under "email_shop".
			if (status_id.equals("4")) {

				String message4 = intent.getExtras().getString("message");
				String sh_id = intent.getExtras().getString("sh_id");
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String customer_id = intent.getExtras().getString("customer_id");
				String email_shop = intent.getExtras().getString("email_shop");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeCustomerActivity.class);
				ni.putExtra("sh_id", sh_id);
				ni.setAction("sh_id");
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");
				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");
				ni.putExtra("message", message4);
				ni.setAction("message");
				ni.putExtra("email_shop", email_shop);
				ni.setAction("email_shop");
				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message4).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);

			}
			// Status 5 adds "deal_status" to the extras that the shopkeeper home screen receives.
			if (status_id.equals("5")) {

				String customer_id = intent.getExtras().getString("customer_id");
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String message5 = intent.getExtras().getString("message");
				String deal_status = intent.getExtras().getString("deal_status");
				String email_customer = intent.getExtras().getString("email_customer");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");

				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");

				ni.putExtra("message", message5);
				ni.setAction("message");

				ni.putExtra("deal_status", deal_status);
				ni.setAction("deal_status");

				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.putExtra("email_customer", email_customer);
				ni.setAction("email_customer");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message5).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}
			// Status 6 is the customer-side counterpart of status 5: it passes deal_status along
			// with shop and request ids and "email_shop".
			if (status_id.equals("6")) {

				String message6 = intent.getExtras().getString("message");
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String sh_id = intent.getExtras().getString("sh_id");
				String customer_id = intent.getExtras().getString("customer_id");
				String deal_status = intent.getExtras().getString("deal_status");
				String email_shop = intent.getExtras().getString("email_shop");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeCustomerActivity.class);
				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.putExtra("sh_id", sh_id);
				ni.setAction("sh_id");

				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");

				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");

				ni.putExtra("message", message6);
				ni.setAction("message");

				ni.putExtra("deal_status", deal_status);
				ni.setAction("deal_status");

				ni.putExtra("email_shop", email_shop);
				ni.setAction("email_shop");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(AppInfoMessage.jhatpat_Shopping)
						.setContentText(message6).setTicker(AppInfoMessage.jhatpat_Shopping).setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}
			// Status 7 shows the fixed title "Jhatpat Offer" and forwards the "shop_ad_id" and
			// "attachment" extras to the customer home screen.
			if (status_id.equals("7")) {

				String customer_id = intent.getExtras().getString("customer_id");
				String message7 = intent.getExtras().getString("message");
				String sh_ad = intent.getExtras().getString("shop_ad_id");
				String att = intent.getExtras().getString("attachment");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeCustomerActivity.class);
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");

				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.putExtra("shop_ad_id", sh_ad);
				ni.setAction("shop_ad_id");

				ni.putExtra("attachment", att);
				ni.setAction("attachment");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Jhatpat Offer")
						.setContentText(message7).setTicker("Jhatpat Offer").setWhen(when).setLights(Color.RED, 500, 500)
						.setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern).setContentIntent(pi)
						.setAutoCancel(true).setNumber(++number);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}
			if (status_id.equals("8")) {

				String sh_id = intent.getExtras().getString("sh_id");
				String sh_r_id = intent.getExtras().getString("sh_r_id");
				String customer_id = intent.getExtras().getString("customer_id");
				// Status 8 reads its text from "msg", not "message". The notification text itself
				// is fixed, and msg only travels on to the activity.
				String msg = intent.getExtras().getString("msg");
				String customer_email = intent.getExtras().getString("customer_email");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("customer_id", customer_id);
				ni.setAction("customer_id");

				ni.putExtra("sh_id", sh_id);
				ni.setAction("sh_id");

				ni.putExtra("sh_r_id", sh_r_id);
				ni.setAction("sh_r_id");

				ni.putExtra("msg", msg);
				ni.setAction("msg");

				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.putExtra("customer_email", customer_email);
				ni.setAction("customer_email");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				// number + 1 leaves number at 0 but gives the same badge value, 1, as ++number in
				// the earlier branches.
				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Jhatpat Offer")
						.setContentText("Jhatpat Offer Shopping Request").setTicker("Jhatpat Offer").setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(number + 1);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}

			// the 10 notification shopkeeper side
			if (status_id.equals("10")) {

				// Status 10 carries only the message, the attachment and the status, and opens the
				// shopkeeper home screen under a "Promotional Advertisement" title.
				String msg10 = intent.getExtras().getString("message");
				String attachment10 = intent.getExtras().getString("attachment");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeShopkeeperActivity.class);
				ni.putExtra("message", msg10);
				ni.setAction("message");

				ni.putExtra("attachment", attachment10);
				ni.setAction("attachment");

				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Promotional Advertisement")
						.setContentText(msg10).setTicker("Promotional Advertisement").setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(number + 1);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}

			// the 9 notification customer side
			if (status_id.equals("9")) {

				// Status 9 reads the same two extras as status 10 and reuses its variable names.
				// It differs only in opening the customer home screen.
				String msg10 = intent.getExtras().getString("message");
				String attachment10 = intent.getExtras().getString("attachment");

				int id = (int) System.currentTimeMillis();

				ni = new Intent(context, JhatpatHomeCustomerActivity.class);
				ni.putExtra("message", msg10);
				ni.setAction("message");

				ni.putExtra("attachment", attachment10);
				ni.setAction("attachment");

				ni.putExtra("status_id", status_id);
				ni.setAction("status_id");

				ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				pi = PendingIntent.getActivity(context, id, ni, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Promotional Advertisement")
						.setContentText(msg10).setTicker("Promotional Advertisement").setWhen(when)
						.setLights(Color.RED, 500, 500).setDefaults(Notification.DEFAULT_SOUND).setVibrate(pattern)
						.setContentIntent(pi).setAutoCancel(true).setNumber(number + 1);

				notification = mNotification.getNotification();
				nm.notify(id, notification);
			}

		}
	}
}
