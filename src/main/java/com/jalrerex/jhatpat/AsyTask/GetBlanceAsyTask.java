/*
 * Fetches the signed-in shopkeeper's balance from get_balance on a background thread behind a
 * blocking progress dialog. doInBackground builds the request itself from the id in
 * SessionManager's saved sign-in, so that sign-in must be stored before the task runs. On the UI
 * thread a "true" status saves the Balance text as an AddBlanceBean through
 * SessionManager.saveBlance; any other status, a failed request flagged by HostUrl.checkNull, or
 * bad JSON leaves the stored balance unchanged.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in shopkeeper's balance from get_balance and stores its "Balance" value the way
 * BackgroundServiceTask does. The listener has only onSucess, so it is called whatever the
 * outcome; the sign-in is already saved and the shopkeeper home opens either way.
 */
public class GetBlanceAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	ProgressDialog pDialog;
	SignInFragment.GetBlanceListener listener;

	public GetBlanceAsyTask(Context context, SignInFragment.GetBlanceListener listener) {
		this.mContext = context;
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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The + "" turns the id into text, for example 42 becomes "42", sent under the key sh_id.
		params.add(new BasicNameValuePair("sh_id", SessionManager.getSignIn(mContext).getId() + ""));
		return HttpConnectionMethod.post(HostUrl.get_balance, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null && pDialog.isShowing()) {
			try {
				// Caught so a detached dialog window does not stop the listener call below.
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
					AddBlanceBean addBlance = new AddBlanceBean();
					addBlance.setShopkeeper_balance(mObj.optString("Balance"));
					// Only the balance is set on the new bean before it is saved.
					SessionManager.saveBlance(mContext, addBlance);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Called after the save, so a listener that reads the balance from the session sees the
		// new value when the request succeeded.
		listener.onSucess();
	}
}
