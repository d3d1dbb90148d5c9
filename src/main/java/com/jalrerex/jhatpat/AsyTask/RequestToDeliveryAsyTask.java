/*
 * Sends a delivery request in the background while a non-cancelable progress dialog blocks the
 * screen, then reports the server's msg to a home-screen or chat-screen listener. This class does
 * not send the customer id or the two shop ids; it only stores them and echoes them back in every
 * listener callback, so the caller can tell which request the reply belongs to. On success, a
 * non-null balance in the reply is saved to the session before the listener is told. Parse
 * failures and a false HostUrl.checkNull flag only show a toast, and no listener method runs.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestToDeliveryAsyTask extends AsyncTask<Void, String, String> {
    String customer_id;
    int sh_id;
    int sh_r_id;
    Context mContext;
    ProgressDialog pDialog;
    List<NameValuePair> params;
    JhatpatHomeShopkeeperActivity.RequestToDeliveryListener listener;
    ShopkeeperChatDialogFragment.ShopkeeperToDeliveryListener shopkeeperToDeliveryListener;

    /**
     * Each constructor fills one listener field and leaves the other null, and onPostExecute
     * checks both.
     */
    public RequestToDeliveryAsyTask(Context mContext, List<NameValuePair> params, JhatpatHomeShopkeeperActivity.RequestToDeliveryListener listener, String customer_id, int sh_id, int sh_r_id) {
        this.mContext = mContext;
        this.params = params;
        this.listener = listener;
        this.customer_id = customer_id;
        this.sh_id = sh_id;
        this.sh_r_id = sh_r_id;
    }


    public RequestToDeliveryAsyTask(Context mContext, List<NameValuePair> params, ShopkeeperChatDialogFragment.ShopkeeperToDeliveryListener shopkeeperToDeliveryListener, String customer_id, int sh_id, int sh_r_id) {
        this.mContext = mContext;
        this.params = params;
        this.shopkeeperToDeliveryListener = shopkeeperToDeliveryListener;
        this.customer_id = customer_id;
        this.sh_id = sh_id;
        this.sh_r_id = sh_r_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from mContext, so mContext must be able to show a dialog, such as an
        // Activity.
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait...");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return HttpConnectionMethod.HttpResponse(HostUrl.delivery_request, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Errors while closing the dialog are caught and printed, so the result is still handled
        // after a failed dismiss.
        if (pDialog != null)
            try {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();

                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        if (HostUrl.checkNull) {
            try {
                JSONObject mObj = new JSONObject(result);
                if (mObj.optString("status").equals("true")) {

                    if (listener != null) {

                        // The balance is stored only when the key exists and is not JSON null. The
                        // listener still gets optString("balance"), which is an empty string when
                        // the key is absent.
                        if (mObj.has("balance")) {
                            if (!mObj.isNull("balance")) {
                                AddBlanceBean addblance = new AddBlanceBean();
                                addblance.setShopkeeper_balance(mObj.optString("balance"));
                                SessionManager.saveBlance(mContext, addblance);
                            }
                        }
                        listener.onSucess(mObj.optString("msg"), customer_id, sh_id, sh_r_id, mObj.optString("balance"));
                    }

                    if (shopkeeperToDeliveryListener != null) {

                        if (mObj.has("balance")) {
                            if (!mObj.isNull("balance")) {
                                AddBlanceBean addblance1 = new AddBlanceBean();
                                addblance1.setShopkeeper_balance(mObj.optString("balance"));
                                SessionManager.saveBlance(mContext, addblance1);
                            }
                        }

                        shopkeeperToDeliveryListener.onSucess(mObj.optString("msg"), customer_id, sh_id, sh_r_id, mObj.optString("balance"));
                    }

                } else {
                    // Any status other than "true", including a missing one, is treated as a
                    // refusal and passes the server's msg along with the echoed ids.
                    if (listener != null) {
                        listener.onError(mObj.optString("msg"), customer_id, sh_id, sh_r_id);
                    }

                    if (shopkeeperToDeliveryListener != null) {
                        shopkeeperToDeliveryListener.onError(mObj.optString("msg"), customer_id, sh_id, sh_r_id);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // A reply that is not valid JSON shows the connection-error toast instead of
                    // calling onError on the listener.
                    AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);

                }
                if (shopkeeperToDeliveryListener != null) {
                    AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
                }
            }
        } else {
            if (listener != null) {
                AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
            }

            if (shopkeeperToDeliveryListener != null) {
                AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
            }
        }
    }

}
