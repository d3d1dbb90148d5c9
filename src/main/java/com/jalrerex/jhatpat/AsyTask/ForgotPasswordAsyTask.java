/*
 * Posts the caller's parameters to reset_password on a background thread while a blocking progress
 * dialog is shown. On the UI thread it calls onSucess when the reply's status reads "true", and
 * onError on any other status, a failed request flagged through the static HostUrl.checkNull, or a
 * reply that is not JSON.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of the given email. The listener takes no text, so only
 * success or failure is passed on.
 */
public class ForgotPasswordAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	SignInFragment.ForgotListener listener;

	public ForgotPasswordAsyTask(Context context, List<NameValuePair> params,
			SignInFragment.ForgotListener listener) {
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
		// Params are sent unchanged, so the caller supplies the email under the key the endpoint
		// expects.
		return HttpConnectionMethod.post(HostUrl.reset_password, params);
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
				// The reply's msg is never read, so the caller cannot tell a rejected email from a
				// network failure.
				if (mObj.optString("status").equals("true")) {
					listener.onSucess();
				} else {
					listener.onError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onError();
			}
		} else {
			listener.onError();
		}
	}
}
