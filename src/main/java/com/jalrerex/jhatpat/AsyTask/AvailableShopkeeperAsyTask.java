/*
 * Posts the caller's search parameters to find_city on a background thread behind a blocking
 * progress dialog, then builds AvailableShopkeeperBean objects from the reply's response array on
 * the UI thread. The static HostUrl.checkNull flag is only read here, so whether the reply is
 * parsed depends on the value the request code left in it. A "true" status gives the listener a
 * list, possibly empty; any other status gives it the server's msg; a failed request or malformed
 * JSON gives AppInfoMessage.internet_error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.AvailableShopkeeperBean;
import com.jalrerex.jhatpat.CustomerFragment.ShoppingTimeFragement;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the shopkeepers of a city (city_id holds the city name) who serve a category or
 * subcategory (sh_sub_c_id), and hands them to the listener.
 */
public class AvailableShopkeeperAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	/**
	 * Sent unchanged; the caller decides which keys go in.
	 */
	List<NameValuePair> params;
	ProgressDialog pDialog;
	ShoppingTimeFragement.AvailableShopkeeperListener listener;

	public AvailableShopkeeperAsyTask(Context context, List<NameValuePair> params,
			ShoppingTimeFragement.AvailableShopkeeperListener listener) {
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
		// There is no try here, so both the result string and HostUrl.checkNull are whatever
		// HttpConnectionMethod.post leaves.
		return HttpConnectionMethod.post(HostUrl.find_city, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null && pDialog.isShowing()) {
			try {
				// Caught because dismissing a dialog whose window is gone throws; the reply is
				// still delivered afterwards.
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
				// A missing status reads as "" and lands in the error branch.
				if (mObj.optString("status").equals("true")) {
					ArrayList<AvailableShopkeeperBean> alasb = new ArrayList<AvailableShopkeeperBean>();
					JSONArray jsonArray = mObj.optJSONArray("response");
					// Without a response array the listener still gets onSucess, with an empty
					// list.
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject Obj = jsonArray.getJSONObject(i);
							AvailableShopkeeperBean asb = new AvailableShopkeeperBean();
							// Each field uses optString, so a missing key becomes "" instead of an
							// error, and all ids stay strings.
							asb.setShopkeeper_id(Obj.optString("shopkeeper_id"));
							asb.setShopkeeper_name(Obj.optString("shopkeeper_name"));
							asb.setContact_email(Obj.optString("contact_email"));
							asb.setCity_id(Obj.optString("city_id"));
							alasb.add(asb);
						}
					}
					listener.onSucess(alasb);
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
