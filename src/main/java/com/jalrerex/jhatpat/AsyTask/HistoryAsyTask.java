/*
 * Posts params to the history endpoint and turns the "response" array into numbered HistoryBean
 * rows for the customer history screen. As in the other tasks, a progress dialog is shown, the
 * POST runs in the background, and onPostExecute closes the dialog and parses. Here "status" is
 * read on each array item, not on the top-level object, and only items whose status is "true"
 * become rows.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.HistoryBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHistoryFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	/**
	 * Serial number of the row being built; set to 0 in the constructor and overwritten for each
	 * kept item.
	 */
	int temp;

	CustomerHistoryFragment.CustomerHistoryListener cust_listener;

	public HistoryAsyTask(Context context, List<NameValuePair> params,
			CustomerHistoryFragment.CustomerHistoryListener listener) {

		this.mContext = context;
		this.params = params;
		this.cust_listener = listener;
		this.temp = 0;
	}

	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(mContext);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setMessage("Please Wait...");
		pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return HttpConnectionMethod.post(HostUrl.get_history, params);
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

		ArrayList<HistoryBean> alhb = new ArrayList<HistoryBean>();

		// Without the static HostUrl.checkNull flag, internet_error is reported and result is not
		// parsed.
		if (HostUrl.checkNull) {

			try {
				JSONObject mObj = new JSONObject(result);

				JSONArray jsonArray = mObj.optJSONArray("response");

				// A missing or non-array "response" reports "no history found"; an array in which
				// every item is rejected still reports success with an empty list.
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject mObj1 = jsonArray.optJSONObject(i);
						HistoryBean hb = new HistoryBean();

						if (mObj1.optString("status").equals("true")) {

							// Numbers follow the item's position in the whole array, not the count
							// kept, so skipped items leave gaps: if the second of three items has
							// status "false", the rows get 1 and 3.
							temp = i + 1;

							hb.setsNo(temp);
							hb.setCustomer_id(mObj1.optString("customer_id"));
							hb.setSh_r_id(mObj1.optString("sh_r_id"));
							hb.setSh_id(mObj1.optString("sh_id"));
							hb.setShopkeeper_name(mObj1
									.optString("shopkeeper_name"));
							hb.setRequest_status(mObj1
									.optString("request_status"));
							hb.setDeal_date(mObj1.optString("date"));

							alhb.add(hb);
						}
					}

					if (cust_listener != null) {
						cust_listener.onSucess(alhb);
					}
				} else {
					if (cust_listener != null) {
						cust_listener.onError("no history found");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (cust_listener != null) {
					cust_listener.onError(AppInfoMessage.internet_error);
				}
			}

		} else {
			if (cust_listener != null) {
				cust_listener.onError(AppInfoMessage.internet_error);
			}
		}

	}
}
