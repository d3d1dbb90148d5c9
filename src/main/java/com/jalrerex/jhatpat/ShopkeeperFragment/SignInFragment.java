/*
 * Signs a customer or shopkeeper in to the app's server and to a QuickBlox chat account under the
 * same email and password. Submit validates the form and sends credentials, device token, IMEI and
 * user type through SignInAsyTask; its success callback opens a QuickBlox session and then signs
 * the same login in. If QuickBlox sign-in succeeds, session data is saved on a background thread
 * and updateUIHandler moves to the dashboard. If it fails, a dialog collects names and passwords,
 * creates the QuickBlox account, then changes the server password through ChangePasswordAsyTask
 * before the same dashboard switch. A separate dialog sends a forgot-password request by email.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.jalrerex.jhatpat.Activity.ApplicationSingleton;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.ChangePasswordAsyTask;
import com.jalrerex.jhatpat.AsyTask.ForgotPasswordAsyTask;
import com.jalrerex.jhatpat.AsyTask.GetBlanceAsyTask;
import com.jalrerex.jhatpat.AsyTask.SignInAsyTask;
import com.jalrerex.jhatpat.Bean.ChangePassword;
import com.jalrerex.jhatpat.Bean.SaveCustomerSignUp;
import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInFragment extends Fragment {
	/**
	 * Same singleton scheme as the other fragments: one shared instance, the manager replaced on
	 * each call.
	 */
	static FragmentManager mFragmentManager;
	static Fragment mFragment;
	EditText signin_email, signin_password;
	ImageButton signin_submit;
	Button forgot_pw;
	Context mContext;
	ConnectionDetector cd;

	/**
	 * Filled from getDeviceID in onCreateView and sent as mobile_imei.
	 */
	String imeiNumber;
	private QBChatService chatService;

	/**
	 * Shared by showProgress and hideProgress; each showProgress creates a new dialog and replaces
	 * this reference.
	 */
	ProgressDialog progress;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new SignInFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.signin_xml, container,
				false);
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		signin_email = (EditText) view.findViewById(R.id.signin_email);
		signin_password = (EditText) view.findViewById(R.id.signin_password);
		signin_submit = (ImageButton) view.findViewById(R.id.signin_submit);
		forgot_pw = (Button) view.findViewById(R.id.forgot_pw);

		AppInfoMessage.hideKeyboard(mContext);
		clearEditText();

		// Must run before any QuickBlox call below, since it configures the credentials and the
		// chat service.
		createToken();
		// Clearing then refilling leaves the fields holding the customer email and password saved
		// by an earlier successful sign-in.
		signin_email.setText((SessionManager.getCustomer(mContext).getEmail()));
		signin_password.setText((SessionManager.getCustomer(mContext)
				.getPassword()));

		AppInfoMessage.showKeyboard(mContext, signin_email);

		signin_submit.setOnClickListener(addSiginUser);
		forgot_pw.setOnClickListener(addForgotPW);
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(mContext.TELEPHONY_SERVICE);
		imeiNumber = getDeviceID(telephonyManager);

		return view;
	}

	View.OnClickListener addSiginUser = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			addSignIn();
		}
	};

	View.OnClickListener addForgotPW = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showForgotPW();
		}
	};

	private void addSignIn() {

		// Order matters: email format, then blank password, then length; "abcd" (4 chars) is
		// rejected and "abcde" (5) passes.
		if (!Validation.isEmailAddress(signin_email, true)) {
			AppInfoMessage.ShowToastMessage(getResources().getString(
					R.string.email_invalid_error), mContext);
		} else if (signin_password.getText().toString().equals("")) {

			AppInfoMessage.ShowToastMessage(getResources().getString(
					R.string.password_blank_error), mContext);
		} else if (!(signin_password.getText().toString().length() >= 5)) {
			AppInfoMessage.ShowToastMessage(getResources().getString(
					R.string.password_length_error), mContext);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("username", signin_email.getText()
					.toString()));

			params.add(new BasicNameValuePair("password",
					signin_password.getText().toString()));
			params.add(new BasicNameValuePair("device_token", SessionManager
					.getGCMId(mContext)));
			params.add(new BasicNameValuePair("platform", "Android"));
			// The same user type value is sent again under user_type_new.
			params.add(new BasicNameValuePair("usertype",
					LoginOptionActivity.user_type));
			params.add(new BasicNameValuePair("mobile_imei", imeiNumber));
			params.add(new BasicNameValuePair("user_type_new",
					LoginOptionActivity.user_type));

			// Parameters are built first, but nothing is sent while offline.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
						mContext);
			} else {
				new SignInAsyTask(mContext, params, new SiginListener())
						.execute();
			}

		}
	}

	private void showForgotPW() {

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout's own background show through the
		// full-screen window set next.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.forgotpw_xml);
		// After setContentView, which sets a floating dialog's window back to wrap its content.
		dialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		final EditText forgot_email = (EditText) dialog
				.findViewById(R.id.forgot_email);
		Button forgot_ok = (Button) dialog.findViewById(R.id.forgot_ok);
		Button forgot_cancel = (Button) dialog.findViewById(R.id.forgot_cancel);

		AppInfoMessage.hideKeyboard(mContext, forgot_email);

		forgot_email.setText(SessionManager.getCustomer(mContext).getEmail());
		forgot_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (forgot_email.getText().toString().equals("")) {
					forgot_email.setError("Enter Email");
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Both branches send the address typed in the dialog, which starts out holding
					// the saved customer email.
					if (SessionManager.getCustomer(mContext).getEmail()
							.equals("")) {
						params.add(new BasicNameValuePair("email",
								forgot_email.getText().toString()));
					} else {
						params.add(new BasicNameValuePair("email",
								forgot_email.getText().toString()));
					}
					new ForgotPasswordAsyTask(mContext, params,
							new ForgotListener()).execute();

					// Dismissed as soon as the request starts; the outcome is reported only
					// through ForgotListener toasts.
					dialog.dismiss();
				}

			}
		});

		forgot_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();

			}
		});

		dialog.show();

	}

	public class ForgotListener {

		public void onSucess() {
			AppInfoMessage.ShowToastMessage("Please Check Your Email",mContext);

		}

		public void onError() {
			// Every failure is reported with the generic internet error text.
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,mContext);

		}

	}

	public class SiginListener {
		public void onSucess(String message, SignInBean si) {
			checkSessionForLoginUser(message, si);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			// The password is cleared after a rejected sign-in so the next try needs it
			// re-entered; the email is kept.
			signin_password.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView too, so the saved customer credentials overwrite whatever the
		// fields held.
		signin_email.setText((SessionManager.getCustomer(mContext).getEmail()));
		signin_password.setText((SessionManager.getCustomer(mContext)
				.getPassword()));
	}

	private void clearEditText() {
		signin_email.setText("");
		signin_password.setText("");

	}

	/**
	 * Returns the device ID, or "not available" when none is reported.
	 * 
	 * @param phonyManager
	 * @return
	 */
	private String getDeviceID(TelephonyManager phonyManager) {

		// getDeviceId can return null, for example on devices without telephony, hence the
		// fallback text.
		String id = phonyManager.getDeviceId();
		if (id == null) {
			id = "not available";
		}

		return id;
	}

	private void createToken() {

		QBChatService.setDebugEnabled(true);

		// Configure QuickBlox credentials
		QBSettings.getInstance().fastConfigInit("YOUR_QB_APP_ID", "YOUR_QB_AUTH_KEY",
				"YOUR_QB_AUTH_SECRET");

		// Initialise the chat service
		if (!QBChatService.isInitialized()) {
			QBChatService.init(mContext);
		}
		chatService = QBChatService.getInstance();
	}

	private void checkSessionForLoginUser(final String message,
			final SignInBean si) {

		showProgress();

		final QBUser user = new QBUser();
		// The QuickBlox login and password are the same values the server just accepted.
		user.setLogin(signin_email.getText().toString());
		user.setPassword(signin_password.getText().toString());

		QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {

			@Override
			public void onSuccess(QBSession session, Bundle params) {

				Log.e("session", "" + session);
				int userid = session.getUserId();
				// Only a session with no user bound yet (id 0) goes on to user sign-in.
				if (userid == 0) {

					signIn(user, message, si);
				}

			}

			@Override
			public void onError(List<String> errors) {
				Log.e("", "" + errors);
				hideProgress();
				// errors.toString() renders the list in bracketed form, which is shown as the
				// error text.
				AppInfoMessage.errorMessage(mContext, errors.toString());
			}
		});

	}

	private void signIn(final QBUser userLogin, final String message,
			final SignInBean si) {

		QBUsers.signIn(userLogin, new QBEntityCallbackImpl<QBUser>() {

			@Override
			public void onSuccess(QBUser user, Bundle args) {

				Log.e("user", "" + user);

				int userid = user.getId();
				Log.e("userid", "" + userid);
				// A returned id of 0 is treated as a failed sign-in.
				if (userid != 0) {

					// The locally built user, not the returned one, is stored as current user, so
					// it keeps the typed password with the server-assigned id.
					userLogin.setId(userid);
					((ApplicationSingleton) getActivity().getApplication())
							.setCurrentUser(userLogin);

					String password = userLogin.getPassword();
					if (password != null) {
						hideProgress();
						
						
						// Saving runs off the calling thread; the screen switch is sent back
						// through updateUIHandler because it touches views and starts activities.
						new Thread(){
							
							public void run() {
								SessionManager.saveSignIn(si, mContext);
								
								
								SaveCustomerSignUp scsu=new SaveCustomerSignUp();
								scsu.setEmail(userLogin.getLogin());
								scsu.setPassword(userLogin.getPassword());
								SessionManager.saveCustomer(mContext, scsu);
								updateUIHandler.sendEmptyMessage(0);
							}
						}.start();
						
						
						

					} else {
						hideProgress();
						Log.e("QBPassword Null", "Please do first Login");
						AppInfoMessage
								.errorMessage(mContext, "Please Login");
					}
				} else {
					hideProgress();
					Log.e("user id", "user id null");
					AppInfoMessage.errorMessage(mContext, "User Id Null, do first login");
				}

			}

			@Override
			public void onError(List<String> errors) {
				Log.e("errors", "" + errors);
				hideProgress();

				// A failed QuickBlox sign-in leads to the account-creation dialog, titled with the
				// error text, posted through a Handler bound to the callback's thread.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						AuthenticationQuickBox(userLogin, errors.toString(), si);
					}
				});

			}
		});

	}

	/**
	 * Created without a looper argument during fragment construction, so messages run on that
	 * thread; any message, whatever its what value, triggers the dashboard switch.
	 */
	private Handler updateUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			switchToDashboard("Login Sucessfully");

		};
	};

	private void switchToDashboard(String message) {
		AppInfoMessage.ShowToastMessage(message, mContext);
		clearEditText();
		AppInfoMessage.hideKeyboard(mContext, signin_password);

		// Usertype 1 opens the customer home; any other value is treated as a shopkeeper, who
		// needs a balance fetch first.
		if (SessionManager.getSignIn(mContext).getUsertype() == 1) {
			Log.e("", "Customer");

			Intent I = new Intent(mContext, JhatpatHomeCustomerActivity.class);
			startActivity(I);
			((Activity) mContext).finish();
		} else {
			Log.e("", "ShowKeeper");

			// Offline shopkeepers get a toast and stay on the sign-in screen, already cleared.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
						mContext);
			} else {
				new GetBlanceAsyTask(mContext, new GetBlanceListener())
						.execute();
			}
		}

	}

	public class GetBlanceListener {
		public void onSucess() {

			Intent I = new Intent(mContext, JhatpatHomeShopkeeperActivity.class);
			startActivity(I);
			((Activity) mContext).finish();
		}

	}

	public void showProgress() {

		progress = new ProgressDialog(mContext);
		progress.setMessage("Authentication and Authorization...");
		progress.setCancelable(false);
		progress.show();

	}

	public void hideProgress() {

		// Exceptions from dismiss are caught and printed, for example when the dialog's window is
		// already gone.
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void AuthenticationQuickBox(final QBUser userLogin, String error,
			final SignInBean si) {
		Dialog dialog = new Dialog(mContext);
		dialog.setTitle(error);
		// With back presses and outside touches disabled, this dialog closes only on a valid
		// submit.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.quickblox_signup);
		Button quickblox_submit = (Button) dialog
				.findViewById(R.id.quickblox_submit);

		final EditText quickblox_firstname = (EditText) dialog
				.findViewById(R.id.quickblox_firstname);
		final EditText quickblox_lastname = (EditText) dialog
				.findViewById(R.id.quickblox_lastname);
		final EditText quickblox_email = (EditText) dialog
				.findViewById(R.id.quickblox_email);
		final EditText quickblox_old_password = (EditText) dialog
				.findViewById(R.id.quickblox_password);
		final EditText quickblox_new_password = (EditText) dialog
				.findViewById(R.id.quickblox_confirm_password);

		quickblox_email.setHint(getResources().getString(R.string.email));
		quickblox_old_password.setHint(getResources().getString(R.string.oldpw));
		quickblox_new_password.setHint(getResources().getString(R.string.newpw));

		// User type "2" relabels the name fields as shop name and shop area.
		if (LoginOptionActivity.user_type.equals("2")) {
			quickblox_firstname
					.setHint((getResources().getString(R.string.shop_name)));
			quickblox_lastname
					.setHint((getResources().getString(R.string.shop_area)));
		} else {
			quickblox_firstname.setHint(getResources().getString(
					R.string.firstname));
			quickblox_lastname
					.setHint(getResources().getString(R.string.lastname));
		}
		 quickblox_email.setText(userLogin.getLogin());
		
		

		quickblox_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order; the new password needs at least 7 characters, so "abcdef"
				// (6) is rejected, while the old password is only checked for blankness.
				if (quickblox_firstname.getText().toString().equals("")) {

					if (LoginOptionActivity.user_type.equals("2")) {
						AppInfoMessage
								.ShowToastMessage(
										(getResources()
												.getString(R.string.shop_name)),
										mContext);
					} else {
						AppInfoMessage.ShowToastMessage(
								(getResources().getString(R.string.firstname)),
								mContext);
					}

				} else if (quickblox_lastname.getText().toString().equals("")) {
					if (LoginOptionActivity.user_type.equals("2")) {
						AppInfoMessage
								.ShowToastMessage(
										(getResources()
												.getString(R.string.shop_area)),
										mContext);
					} else {
						AppInfoMessage.ShowToastMessage(
								(getResources().getString(R.string.lastname)),
								mContext);
					}
				} else if (quickblox_old_password.getText().toString()
						.equals("")) {
					AppInfoMessage.ShowToastMessage((getResources()
							.getString(R.string.password_blank_error)),
							mContext);
				} else if (quickblox_new_password.getText().toString()
						.equals("")) {
					AppInfoMessage.ShowToastMessage((getResources()
							.getString(R.string.c_password_blank_error)),
							mContext);
				} else if (!(quickblox_new_password.getText().toString()
						.length() >= 7)) {
					AppInfoMessage.ShowToastMessage((getResources()
							.getString(R.string.password_length_error)),mContext);
				} else {

					// The full name joins first and last with one space, and the QuickBlox account
					// gets the new password, so both systems end up with the same one.
					userLogin.setFullName(quickblox_firstname.getText()
							.toString() + " " + quickblox_lastname.getText().toString());
					userLogin.setPassword(quickblox_new_password.getText()
							.toString());
					userLogin.setEmail(userLogin.getLogin());

					final ChangePassword changePw = new ChangePassword();
					// The user id sent for the password change is the login email.
					changePw.setUserId(userLogin.getLogin());
					changePw.setOldPassword(quickblox_old_password.getText()
							.toString());
					changePw.setNewPassword(quickblox_new_password.getText()
							.toString());

					// The progress dialog stays up across signUp, whose callbacks hide it, while
					// this form closes at once.
					showProgress();
					signUp(userLogin, si, changePw);
					dialog.dismiss();

				}
			}
		});

		dialog.show();
	}

	private void signUp(final QBUser user, final SignInBean si,
			final ChangePassword changePw) {

		QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {

			@Override
			public void onSuccess(QBUser qbUser, Bundle bundle) {

				Log.e("user", "" + qbUser);
				Log.e("bundle", "" + bundle);
				// Once the QuickBlox account exists, the server password is changed from old to
				// new so it matches the QuickBlox one.
				new Handler().post(new Runnable() {

					@Override
					public void run() {

						hideProgress();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username", changePw
								.getUserId()));

						params.add(new BasicNameValuePair("password", changePw
								.getOldPassword()));
						params.add(new BasicNameValuePair("new_password",
								changePw.getNewPassword()));
						new ChangePasswordAsyTask(mContext, params,
								new ChangePwListener(si, user)).execute();
					}
				});

			}

			@Override
			public void onError(List<String> errors) {

				hideProgress();
				Log.e("errors", "" + errors);

				AppInfoMessage.errorMessage(mContext, errors.toString());
			}
		});
	}

	/**
	 * Holds the sign-in bean and the QuickBlox user, whose password is now the new one, until the
	 * server confirms the change.
	 */
	public class ChangePwListener {

		SignInBean si;
		QBUser user;

		public ChangePwListener(SignInBean si, QBUser user) {
			this.si = si;
			this.user = user;
		}

		public void onSucess(String message) {

			
				// Saves the same data as the direct sign-in path, but on the calling thread rather
				// than a background one.
				SessionManager.saveSignIn(si, mContext);
				
				
				SaveCustomerSignUp scsu=new SaveCustomerSignUp();
				scsu.setEmail(user.getLogin());
				scsu.setPassword(user.getPassword());
				SessionManager.saveCustomer(mContext, scsu);
				AppInfoMessage.ShowToastMessage(message, mContext);
				// Goes through the same handler, so the "Login Sucessfully" toast follows the
				// server's message.
				updateUIHandler.sendEmptyMessage(0);
			
			
		}

		public void onError(String message) {

			// Nothing is saved on failure, even though the QuickBlox account was already created
			// by signUp.
			AppInfoMessage.ShowToastMessage(message, mContext);
		}

	}

}
