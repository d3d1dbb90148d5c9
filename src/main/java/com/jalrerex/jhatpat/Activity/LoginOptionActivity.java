package com.jalrerex.jhatpat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalrerex.jhatpat.Activity.R;

/**
 * Role choice shown when nobody is signed in. Each button sets who_user and user_type, then opens
 * ShopeKeeperLoginActivity, which reads both.
 */
public class LoginOptionActivity extends BaseActivity {

	/** "CUSTOMER" or "SHOPEKEEPER": picks the login title bar. */
	public static String who_user;
	/** "1" for customer, "2" for shopkeeper: sent as the user type at sign-in and sign-up. */
	public static String user_type;

	Button loginoption_customer, loginoption_shopkeeper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginoption_xml);

		loginoption_customer = (Button) findViewById(R.id.loginoption_customer);
		loginoption_shopkeeper = (Button) findViewById(R.id.loginoption_shopkeeper);

		loginoption_customer.setOnClickListener(addCustomer);
		loginoption_shopkeeper.setOnClickListener(addShopkeeper);
	}

	View.OnClickListener addCustomer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openLogin("CUSTOMER", "1");
		}
	};

	View.OnClickListener addShopkeeper = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openLogin("SHOPEKEEPER", "2");
		}
	};

	private void openLogin(String who, String type) {
		who_user = who;
		user_type = type;
		startActivity(new Intent(this, ShopeKeeperLoginActivity.class));
	}
}
