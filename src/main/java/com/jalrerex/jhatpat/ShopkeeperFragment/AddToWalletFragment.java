/*
 * Shows a wallet recharge form to a signed-in shopkeeper: fixed payment instructions, a city
 * spinner filled from the server, and an amount field. onCreateView wires the views, renders the
 * instructions and starts AvailableCityAsyTask, whose AvailableCityListener fills the spinner and
 * keeps cityid in step with the selection. Pressing submit runs RechargeWallet, which checks the
 * amount and the city, builds the sh_id, amount and city_id pairs and hands them to
 * AddToWalletAsyTask, which answers through AddToWalletListener. The single instance from
 * getInstance is shared, so its fields carry over between visits until onCreateView resets them.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.AddToWalletAsyTask;
import com.jalrerex.jhatpat.AsyTask.AvailableCityAsyTask;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddToWalletFragment extends Fragment {

	/**
	 * Cache used by getInstance; nothing in this class clears it, so later calls return the same
	 * object.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;

	Spinner addtowallet_citysp;
	EditText addtowallet_amount;
	Button addtowallet_submit;
	TextView addtowallet_msg;
	ConnectionDetector cd;
	Context mContext;
	/**
	 * Server id of the picked city as text, or null when no real city is selected; RechargeWallet
	 * refuses to send while it is null.
	 */
	String cityid;

	/**
	 * Returns one shared instance for the whole process, so its fields survive between visits; the
	 * stored manager is replaced on every call.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new AddToWalletFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This override and the other lifecycle overrides below only log the callback name under
		// an empty tag and keep no state.
		Log.e("", "onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("", "onActivity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("", "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.addtowallet_xml, container,
				false);
		mContext = getActivity();
		addtowallet_citysp = (Spinner) rootView
				.findViewById(R.id.addtowallet_citysp);
		addtowallet_amount = (EditText) rootView
				.findViewById(R.id.addtowallet_amount);
		addtowallet_submit = (Button) rootView
				.findViewById(R.id.addtowallet_submit);
		addtowallet_msg = (TextView) rootView
				.findViewById(R.id.addtowallet_msg);
		cd = new ConnectionDetector(mContext);

		// The city request starts here, so the spinner stays empty until the server answers; with
		// no connection it stays empty for the life of this view.
		showMsg();
		showCity();
		// The instance is reused, so the amount box and the picked city are cleared each time the
		// view is rebuilt.
		addtowallet_amount.setText("");
		cityid = null;
		addtowallet_submit.setOnClickListener(addToWalletSubmitt);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("", "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("", "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("", "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("", "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("", "onStop");
	}

	/**
	 * Kept as a field so onCreateView can attach the same listener to each newly inflated button.
	 */
	View.OnClickListener addToWalletSubmitt = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			RechargeWallet();

		}
	};

	private void showCity() {
		// Offline, only a toast is shown and the load is not retried; building the view again
		// tries again.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			new AvailableCityAsyTask(mContext, new AvailableCityListener())
					.execute();
		}
	}

	private void RechargeWallet() {
		// Only an empty amount is rejected; the text is sent exactly as typed, with no trimming or
		// numeric check.
		if (addtowallet_amount.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					"Please Enter Your Recharge Amount", mContext);
		} else if (cityid == null) {
			AppInfoMessage.ShowToastMessage("Please Select City", mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The shopkeeper id comes from the saved sign-in, and concatenating it with "" turns
			// it into text.
			params.add(new BasicNameValuePair("sh_id", ""
					+ SessionManager.getSignIn(mContext).getId()));
			params.add(new BasicNameValuePair("amount", addtowallet_amount
					.getText().toString()));
			// cityid is set only by the spinner listener, so it holds the real city the user
			// picked.
			params.add(new BasicNameValuePair("city_id", "" + cityid));

			// Connectivity is checked only after validation, so an offline user still sees input
			// errors first.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
						mContext);
			} else {
				new AddToWalletAsyTask(mContext, params,
						new AddToWalletListener()).execute();
			}
		}
	}

	public class AddToWalletListener {
		/**
		 * The form is not cleared after success, so pressing submit again sends the same amount
		 * and city a second time.
		 */
		public void onSucess(String message) {
			AppInfoMessage.hideKeyboard(mContext, addtowallet_amount);
			AppInfoMessage.ShowToastMessage(message, mContext);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

	public class AvailableCityListener {
		public void onSucess(ArrayList<CityBean> alCity) {
			// The two lists share indexes: position 0 is the placeholder with id 0, and the
			// result's city i sits at position i+1. For a result with cities 7 and 9, the id list
			// is [0, 7, 9], so picking position 2 sets cityid to "9".
			final ArrayList<String> alCityName = new ArrayList<String>();
			final ArrayList<Integer> alCityId = new ArrayList<Integer>();
			alCityName.add("Select City");
			alCityId.add(0);
			for (CityBean cityBean : alCity) {
				alCityName.add(cityBean.getCity_name());
				alCityId.add(cityBean.getCity_id());
			}
			ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item,
					alCityName);
			adapter_state
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// A new adapter replaces any earlier one, so loading the cities again does not
			// duplicate entries.
			addtowallet_citysp.setAdapter(adapter_state);

			addtowallet_citysp
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// position 0 is the "Select City" placeholder
							if (alCityId.get(position) != 0) {
								cityid = "" + alCityId.get(position);
							} else {
								// Choosing the placeholder clears the earlier pick.
								cityid = null;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

	private void showMsg() {
		// Fixed payment instructions are built inline as HTML and turned into styled text by
		// Html.fromHtml; changing the wording means editing this string.
		String msg = "<html><head></head><body>" +
				"<p>To Recharge please make payment to in Favour Of 'Example Traders' Current Account No.000000000000000.</p>" +
				"<p><centre>AXIS BANK</p></centre>" +
				"<p><centre>Branch Road,Example City</p></centre>" +
				"<p><centre>IFSC CODE :  XXXX0000000</p></centre>" +
				"<p><centre>MICR Code: 000000000</p></centre>" +
				"Deposit Cheque , Net Banking Transfer or Cash Deposit once the transaction is done please inform Us from Helpline so that we can increase your account balance for using App.</body></html>";
		Spanned result = Html.fromHtml(msg);
		addtowallet_msg.setText(result);
	}
}
