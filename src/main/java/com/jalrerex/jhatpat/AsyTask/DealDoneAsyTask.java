/*
 * Reports a completed deal to the server and passes the reply to a shopkeeper or customer chat
 * dialog listener, whichever the chosen constructor stored. Only a "true" status produces a
 * callback. The shopkeeper side first saves any remaining_balance to the session, then receives
 * the ids, customer email and balance. The customer side receives the deal status and ids.
 * Failures reach only the shopkeeper listener, as the internet error message.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDoneAsyTask extends AsyncTask<Void, String, String> {
    Context mContext;
    List<NameValuePair> params;
    /**
     * Exactly one of these two listeners is set, depending on which constructor was called.
     */
    ShopkeeperChatDialogFragment.ShopDealDoneDialogListener dealDoneListener;
    CustomerChatDialogFragment.CustomerDealDoneDialogListener cdddl;
    ProgressDialog pDialog;
    /**
     * Fallback deal status for the customer callback when the reply has no usable deal_status.
     */
    String deal_status="0";

    public DealDoneAsyTask(Context context, List<NameValuePair> params,
                           CustomerChatDialogFragment.CustomerDealDoneDialogListener cdddl) {
        this.mContext = context;
        this.params = params;
        this.cdddl = cdddl;
    }
    public DealDoneAsyTask(Context context, List<NameValuePair> params,
                           ShopkeeperChatDialogFragment.ShopDealDoneDialogListener dealDoneListener) {
        this.mContext = context;
        this.params = params;
        this.dealDoneListener = dealDoneListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait....");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Runs on the worker thread with the caller's parameters as given; the reply string is
        // read in onPostExecute.
        return HttpConnectionMethod.
                post(HostUrl.deal_done, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pDialog != null && pDialog.isShowing()) {
            try {
                // Dismissal errors, such as a window that is already gone, are swallowed so the
                // reply is still handled.
                pDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the shared HostUrl.checkNull flag is false, only the shopkeeper listener is told,
        // with the internet error message.
        if (HostUrl.checkNull) {

            try {
                JSONObject mObj = new JSONObject(result);
                // Any status other than "true" produces no callback on either side.
                if (mObj.optString("status").equals("true")) {
                    if (dealDoneListener != null) {
                        // The balance is stored only when the key exists and is not JSON null,
                        // keeping the saved value when the reply has none.
                        if(mObj.has("remaining_balance") && !mObj.isNull("remaining_balance")){
                            AddBlanceBean addBlance = new AddBlanceBean();
                            addBlance.setShopkeeper_balance(mObj.optString("remaining_balance"));
                            SessionManager.saveBlance(mContext,addBlance);
                        }
                        // The shopkeeper gets deal_status straight from optString, so a missing
                        // field arrives as "", unlike the customer's "0" default.
                        dealDoneListener.onSucess(mObj.optString("message"),
                                mObj.optString("customer_id"), mObj.optString("sh_id"),
                                mObj.optString("sh_r_id"), mObj.optString("deal_status"),
                                mObj.optString("email_customer"),
                                mObj.optString("remaining_balance"));
                    }
                    if (cdddl != null) {
                        // A reply without deal_status, or with a JSON null one, leaves the
                        // default, so the customer callback gets "0".
                        if (mObj.has("deal_status") && !mObj.isNull("deal_status")) {
                            deal_status = mObj.optString("deal_status");
                        }
                        cdddl.onSucess(mObj.optString("message"), deal_status,
                                mObj.optString("customer_id"), mObj.optString("sh_id"),
                                mObj.optString("sh_r_id"));
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON is reported as the internet error to the shopkeeper
                // listener only; the customer listener gets no callback.
                e.printStackTrace();
                if (dealDoneListener != null) {
                    dealDoneListener.onError(AppInfoMessage.internet_error);
                }
            }
        } else {
            if (dealDoneListener != null) {
                dealDoneListener.onError(AppInfoMessage.internet_error);
            }
        }
    }
}
