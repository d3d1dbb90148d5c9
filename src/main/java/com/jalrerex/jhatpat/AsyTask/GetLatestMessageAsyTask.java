/*
 * Posts params to the latest-message endpoint and turns the returned list into ChatMessageBean
 * rows for a HomeFragement listener. The progress dialog is always created and is dismissed only
 * if showing, but mType decides whether it is shown at all. Each row's text is wrapped in HTML and
 * flattened to plain text with Html.fromHtml, with a category line added in front when cat_name is
 * present. The listener is called with no null check, so callers must pass a non-null one.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.HomeFragement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestMessageAsyTask extends AsyncTask<Void, String, String> {
	Context mContext;
	ProgressDialog pDialog;
	List<NameValuePair> params;
	HomeFragement.LatestMessageListener listener;
	/**
	 * A value of 1 shows the progress dialog; any other value runs the fetch with no dialog.
	 */
	int mType;
	/**
	 * Scratch field for each row's formatted description, overwritten per row, so after the loop
	 * it holds the last row's text.
	 */
	String outPutMsg;

	public GetLatestMessageAsyTask(Context context,
			List<NameValuePair> params, HomeFragement.LatestMessageListener listener,int type) {
		this.mContext = context;
		this.params = params;
		this.listener = listener;
		this.mType = type;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(mContext);

		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		pDialog.setMessage("Please Wait...");
		if (mType==1) {
			pDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return HttpConnectionMethod.HttpResponse(HostUrl.get_latest_msg,
				params);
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

		ArrayList<ChatMessageBean> alChat = new ArrayList<ChatMessageBean>();

		// Parsing is gated only by the static HostUrl.checkNull flag; a body that is not JSON
		// object text throws JSONException and reports internet_error.
		if (HostUrl.checkNull) {
			// parsing
			try {
				JSONObject mObj = new JSONObject(result);

				// optString returns an empty string for a missing status, so that case reports
				// noRecordFound, not a parse error.
				if (mObj.optString("status").equals("true")) {
					JSONArray mArray = mObj.optJSONArray("response");

					// optJSONArray gives null when "response" is missing or is not an array, which
					// is reported as "Server Not Responding".
					if (mArray != null) {
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject obj = mArray.optJSONObject(i);
							ChatMessageBean cmb = new ChatMessageBean();

							// Rows without a non-null m_id are skipped without any report;
							// Integer.valueOf needs m_id to be integer text.
							if (obj.has("m_id") && !obj.isNull("m_id")) {
								cmb.setChat_id(Integer.valueOf(obj
										.optString("m_id")));
								cmb.setSh_r_id(obj.optString("sh_r_id"));
								cmb.setCustomer_id(obj.optString("customer_id"));

								// isNull is true both for an absent key and for JSON null, so
								// either case uses the one-line format.
								if (obj.isNull("cat_name")) {
									outPutMsg = getMessage(obj
											.optString("message"));
								} else {
									outPutMsg = getMessage(
											obj.optString("cat_name"),
											obj.optString("message"));
								}

								cmb.setDescription(outPutMsg);

								cmb.setChat_date(obj.optString("date"));
								cmb.setCustomer_name(obj
										.optString("customer_name"));
								cmb.setUnreadmsg(obj.optString("msg_count"));
								cmb.setAttachment(obj
										.optString("profile_image"));
								cmb.setFile_type(obj.optString("file_type"));
								cmb.setCustomer_email(obj
										.optString("customer_email"));
								alChat.add(cmb);
							}
						}
						// An empty array, or one whose rows all lack m_id, still reports success
						// with an empty list.
						listener.onSucess(alChat);
					} else {
						listener.onError("Server Not Responding");
					}
				} else {
					listener.onError(AppInfoMessage.noRecordFound);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onError(AppInfoMessage.internet_error);
			}
		} else {
			listener.onError(AppInfoMessage.internet_error);
		}
	}

	/**
	 * Wraps the text in an HTML body and lets Html.fromHtml strip the tags and decode entities, so
	 * a message "a &amp; b" comes back as "a & b".
	 */
	@SuppressWarnings("deprecation")
	private String getMessage(String description) {
		String xhtml = "<html><body>" + "<h7>" + description + "</h7>"
				+ "</body></html>";
		String body = String.valueOf(Html.fromHtml(xhtml));
		return body;
	}

	/**
	 * Same as the one-argument form but adds a "Shopping Category: " line first; the br tag turns
	 * into a line break, so cat_name "Food" and message "Rice" give the category line, then "Rice"
	 * on the next line.
	 */
	@SuppressWarnings("deprecation")
	private String getMessage(String cat_name, String description) {
		String xhtml = "<html><body>" + "<h7>Shopping Category: " + cat_name
				+ "</h7><br>" + "<h7>" + description + "</h7>"
				+ "</body></html>";
		String body = String.valueOf(Html.fromHtml(xhtml));
		return body;
	}

}
