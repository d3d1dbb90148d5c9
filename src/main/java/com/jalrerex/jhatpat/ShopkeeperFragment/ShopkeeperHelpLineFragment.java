/*
 * Shows a help-request form whose email field is prefilled from the saved sign-in, while the user
 * types a mobile number, title and description. A submit click checks those three fields, builds
 * form parameters and, when online, hands them to HelpAsyTask with a SendMailListener that reports
 * the result. Instances come from a shared static singleton, and the static context is refreshed
 * on each view creation for the click handler and callbacks.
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
import android.widget.EditText;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.HelpAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopkeeperHelpLineFragment extends Fragment {

	/**
	 * Overwritten on every getInstance call, while mFragment is created once and reused.
	 */
	static FragmentManager mFragmentManager;
	static Fragment mFragment;
	/**
	 * Static and reassigned in onCreateView, so toasts and session reads use the activity of the
	 * latest view.
	 */
	static Context mContext;
	ConnectionDetector cd;
	EditText emailid, mobileno, title, description;
	Button submit;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new ShopkeeperHelpLineFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();

		final View v = inflater.inflate(R.layout.helpline_fragment_xml,
				container, false);

		cd = new ConnectionDetector(mContext);
		emailid = (EditText) v.findViewById(R.id.help_email);
		mobileno = (EditText) v.findViewById(R.id.help_mobilenumber);
		title = (EditText) v.findViewById(R.id.help_title);
		description = (EditText) v.findViewById(R.id.help_description);
		submit = (Button) v.findViewById(R.id.help_submit);
		emailid.setText(SessionManager.getSignIn(mContext).getEmail());
		// The email is set first and clearEditText leaves it alone, so the prefilled address
		// survives.
		clearEditText();
		submit.setOnClickListener(addSubmitEmail);

		return v;
	}

	private void clearEditText() {
		mobileno.setText("");
		title.setText("");
		description.setText("");
	}

	View.OnClickListener addSubmitEmail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Checks run in order and only the first empty field is reported; whitespace-only
			// input is not empty here and passes.
			if (mobileno.getText().toString().equals("")) {
				AppInfoMessage.ShowToastMessage("Please Enter Mobile Number",
						mContext);
			} else if (title.getText().toString().equals("")) {
				AppInfoMessage.ShowToastMessage("Please Enter Title", mContext);
			} else if (description.getText().toString().equals("")) {
				AppInfoMessage.ShowToastMessage("Please Enter Description",
						mContext);
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The id and email come from the saved session, not from the email field, so edits
				// to that field are never sent.
				params.add(new BasicNameValuePair("customer_id","" + SessionManager.getSignIn(mContext).getId()));
				params.add(new BasicNameValuePair("email", SessionManager.getSignIn(mContext).getEmail()));
				params.add(new BasicNameValuePair("mobile", mobileno.getText()
						.toString()));
				params.add(new BasicNameValuePair("title", title.getText()
						.toString()));
				params.add(new BasicNameValuePair("description", description
						.getText().toString()));
				if (!cd.isConnectingToInternet()) {
					AppInfoMessage.ShowToastMessage("Please Check Internet Connection", mContext);
				} else {
					
					new HelpAsyTask(mContext, params, new SendMailListener())
					.execute();	
				}
				
			}

		}
	};

	public class SendMailListener {

		/**
		 * The server message is ignored in favour of a fixed toast, and the form is cleared for
		 * another request.
		 */
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage("Message Send Sucessfully",mContext);
			clearEditText();
		}

		public void onError(String message) {

			AppInfoMessage.ShowToastMessage(message, mContext);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so unsent input is wiped on return while the email
		// stays.
		clearEditText();
	}
}
