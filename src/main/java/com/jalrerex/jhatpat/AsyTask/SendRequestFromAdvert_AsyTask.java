/*
 * Posts the caller's parameters to to_request on a background thread while a blocking progress
 * dialog is shown. On the UI thread it passes the reply's msg to OnSuccess when status reads
 * "true" and to OnError otherwise. A failed request, flagged through the static HostUrl.checkNull
 * that is only read here, or a reply that is not JSON gives AppInfoMessage.internet_error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a shopping request to the shopkeeper behind an offer (customer_id, shop_ad_did) and
 * reports the server's "msg" text.
 */
public class SendRequestFromAdvert_AsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	CustomerAdvertisementFragment.SendRequestListner listener;

	public SendRequestFromAdvert_AsyTask(Context context, List<NameValuePair> params,
			CustomerAdvertisementFragment.SendRequestListner listener) {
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
		// Params are sent unchanged, so the caller supplies both ids under the keys the endpoint
		// expects.
		return HttpConnectionMethod.post(HostUrl.to_request, params);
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
					// This listener's callbacks are OnSuccess and OnError, capitalised unlike most
					// tasks here; both receive the reply's msg, or "" when it is missing.
					listener.OnSuccess(mObj.optString("msg"));
				} else {
					listener.OnError(mObj.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.OnError(AppInfoMessage.internet_error);
			}
		} else {
			listener.OnError(AppInfoMessage.internet_error);
		}
	}
}
