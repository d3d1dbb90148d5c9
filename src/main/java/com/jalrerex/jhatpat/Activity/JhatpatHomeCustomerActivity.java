/*
 * Builds the customer's home screen and routes tapped push notifications to the right fragment.
 * onCreate sets up the action bar, drawer and home fragment, then passes the launch intent to
 * openNotification, and onNewIntent does the same for later intents. A deal-done notification
 * opens the chat and then the delivery-address dialog. That dialog's submit builds a multipart
 * form, posts it through SendAddresstoShopkeeperAsyntask, and shows the reply as a toast through
 * SendAddressListner. The drawer, list and title are static fields, so each onCreate points them
 * at the newest instance.
 */
package com.jalrerex.jhatpat.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CustomerNavigationDrawer;
import com.jalrerex.jhatpat.AsyTask.SendAddresstoShopkeeperAsyntask;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Customer home: a drawer (CustomerNavigationDrawer) beside content_frame, which starts with
 * CustomerHomeFragment. A tapped push notification brings its extras here.
 */
public class JhatpatHomeCustomerActivity extends BaseActivity {
	Context mContext;
	FragmentManager fm;
	/**
	 * Checked before the address request, so an offline submit ends in a toast and no task starts.
	 */
	ConnectionDetector cd;

	/**
	 * Static so the fragments and the drawer adapter reach the newest home screen without an
	 * instance.
	 */
	static DrawerLayout home_drawer_layout;
	/**
	 * Set right after home_drawer_layout in onCreate, so closeDrawer, which checks only the
	 * layout, never sees a layout without its list.
	 */
	static ListView home_drawer_list;
	/**
	 * Bound in setActionBar; updateTitle does nothing while it is still null.
	 */
	static TextView home_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_drawer_xml);
		mContext = this;
		fm = getSupportFragmentManager();
		cd = new ConnectionDetector(mContext);
		// Runs before the home fragment is added, so home_title is bound by the time a fragment
		// can call updateTitle.
		setActionBar();

		home_drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
		home_drawer_list = (ListView) findViewById(R.id.home_drawer_list);
		// The adapter casts its context to Activity at logout, so it gets this activity.
		home_drawer_list.setAdapter(new CustomerNavigationDrawer(this, fm));

		Fragment fragment = CustomerHomeFragment.getInstance(fm);
		// The base fragment is not put on the back stack, so Back from it leaves the activity,
		// while notification screens stacked above return here.
		fm.beginTransaction().replace(R.id.content_frame, fragment, "home_frg").commit();

		// After a recreation the extras were already handled.
		if (savedInstanceState == null) {
			openNotification(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest notification, so later reads see these extras
		// rather than the launch ones.
		setIntent(intent);
		// Unlike onCreate, this runs every time, since each new intent brings fresh extras.
		openNotification(intent);
	}

	@SuppressWarnings("deprecation")
	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Showing only the custom view hides the default title and icon, leaving just
		// home_titlebar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_background));
		actionBar.setCustomView(R.layout.home_titlebar);
		View v = actionBar.getCustomView();
		home_title = (TextView) v.findViewById(R.id.home_title);
		// The shared title bar carries a balance field that only the shopkeeper screen uses, so
		// customers hide it.
		v.findViewById(R.id.home_price).setVisibility(View.GONE);
		// addMenu is a field initializer, so it is already set when onCreate reaches this call.
		v.findViewById(R.id.home_menu).setOnClickListener(addMenu);
	}

	View.OnClickListener addMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (home_drawer_layout.isDrawerOpen(home_drawer_list)) {
				home_drawer_layout.closeDrawer(home_drawer_list);
			} else {
				home_drawer_layout.openDrawer(home_drawer_list);
			}
		}
	};

	/**
	 * Lets a fragment change the action bar text; does nothing before any home screen has built
	 * its action bar.
	 */
	public static void updateTitle(String title) {
		if (home_title != null) {
			home_title.setText(title);
		}
	}

	/**
	 * For callers outside this class, such as after a drawer choice; does nothing before the first
	 * onCreate.
	 */
	public static void closeDrawer() {
		if (home_drawer_layout != null) {
			home_drawer_layout.closeDrawer(home_drawer_list);
		}
	}

	/**
	 * Extras put by NotifyServiceReceiver: "1" (shopkeeper message), "4" (chat closed by the
	 * shopkeeper) and "6" (deal done by the shopkeeper) open that chat, and "6" also asks for the
	 * delivery address; "7" (offer) opens the offers. "9" and a start without extras stay on home.
	 */
	private void openNotification(Intent intent) {
		// A missing status_id marks a normal launch rather than a tapped notification.
		String status_id = intent.getStringExtra("status_id");
		if (status_id == null) {
			return;
		}
		String sh_id = intent.getStringExtra("sh_id");
		String sh_r_id = intent.getStringExtra("sh_r_id");
		if (status_id.equals("1") || status_id.equals("4") || status_id.equals("6")) {
			// The email key depends on the code: "1" reads customer_email, while "4" and "6" read
			// email_shop; e.g. status "6" with email_shop set to x opens the chat with x.
			String email = intent.getStringExtra(status_id.equals("1") ? "customer_email" : "email_shop");
			Fragment fragment = CustomerChatDialogFragment.getInstance(fm, email, sh_r_id, sh_id);
			// Put on the back stack, so Back returns to the home fragment underneath.
			fm.beginTransaction().replace(R.id.content_frame, fragment, "cust_chat_frg").addToBackStack(null).commit();
		}
		if (status_id.equals("6")) {
			deliveryAddressDialog(sh_id, sh_r_id);
		} else if (status_id.equals("7")) {
			// Code "7" stacks the advertisement fragment the same way; any other code, such as
			// "9", matches neither branch and stays on home.
			Fragment fragment = CustomerAdvertisementFragment.getInstance(fm);
			fm.beginTransaction().replace(R.id.content_frame, fragment, "cust_advertisment_frg").addToBackStack(null)
					.commit();
		}
	}

	/**
	 * Same form as the chat's deal-done address dialog: name, address and phone are required, the
	 * review may be empty.
	 */
	private void deliveryAddressDialog(final String sh_id, final String sh_r_id) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.customer_address_xml);
		dialog.setTitle("Customer Address");
		dialog.setCancelable(false);
		// Neither Back nor an outside touch closes it; only a submit with name, address and phone
		// filled dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		final EditText customer_name = (EditText) dialog.findViewById(R.id.customer_name);
		final EditText customer_address = (EditText) dialog.findViewById(R.id.customer_address);
		final EditText customer_phone = (EditText) dialog.findViewById(R.id.customer_phone);
		final RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.customer_rating);
		final EditText customer_review = (EditText) dialog.findViewById(R.id.customer_review);
		Button button = (Button) dialog.findViewById(R.id.customer_submit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks stop at the first empty field, so only one toast shows; text of only
				// spaces passes, since nothing is trimmed.
				if (customer_name.getText().toString().equals("")) {
					AppInfoMessage.ShowToastMessage("Please Enter Name", mContext);
				} else if (customer_address.getText().toString().equals("")) {
					AppInfoMessage.ShowToastMessage("Please Enter Address", mContext);
				} else if (customer_phone.getText().toString().equals("")) {
					AppInfoMessage.ShowToastMessage("Please Enter Phone", mContext);
				} else {
					// Dismissed before the connection check, so the dialog closes whether or not
					// the request is sent.
					dialog.dismiss();
					if (!cd.isConnectingToInternet()) {
						AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
						return;
					}
					Charset utf8 = Charset.forName("UTF-8");
					// A null boundary lets the entity make its own; UTF-8 is also set on each
					// free-text part.
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
					try {
						// As in the chat, an untouched bar sends no rating.
						if (ratingbar.getRating() > 0) {
							// getRating returns a float, so a three-star choice is sent as "3.0".
							multipartEntity.addPart("rating", new StringBody(String.valueOf(ratingbar.getRating())));
						}
						multipartEntity.addPart("customer_id", new StringBody(String.valueOf(SessionManager.getSignIn(mContext).getId())));
						// The shop and request ids come straight from the notification extras
						// passed in by openNotification.
						multipartEntity.addPart("sh_id", new StringBody(sh_id));
						multipartEntity.addPart("sh_r_id", new StringBody(sh_r_id));
						multipartEntity.addPart("name", new StringBody(customer_name.getText().toString(), utf8));
						multipartEntity.addPart("address", new StringBody(customer_address.getText().toString(), utf8));
						multipartEntity.addPart("mobile", new StringBody(customer_phone.getText().toString(), utf8));
						multipartEntity.addPart("review", new StringBody(customer_review.getText().toString(), utf8));
						multipartEntity.addPart("user_type", new StringBody(String.valueOf(SessionManager.getSignIn(mContext).getUsertype())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new SendAddresstoShopkeeperAsyntask(mContext, multipartEntity, new SendAddressListner()).execute();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The task calls back through this; both paths only toast the message, and the ids passed to
	 * OnSuccess are not used here.
	 */
	public class SendAddressListner {
		public void OnSuccess(String msg, String sh_id, String sh_r_id, String customer_id) {
			AppInfoMessage.ShowToastMessage(msg, mContext);
		}

		public void OnError(String msg) {
			AppInfoMessage.ShowToastMessage(msg, mContext);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fragments that start an activity through this host (the edit-profile gallery pick) get
		// the result from here.
		Fragment fragment = fm.findFragmentById(R.id.content_frame);
		// Only the fragment now in content_frame gets the result; fragments lower on the back
		// stack do not.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
