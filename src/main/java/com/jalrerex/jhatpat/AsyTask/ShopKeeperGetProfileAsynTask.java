/*
 * Posts the caller's parameters to get_customer_profile on a background thread behind a blocking
 * progress dialog, then copies the reply's name, mobile and photo fields into a new
 * GetEditProfileBean on the UI thread. When status reads "true" the bean goes to OnSuccess, after
 * a non-empty photo URL has been saved as the shopkeeper's picture; otherwise onError gets the
 * reply's msg. A failed request, flagged by the static HostUrl.checkNull that is only read here,
 * and JSON parse failures both give AppInfoMessage.internet_error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.GetEditProfileBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperEditProfileFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the shopkeeper's profile (its id goes as customer_id) into a GetEditProfileBean. A photo
 * URL in the reply is also stored for the navigation drawer.
 */
public class ShopKeeperGetProfileAsynTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	ShopkeeperEditProfileFragment.ShopkeeperProfileListner listener;

	public ShopKeeperGetProfileAsynTask(Context context, List<NameValuePair> params,
			ShopkeeperEditProfileFragment.ShopkeeperProfileListner listener) {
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
		// Same endpoint and same customer_ field names as CustomerGetProfileAsynTask, though the
		// id sent belongs to a shopkeeper.
		return HttpConnectionMethod.post(HostUrl.get_customer_profile, params);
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
					GetEditProfileBean bean = new GetEditProfileBean();
					// Unlike the customer version, no city is read, so the bean's city stays
					// unset.
					bean.setFirstName(mObj.optString("customer_firstname"));
					bean.setLastName(mObj.optString("customer_lastname"));
					bean.setMobileno(mObj.optString("customer_mobile"));
					bean.setImgUrl(mObj.optString("profile_image"));
					// "" means no photo; the drawer keeps its "0" default then.
					if (!bean.getImgUrl().equals("")) {
						// Saved under the shopkeeper's picture, not the customer's, and before the
						// listener runs, so the listener can read it from the session.
						SessionManager.saveShopkeeperPic(bean.getImgUrl(), mContext);
					}
					listener.OnSuccess(bean);
				} else {
					listener.onError(mObj.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is reported with the same text as a network failure.
				listener.onError(AppInfoMessage.internet_error);
			}
		} else {
			listener.onError(AppInfoMessage.internet_error);
		}
	}
}
