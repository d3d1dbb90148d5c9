/*
 * Shows the signed-in shopkeeper's latest customer conversations and opens a chat screen when one
 * is tapped. onCreateView and the two refresh callbacks from ShopkeeperHomeInterface all go
 * through showData, which sends sh_id to GetLatestMessageAsyTask with a type (1 on first load, 2
 * on refresh) and gets the answer through LatestMessageListener. Views, context and connection
 * detector are static, so a refresh acts on whichever view was built last. Lifecycle methods set
 * two shared flags in AppInfoMessage: 2 and 1 while the screen is built or paused, 0 and 0 once it
 * is destroyed or detached.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.WakeLocker;
import com.jalrerex.jhatpat.Adapter.ShopkeeperHomeAdapter;
import com.jalrerex.jhatpat.AsyTask.GetLatestMessageAsyTask;
import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Interface.ShopkeeperHomeInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragement extends Fragment implements ShopkeeperHomeInterface {

	static String TAG = "Shopkeeper Home Fragment";
	static Fragment mFragment;
	static FragmentManager mFragmentManager;

	/**
	 * Static so the refresh callbacks and the listener reach the latest inflated views; each
	 * onCreateView overwrites them.
	 */
	static ListView home_lv;
	static TextView home_norecordfound;
	static Context mContext;
	static ConnectionDetector cd;

	static public Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new HomeFragement();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.homefragement_xml, container, false);

		// Set before loading so code that reads these shared flags sees this screen as open;
		// onDestroy and onDetach reset both to 0.
		AppInfoMessage.shopkeeper_chat_windowStatus = 2;
		AppInfoMessage.activehome_shoppingtime = 1;
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		home_lv = (ListView) v.findViewById(R.id.home_lv);
		home_norecordfound = (TextView) v.findViewById(R.id.home_norecordfound);
        showData(1);
		return v;

	}
	
	/**
	 * type is only forwarded to the task here; offline, a call does nothing but show a toast, so
	 * the list keeps its old rows.
	 */
	private void showData(int type) {
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.e("sh_id", ""+SessionManager.getSignIn(mContext)
					.getId());
			params.add(new BasicNameValuePair("sh_id", ""
					+ SessionManager.getSignIn(mContext).getId()));
			new GetLatestMessageAsyTask(mContext, params,new LatestMessageListener(),type).execute();
		}
		
	}

	public class LatestMessageListener {

		public void onSucess(final ArrayList<ChatMessageBean> alChat) {

			// An empty list changes neither the visibility nor the adapter; only onError switches
			// to the no-record text, and a list with rows switches back.
			if (alChat.size() > 0) {

				home_lv.setVisibility(View.VISIBLE);
				home_norecordfound.setVisibility(View.GONE);
				home_lv.setAdapter(new ShopkeeperHomeAdapter(mContext, alChat));
				// The click listener captures alChat, so a tapped position indexes the same list
				// the adapter shows.
				home_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Swaps the home screen in content_frame for the chat with that row's
						// customer email, sh_r_id and customer id, and puts the swap on the back
						// stack so Back returns here.
						Fragment shopChatFrg = ShopkeeperChatDialogFragment.getInstance(mFragmentManager,
								alChat.get(position).getCustomer_email(),alChat.get(position).getSh_r_id(), alChat.get(position).getCustomer_id());
						mFragmentManager
								.beginTransaction()
								.replace(R.id.content_frame, shopChatFrg,"shop_chat_frg")
								.addToBackStack(null).commit();
					}
				});
			}
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			home_lv.setVisibility(View.GONE);
			home_norecordfound.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing keeps the flags at the open-screen values rather than clearing them; only
		// onDestroy and onDetach set them to 0.
		AppInfoMessage.shopkeeper_chat_windowStatus = 2;
		AppInfoMessage.activehome_shoppingtime = 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppInfoMessage.shopkeeper_chat_windowStatus = 0;
		AppInfoMessage.activehome_shoppingtime = 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfoMessage.shopkeeper_chat_windowStatus = 0;
		AppInfoMessage.activehome_shoppingtime = 0;
	}

	@Override
	public void onrefreshHome() {

		// Releases the wake lock, then starts a reload with type 2 and beeps; the beep follows the
		// call that starts the reload and does not wait for its result.
		WakeLocker.release();
                showData(2);

		AppInfoMessage.playBeepSound(mContext);
	}

	@Override
	public void onrefreshShoppingTime() {
		// Reloads with type 2 like onrefreshHome, but leaves the wake lock alone and plays no
		// sound.
		showData(2);
	}
}
