/*
 * Fetches a shopkeeper's advertising package purchases and delivers them as numbered
 * PackageHistoryBean rows to a HistoryFragement listener. A progress dialog is shown, the POST
 * runs in the background, and onPostExecute closes the dialog and parses. Every failure path,
 * including a parse error and an unset HostUrl.checkNull flag, reports noRecordFound. Each row
 * also gets an advertising charge worked out from two of its fields.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.PackageHistoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.HistoryFragement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageHistoryAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	/**
	 * Serial number of the row being built, always its array index plus one.
	 */
	int temp;

	HistoryFragement.PackageHistoryListener pkgListener;

	public PackageHistoryAsyTask(Context context, List<NameValuePair> params,
			HistoryFragement.PackageHistoryListener pkgListener) {
		this.mContext = context;
		this.pkgListener = pkgListener;
		this.params = params;

	}

	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(mContext);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setMessage("Please Wait....");
		pDialog.show();

	};

	@Override
	protected String doInBackground(Void... arg0) {
		return HttpConnectionMethod.post(HostUrl.ad_history, params);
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

		ArrayList<PackageHistoryBean> alphb = new ArrayList<PackageHistoryBean>();

		if (HostUrl.checkNull) {

			try {
				JSONObject jObject = new JSONObject(result);
				// No top-level "status" is checked: any object with a "response" array counts as
				// success, and an empty array gives an empty list.
				JSONArray mArray = jObject.optJSONArray("response");

				if (mArray != null) {
					for (int i = 0; i < mArray.length(); i++) {

						// getJSONObject throws for an entry that is not an object, which sends the
						// whole parse to the JSONException branch, so no partial list is
						// delivered.
						JSONObject Obj = mArray.getJSONObject(i);
						PackageHistoryBean phb = new PackageHistoryBean();

						temp = i + 1;

						phb.setSno(temp);
						phb.setSh_id(Obj.optString("sh_id"));
						phb.setPackage_name(Obj.optString("package_name"));
						phb.setPack_quantity(Obj.optString("pack_quantity"));
						phb.setPurchase_date(Obj.optString("purchase_date"));
						phb.setTotal_purchase_amount(Obj
								.optString("total_purchase_amount"));

						// Both fields must be present and non-null before multiplying; otherwise
						// setAdvertising_charges is never called for that row.
						if (Obj.has("pack_quantity")
								&& Obj.has("total_purchase_amount")
								&& !Obj.isNull("pack_quantity")
								&& !Obj.isNull("total_purchase_amount")) {

							// Product of the two fields, rounded to whole rupees, e.g.
							// pack_quantity 3 and total_purchase_amount 200 give 600, and 2 and
							// 49.5 give 99. A field that is not a number keeps the default.
							try {
								// Math.round on a double returns a long, so the cast to int keeps
								// only the low 32 bits when the product passes about 2.1 billion.
								int total_charge = (int) Math.round(Double.valueOf(Obj
										.optString("pack_quantity"))
										* Double.valueOf(Obj
												.optString("total_purchase_amount")));
								phb.setAdvertising_charges(total_charge);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						alphb.add(phb);

					}
					if (pkgListener != null) {
						pkgListener.onSucess(alphb);
					}
				} else {
					if (pkgListener != null) {
						pkgListener.onError(AppInfoMessage.noRecordFound);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (pkgListener != null) {
					pkgListener.onError(AppInfoMessage.noRecordFound);
				}
			}
		} else {
			if (pkgListener != null) {
				pkgListener.onError(AppInfoMessage.noRecordFound);
			}
		}
	}

}
