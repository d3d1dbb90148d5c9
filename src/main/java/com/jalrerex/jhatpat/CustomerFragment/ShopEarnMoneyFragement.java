/*
 * Shows a balance fetched from the server and lets the user send a redeem request. onCreateView
 * sets the title, creates the connection detector, binds the amount text and button, wires the
 * button to tapRedeem, and calls showBalance. Both showBalance and tapRedeem check connectivity
 * first, then start an async task whose result goes to an inner listener class. The lifecycle
 * overrides only call the superclass and log the event name under an empty tag.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.CustomerBalanceAsyTask;
import com.jalrerex.jhatpat.AsyTask.RedeemAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopEarnMoneyFragement extends Fragment {
	static Fragment mFragment;
	Context mContext;
	ConnectionDetector cd;
	static FragmentManager mFragmentManager;
	TextView earnmoney_message;
	Button earnmoney_submit;
	TextView earnmoney_amount;
	
	
	/**
	 * Creates the fragment only on the first call and returns that same object afterwards. The
	 * FragmentManager is replaced on each call.
	 */
	public static Fragment getInstance(FragmentManager fragmentmanager) {
		if (mFragment == null) {
			mFragment = new ShopEarnMoneyFragement();
		}
		mFragmentManager = fragmentmanager;
		return mFragment;
	}

	/**
	 * This and the other lifecycle overrides below change no behaviour. Each calls super and
	 * writes one log line.
	 */
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		Log.e("", "OnActivityCreated");
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("", "OnActivity");
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.e("", "OnCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.earnmoney_xml, container,
				false);
		JhatpatHomeCustomerActivity.updateTitle("Shop & Earn");
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		earnmoney_amount = (TextView) rootView
				.findViewById(R.id.earnmoney_amount);

		earnmoney_submit = (Button) rootView
				.findViewById(R.id.earnmoney_submit);

		earnmoney_submit.setOnClickListener(addEarnSubmit);
		// The balance is requested again every time the view is rebuilt.
		showBalance();
		return rootView;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e("", "OnDestroy");
	}

	public void onDestroyView() {
		super.onDestroyView();
		Log.e("", "OnDestroyView");
	}

	public void onDetach() {
		super.onDetach();
		Log.e("", "OnDetach");
	}

	public void onPause() {
		super.onPause();
		Log.e("", "OnPause");
	}

	public void onResume() {
		super.onResume();
		Log.e("", "OnResume");
	}

	public void onStart() {
		super.onStart();
		Log.e("", "OnStart");
	}

	public void onStop() {
		super.onStop();
		Log.e("", "OnStop");
	}

	View.OnClickListener addEarnSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tapRedeem();
		}
	};

	private void showBalance() {
		// Without a connection, only the shared internet_error toast appears, and the amount text
		// keeps its previous value.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The session id is sent here under "sh_id", while tapRedeem sends the same id under
			// "customer_id".
			params.add(new BasicNameValuePair("sh_id", ""
					+ SessionManager.getSignIn(mContext).getId()));
			new CustomerBalanceAsyTask(mContext, params,
					new CustomerBalanceListener()).execute();
		}
	}

	public class CustomerBalanceListener {
		/**
		 * The server's balance string goes into the amount view as is, with no formatting.
		 */
		public void onSucess(String balance) {
			earnmoney_amount.setText(balance);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

	/**
	 * There is no confirmation step. Each tap with a connection starts one RedeemAsyTask, so
	 * repeated taps send repeated requests.
	 */
	private void tapRedeem() {
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", ""
					+ SessionManager.getSignIn(mContext).getId()));
			new RedeemAsyTask(mContext, params, new TapRedeemListener())
					.execute();
		}
	}

	/**
	 * Success and error both just toast the server's message. The displayed balance is not
	 * reloaded here.
	 */
	public class TapRedeemListener {
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}
}
