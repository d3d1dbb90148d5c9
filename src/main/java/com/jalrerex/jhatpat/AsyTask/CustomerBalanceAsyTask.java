/*
 * Posts the caller's parameters to get_balance on a background thread behind a blocking progress
 * dialog. On the UI thread it hands the reply's Balance text to onSucess when status reads "true",
 * or the reply's msg to onError otherwise. The static HostUrl.checkNull flag, read but never set
 * here, decides whether the reply is parsed at all; when it is false, or the reply is not JSON,
 * the listener gets AppInfoMessage.internet_error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.ShopEarnMoneyFragement;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the customer's earn-wallet balance from get_balance (the id goes as sh_id) and passes the
 * "Balance" text, as BackgroundServiceTask reads it, to the listener.
 */
public class CustomerBalanceAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	ShopEarnMoneyFragement.CustomerBalanceListener listener;

	public CustomerBalanceAsyTask(Context context, List<NameValuePair> params,
			ShopEarnMoneyFragement.CustomerBalanceListener listener) {
		this.mContext = context;
		this.params = params;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("Please Wait....");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Params go unchanged, so the caller must supply the id key the endpoint expects.
		return HttpConnectionMethod.post(HostUrl.get_balance, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null && pDialog.isShowing()) {
			try {
				// Caught so a detached dialog window does not stop the result from reaching the
				// listener.
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (HostUrl.checkNull) {
			try {
				JSONObject mObj = new JSONObject(result);
				if (mObj.optString("status").equals("true")) {
					// Read with optString, so a numeric balance such as 12.5 arrives as the text
					// "12.5" and a missing one as "".
					listener.onSucess(mObj.optString("Balance"));
				} else {
					listener.onError(mObj.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onError(AppInfoMessage.internet_error);
			}
		} else {
			listener.onError(AppInfoMessage.internet_error);
		}
	}
}
