/*
 * Fetches the signed-in customer's history from the server through HistoryAsyTask and lists it.
 * Each time the view is built, onCreateView sets the title, binds the ListView and starts a new
 * request. CustomerHistoryListener receives the result and fills the list, or shows a toast on
 * error.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CustomerHistoryAdapter;
import com.jalrerex.jhatpat.AsyTask.HistoryAsyTask;
import com.jalrerex.jhatpat.Bean.HistoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerHistoryFragment extends Fragment {
	static Fragment mFragment;
	Context mContext;
	static FragmentManager mFragmentManager;
	ListView history_lv;

	/**
	 * Returns one shared fragment, created on the first call. The FragmentManager is replaced on
	 * every call.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerHistoryFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.customer_history_xml, container,
				false);
		mContext = getActivity();
		setHasOptionsMenu(true);
		JhatpatHomeCustomerActivity.updateTitle("History");
		history_lv = (ListView) view.findViewById(R.id.history_lv);
		showHistory();
		return view;
	}

	private void showHistory() {
		// The only request parameter is the session customer id, sent as a string under
		// "customer_id".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		new HistoryAsyTask(mContext, params, new CustomerHistoryListener())
				.execute();
	}

	public class CustomerHistoryListener {
		public void onSucess(ArrayList<HistoryBean> alhs) {
			// An empty result sets no adapter, so the list stays as it was. This screen has no
			// empty-state view.
			if (alhs.size() > 0) {
				history_lv.setAdapter(new CustomerHistoryAdapter(mContext, alhs));
			}
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}
}
