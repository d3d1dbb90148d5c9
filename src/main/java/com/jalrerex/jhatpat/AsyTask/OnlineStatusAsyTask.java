/*
 * Posts params to the unread-message endpoint on a worker thread. Two constructors store either a
 * customer or a shopkeeper online-status listener, keyed by the listener type passed in. Unlike
 * the other tasks it creates no progress dialog, so it runs without blocking the screen.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.util.List;

import org.apache.http.NameValuePair;

public class OnlineStatusAsyTask extends AsyncTask<Void, String, String> {
	/**
	 * Passed as given to HttpConnectionMethod.post as the request parameters.
	 */
	List<NameValuePair> params;
	Context mContext;
	CustomerChatDialogFragment.CustomerOnlineStatusListener customerOnlineStatusListener;
	ShopkeeperChatDialogFragment.ShopkeeperOnlineStatusListener shopkeeperStatusListener;

	/**
	 * Each constructor sets only one listener field and leaves the other null.
	 */
	public OnlineStatusAsyTask(Context context, List<NameValuePair> param,
			ShopkeeperChatDialogFragment.ShopkeeperOnlineStatusListener listener) {
		this.mContext = context;
		this.params = param;
		this.shopkeeperStatusListener = listener;
	}

	public OnlineStatusAsyTask(Context context, List<NameValuePair> param,
			CustomerChatDialogFragment.CustomerOnlineStatusListener listener) {
		this.mContext = context;
		this.params = param;
		this.customerOnlineStatusListener = listener;
	}

	/**
	 * Runs off the UI thread; the returned body is handed to onPostExecute on the UI thread.
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		return HttpConnectionMethod.post(HostUrl.msg_unread_new, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
