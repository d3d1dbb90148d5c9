/*
 * Sends a rating as a multipart body to the user-rating endpoint and passes the server's "message"
 * to one of two listener types, set by the constructor used: the shopkeeper home activity's or the
 * shopkeeper chat dialog's. The progress dialog blocks the screen from onPreExecute until
 * onPostExecute. onPostExecute parses the reply and picks onSucess or onError from the "status"
 * field.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	/**
	 * Built by the caller and sent as the request body; this task adds nothing to it.
	 */
	MultipartEntity multipartEntity;
	ProgressDialog pDialog;

	/**
	 * Each constructor sets only one of these listeners and leaves the other null; both are
	 * null-checked before every call.
	 */
	JhatpatHomeShopkeeperActivity.ShopkeeperRatingListener listener;
	ShopkeeperChatDialogFragment.ShopRatingListener shopRatingListener;

	public RatingAsyTask(Context context, MultipartEntity multipartEntity,
			JhatpatHomeShopkeeperActivity.ShopkeeperRatingListener listener) {
		this.mContext = context;
		this.multipartEntity = multipartEntity;
		this.listener = listener;

	}

	public RatingAsyTask(Context context, MultipartEntity multipartEntity,
			ShopkeeperChatDialogFragment.ShopRatingListener shopRatingListener) {
		this.mContext = context;
		this.multipartEntity = multipartEntity;
		this.shopRatingListener = shopRatingListener;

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
		return HttpConnectionMethod.postMultipartEntity(HostUrl.user_rating,
				multipartEntity);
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

		// Without the static HostUrl.checkNull flag, internet_error is reported and result is not
		// parsed.
		if (HostUrl.checkNull) {

			try {
				JSONObject jsonObject = new JSONObject(result);

				// A missing "status" comes back from optString as an empty string, so it takes the
				// error branch with the server's message, which is empty if that key is absent
				// too.
				if (jsonObject.optString("status").equals("true")) {

					if (listener != null) {
						listener.onSucess(jsonObject.optString("message"));
					}
					if (shopRatingListener != null) {
						shopRatingListener
								.onSucess(jsonObject.optString("message"));
					}

				} else {

					if (listener != null) {
						listener.onError(jsonObject.optString("message"));
					}
					if (shopRatingListener != null) {
						shopRatingListener
								.onError(jsonObject.optString("message"));
					}
				}

			} catch (JSONException e) {
				// A reply that is not JSON object text is reported as internet_error to whichever
				// listener is set.
				e.printStackTrace();

				if (listener != null) {
					listener.onError(AppInfoMessage.internet_error);
				}
				if (shopRatingListener != null) {
					shopRatingListener.onError(AppInfoMessage.internet_error);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(AppInfoMessage.internet_error);
			}
			if (shopRatingListener != null) {
				shopRatingListener.onError(AppInfoMessage.internet_error);
			}
		}
	}
}
