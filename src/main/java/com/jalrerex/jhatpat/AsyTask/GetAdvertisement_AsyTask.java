/*
 * Fetches the advertisement messages for one customer and hands them to a listener as
 * GetAdvertisementBean objects. onPreExecute shows a progress dialog on the UI thread, and
 * doInBackground sends a GET with the customer id appended as a query parameter and keeps the body
 * in the response field. onPostExecute then closes the dialog, parses the JSON and calls one
 * listener callback, OnSuccess or OnError. Every callback is null-checked, so a task built with a
 * null listener drops its result.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.GetAdvertisementBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerAdvertisementFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvertisement_AsyTask extends AsyncTask<Void, String, String> {
	Context mContext;
	CustomerAdvertisementFragment.GetAdverisementListner listner;

	/**
	 * Set on the worker thread in doInBackground and read in onPostExecute, which receives the
	 * same value as its result argument.
	 */
	String response;
	/**
	 * Only the value of the first pair is read, as the customer id; an empty or null list throws
	 * inside doInBackground's try and ends as internet_error.
	 */
	List<NameValuePair> params;
	ProgressDialog pDialog;

	public GetAdvertisement_AsyTask(Context context,
			List<NameValuePair> params, CustomerAdvertisementFragment.GetAdverisementListner listener) {
		this.mContext = context;
		this.params = params;
		this.listner = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses
		// it.
		pDialog = new ProgressDialog(mContext);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setMessage("Please Wait....");
		pDialog.show();

	};

	protected String doInBackground(Void... arg0) {
		try {

			// send data to server
			String url = HostUrl.get_ad_msg + "?customer_id="
					+ params.get(0).getValue();

			// A failed request or any exception leaves response null, which onPostExecute reports as
			// internet_error; it does not trust the shared flag alone, which a later task may set.
			response = HttpConnectionMethod.HttpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	};

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// dismiss can throw if the dialog's window has gone by the time the task ends; the
		// exception is only logged, so the listener is still called.
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (HostUrl.checkNull && response != null) {
			// parsing
			ArrayList<GetAdvertisementBean> alGetAdvert = new ArrayList<GetAdvertisementBean>();

			try {
				JSONObject mObj = new JSONObject(response);

				// getString throws when "status" is absent, so such a body takes the JSONException
				// branch and reports internet_error rather than "No Offers Available".
				if (mObj.getString("status").equals("true")) {
					JSONArray mArray = mObj.getJSONArray("response");
					if (mArray != null) {
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.getJSONObject(i);

							GetAdvertisementBean bean = new GetAdvertisementBean();
							// optString turns an absent field into an empty string, so an item
							// with missing fields still becomes a bean.
							bean.setShop_ad_msgid(obj.optString("shop_ad_msgid"));
							bean.setAttachment(obj.optString("attachment"));
							bean.setMessage(obj.optString("message"));
							bean.setSh_id(obj.optString("sh_id"));
							bean.setShop_image(obj.optString("shop_image"));
							bean.setShopkeeper_name(obj.optString("shopkeeper_name"));
							bean.setFile_type(obj.optString("file_type"));
							alGetAdvert.add(bean);
						}
						// An empty "response" array still reaches OnSuccess, with an empty list.
						if (listner != null) {
							listner.OnSuccess(alGetAdvert);
						}
					} else {
						if (listner != null) {
							listner.OnError(AppInfoMessage.noRecordFound);
						}
					}
				} else {
					if (listner != null) {
						// Any status other than the exact string "true" gets this fixed text, not
						// a message taken from the server.
						listner.OnError("No Offers Available");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (listner != null) {
					listner.OnError(AppInfoMessage.internet_error);
				}
			}
		} else {
			if (listner != null) {
				listner.OnError(AppInfoMessage.internet_error);
			}
		}
	};
}
