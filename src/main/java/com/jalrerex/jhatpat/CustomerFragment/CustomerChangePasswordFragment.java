/*
 * Change-password form for the signed-in customer, with the email field filled from the session.
 * On submit, changePw checks that email, old password and new password are each non-empty,
 * stopping at the first empty one. It then posts them as username, password and new_password
 * through ChangePasswordAsyTask. CustomerChangePw receives the outcome and shows the server's
 * message as a toast in both cases.
 */
package com.jalrerex.jhatpat.CustomerFragment;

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
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.ChangePasswordAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerChangePasswordFragment extends Fragment {
	/**
	 * Static, so getInstance hands back one shared fragment and keeps the last manager passed in.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	EditText changepw_useremail, changepw_useroldpw, changepw_usernewpw;
	ConnectionDetector cd;
	Button changepassword_submit;
	Context mContext;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerChangePasswordFragment();

		}
		mFragmentManager = fm;
		return mFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.customerchangepw_xml,
				container, false);
		mContext = getActivity();
		JhatpatHomeCustomerActivity.updateTitle("Change Password");
		cd = new ConnectionDetector(mContext);
		changepw_useremail = (EditText) view.findViewById(R.id.changepw_useremail);
		changepw_useroldpw = (EditText) view.findViewById(R.id.changepw_useroldpw);
		changepw_usernewpw = (EditText) view.findViewById(R.id.changepw_usernewpw);
		changepassword_submit = (Button) view.findViewById(R.id.changepassword_submit);
		// The email is pre-filled from the stored sign-in but stays editable, and the edited text
		// is what gets sent.
		changepw_useremail.setText(SessionManager.getSignIn(mContext).getEmail());
		changepassword_submit.setOnClickListener(addChangePW);
		return view;
	}

	View.OnClickListener addChangePW = new View.OnClickListener() {
		public void onClick(View v) {
			changePw();
		}
	};

	private void changePw() {
		// Only an exact empty string fails, so a field holding just spaces passes. The error
		// marker is shown on the field that failed, and nothing is sent.
		if (changepw_useremail.getText().toString().equals("")) {
			changepw_useremail.setError("Enter User Email");
		} else if (changepw_useroldpw.getText().toString().equals("")) {
			changepw_useroldpw.setError("Enter Old Password");
		} else if (changepw_usernewpw.getText().toString().equals("")) {
			changepw_usernewpw.setError("Enter New Password");
		} else {
			// The keyboard is hidden once all three fields pass, before the connectivity check.
			AppInfoMessage.hideKeyboard(mContext, changepw_usernewpw);
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", changepw_useremail.getText().toString()));
			params.add(new BasicNameValuePair("password", changepw_useroldpw.getText().toString()));
			params.add(new BasicNameValuePair("new_password", changepw_usernewpw.getText().toString()));

			// When offline, only a toast is shown. The typed values remain in the fields, so a
			// retry needs no retyping.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage
						.ShowToastMessage(AppInfoMessage.internet_error, mContext);
			} else {
				new ChangePasswordAsyTask(mContext, params,
						new CustomerChangePw()).execute();
			}
		}
	}

	/**
	 * Callback handed to ChangePasswordAsyTask. Both outcomes only show the message, and the
	 * fields are never cleared.
	 */
	public class CustomerChangePw {
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
		public void onError(String message){
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

}
