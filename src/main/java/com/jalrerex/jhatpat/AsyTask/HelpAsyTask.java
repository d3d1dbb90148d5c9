/*
 * Posts params to the help-email endpoint and passes the server's "msg" text to whichever listener
 * the constructor stored, shopkeeper or customer. onPreExecute shows a progress dialog that cannot
 * be cancelled, doInBackground does the POST, and onPostExecute closes the dialog and calls
 * onSucess or onError based on the "status" field. Every callback is null-checked, so a null
 * listener simply loses the outcome.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.CustomerHelpLineFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperHelpLineFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	/**
	 * Each constructor sets only one of these two listeners and leaves the other null.
	 */
	ShopkeeperHelpLineFragment.SendMailListener listener;
	CustomerHelpLineFragment.SendMailCustListener cust_listener;

	public HelpAsyTask(Context context, List<NameValuePair> params,
			ShopkeeperHelpLineFragment.SendMailListener listener) {
		this.mContext = context;
		this.params = params;
		this.listener = listener;
	}

	public HelpAsyTask(Context context, List<NameValuePair> params,
			CustomerHelpLineFragment.SendMailCustListener listener) {
		this.mContext = context;
		this.params = params;
		this.cust_listener = listener;

	}

	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("Please Wait....");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();

	};

	@Override
	protected String doInBackground(Void... arg0) {
		return HttpConnectionMethod.post(HostUrl.help_email, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Parsing runs only when the static HostUrl.checkNull flag is set; otherwise
		// internet_error is reported without reading result.
		if (HostUrl.checkNull) {

			try {
				JSONObject mObj = new JSONObject(result);

				// Success and failure both pass the server's "msg" along as is; a missing "msg"
				// reaches the listener as an empty string.
				if (mObj.optString("status").equals("true")) {
					if (listener != null) {
						listener.onSucess(mObj.optString("msg"));
					}
					if (cust_listener != null) {
						cust_listener.onSucess(mObj.optString("msg"));
					}
				} else {
					if (listener != null) {
						listener.onError(mObj.optString("msg"));
					}
					if (cust_listener != null) {
						cust_listener.onError(mObj.optString("msg"));
					}
				}
			} catch (JSONException e) {
				// A body that is not JSON object text ends here and is reported the same way as an
				// unset flag.
				e.printStackTrace();
				if (listener != null) {
					listener.onError(AppInfoMessage.internet_error);
				}
				if (cust_listener != null) {
					cust_listener.onError(AppInfoMessage.internet_error);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(AppInfoMessage.internet_error);
			}
			if (cust_listener != null) {
				cust_listener.onError(AppInfoMessage.internet_error);
			}
		}
	}
}
