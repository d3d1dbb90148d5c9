/*
 * Shows the signed-in customer's latest chat messages and opens a chat screen for the shopkeeper
 * on a tapped row. CustomerLatestMessageAsyTask loads the messages, and customerHomeListener
 * passes them to setCustomerHomeAdapter, which switches between the list and a no-record text.
 * refreshCustomerHome, from CustomerHomeInterface, reloads the list and plays a beep.
 * AppInfoMessage.customer_chat_windowStatus is set to 2 when the view is built or paused, and to 0
 * on destroy and detach. An options-menu item opens the shopping time screen.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.WakeLocker;
import com.jalrerex.jhatpat.Adapter.CustomerHomeAdapter;
import com.jalrerex.jhatpat.AsyTask.CustomerLatestMessageAsyTask;
import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Interface.CustomerHomeInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerHomeFragment extends Fragment implements
		CustomerHomeInterface {
	static Context mContext;
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	/**
	 * The view references are static, so refreshCustomerHome works on whatever views the most
	 * recent onCreateView bound.
	 */
	static ListView customer_lv;
	static TextView customerhome_norecordfound;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerHomeFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppInfoMessage.customer_chat_windowStatus = 2;
		mContext = getActivity();
		View view = inflater.inflate(R.layout.customer_home_xml, container,
				false);
		setHasOptionsMenu(true);
		JhatpatHomeCustomerActivity.updateTitle("Home");
		customer_lv = (ListView) view.findViewById(R.id.customer_lv);
		customerhome_norecordfound = (TextView) view
				.findViewById(R.id.customerhome_norecordfound);
		// The initial load passes type 1, and refreshCustomerHome passes 2. The value is handed to
		// the task unchanged.
		showCustomerMessage(1);
		return view;
	}

	private void showCustomerMessage(int type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		new CustomerLatestMessageAsyTask(mContext, params,
				new customerHomeListener(), type).execute();
	}

	public class customerHomeListener {
		public void onSucess(ArrayList<ChatMessageBean> alchat) {
			setCustomerHomeAdapter(alchat);
		}

		/**
		 * On error the list is hidden and the no-record text is shown, the reverse of
		 * setCustomerHomeAdapter.
		 */
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			customer_lv.setVisibility(View.GONE);
			customerhome_norecordfound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The click listener captures this alchat list, so a tapped position indexes the same data the
	 * adapter shows. That row's shopkeeper email, sh_r_id and sh_id are passed to
	 * CustomerChatDialogFragment.getInstance.
	 */
	private void setCustomerHomeAdapter(final ArrayList<ChatMessageBean> alchat) {
		customer_lv.setVisibility(View.VISIBLE);
		customerhome_norecordfound.setVisibility(View.GONE);
		customer_lv.setAdapter(new CustomerHomeAdapter(mContext, alchat,
				mFragmentManager));
		customer_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Fragment shopChatFrg = CustomerChatDialogFragment.getInstance(
						mFragmentManager,
						alchat.get(position).getShopkeeper_email(), alchat.get(position)
								.getSh_r_id(), alchat.get(position).getSh_id());
				// Replacing content_frame and adding the step to the back stack lets Back return
				// to this list. The chat fragment is tagged "cust_chat_frg".
				mFragmentManager
						.beginTransaction()
						.replace(R.id.content_frame, shopChatFrg,
								"cust_chat_frg").addToBackStack(null).commit();
			}
		});
	}

	/** ####################Shoppingtime fragment start********************** */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.customer_shopingtime_menu_xml, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_shopingtime:
			show_shopingTime();
			break;
		default:
			break;
		}

		// The superclass result is returned even after the shopping time item is handled.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any exception while switching screens is printed and swallowed, so a failure leaves the
	 * current screen in place.
	 */
	private void show_shopingTime() {
		try {
			Fragment fragment = ShoppingTimeFragement
					.getInstance(mFragmentManager);
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment, "shoppingtime_frg")
					.addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing leaves the status at 2, the same value set when the view is built.
		AppInfoMessage.customer_chat_windowStatus = 2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy and detach both reset the status to 0.
		AppInfoMessage.customer_chat_windowStatus = 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfoMessage.customer_chat_windowStatus = 0;
	}

	@Override
	public void refreshCustomerHome() {
		WakeLocker.release();
		showCustomerMessage(2);
		AppInfoMessage.playBeepSound(mContext);
	}
}
