/*
 * Fetches the shopkeeper's request history behind a non-cancelable progress dialog and turns the
 * reply's "response" array into HistoryBean rows for the history screen's listener. Only array
 * entries whose own status is "true" become rows. Each kept row is numbered by its position among
 * the kept rows and gets a plain-text delivery address when all three address fields are present.
 * A missing or non-array response reports "no history found", while an array with no kept entries
 * reports success with an empty list. Parse failures and a false HostUrl.checkNull flag report the
 * shared internet_error text.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.jalrerex.jhatpat.Bean.HistoryBean;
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

public class ShopkeeperHistoryAsyTask extends AsyncTask<Void, String, String> {

    Context mContext;
    List<NameValuePair> params;
    ProgressDialog pDialog;
    HistoryFragement.ShopkeeperHistoryListener shop_listener;
    /**
     * Holds the serial number of the last kept row. It starts at 0 and is overwritten for each
     * kept row, so after parsing it equals the number of rows passed to the listener.
     */
    int temp;

    public ShopkeeperHistoryAsyTask(Context mContext, List<NameValuePair> params, HistoryFragement.ShopkeeperHistoryListener shop_listener) {
        this.mContext = mContext;
        this.params = params;
        this.shop_listener = shop_listener;
        temp = 0;
    }

    @Override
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
        return HttpConnectionMethod.post(HostUrl.get_history_sh, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // A fresh list is built in each onPostExecute, so it holds only rows from this reply.
        ArrayList<HistoryBean> alhb = new ArrayList<>();
        if (HostUrl.checkNull) {
            try {
                JSONObject jobj = new JSONObject(result);
                // optJSONArray returns null both when the key is missing and when it holds
                // something other than an array, and both cases go to the "no history found"
                // branch.
                JSONArray jsonArray = jobj.optJSONArray("response");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mObj = jsonArray.optJSONObject(i);
                        HistoryBean hb = new HistoryBean();
                        if (mObj.optString("status").equals("true")) {

                            // The serial number counts the kept rows, so if rows 0, 1 and 2 arrive
                            // and row 1 is dropped, the kept rows are numbered 1 and 2.
                            temp = alhb.size() + 1;
                            hb.setsNo(temp);
                            hb.setCustomer_id(mObj.optString("customer_id"));
                            hb.setSh_r_id(mObj.optString("sh_r_id"));
                            hb.setSh_id(mObj.optString("sh_id"));
                            hb.setCustomer_name(mObj.optString("customer_name"));
                            hb.setDeal_date(mObj.optString("date"));
                            hb.setRequest_date(mObj.optString("request_date"));
                            // If any of the three delivery fields is absent or JSON null, no
                            // address is set on the bean.
                            if (!mObj.isNull("delivery_address") && !mObj.isNull("delivery_name") && !mObj.isNull("delivery_mobile")) {
                                String customer_address = setAddress(mObj.optString("delivery_address"), mObj.optString("delivery_name"), mObj.optString("delivery_mobile"));
                                hb.setCustomer_address(customer_address);
                            }
                            hb.setRequest_status(mObj.optString("request_status"));
                            hb.setAmount_deduct(mObj.optString("amount_deduct"));

                            alhb.add(hb);
                        }
                    }

                    if (shop_listener != null) {
                        shop_listener.onSucess(alhb);
                    }

                } else {
                    if (shop_listener != null) {
                        shop_listener.onError("no history found");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (shop_listener != null) {
                    shop_listener.onError(AppInfoMessage.internet_error);
                }
            }
        } else {
            if (shop_listener != null) {
                shop_listener.onError(AppInfoMessage.internet_error);
            }
        }
    }

    /**
     * Joins name, address and mobile in that order, which differs from the parameter order.
     * Html.fromHtml drops the wrapper tags and interprets any markup in the values. Name "N",
     * address "A" and mobile "M" give text reading "Delivery Address : N,A,M".
     */
    private String setAddress(String delivery_address, String delivery_name, String delivery_mobile) {
        String message = "<html><body> Delivery Address : " + delivery_name + "," + delivery_address + "," + delivery_mobile + "</body></html>";
        String out = String.valueOf(Html.fromHtml(message));
        return out;
    }
}
