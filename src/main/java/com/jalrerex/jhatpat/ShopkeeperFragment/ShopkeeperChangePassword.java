/*
 * Lets a signed-in shopkeeper change their password. The view fills the email from the session.
 * The submit listener then checks the three fields in order. When all are filled and a connection
 * exists, it starts ChangePasswordAsyTask with the form values as name-value pairs. The task
 * reports back through a ChangePasswordListener, whose two callbacks each show the message they
 * receive as a toast. getInstance keeps one shared fragment in a static field, and onCreateView
 * sets the static context that the toasts use.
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
import com.jalrerex.jhatpat.AsyTask.ChangePasswordAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopkeeperChangePassword extends Fragment{
	
	static Context mContext;
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	ConnectionDetector cd;
	EditText changepw_useremail,changepw_useroldpw,changepw_usernewpw;
	Button changepassword_submit;

	/**
	 * Every call after the first returns the same fragment and only replaces the stored fragment
	 * manager, so one instance and its fields are reused across navigations.
	 */
	public static Fragment getInstance(FragmentManager fragmentManager) {
		if (mFragment == null) {
			mFragment = new ShopkeeperChangePassword();
		}
		mFragmentManager = fragmentManager;
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The context has to be set first, because the connection detector and the session lookup
		// below both take it.
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);

		View v = inflater.inflate(R.layout.shopkeeperchangepw_xml, container, false);
		
		changepw_useremail = (EditText) v.findViewById(R.id.changepw_useremail);
		changepw_useroldpw = (EditText) v.findViewById(R.id.changepw_useroldpw);
		changepw_usernewpw = (EditText) v.findViewById(R.id.changepw_usernewpw);
		changepassword_submit = (Button) v.findViewById(R.id.changepassword_submit);
		
		// The email comes from the signed-in record in SessionManager, but it stays editable and
		// is still validated on submit.
		changepw_useremail.setText(SessionManager.getSignIn(mContext).getEmail());
		
		changepassword_submit.setOnClickListener(addChangePW);
		
		return v;
	}
	
	View.OnClickListener addChangePW = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changepw();
		}
	};
	
	private void changepw() {
		// Fields are checked one at a time, and only the first empty one gets an error. For
		// example, with the email filled and both passwords empty, only the old password field is
		// flagged. There is no trim, so a field holding only spaces counts as filled.
		if(changepw_useremail.getText().toString().equals(""))
		{
			changepw_useremail.setError("Enter User Email");
		}
		else if(changepw_useroldpw.getText().toString().equals(""))
		{
			changepw_useroldpw.setError("Enter User Old Password");
		}
		else if(changepw_usernewpw.getText().toString().equals(""))
		{
			changepw_usernewpw.setError("Enter New Password");
		}
		else
		{
			// The keyboard is hidden before the connection check, so it closes even when nothing
			// is sent.
			AppInfoMessage.hideKeyboard(mContext, changepw_usernewpw);
			
			List<NameValuePair> changepass = new ArrayList<NameValuePair>();

			// The keys username, password and new_password are the parameters handed to the task,
			// with the email sent under username.
			changepass.add(new BasicNameValuePair("username", changepw_useremail.getText().toString()));
			changepass.add(new BasicNameValuePair("password", changepw_useroldpw.getText().toString()));
			changepass.add(new BasicNameValuePair("new_password",changepw_usernewpw.getText().toString()));
			
			// With no connection only a toast appears, and the form keeps its values for another
			// try.
			if (!cd.isConnectingToInternet())
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,mContext);
			else
				new ChangePasswordAsyTask(mContext, changepass, new ChangePasswordListener()).execute();	
		}
		
	}

	/**
	 * This is the callback object given to the task. Each method shows whatever message the task
	 * passes, using the static context.
	 */
	public class ChangePasswordListener{
		
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage(message,mContext);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message,mContext);			
		}
	}
}
