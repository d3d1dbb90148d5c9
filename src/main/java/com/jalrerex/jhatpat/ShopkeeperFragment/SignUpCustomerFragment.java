/*
 * Collects a customer's sign-up details from a form, checks them in a fixed order, and posts them
 * through SignUpAsyTask. On a success callback it registers the same email and password with
 * QuickBlox: it creates a session first, then signs the user up, saves the credentials with
 * SessionManager and switches to SignInFragment. A city picker dialog fills the city field from
 * CityManager and filters as the user types. The form fields act as shared state, because they are
 * read again after the asynchronous calls return.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CityAdapter;
import com.jalrerex.jhatpat.AsyTask.SignUpAsyTask;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Bean.SaveCustomerSignUp;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CityManager;
import com.jalrerex.jhatpat.ServerUtility.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpCustomerFragment extends Fragment {
	
	Button signup_submit;
	EditText signup_firstname,signup_password,signup_lastname,signup_confirmpassword,signup_city,signup_mobilenumber,signup_email;
	
	Context mContext;
	String imeiNumber;
	/**
	 * Static, so getInstance replaces it on every call; the success path later uses whichever
	 * manager was stored last to swap in SignInFragment.
	 */
	static FragmentManager mFragmentManager;
	CityManager citymng;
	/**
	 * Holds the list shown in the city dialog; the item-click handler indexes into it, so it is
	 * always replaced together with the adapter.
	 */
	ArrayList<CityBean> alst;
	ProgressDialog progress;
	/**
	 * Static holder for the single instance handed out by getInstance.
	 */
	static Fragment mFragment;
	ConnectionDetector cd;
	boolean isSession = false;
	
	/**
	 * Creates the fragment lazily on the first call and returns that same instance on every call
	 * after it, only updating the stored FragmentManager.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		
		if(mFragment == null) {
				mFragment = new SignUpCustomerFragment();
			}
		mFragmentManager = fm;
		return mFragment;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.signup_xml, container,false);
		
		// The activity context is kept because the dialogs, toasts, the progress dialog and the
		// asynchronous callbacks all use it after this method returns.
		mContext = getActivity();
		citymng = new CityManager(mContext);
		alst = new ArrayList<CityBean>();
		cd = new ConnectionDetector(mContext);
		
		signup_submit = (Button)view.findViewById(R.id.signup_submit);
		
		signup_email = (EditText)view.findViewById(R.id.signup_email);
		signup_password = (EditText)view.findViewById(R.id.signup_password);
		signup_confirmpassword = (EditText)view.findViewById(R.id.signup_confirmpassword);
		signup_mobilenumber = (EditText)view.findViewById(R.id.signup_mobilenumber);
		signup_lastname = (EditText)view.findViewById(R.id.signup_lastname);
		signup_firstname = (EditText)view.findViewById(R.id.signup_firstname);
		signup_city = (EditText)view.findViewById(R.id.signup_city);
		
		  // Hides the keyboard and then shows it again with focus on the first-name field.
		  AppInfoMessage.hideKeyboard(mContext);
		AppInfoMessage.showKeyboard(mContext,signup_firstname);
		
		signup_submit.setOnClickListener(addSignUp);
		
		signup_city.setOnClickListener(addCity);
		
		// The device id is read once, when the view is created, and sent later as the mobile_imei
		// parameter.
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		imeiNumber = getDeviceID(telephonyManager);
		return view;
	}
	
	View.OnClickListener addSignUp = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			signUp();
		}
	};
	
	
	
	
	
	View.OnClickListener addCity = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showCity();
		}
	};
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Loads the full city list into a dialog with a search box; picking a row writes that city's
	 * name into signup_city and closes the dialog.
	 */
	private void showCity() {
		
		alst = citymng.getCity();
		final AlertDialog	alertDialog = new AlertDialog.Builder(mContext).create();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View stateview = inflater.inflate(R.layout.state_xml, null);
		
		 final ListView state_lv=(ListView)stateview.findViewById(R.id.state_lv);
    	 final EditText state_search = (EditText)stateview.findViewById(R.id.state_search);
    	 
    	 state_lv.setAdapter(new CityAdapter(mContext,alst));
    	 
    	 state_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text asks CityManager for a filtered list, and empty text restores the
				// full list; both branches rebuild the adapter so its rows match alst.
				if(s.length()>0){
					alst = citymng.getCity(s.toString());
					state_lv.setAdapter(new CityAdapter(mContext,alst));
				
				}
				else
				{
					
					alst = citymng.getCity();
					state_lv.setAdapter(new CityAdapter(mContext,alst));

				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    	 
    	 state_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is valid for alst because the adapter being clicked was built from the
				// current alst.
				signup_city.setText(alst.get(position).getCity_name());
				alertDialog.dismiss();
			}
		});
    	 
    	 
    	    
		 
		alertDialog.setView(stateview);
		alertDialog.show();
		
	}
	
	
	/**
	 * Each check runs only if all earlier ones passed, and the first failure shows its toast and
	 * stops. For example, the password "abc123" has 6 characters, so it passes the blank check and
	 * fails the length check (< 7). The confirmation is checked for blank and length before it is
	 * compared with the password.
	 */
	private void signUp() {
		if(signup_firstname.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.first_name_blank_error), mContext);
		}else if(signup_lastname.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.last_name_blank_error), mContext);
		}else if(!Validation.isEmailAddress(signup_email, true)) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.email_invalid_error), mContext);
		}else if(signup_password.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.password_blank_error), mContext);
		}else if(signup_password.getText().toString().length()<7) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.password_length_error), mContext);
		}else if(signup_confirmpassword.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.c_password_blank_error), mContext);
		}else if(signup_confirmpassword.getText().toString().length()<7) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.password_length_error), mContext);
		}else if(!signup_confirmpassword.getText().toString().equals(signup_password.getText().toString())) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.password_not_match_error), mContext);
		}else if(signup_mobilenumber.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.mob_no_error), mContext);
		}else if(signup_city.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(getResources().getString(R.string.select_city), mContext);
		}else {
			// The user type is sent twice, under user_type and user_type_new.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("firstname", signup_firstname.getText().toString()));
			params.add(new BasicNameValuePair("lastname", signup_lastname.getText().toString()));
			params.add(new BasicNameValuePair("email", signup_email.getText().toString()));
			params.add(new BasicNameValuePair("password", signup_password.getText().toString()));
			params.add(new BasicNameValuePair("device_token", SessionManager.getGCMId(mContext)));
			params.add(new BasicNameValuePair("platform", "Android"));
			params.add(new BasicNameValuePair("telephone", signup_mobilenumber.getText().toString()));
			params.add(new BasicNameValuePair("city", signup_city.getText().toString()));
			params.add(new BasicNameValuePair("user_type", LoginOptionActivity.user_type));
			params.add(new BasicNameValuePair("mobile_imei", imeiNumber));
			params.add(new BasicNameValuePair("user_type_new", LoginOptionActivity.user_type));
			// Connectivity is checked only after validation has passed and the parameters are
			// built, so an offline user sees field errors first.
			if(!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage("Please Check Internet Connection", mContext);
			}else {
				AppInfoMessage.hideKeyboard(mContext, signup_city);
			// The GCM id, user type and email go to the task separately as well as inside params,
			// together with the listener it reports back through.
			new SignUpAsyTask(mContext,params,new SignUpListener(),SessionManager.getGCMId(mContext),LoginOptionActivity.user_type,signup_email.getText().toString()).execute();
			}
		}
		
	}
	
	
	/**
	 * Its methods are passed to SignUpAsyTask through this instance; a success continues into the
	 * QuickBlox registration, and the other two outcomes show the message and empty the form.
	 */
	public class SignUpListener {
		
		/**
		 * The server's message is not shown here; it is carried through the QuickBlox steps and
		 * shown only once those succeed.
		 */
		public void onSucess(String message) {
			signUpQuickBlox(message);
			
		}
		
		public void onAlreadyExits(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			clearEditText();
			
		}
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			clearEditText();
			
		}
	}
	
	
	
	
	/**
	 * Empties every form field; the success path calls it only after the email and password have
	 * been copied into SaveCustomerSignUp.
	 */
	private void clearEditText() {
		signup_firstname.setText("");
		signup_lastname.setText("");
		signup_email.setText("");
		signup_password.setText("");
		signup_confirmpassword.setText("");
		signup_mobilenumber.setText("");
		signup_city.setText("");
	}
	
	// Returns the device id, or "not available" when the device reports none
	private String getDeviceID(TelephonyManager phonyManager){

		String id = phonyManager.getDeviceId();        
		if (id == null){
			id = "not available";   
		}

		return id;
	}
	
	
