/*
 * Posts and cancels chat notifications for an incoming QuickBlox message. showChatNotification
 * acquires WakeLocker, routes taps to the customer home screen for userType 0 and to the
 * shopkeeper home screen otherwise, then notifies under the caller's id, replacing any
 * notification already shown with that id. clearChatNotification removes it by the same id.
 */
package com.jalrerex.jhatpat.Data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.quickblox.chat.model.QBChatMessage;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.WakeLocker;

public class SendNotificationService {
	Context mcContext;
	Intent intent;
	/**
	 * Alternating off/on durations in ms, starting with a delay, which gives four 500 ms buzzes
	 * separated by 500 ms pauses.
	 */
	long pattern[] = new long[] { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
	public SendNotificationService(Context mContext){
		this.mcContext=mContext;
	}
	
	@SuppressLint("NewApi")
	public void showChatNotification(int notification_id, int userType,QBChatMessage chatMessage) {
		
		WakeLocker.acquire(mcContext);
		
		NotificationManager notificationManager = (NotificationManager) mcContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(mcContext);
		
		if (userType==0) {
			intent = new Intent(mcContext,JhatpatHomeCustomerActivity.class);
		}else{
			intent = new Intent(mcContext,JhatpatHomeShopkeeperActivity.class);
		}
		
		// The id doubles as the request code, so FLAG_UPDATE_CURRENT reuses and updates the
		// PendingIntent for that id instead of creating a second one.
		PendingIntent pendingIntent = PendingIntent.getActivity(mcContext, notification_id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(AppInfoMessage.jhatpat_Shopping)
		.setContentText(chatMessage.getBody())
		.setTicker(AppInfoMessage.jhatpat_Shopping)
		.setLights(Color.RED, 500, 500)
		.setDefaults( Notification.DEFAULT_SOUND )
		.setVibrate( pattern )				
		.setContentIntent(pendingIntent)
		.setAutoCancel( true );
		
		// number belongs to this instance and counts every notification shown through it across
		// ids; clearChatNotification leaves it unchanged.
		number++;
		builder.setNumber(number);

		notificationManager.notify(notification_id, builder.getNotification());
	}
	
	int number=0;
	public void clearChatNotification(int notification_id) {
		NotificationManager notificationManager = (NotificationManager) mcContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notification_id);
	}
}
