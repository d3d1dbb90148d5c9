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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.ShopkeeperNavigationDrawer;
import com.jalrerex.jhatpat.AsyTask.RatingAsyTask;
import com.jalrerex.jhatpat.AsyTask.RequestToDeliveryAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ShopkeeperFragment.HomeFragement;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shopkeeper home: a drawer (ShopkeeperNavigationDrawer) beside content_frame, which starts with
 * HomeFragement. The action bar shows the wallet balance. A tapped push notification brings its
 * extras here.
 */
public class JhatpatHomeShopkeeperActivity extends BaseActivity {
	Context mContext;
	FragmentManager fm;
	ConnectionDetector cd;

	/**
	 * Static so the fragments and the drawer adapter reach the newest home screen without an
	 * instance. shopkeeper_price is the balance in the action bar; the chat screen sets it too.
	 */
	public static TextView shopkeeper_price;
	static DrawerLayout home_drawer_layout;
	static ListView home_drawer_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_drawer_xml);
		mContext = this;
		fm = getSupportFragmentManager();
		cd = new ConnectionDetector(mContext);
		setActionBar();

		home_drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
		home_drawer_list = (ListView) findViewById(R.id.home_drawer_list);
		// The adapter casts its context to Activity at logout, so it gets this activity.
		home_drawer_list.setAdapter(new ShopkeeperNavigationDrawer(this, fm));

		Fragment fragment = HomeFragement.getInstance(fm);
		fm.beginTransaction().replace(R.id.content_frame, fragment, "home_frg").commit();

		// After a recreation the extras were already handled.
		if (savedInstanceState == null) {
			openNotification(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openNotification(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pushes and background syncs save a new balance while this screen is away.
		showBalance();
	}

	@SuppressWarnings("deprecation")
	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_background));
		actionBar.setCustomView(R.layout.home_titlebar);
		View v = actionBar.getCustomView();
		shopkeeper_price = (TextView) v.findViewById(R.id.home_price);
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

	public static void closeDrawer() {
		if (home_drawer_layout != null) {
			home_drawer_layout.closeDrawer(home_drawer_list);
		}
	}

	/**
	 * The stored balance can be the string "null", shown as "0 Rs" as the chat screen does.
	 */
	private void showBalance() {
		String balance = SessionManager.getBlance(mContext).getShopkeeper_balance();
		shopkeeper_price.setText(balance.equals("null") ? "0 Rs" : balance);
	}

	/**
	 * Extras put by NotifyServiceReceiver: "0" (new shopping request, sh_r_id an int), "2"
	 * (customer message), "3" (chat closed by the customer) and "5" (deal done by the customer)
	 * open that chat, and "5" also asks for the delivery, then the rating. "8", "10" and a start
	 * without extras stay on home.
	 */
	private void openNotification(Intent intent) {
		String status_id = intent.getStringExtra("status_id");
		if (status_id == null) {
			return;
		}
		String customer_id = intent.getStringExtra("customer_id");
		String email = null;
		String sh_r_id;
		if (status_id.equals("0")) {
			sh_r_id = String.valueOf(intent.getIntExtra("sh_r_id", 0));
			email = intent.getStringExtra("customer_email");
		} else {
			sh_r_id = intent.getStringExtra("sh_r_id");
			if (status_id.equals("2")) {
				email = intent.getStringExtra("shop_email");
			} else if (status_id.equals("3") || status_id.equals("5")) {
				email = intent.getStringExtra("email_customer");
			}
		}
		if (email != null) {
			Fragment fragment = ShopkeeperChatDialogFragment.getInstance(fm, email, sh_r_id, customer_id);
			fm.beginTransaction().replace(R.id.content_frame, fragment, "shop_chat_frg").addToBackStack(null).commit();
		}
		if (status_id.equals("5")) {
			try {
				deliveryDialog(customer_id, Integer.valueOf(sh_r_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/** The chat's deal-done dialog: Ok sends the delivery request, Cancel closes it. */
	private void deliveryDialog(final String customer_id, final int sh_r_id) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.customer_dealcompletedone_xml);
		TextView dealcompletedone_dealdonetext = (TextView) dialog.findViewById(R.id.dealcompletedone_deonetext);
		dealcompletedone_dealdonetext
				.setText("Did shopkeeper agreed to Deliver to customer home, then press Ok. Otherwise Cancel");
		dialog.findViewById(R.id.dealcompletedone_requesttoDevliver).setVisibility(View.GONE);
		dialog.findViewById(R.id.dealcompletedone_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				requestForDelivery(customer_id, sh_r_id);
			}
		});
		dialog.findViewById(R.id.dealcompletedone_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void requestForDelivery(String customer_id, int sh_r_id) {
		int sh_id = SessionManager.getSignIn(mContext).getId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", customer_id));
		params.add(new BasicNameValuePair("sh_id", "" + sh_id));
		params.add(new BasicNameValuePair("sh_r_id", "" + sh_r_id));
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			new RequestToDeliveryAsyTask(mContext, params, new RequestToDeliveryListener(), customer_id, sh_id, sh_r_id)
					.execute();
		}
	}

	/** The rating dialog follows whether the delivery request succeeds or fails. */
	public class RequestToDeliveryListener {
		public void onSucess(String message, String customerId, int shId, int shRId, String balance) {
			showBalance();
			AppInfoMessage.ShowToastMessage(message, mContext);
			ratingCustomer(customerId, shId, shRId);
		}

		public void onError(String message, String customerId, int shId, int shRId) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			ratingCustomer(customerId, shId, shRId);
		}
	}

	private void ratingCustomer(final String customer_id, final int sh_id, final int sh_r_id) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.shopkeeper_rating);
		final RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.shopkeeper_rating);
		final EditText shopkeeper_review = (EditText) dialog.findViewById(R.id.shopkeeper_review);
		Button button = (Button) dialog.findViewById(R.id.shopkeeper_submit);
		Button button1 = (Button) dialog.findViewById(R.id.shopkeeper_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				if (!cd.isConnectingToInternet()) {
					AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
					return;
				}
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"));
				try {
					// As in the chat, an untouched bar sends no rating.
					if (ratingbar.getRating() > 0) {
						multipartEntity.addPart("rating", new StringBody(String.valueOf(ratingbar.getRating())));
					}
					multipartEntity.addPart("customer_id", new StringBody(customer_id));
					multipartEntity.addPart("sh_id", new StringBody(String.valueOf(sh_id)));
					multipartEntity.addPart("sh_r_id", new StringBody(String.valueOf(sh_r_id)));
					multipartEntity.addPart("review",
							new StringBody(shopkeeper_review.getText().toString(), Charset.forName("UTF-8")));
					multipartEntity.addPart("user_type",
							new StringBody(String.valueOf(SessionManager.getSignIn(mContext).getUsertype())));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new RatingAsyTask(mContext, multipartEntity, new ShopkeeperRatingListener()).execute();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public class ShopkeeperRatingListener {
		public void onSucess(String s) {
			AppInfoMessage.ShowToastMessage(s, mContext);
		}

		public void onError(String s) {
			AppInfoMessage.ShowToastMessage(s, mContext);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fragments that start an activity through this host (the edit-profile gallery pick) get
		// the result from here.
		Fragment fragment = fm.findFragmentById(R.id.content_frame);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