/**
 * Chains two QuickBlox calls: the user sign-up is started only inside the session callback's
 * success branch. A failure at either stage hides the progress dialog and shows the returned
 * errors.
 */
private void createSessionQuickBlox(final QBUser user, final String message) {
        
        QBAuth.createSession(new QBCallbackImpl() {
            @Override
            public void onComplete(Result result) {

                if (result.isSuccess()) {
                	Log.e("Session", ""+result);
                	// isSession is set true only after a session is created successfully.
                	isSession = true;
                	
                	QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
                        @Override
                        public void onSuccess(QBUser user, Bundle args) {
                        	
                        	Log.e("user", ""+user);
                        	
                        	Log.e("bundle", ""+args);
                        	// The UI work is posted through a Handler bound to the looper of the
                        	// thread running this callback.
                        	new Handler().post(new Runnable() {
								
								@Override
								public void run() {
									hideProgress();
				                	// The credentials must be read from the fields before
				                	// clearEditText below empties them, or empty strings would be
				                	// saved.
				                	SaveCustomerSignUp scsu = new SaveCustomerSignUp();
									scsu.setEmail(signup_email.getText().toString());
									scsu.setPassword(signup_password.getText().toString());
									SessionManager.saveCustomer(mContext, scsu);
									AppInfoMessage.ShowToastMessage(message, mContext);
									clearEditText();
									
									FragmentTransaction ft = mFragmentManager.beginTransaction();

									// This local variable hides the static mFragment field; it
									// holds SignInFragment's instance, not this fragment's.
									Fragment mFragment = SignInFragment.getInstance(mFragmentManager);
									ft.replace(R.id.container, mFragment);
									ft.commit();
								}
							});
                        	
                        	
                        	
                        }
                        @Override
                        public void onError(List<String> errors) {
                        	Log.e("errors", ""+errors);
                        	hideProgress();
                        	AppInfoMessage.errorMessage(mContext,errors.toString());
                        }
                    });
                } else {
                	hideProgress();
                	AppInfoMessage.errorMessage(mContext, result.getErrors().toString());
                }
            }
            
        });
        
    }
	
	
	
	
	
	
	/**
	 * The email is used as both the QuickBlox login and its email, and the full name joins the
	 * first and last names with one space, e.g. "First" and "Last" become "First Last". The
	 * progress dialog shown here is dismissed by whichever QuickBlox callback finishes the chain.
	 */
	private void signUpQuickBlox(String message) {
		
		final QBUser user = new QBUser(signup_email.getText().toString(), signup_password.getText().toString(), signup_email.getText().toString());
	    user.setFullName(signup_firstname.getText().toString()+" "+signup_lastname.getText().toString());
	    user.setPhone(signup_mobilenumber.getText().toString());
	    
	    showProgress();
	    
	    createSessionQuickBlox(user,message);
	    
		
	}
	
	/**
	 * Builds a new dialog on each call, replacing the reference that hideProgress dismisses.
	 * Because it cannot be cancelled, it stays up until the QuickBlox callbacks close it.
	 */
	public void showProgress() {
			
			progress = new ProgressDialog(mContext);
			progress.setMessage("Authentication and Authorization...");
			progress.setCancelable(false);
			progress.show();
	    }
	
	/**
	 * The null check covers a call made before any showProgress. Any exception from dismiss is
	 * printed and swallowed, so callers carry on to their toast or error message.
	 */
	public void hideProgress() {
		
		if(progress!=null){
		try{
			progress.dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		}
    }
	

}
