/*
 * Collects a customer's help request (email, mobile number, title and description) and sends it to
 * the server through HelpAsyTask. When the view is built, the email field is filled from the
 * signed-in session. Submitting checks the fields in order, builds the request parameters, checks
 * connectivity, and then starts the task with a SendMailCustListener that reports the outcome. The
 * mobile, title and description fields are emptied when the view is built, on every onStart, and
 * after a successful send.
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
import com.jalrerex.jhatpat.AsyTask.HelpAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerHelpLineFragment extends Fragment {
	static Fragment mFragment;
	Context mContext;
	static FragmentManager mFragmentManager;
	ConnectionDetector cd;
	EditText customer_help_email, customer_help_mobilenumber,
			customer_help_title, customer_help_description;
	Button customer_help_submit;

	/**
	 * Returns one shared fragment object, created on the first call only. Each call overwrites the
	 * stored FragmentManager.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerHelpLineFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.customer_helpline, container,
				false);
		mContext = getActivity();
		JhatpatHomeCustomerActivity.updateTitle("Helpline");
		cd = new ConnectionDetector(mContext);
		customer_help_email = (EditText) view
				.findViewById(R.id.customer_help_email);
		customer_help_mobilenumber = (EditText) view
				.findViewById(R.id.customer_help_mobilenumber);
		customer_help_title = (EditText) view
				.findViewById(R.id.customer_help_title);
		customer_help_description = (EditText) view
				.findViewById(R.id.customer_help_description);
		customer_help_submit = (Button) view
				.findViewById(R.id.customer_help_submit);

		/***** clear edit text ************/
		clearEditText();

		// The email field is filled after clearEditText, which never touches it, so the session
		// email stays in place.
		customer_help_email.setText(SessionManager.getSignIn(mContext)
				.getEmail());
		customer_help_submit.setOnClickListener(addSubmit);

		return view;
	}

	View.OnClickListener addSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitHelpLine();
		}
	};

	/**
	 * Checks the fields in the order email, mobile, title, description, and stops at the first
	 * empty one with a single toast. Parameters are built only when all four hold text.
	 */
	private void submitHelpLine() {
		if (customer_help_email.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Enter Email", mContext);
		} else if (customer_help_mobilenumber.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Enter Mobile Number",
					mContext);
		} else if (customer_help_title.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Enter title", mContext);
		} else if (customer_help_description.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Enter Description",
					mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Concatenating with an empty string turns the session id into the string value the
			// request expects.
			params.add(new BasicNameValuePair("customer_id", ""
					+ SessionManager.getSignIn(mContext).getId()));
			// The email that is sent comes from the session, not from the edit text. The field
			// only decides whether the empty-email check passes.
			params.add(new BasicNameValuePair("email", SessionManager
					.getSignIn(mContext).getEmail()));
			params.add(new BasicNameValuePair("mobile",
					customer_help_mobilenumber.getText().toString()));
			params.add(new BasicNameValuePair("title", customer_help_title
					.getText().toString()));
			params.add(new BasicNameValuePair("description",
					customer_help_description.getText().toString()));

			// With no connection, nothing is sent and the typed text stays in the fields.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage("Please Check Internet Connection",
						mContext);
			} else {
				new HelpAsyTask(mContext, params, new SendMailCustListener())
						.execute();
			}
		}
	}

	/**
	 * The email field is left out, so the pre-filled session email survives each clear.
	 */
	private void clearEditText() {
		customer_help_mobilenumber.setText("");
		customer_help_title.setText("");
		customer_help_description.setText("");
	}

	/**
	 * HelpAsyTask calls back on this object. On success it shows a fixed message, ignores the
	 * server text, and clears the form. On error it shows the server's message and leaves the form
	 * as it was.
	 */
	public class SendMailCustListener {
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage("Message Send Sucessfully", mContext);
			clearEditText();
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

	/**
	 * onStart runs every time the fragment becomes visible, so text the user typed is dropped on
	 * return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		/***** clear edit text ************/
		clearEditText();
	}
}
