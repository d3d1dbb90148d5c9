/*
 * Runs one subcategory request off the main thread. onPreExecute shows a blocking progress dialog,
 * and doInBackground posts the caller's params to get_sub_category. onPostExecute runs back on the
 * UI thread: it dismisses the dialog, parses the reply into SubCategoryBean objects and calls the
 * listener's onSucess, noRecordFound or onError. Whether the request succeeded is read from the
 * static HostUrl.checkNull flag, which HttpConnectionMethod sets during the post.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.SubCategoryBean;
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
 * Fetches the subcategories of one category for the shopping-time screen. A status other than
 * "true" is reported through noRecordFound; a failed or unreadable reply through onError.
 */
public class SubCategoryAsyTask extends AsyncTask<Void, String, String> {

	/**
	 * Must be able to host a dialog, so it has to be an Activity rather than the application
	 * context.
	 */
	Context mContext;
	List<NameValuePair> params;
	ProgressDialog pDialog;
	ShoppingTimeFragement.SubCategoryListener listener;

	public SubCategoryAsyTask(Context context, List<NameValuePair> params,
			ShoppingTimeFragement.SubCategoryListener listener) {
		this.mContext = context;
		this.params = params;
		this.listener = listener;
	}

	/**
	 * The dialog is not cancelable, so the user cannot dismiss it with back; it stays up until
	 * onPostExecute closes it.
	 */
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
		// Blocks on the worker thread; when no 2xx reply with a body came back it returns null and
		// sets HostUrl.checkNull to false.
		return HttpConnectionMethod.post(HostUrl.get_sub_category, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog may already be detached from its window; errors from dismiss are only logged,
		// so the reply is still handled.
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// False when the post returned no body, so there is nothing to parse.
		if (HostUrl.checkNull) {
			try {
				JSONObject mObj = new JSONObject(result);
				if (mObj.optString("status").equals("true")) {
					ArrayList<SubCategoryBean> alsub = new ArrayList<SubCategoryBean>();
					// A missing or non-array subcategories field leaves the list empty, and
					// onSucess still fires with zero entries.
					JSONArray jsonArray = mObj.optJSONArray("subcategories");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject Obj = jsonArray.optJSONObject(i);
							// Entries without a sub_cat_id are skipped, as in SubAsyTask.
							if (Obj != null && Obj.has("sub_cat_id") && !Obj.isNull("sub_cat_id")) {
								SubCategoryBean scb = new SubCategoryBean();
								// optString turns a numeric or string id into text before parsing,
								// so both 12 and "12" give 12.
								scb.setSub_cat_id(Integer.valueOf(Obj.optString("sub_cat_id")));
								scb.setSub_cat_name(Obj.optString("sub_cat_name"));
								alsub.add(scb);
							}
						}
					}
					listener.onSucess(alsub);
				} else {
					listener.noRecordFound(AppInfoMessage.noRecordFound);
				}
			} catch (JSONException e) {
				// A body that is not a JSON object is reported the same way as a failed
				// connection.
				e.printStackTrace();
				listener.onError(AppInfoMessage.internet_error);
			}
		} else {
			listener.onError(AppInfoMessage.internet_error);
		}
	}
}
