/*
 * Sends a multipart shopkeeper profile form that the caller has already built and filled, posting
 * it to update_customer_profile on a worker thread behind a non-cancelable progress dialog. Back
 * on the UI thread it parses the JSON reply. On success it saves any returned profile_image
 * through SessionManager.saveShopkeeperPic before calling onUpdateProfile, so the listener reads
 * the new picture from the session.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperEditProfileFragment;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the edited shopkeeper profile (multipart, built by the caller, with an optional photo).
 * Success calls onUpdateProfile; anything else passes the server's "msg" to onError.
 */
public class UpdateShopkeeperProfileAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	/**
	 * Posted as given; the task adds nothing to it.
	 */
	MultipartEntity multipartEntity;
	ProgressDialog pDialog;
	ShopkeeperEditProfileFragment.ShopkeeperProfileListner listener;

	public UpdateShopkeeperProfileAsyTask(Context context, MultipartEntity multipartEntity,
			ShopkeeperEditProfileFragment.ShopkeeperProfileListner listener) {
		this.mContext = context;
		this.multipartEntity = multipartEntity;
		this.listener = listener;
	}

	/**
	 * The dialog is not cancelable, so the screen stays blocked until onPostExecute dismisses it.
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
		// HostUrl.checkNull becomes false.
		return HttpConnectionMethod.postMultipartEntity(HostUrl.update_customer_profile, multipartEntity);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Errors from dismiss are swallowed so that the listener is still told the outcome.
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// False means no body came back, from either a network error or a non-2xx status.
		if (HostUrl.checkNull) {
			try {
				JSONObject mObj = new JSONObject(result);
				if (mObj.optString("status").equals("true")) {
					// The drawer shows the stored photo URL, as after a profile load.
					if (!mObj.optString("profile_image").equals("")) {
						// Skipped when profile_image is absent, since optString then yields "", so
						// the stored picture stays as it was.
						SessionManager.saveShopkeeperPic(mObj.optString("profile_image"), mContext);
					}
					listener.onUpdateProfile();
				} else {
					// A status other than "true" shows the server's msg, or an empty string when
					// msg is missing.
					listener.onError(mObj.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparsable body is treated like a lost connection.
				listener.onError(AppInfoMessage.internet_error);
			}
		} else {
			listener.onError(AppInfoMessage.internet_error);
		}
	}
}
