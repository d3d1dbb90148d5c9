/*
 * Builds the customer's side menu as a single view and sends each menu entry to a screen. getView
 * inflates customer_slider_item, fills the header with the signed-in email and picture from
 * SessionManager, and attaches a listener field to each entry. Each listener calls a private
 * method that closes the drawer through the static JhatpatHomeCustomerActivity.closeDrawer. That
 * method then replaces content_frame with the matching fragment under its own tag and pushes the
 * change onto the back stack. Logout asks for confirmation, clears the stored login, opens
 * LoginOptionActivity and finishes the host, so mContext must be an Activity.
 */
package com.jalrerex.jhatpat.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChangePasswordFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerEditProfileFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerFAQFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHelpLineFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHistoryFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.CustomerFragment.ShopEarnMoneyFragement;
import com.jalrerex.jhatpat.CustomerFragment.ShoppingTimeFragement;
import com.jalrerex.jhatpat.Data.SessionManager;

public class CustomerNavigationDrawer extends BaseAdapter {

	Context mContext;
	/**
	 * Every menu action uses this manager, and its transactions target R.id.content_frame, so the
	 * host layout must contain that container.
	 */
	FragmentManager frgManager;

	public CustomerNavigationDrawer(Context mContext,
			FragmentManager frgManager) {
		this.mContext = mContext;
		this.frgManager = frgManager;
	}

	@Override
	public int getCount() {
		// The whole menu is one inflated layout, so the list holds exactly one item.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No view is reused here: a fresh layout is inflated on every call, so the header always
		// reads the current session values.
		View v = inflater.inflate(R.layout.customer_slider_item, null);

		TextView user_name = (TextView) v.findViewById(R.id.user_name);
		TextView home_section = (TextView) v.findViewById(R.id.home_section);
		TextView advertisment_section = (TextView) v
				.findViewById(R.id.advertisment_section);
		TextView helpline_section = (TextView) v
				.findViewById(R.id.helpline_section);
		TextView profile_section = (TextView) v
				.findViewById(R.id.profile_section);
		TextView gallery_section = (TextView) v
				.findViewById(R.id.gallery_section);
		TextView logout_section = (TextView) v
				.findViewById(R.id.logout_section);
		TextView changepw_section = (TextView) v
				.findViewById(R.id.changepw_section);
		TextView faq_section = (TextView) v
				.findViewById(R.id.faq_section);
		ImageView user_image = (ImageView) v.findViewById(R.id.user_image);
		TextView earnmoney_section = (TextView) v
				.findViewById(R.id.earnmoney_section);
		
		user_name.setText(SessionManager.getSignIn(mContext).getEmail());
		
		// A stored picture value of "0" skips the loader and leaves the layout's default image.
		// Any other value goes to a new CircularImageLoader.
		if (!SessionManager.getCustomerPic(mContext).equals("0")) {
			CircularImageLoader circle_imgloader = new CircularImageLoader(
					mContext);
			circle_imgloader.DisplayImage(
					SessionManager.getCustomerPic(mContext), user_image);
		}

		// The labels and targets do not always share names: the profile entry opens the history
		// screen, and the gallery entry opens the shopping-time screen.
		home_section.setOnClickListener(addHomeFragement);
		profile_section.setOnClickListener(addHistory);
		logout_section.setOnClickListener(addLogoutFragement);
		gallery_section.setOnClickListener(addShoppingTime);
		changepw_section.setOnClickListener(addChangepw);
		user_image.setOnClickListener(addUserImage);
		helpline_section.setOnClickListener(addHelpLine);
		earnmoney_section.setOnClickListener(addShopEarnMoney);
		faq_section.setOnClickListener(addFAQ);
		advertisment_section.setOnClickListener(addAdvertisment);

		return v;
	}

	/**
	 * The listeners are fields, created once per adapter and reused each time getView wires up a
	 * new layout.
	 */
	View.OnClickListener addUserImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditProfile();
		}
	};

	View.OnClickListener addHomeFragement = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAddHome();
		}
	};

	View.OnClickListener addHistory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showHistory();
		}
	};

	View.OnClickListener addShoppingTime = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAddShoppingTime();
		}
	};

	View.OnClickListener addChangepw = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showChangePassword();
		}
	};

	View.OnClickListener addHelpLine = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showhelpLine();
		}
	};

	View.OnClickListener addAdvertisment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAdvertisment();
		}
	};

	View.OnClickListener addShopEarnMoney = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EarnMoney();
		}
	};

	View.OnClickListener addLogoutFragement = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			logout();
		}
	};
	
	View.OnClickListener addFAQ = new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
			// Like every navigation method below, this closes the drawer first, then replaces
			// content_frame and adds the change to the back stack so Back returns to the previous
			// screen. An exception in either step is printed and the click has no further effect.
			try {
				JhatpatHomeCustomerActivity.closeDrawer();
				Fragment fragment = CustomerFAQFragment.getInstance(frgManager);
				frgManager.beginTransaction().replace(R.id.content_frame, fragment, "faq_frg").addToBackStack(null).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opened by tapping the user picture in the menu header, not by a text entry.
	 */
	private void EditProfile() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerEditProfileFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "editprofile_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each screen is committed under its own tag, such as "home_frg", which findFragmentByTag can
	 * use to look up that fragment in the manager.
	 */
	private void showAddHome() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerHomeFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "home_frg").addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showHistory() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerHistoryFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "history_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddShoppingTime() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = ShoppingTimeFragement.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "shoppingtime_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showChangePassword() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerChangePasswordFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "changepw_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showhelpLine() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerHelpLineFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "helpline_frg").addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAdvertisment() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = CustomerAdvertisementFragment.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "cust_advertisment_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void EarnMoney() {
		try {
			JhatpatHomeCustomerActivity.closeDrawer();
			Fragment fragment = ShopEarnMoneyFragement.getInstance(frgManager);
			frgManager.beginTransaction().replace(R.id.content_frame, fragment, "shop_earnmoney_frg").addToBackStack(null).commit();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// logout
	private void logout() {

		// The dialog cannot be cancelled by Back or by an outside touch, so only its two buttons
		// close it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle("Logout");
		alertDialogBuilder
				.setMessage("Click yes to exit!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The stored login is cleared before LoginOptionActivity starts. The host
						// activity is finished last, which removes the customer screen from the
						// task so Back does not return to it.
						SessionManager.clearLoginData(mContext);
						JhatpatHomeCustomerActivity.closeDrawer();
						Intent i = new Intent(mContext,
								LoginOptionActivity.class);
						mContext.startActivity(i);
						// progress is set only by showProgress, so when that has not run, this
						// call does nothing.
						hideProgress();
						((Activity) mContext).finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "No" only dismisses the dialog, leaving the session as it was.
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// progress dialog
	ProgressDialog progress;

	/**
	 * Creates and shows a "Logout..." dialog that cannot be cancelled, and keeps it in progress,
	 * replacing any earlier reference.
	 */
	public void showProgress() {
		progress = new ProgressDialog(mContext);
		progress.setMessage("Logout...");
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * The null check covers the case where showProgress never ran. A failure from dismiss, for
	 * example once the window is gone, is printed and ignored.
	 */
	public void hideProgress() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
