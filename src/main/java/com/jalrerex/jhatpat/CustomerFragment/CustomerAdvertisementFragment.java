/*
 * Shows the offers sent to the signed-in customer and lets the customer turn one into a request to
 * the shopkeeper. ShowAdvertisement posts the customer id through GetAdvertisement_AsyTask, whose
 * result comes back to GetAdverisementListner. That listener fills the list and wires each row to
 * a yes/no dialog, and a yes sends the customer id and that offer's id through
 * SendRequestFromAdvert_AsyTask. On success, SendRequestListner swaps the content frame for the
 * home fragment. The static fields are the shared state: getInstance must have set the manager,
 * and onCreateView must have set the list, detector and context, before any callback runs.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CustomerAdvertisementAdapter;
import com.jalrerex.jhatpat.AsyTask.GetAdvertisement_AsyTask;
import com.jalrerex.jhatpat.AsyTask.SendRequestFromAdvert_AsyTask;
import com.jalrerex.jhatpat.Bean.GetAdvertisementBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Interface.OffersListInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerAdvertisementFragment extends Fragment implements OffersListInterface {

	/**
	 * Static fields, so every instance and both listener classes share one cached fragment, one
	 * manager, one list view, one detector and one context; each onCreateView resets the last
	 * three.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	static ListView showadvert_list;
	static ConnectionDetector cd;
	static Context mContext;

	/**
	 * Returns the same fragment until mFragment is nulled, which SendRequestListner.OnSuccess
	 * does. The manager is overwritten on every call, so the latest caller's manager is the one
	 * used to navigate after a request.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerAdvertisementFragment();

		}
		mFragmentManager = fm;
		return mFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.customeradvertisement_fragment, container, false);
		// The host activity serves as the context for every toast, dialog, task and session lookup
		// in this class.
		mContext = getActivity();
		JhatpatHomeCustomerActivity.updateTitle("Offers");
		showadvert_list = (ListView) view.findViewById(R.id.showadver_list);
		cd = new ConnectionDetector(mContext);
		// Loading starts as soon as the view is built, and rows appear only when
		// GetAdverisementListner is called back.
		ShowAdvertisement();
		return view;
	}

	public void ShowAdvertisement() {
		// When offline, only a toast is shown and the list keeps whatever adapter it already had.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(
					AppInfoMessage.internet_error,mContext);
		} else {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			 // The numeric id becomes text by string concatenation, so an id of 42 is sent as
			 // "42".
			 params.add(new BasicNameValuePair("customer_id",""+SessionManager.getSignIn(mContext).getId())); 
			new GetAdvertisement_AsyTask(mContext, params,
					new GetAdverisementListner()).execute();
		}
	}

	public class GetAdverisementListner {
		public void OnSuccess(final ArrayList<GetAdvertisementBean> alGetAdvert) {
			// An empty list clears the list, so offers that are gone can no longer be tapped.
			if (alGetAdvert.size() > 0) {
				showadvert_list.setAdapter(new CustomerAdvertisementAdapter(mContext,
						alGetAdvert));

				// The click listener is replaced on each load. The position indexes alGetAdvert,
				// the same list the adapter shows, so row 3 maps to entry 3.
				showadvert_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								final Dialog dialog=new Dialog(mContext);
								dialog.setContentView(R.layout.pkg_confirmation_msg);
								// The dialog is not cancelable, so only the yes and no buttons
								// close it.
								dialog.setCancelable(false);
								dialog.setTitle("Message");
								TextView pkg_confir_msg=(TextView) dialog.findViewById(R.id.pkg_confir_msg);
								Button pkg_confir_yes=(Button) dialog.findViewById(R.id.pkg_confir_yes);
								Button pkg_confir_no=(Button) dialog.findViewById(R.id.pkg_confir_no);
								pkg_confir_msg.setText("Doy you want to send request to shopkeeper?");
								pkg_confir_yes.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Connectivity is checked again at tap time, since it may
										// have changed after the list loaded. When offline, the
										// dialog stays open.
										if (!cd.isConnectingToInternet()) {
											AppInfoMessage
													.ShowToastMessage(
															AppInfoMessage.internet_error, mContext);
										} else {
											try {
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												params.add(new BasicNameValuePair("customer_id",""+SessionManager.getSignIn(mContext).getId()));
												params.add(new BasicNameValuePair("shop_ad_did",alGetAdvert.get(position).getShop_ad_msgid()));
												// Dismissing before the task starts means yes cannot
												// be pressed twice for one offer. If building the
												// parameters throws, the dialog stays open and a
												// toast is shown instead.
												dialog.dismiss();
												new SendRequestFromAdvert_AsyTask(mContext, params,
														new SendRequestListner()).execute();
										} catch (NullPointerException e) {
											e.printStackTrace();
											AppInfoMessage.ShowToastMessage(
													"Please Enter Quantity",
													mContext);
										} catch (Exception e) {
											e.printStackTrace();
											AppInfoMessage.ShowToastMessage(
													"Please Enter Quantity",
													mContext);
										}
									}
										
									}
								});
								pkg_confir_no.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										
									}
								});
								dialog.show();
								
							}
						});
			} else {
				showadvert_list.setAdapter(null);
			}
		}

		public void OnError(String message) {
			// No offers (or none that could be read): the old rows can no longer be tapped.
			showadvert_list.setAdapter(null);
			AppInfoMessage.ShowToastMessage(message,mContext);
		}

	}
	public class SendRequestListner {
		public void OnSuccess(String message) {
				// Nulling the cached instance makes the next getInstance build a fresh fragment.
				// The content frame is then replaced by the home fragment under the tag
				// "home_frg".
				mFragment = null;
				Fragment fragment = CustomerHomeFragment.getInstance(mFragmentManager);
				mFragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "home_frg")
						.commit();
		}

		/**
		 * On failure, only the message is shown, and the list and screen stay as they are.
		 */
		public void OnError(String message) {
			AppInfoMessage.ShowToastMessage(message,mContext);
		}

	}

	/**
	 * Callback of OffersListInterface that reloads the offers with the same request as
	 * onCreateView.
	 */
	@Override
	public void onOffersList() {
		ShowAdvertisement();
		
	}
}
