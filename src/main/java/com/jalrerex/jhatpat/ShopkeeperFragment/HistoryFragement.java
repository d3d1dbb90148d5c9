/*
 * Shows a signed-in shopkeeper's history in one list that switches between two kinds: chat
 * history, loaded when the view opens and by one button, and advertisement package history, loaded
 * by the other. Both loaders send the shopkeeper id as sh_id to their own async task, and each
 * task answers its own listener, which replaces the list's adapter or clears it. Because both
 * kinds share one ListView, whichever response arrives last decides what is shown.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.PackageHistoryAdapter;
import com.jalrerex.jhatpat.Adapter.ShopkeeperHistoryAdapter;
import com.jalrerex.jhatpat.AsyTask.PackageHistoryAsyTask;
import com.jalrerex.jhatpat.AsyTask.ShopkeeperHistoryAsyTask;
import com.jalrerex.jhatpat.Bean.HistoryBean;
import com.jalrerex.jhatpat.Bean.PackageHistoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryFragement extends Fragment {

	/**
	 * Instance handed out by getInstance; nothing here resets it, so the same fragment is reused
	 * across visits.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;

	Context mContext;
	ListView history_lv;
	ConnectionDetector cd;
	Button hs_advertismenthistory, hs_chathistory;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new HistoryFragement();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.historyfragement_xml, container,
				false);
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
        history_lv =(ListView)v.findViewById(R.id.history_lv);
		hs_advertismenthistory = (Button) v.findViewById(R.id.hs_advertismenthistory);
		hs_chathistory = (Button) v.findViewById(R.id.hs_chathistory);
		hs_advertismenthistory.setOnClickListener(addAdvertismentHistory);
		hs_chathistory.setOnClickListener(addChatHistory);
		// Chat history is the default each time the view is built.
		showHistory();
		return v;
	}

	View.OnClickListener addAdvertismentHistory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPackageHistory();
		}
	};

	View.OnClickListener addChatHistory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showHistory();
		}
	};

	/**
	 * Builds the sh_id pair and starts ShopkeeperHistoryAsyTask; offline it only shows a toast and
	 * leaves the current rows as they are.
	 */
	private void showHistory() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sh_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			new ShopkeeperHistoryAsyTask(mContext, params,
					new ShopkeeperHistoryListener()).execute();
		}
	}

	/**
	 * Same steps as showHistory, but the request goes to PackageHistoryAsyTask and is answered by
	 * PackageHistoryListener.
	 */
	private void showPackageHistory() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sh_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			new PackageHistoryAsyTask(mContext, params,
					new PackageHistoryListener()).execute();
		}
	}

	public class ShopkeeperHistoryListener {
		public void onSucess(ArrayList<HistoryBean> alhs) {
            // An empty result clears the list, so the package history shown before does not
            // stay on screen as chat history.
            if(alhs.size()>0){
            	 history_lv.setAdapter(new ShopkeeperHistoryAdapter(mContext, alhs));
            } else {
            	 history_lv.setAdapter(null);
            }
		}

		/**
		 * An error also empties the list, so rows of either kind are not left on screen under the
		 * error toast.
		 */
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			history_lv.setAdapter(null);
		}
	}
	
	public class PackageHistoryListener{
		public void onSucess(ArrayList<PackageHistoryBean> alphb) {
				// As with chat history, an empty package result clears the list rather than
				// leaving the chat rows showing.
				if(alphb.size()>0){
				 history_lv.setAdapter(new PackageHistoryAdapter(mContext, alphb));
				} else {
				 history_lv.setAdapter(null);
				}
		}
		
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			history_lv.setAdapter(null);
		}
	}
}
