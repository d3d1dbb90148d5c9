/*
 * Fetches the list of cities with an HTTP GET on a background thread while a blocking progress
 * dialog is up, then turns the JSON reply into CityBean objects on the UI thread. The listener
 * learns the outcome through onSucess with a list, which may be empty, or through onError with the
 * server's msg or AppInfoMessage.internet_error. The static HostUrl.checkNull flag carries the
 * request's outcome from doInBackground to onPostExecute, which checks it before parsing anything.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.AddToWalletFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the cities where a wallet recharge can be requested, in the same shape as get_city
 * ("response" entries with cit_id and cit_name).
 */
public class AvailableCityAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	ProgressDialog pDialog;
	AddToWalletFragment.AvailableCityListener listener;

	public AvailableCityAsyTask(Context context, AddToWalletFragment.AvailableCityListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("Please Wait....");
		pDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot close the dialog while the request runs;
		// onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		try {
			return HttpConnectionMethod.HttpGet(HostUrl.available_city);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the shared flag sends onPostExecute to the internet_error branch instead of
			// parsing the null result.
			HostUrl.checkNull = false;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// dismiss can throw IllegalArgumentException when the dialog's window is already detached,
		// for example after the activity finished; catching it lets the listener still be called.
		if (pDialog != null && pDialog.isShowing()) {
			try {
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
				// optString gives "true" for both the string "true" and the boolean true, and ""
				// when status is missing, which takes the error branch.
				if (mObj.optString("status").equals("true")) {
					ArrayList<CityBean> alCity = new ArrayList<CityBean>();
					JSONArray jsonArray = mObj.optJSONArray("response");
					// A reply without a response array still counts as success and yields an empty
					// list.
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// A non-object entry makes getJSONObject throw JSONException, so the
							// catch below reports internet_error and the cities read so far are
							// dropped.
							JSONObject Obj = jsonArray.getJSONObject(i);
							CityBean cb = new CityBean();
							// cit_id is sent as digits, as get_city sends it.
							cb.setCity_id(Integer.valueOf(Obj.optString("cit_id")));
							cb.setCity_name(Obj.optString("cit_name"));
							alCity.add(cb);
						}
					}
					listener.onSucess(alCity);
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
