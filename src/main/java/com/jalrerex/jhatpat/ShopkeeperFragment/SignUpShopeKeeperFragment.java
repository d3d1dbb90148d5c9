/*
 * Runs the shopkeeper sign-up screen: it collects name, email, password, mobile number, city and a
 * set of categories or subcategories, validates them, and posts them to the app server through
 * SignUpAsyTask. The chosen categories live in a local database through CategoryManager and
 * SubcategoryManager. show_selectedCategory copies them into parallel lists, and signUp reads the
 * id list from those lists. When the server reports success, the same email and password are
 * registered as a QuickBlox user. Once that succeeds, the credentials are saved in SessionManager
 * and the container is switched to SignInFragment. A QuickBlox session request is started when the
 * view is created, before any sign-up can run.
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
import android.widget.ArrayAdapter;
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
import com.jalrerex.jhatpat.Adapter.CategoryAdapter;
import com.jalrerex.jhatpat.Adapter.CityAdapter;
import com.jalrerex.jhatpat.Adapter.SubAdapter;
import com.jalrerex.jhatpat.AsyTask.SignUpAsyTask;
import com.jalrerex.jhatpat.AsyTask.SubAsyTask;
import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Bean.SaveCustomerSignUp;
import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.Manager.CityManager;
import com.jalrerex.jhatpat.Manager.SubcategoryManager;
import com.jalrerex.jhatpat.ServerUtility.Helper;
import com.jalrerex.jhatpat.ServerUtility.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpShopeKeeperFragment extends Fragment {
	/**
	 * Shared single instance: getInstance creates it on the first call and returns the same object
	 * on every later call.
	 */
	static Fragment mFragment;
	EditText signup_email, signup_password, signup_confirmpassword,
			signup_mobilenumber, signup_lastname, signup_firstname;
	EditText signup_category, signup_city;
	ListView signup_selectedCategory;
	Button signup_submit;
	CategoryManager cm;
	SubcategoryManager scm;
	ArrayList<CategoryBean> alcategory;
	Context mContext;
	/**
	 * Static so the QuickBlox success callback can swap fragments later; each getInstance call
	 * overwrites it with the latest manager passed in.
	 */
	static FragmentManager mFragmentManager;
	/**
	 * Set to true only inside the success branch of the createSessionQuickBlox callback.
	 */
	boolean isSession = false;
	ConnectionDetector cd;
	AlertDialog alertDialogCategory;
	String category = "";
	/**
	 * These three lists are parallel and share indices. show_selectedCategory replaces all of
	 * them, and signUp sends the ids in alcategoryId as the category parameter.
	 */
	ArrayList<String> alcategoryName;
	ArrayList<Integer> alcategoryId, alcheckStatus;
	CityManager citymng;
	ArrayList<CityBean> alst;
	/**
	 * Holds the device id, or the text "not available" when the telephony service returns null.
	 */
	String imeiNumber;
	ProgressDialog progress;

	/**
	 * Returns the cached fragment, but still stores the given manager every time, so navigation
	 * uses the manager from the most recent call.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new SignUpShopeKeeperFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.signup_shopkeeper_xml, container,
				false);
		// Every manager, dialog and toast below uses the hosting activity as its context, so this
		// must be set before they are built.
		mContext = getActivity();
		cm = new CategoryManager(mContext);
		scm = new SubcategoryManager(mContext);
		alcategory = new ArrayList<CategoryBean>();
		citymng = new CityManager(mContext);
		alst = new ArrayList<CityBean>();
		cd = new ConnectionDetector(mContext);
		// Starts empty, so pressing submit before any category is selected falls through to the
		// category_blank_error toast.
		alcategoryId = new ArrayList<Integer>();
		signup_submit = (Button) view.findViewById(R.id.signup_submit);
		signup_email = (EditText) view.findViewById(R.id.signup_email);
		signup_password = (EditText) view.findViewById(R.id.signup_password);
		signup_confirmpassword = (EditText) view
				.findViewById(R.id.signup_confirmpassword);
		signup_mobilenumber = (EditText) view
				.findViewById(R.id.signup_mobilenumber);
		signup_lastname = (EditText) view.findViewById(R.id.signup_lastname);
		signup_firstname = (EditText) view.findViewById(R.id.signup_firstname);
		signup_category = (EditText) view.findViewById(R.id.signup_category);
		signup_selectedCategory = (ListView) view
				.findViewById(R.id.signup_selectedCategory);
		signup_city = (EditText) view.findViewById(R.id.signup_city);
		// The keyboard is hidden first and then reopened, focused on the first-name field.
		AppInfoMessage.hideKeyboard(mContext);
		AppInfoMessage.showKeyboard(mContext, signup_firstname);
		signup_submit.setOnClickListener(addSignUp);
		signup_category.setOnClickListener(addCategoryListener);
		signup_city.setOnClickListener(addCityListener);
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imeiNumber = getDeviceID(telephonyManager);
		// Only starts the request; the result arrives later in the callback and sets isSession.
		createSessionQuickBlox();
		return view;
	}

	View.OnClickListener addSignUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			signUp();
		}
	};

	View.OnClickListener addCategoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 showCategory();
		}
	};

	View.OnClickListener addCityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCity();
		}
	};

	/**
	 * Opens a searchable city picker. Whenever the search text changes, alst and the adapter are
	 * replaced together, so a tapped row position always indexes the list currently on screen.
	 */
	private void showCity() {
		alst = citymng.getCity();
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View stateview = inflater.inflate(R.layout.state_xml, null);
		final ListView state_lv = (ListView) stateview.findViewById(R.id.state_lv);
		EditText state_search = (EditText) stateview
				.findViewById(R.id.state_search);
		state_lv.setAdapter(new CityAdapter(mContext, alst));
		state_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text queries cities matching the text; clearing the box reloads the
				// full list instead of searching for an empty string.
				if (s.length() > 0) {
					alst = citymng.getCity(s.toString());
					state_lv.setAdapter(new CityAdapter(mContext, alst));
				} else {
					alst = citymng.getCity();
					state_lv.setAdapter(new CityAdapter(mContext, alst));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		state_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the city name is kept; the dialog closes after one pick.
				signup_city.setText(alst.get(position).getCity_name());
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(stateview);
		alertDialog.show();
	}

	/**
	 * Tapping a category closes the dialog, marks that category in the database with status 2, and
	 * asks the server for its subcategories with category_id. The reply is handled by
	 * SubcategoryListener. The OK button only closes the dialog and changes nothing.
	 */
	private void showCategory() {
		alcategory = cm.showCategory();
		alertDialogCategory = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View category_view = inflater.inflate(R.layout.category_xml, null);
		ListView category_lv = (ListView) category_view
				.findViewById(R.id.category_lv);
		Button category_ok = (Button) category_view
				.findViewById(R.id.category_ok);
		 category_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialogCategory.dismiss();
			}
		});
		category_lv.setAdapter(new CategoryAdapter(mContext, alcategory));
		category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				alertDialogCategory.dismiss();
				CategoryBean cb = new CategoryBean();
				cb.setId(alcategory.get(position).getId());
				// The status 2 written here is what show_selectedCategory's click handler later
				// checks to decide how to undo the pick.
				cb.setCheckStatus(2);
				cm.updateCategory(cb);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("category_id", alcategory
						.get(position).getId() + ""));
				new SubAsyTask(mContext, params, alcategory.get(position).getId(),
						new SubcategoryListener()).execute();
			}
		});
		alertDialogCategory.setView(category_view);
		alertDialogCategory.show();
	}

	/**
	 * Checks run in a fixed order, and only the first failing check shows its toast and stops.
	 * Both password fields need at least 7 characters: "abc1234" passes, while "abc123" shows
	 * password_length_error. The request is sent only when every check passes and alcategoryId is
	 * non-empty.
	 */
	private void signUp() {
		if (signup_firstname.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.first_name_blank_error),
					mContext);
		} else if (signup_lastname.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.last_name_blank_error),
					mContext);
		} else if (!Validation.isEmailAddress(signup_email, true)) {
			AppInfoMessage
					.ShowToastMessage(
							getResources().getString(
									R.string.email_invalid_error), mContext);
		} else if (signup_password.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.password_blank_error),
					mContext);
		} else if (signup_password.getText().toString().length() < 7) {
			AppInfoMessage
					.ShowToastMessage(
							getResources()
									.getString(R.string.password_length_error),
							mContext);
		} else if (signup_confirmpassword.getText().toString().equals("")) {
			AppInfoMessage
					.ShowToastMessage(
							getResources().getString(
									R.string.c_password_blank_error), mContext);
		} else if (signup_confirmpassword.getText().toString().length() < 7) {
			AppInfoMessage
					.ShowToastMessage(
							getResources()
									.getString(R.string.password_length_error),
							mContext);
		} else if (!signup_confirmpassword.getText().toString()
				.equals(signup_password.getText().toString())) {
			AppInfoMessage
					.ShowToastMessage(
							getResources().getString(
									R.string.password_not_match_error),
							mContext);
		} else if (signup_mobilenumber.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.mob_no_error), mContext);
		} else if (signup_city.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.city_blank_error),
					mContext);
		} else if (alcategoryId != null && alcategoryId.size() > 0) {
			if (alcategoryId.size() > 0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("firstname", signup_firstname
						.getText().toString()));
				params.add(new BasicNameValuePair("lastname", signup_lastname
						.getText().toString()));
				params.add(new BasicNameValuePair("telephone",
						signup_mobilenumber.getText().toString()));
				params.add(new BasicNameValuePair("email", signup_email
						.getText().toString()));
				params.add(new BasicNameValuePair("password", signup_password
						.getText().toString()));
				// The push token saved in SessionManager is sent here and is also passed
				// separately to SignUpAsyTask below.
				params.add(new BasicNameValuePair("device_token", SessionManager
						.getGCMId(mContext)));
				params.add(new BasicNameValuePair("platform", "Android"));
				params.add(new BasicNameValuePair("city", signup_city.getText()
						.toString()));
				// The same LoginOptionActivity.user_type value is sent under two keys, user_type
				// and user_type_new.
				params.add(new BasicNameValuePair("user_type", LoginOptionActivity.user_type));
				params.add(new BasicNameValuePair("mobile_imei", imeiNumber));
				params.add(new BasicNameValuePair("user_type_new", LoginOptionActivity.user_type));
				// comma separated list of the selected category ids
				category = "";
				// For ids [4, 9] the loop builds "4,9,", and the substring below trims the last
				// character to give "4,9".
				for (int i = 0; i < alcategoryId.size(); i++) {
					category += (alcategoryId.get(i)) + ",";
				}
				String str = null;
				try {
					 str = category.substring(0, category.length() - 1);
					params.add(new BasicNameValuePair("category", str));
				} catch(ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
					AppInfoMessage.ShowToastMessage("Please Select Category", mContext);
					return;
				}catch (Exception e) {
					e.printStackTrace();
					AppInfoMessage.ShowToastMessage("Please Select Category", mContext);
					return;
				} 
				// Keeps the callback listener so SignUpAsyTask can report success, an existing
				// account, or an error.
				AppInfoMessage.hideKeyboard(mContext, signup_category);
				new SignUpAsyTask(mContext, params, new SignUpShopKeeperListener(), SessionManager.getGCMId(mContext),LoginOptionActivity.user_type, signup_email
				.getText().toString()).execute();
				
			} else
				AppInfoMessage.ShowToastMessage("Please Select Category",
						mContext);
		} else
			AppInfoMessage.ShowToastMessage(
					getResources().getString(R.string.category_blank_error),
					mContext);
	}

	/**
	 * Receives the outcome of the server sign-up. The outcome selects one of three paths:
	 * QuickBlox registration on success, or resetting the local category selection on the other
	 * two.
	 */
	public class SignUpShopKeeperListener {
		public void onSucess(final String message) {
			// The QuickBlox user is built from the current field text, so this must run before
			// anything clears the fields. The progress dialog is dismissed by signUpQuickBox's
			// callbacks.
			signUpQuickBox(message);
			showProgress();
		}

		/**
		 * Unlike onError, this also empties the text fields. In both cases the database selection
		 * and the id list are reset, so the user has to pick categories again.
		 */
		public void onAlreadyExits(String message) {
			clearEditText();
			AppInfoMessage.ShowToastMessage(message, mContext);
			cm.resetCategory(mContext);
			scm.allDeleteSubcategory();
			alcategoryId.clear();
			signup_selectedCategory.setVisibility(View.GONE);
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			cm.resetCategory(mContext);
			scm.allDeleteSubcategory();
			alcategoryId.clear();
			signup_selectedCategory.setVisibility(View.GONE);
		}
	}

	/**
	 * The city field is not included and keeps its value.
	 */
	private void clearEditText() {
		signup_firstname.setText("");
		signup_lastname.setText("");
		signup_email.setText("");
		signup_password.setText("");
		signup_confirmpassword.setText("");
		signup_mobilenumber.setText("");
	}

	/**
	 * Returns the telephony device id, or "not available" when it is null, so mobile_imei is never
	 * null.
	 */
	private String getDeviceID(TelephonyManager phonyManager) {
		String id = phonyManager.getDeviceId();
		if (id == null) {
			id = "not available";
		}
		return id;
	}

	/**
	 * Handles the subcategory list fetched for a tapped category. When the list is empty, no
	 * dialog opens and the selected list is not rebuilt here.
	 */
	public class SubcategoryListener {
		public void onSucess(ArrayList<SubCategoryBean> alscb) {
			Log.e("Log", alscb.size() + "");
			if (alscb.size() > 0) {
				final AlertDialog alertDialogSubCategory = new AlertDialog.Builder(
						mContext).create();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View category_view = inflater.inflate(R.layout.sub_xml, null);
				ListView sub_lv = (ListView) category_view
						.findViewById(R.id.sub_lv);
				Button subcategory_ok = (Button) category_view
						.findViewById(R.id.subcategory_ok);
				sub_lv.setAdapter(new SubAdapter(mContext, alscb));
				// OK closes the dialog and rebuilds the selected list from the database, so that
				// list reflects whatever was recorded while the dialog was open.
				subcategory_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialogSubCategory.dismiss();
						show_selectedCategory();
					}
				});
				alertDialogSubCategory.setView(category_view);
				alertDialogSubCategory.show();
			}
		}

		/**
		 * Still rebuilds the selected list, so a category already marked with status 2 shows up
		 * even when the subcategory fetch fails.
		 */
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			show_selectedCategory();
		}
	}

	/**
	 * This rebuilds three parallel lists that share indices: name, id and status per row. Rows
	 * from getCheckedSubcategory come first, followed by rows from getPickedCategory. Any removal has to
	 * hit all three lists at the same position.
	 */
	private void show_selectedCategory() {
		ArrayList<SubCategoryBean> alsb1 = new ArrayList<SubCategoryBean>();
		ArrayList<SubCategoryBean> alsb = new ArrayList<SubCategoryBean>();
		alcategoryName = new ArrayList<String>();
		// Fresh lists replace the old ones, so signUp always reads ids that match the rows
		// currently shown.
		alcategoryId = new ArrayList<Integer>();
		alcheckStatus = new ArrayList<Integer>();
		alsb = cm.getPickedCategory();
		alsb1 = cm.getCheckedSubcategory();
		alsb1.addAll(alsb);
		for (SubCategoryBean scb : alsb1) {
			alcategoryName.add(scb.getSub_cat_name());
			// The same list holds subcategory ids and picked-category ids; for status 2 rows the
			// click handler uses this id as a category id.
			alcategoryId.add(scb.getSub_cat_id());
			alcheckStatus.add(scb.getCheckStatus());
		}
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_list_item_checked,
				alcategoryName);
		signup_selectedCategory.setVisibility(View.VISIBLE);
		signup_selectedCategory.setAdapter(arrayAdapter);
		// Called again after every removal below, because the list's contents change.
		Helper.getListViewSize(signup_selectedCategory);
		signup_selectedCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// status 2 marks a category picked without subcategories
				if (alcheckStatus.get(position) == 2) {
					// A picked category is undone by writing status 0 back to its database row.
					// Any other row is removed by deleting its subcategory id.
					CategoryBean cb = new CategoryBean();
					cb.setId(alcategoryId.get(position));
					cb.setCheckStatus(0);
					cm.updateCategory(cb);
				}
				else {
					SubcategoryManager scm = new SubcategoryManager(mContext);
					scm.deleteSubcategory(alcategoryId.get(position));
				}
				// Removal uses the same position in all three lists to keep their indices aligned;
				// an out-of-range position is ignored.
				try {
					alcategoryName.remove(position);
					alcategoryId.remove(position);
					alcheckStatus.remove(position);
				} catch (IndexOutOfBoundsException e) {

				}
				arrayAdapter.notifyDataSetChanged();
				Helper.getListViewSize(signup_selectedCategory);
				// Once the last row is removed, the list is hidden. alcategoryId is then empty, so
				// signUp shows category_blank_error.
				if (alcategoryName.size() == 0) {
					signup_selectedCategory.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Requests a QuickBlox session and records success in isSession; a failed result only leaves
	 * the flag false.
	 */
	private void createSessionQuickBlox() {
		QBAuth.createSession(new QBCallbackImpl() {

			@Override
			public void onComplete(Result result) {
				if (result.isSuccess()) {
					Log.e("Session", result + "");
					isSession = true;
				}
			}
		});
	}

	/**
	 * Registers a QuickBlox user that uses the email as both login and email, along with the
	 * entered password, full name and phone. On success it saves the credentials, resets the form
	 * and category state, and moves to SignInFragment. On failure it keeps the form and shows the
	 * returned errors.
	 */
	private void signUpQuickBox(final String message) {
		QBUser user = new QBUser(signup_email.getText().toString(),
				signup_password.getText().toString(), signup_email.getText()
						.toString());
		// Full name is first name, a single space, then last name, for example "Asha Rao".
		user.setFullName(signup_firstname.getText().toString() + " "
				+ signup_lastname.getText().toString());
		user.setPhone(signup_mobilenumber.getText().toString());
		QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				Log.e("user", user + "");
				Log.e("bundle", args + "");
				// The UI work is posted to a Handler instead of being run directly inside the SDK
				// callback.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						SaveCustomerSignUp scsu = new SaveCustomerSignUp();
						scsu.setEmail(signup_email.getText().toString());
						scsu.setPassword(signup_password.getText().toString());
						 // Only the email and password are stored in the session, read from the
						 // fields before clearEditText below empties them.
						 SessionManager.saveCustomer(mContext, scsu);
						AppInfoMessage.ShowToastMessage(message, mContext);
						clearEditText();
						cm.resetCategory(mContext);
						scm.allDeleteSubcategory();
						signup_selectedCategory.setVisibility(View.GONE);
						// Uses the static manager saved by getInstance to replace the container
						// with the shared SignInFragment instance.
						FragmentTransaction ft = mFragmentManager.beginTransaction();
						Fragment mFragment = SignInFragment.getInstance(mFragmentManager);
						ft.replace(R.id.container, mFragment);
						ft.commit();
					}
				});

			}

			@Override
			public void onError(List<String> errors) {
				// The dialog is closed first so the error message is not hidden behind it.
				hideProgress();
				Log.e("errors", errors + "");
				AppInfoMessage.errorMessage(mContext, errors.toString());
			}
		});
	}
	
	/**
	 * Builds a new non-cancelable dialog on every call and keeps only the latest one in progress
	 * for hideProgress.
	 */
	public void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Authentication and Authorization...");
        progress.setCancelable(false);
        progress.show();
    }

    public void hideProgress() {
        // The null check covers calls made before showProgress ever ran. Any exception from
        // dismiss is printed instead of thrown.
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
