package com.jalrerex.jhatpat.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the cash back offer after a deal is done. Hands the deal text to the platform's
 * share chooser and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Jhatpat Shopping");
		share.putExtra(Intent.EXTRA_TEXT,
				"I just made a deal through Jhatpat Shopping and got a Cash Back Offer!");
		startActivity(Intent.createChooser(share, "Share via"));
		finish();
	}
}
