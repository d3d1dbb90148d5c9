/*
 * Loads the customer's latest chat list from the server and turns each entry into a
 * ChatMessageBean for the customer home screen. The customer id is taken from the first request
 * parameter and sent as a GET query. This task sets the shared HostUrl.checkNull flag itself, true
 * before the call and false if it throws, and onPostExecute reads it to choose between parsing and
 * the internet error. Each message goes through Html.fromHtml to become display text, with the
 * category name prefixed when present.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLatestMessageAsyTask extends AsyncTask<Void, String, String> {
    Context mContext;
    List<NameValuePair> params;
    CustomerHomeFragment.customerHomeListener listner;
    ProgressDialog pDialog;
    /**
     * Reused for each entry in the loop; only the latest value is kept.
     */
    String outPutMsg;
    /**
     * Type 1 shows the progress dialog; any other value loads silently.
     */
    int type = 0;
    public CustomerLatestMessageAsyTask(Context context, List<NameValuePair> params,
                                        CustomerHomeFragment.customerHomeListener listener, int t) {
        this.mContext = context;
        this.params = params;
        this.listner = listener;
        type = t;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
        // For other types the dialog is created but never shown, so the isShowing check in
        // onPostExecute skips the dismiss.
        if (type == 1) {
            pDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String response = null;
        try {
            // The flag is a shared static that an earlier failed call may have left false, so it
            // is reset before this request.
            HostUrl.checkNull = true;
            // Only params.get(0) is read. A value of 42 gives get_latest_msg_customer followed by
            // "?customer_id=42".
            String url = HostUrl.get_latest_msg_customer +
                    "?customer_id=" + params.get(0).getValue();
            response = HttpConnectionMethod.
                    HttpGet(url);
        } catch (Exception e) {
            e.printStackTrace();
            HostUrl.checkNull = false;
        }
        return response;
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
        ChatMessageBean cmb;
        ArrayList<ChatMessageBean> alChat = new ArrayList<ChatMessageBean>();
        if (HostUrl.checkNull) {
            try {
                JSONObject mObj = new JSONObject(result);
                if (mObj.optString("status").equals("true")) {
                    JSONArray jsonArray = mObj.optJSONArray("response");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            cmb = new ChatMessageBean();
                            // A bad entry, such as a non-numeric m_id or avg_rating, throws here.
                            // It is printed and left out of the list, and the loop goes on with
                            // the next entry.
                            try {
                                // Entries with no m_id, or a JSON null one, are skipped without an
                                // error.
                                if (obj.has("m_id") && !obj.isNull("m_id")) {
                                    cmb.setChat_id(Integer.valueOf(obj.optString("m_id")));
                                    cmb.setSh_r_id(obj.optString("sh_r_id"));
                                    cmb.setSh_id(obj.optString("sh_id"));
                                    cmb.setCustomer_id(obj.optString("customer_id"));

                                    // A null cat_name selects the description-only format;
                                    // otherwise the category line is added above the message.
                                    if (obj.isNull("cat_name")) {
                                        outPutMsg = getMessage(obj.optString("message"));

                                    } else {
                                        outPutMsg = getMessage(obj.optString("cat_name"),
                                                obj.optString("message"));
                                    }
                                    cmb.setDescription(outPutMsg);
                                    cmb.setChat_date(obj.optString("date"));
                                    cmb.setCustomer_name(obj.optString("shopkeeper_name"));
                                    cmb.setUnreadmsg(obj.optString("msg_count"));
                                    cmb.setAttachment(obj.optString("profile_image"));
                                    cmb.setFile_type(obj.optString("file_type"));
                                    cmb.setShopkeeper_email(obj.optString("shopkeeper_email"));
                                    // The rating is set only when it is present and not null;
                                    // otherwise the bean keeps its default value.
                                    if (obj.has("avg_rating") && !obj.isNull("avg_rating")) {
                                        float avg_rating = Float.valueOf(obj.optString("avg_rating"));
                                        cmb.setAvg_rating(avg_rating);
                                    }
                                    alChat.add(cmb);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is delivered even when empty, for example when no entry had an
                        // m_id.
                        if (listner != null) {
                            listner.onSucess(alChat);
                        }
                    } else {
                        if (listner != null) {
                            listner.onError("Server Not Responding");
                        }
                    }
                } else {
                    if (listner != null) {
                        listner.onError(AppInfoMessage.noRecordFound);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listner != null) {
                    listner.onError(AppInfoMessage.internet_error);
                }
            }
        } else {
            if (listner != null) {
                listner.onError(AppInfoMessage.internet_error);
            }
        }
    }

    /**
     * Builds HTML with a category line, a break and the description, and returns the text rendered
     * by Html.fromHtml. For cat_name "Shoes" and message "Need size 9", the text starts with
     * "Shopping Category: Shoes" and the message follows on the next line. Any markup inside the
     * message is interpreted as well.
     */
    private String getMessage(String cat_name, String description) {
        String body = "<html><body>" +
                "<h7>Shopping Category: " + cat_name + "</h7>" +
                "<br>" +
                "<h7>" + description + "</h7>" + "</body></html>";
        Spanned sp = Html.fromHtml(body);

        return String.valueOf(sp);
    }

    /**
     * Same rendering without the category line, so the result is just the message as display text.
     */
    private String getMessage(String description) {
        String body = "<html><body>" + "<h7>" + description + "</h7>" + "</body></html>";
        Spanned sp = Html.fromHtml(body);
        return String.valueOf(sp);
    }
}
