/*
 * Marks a chat as done on the server for either a shopkeeper or a customer screen, depending on
 * which constructor was used, and hands the server's message to that screen's listener. A blocking
 * progress dialog covers the request. After it closes, the JSON status decides the callback. For a
 * shopkeeper, any remaining_balance in the reply is saved to the session before the listener is
 * told. A parse failure and a false HostUrl.checkNull both become the internet error message.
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

public class ChatDoneAsyTask extends AsyncTask<Void, String, String> {
    Context mContext;
    List<NameValuePair> params;
    /**
     * Only one of these two listeners is non-null, set by the constructor that was called; every
     * callback checks for null before use.
     */
    CustomerChatDialogFragment.CustomerChatDoneDialogListener ccdl;
    ShopkeeperChatDialogFragment.ChatDoneDialogListener cddl;
    ProgressDialog pDialog;

    public ChatDoneAsyTask(Context mContext, List<NameValuePair> params,
                           CustomerChatDialogFragment.CustomerChatDoneDialogListener ccdl) {
        this.mContext = mContext;
        this.params = params;
        this.ccdl = ccdl;
    }

    public ChatDoneAsyTask(Context mContext, List<NameValuePair> params,
                           ShopkeeperChatDialogFragment.ChatDoneDialogListener cddl) {
        this.mContext = mContext;
        this.params = params;
        this.cddl = cddl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new dialog is built for each execution; it cannot be cancelled, so the screen is
        // blocked until the reply is handled.
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait....");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The caller's parameters are posted unchanged; the raw reply, possibly null, goes to
        // onPostExecute.
        return HttpConnectionMethod.post(HostUrl.chat_done, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pDialog != null && pDialog.isShowing()) {
            try {
                // Dismissing can throw if the hosting window is gone; the exception is swallowed
                // so the reply is still processed.
                pDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (HostUrl.checkNull) {
            try {
                JSONObject Obj = new JSONObject(result);
                // "by_shop" reaches only the shopkeeper listener and "by_customer" only the
                // customer listener. "false" (refused) only shows its message on either side, and
                // any other status gives no callback.
                if (Obj.optString("status").equals("by_shop")) {
                    if (cddl != null) {
                        // The balance is saved only when the key exists and is not JSON null. The
                        // listener still gets optString, which is "" in that case.
                        if(Obj.has("remaining_balance") && !Obj.isNull("remaining_balance")) {
                            AddBlanceBean addBlance = new AddBlanceBean();
                            addBlance.setShopkeeper_balance(Obj.optString("remaining_balance"));
                            SessionManager.saveBlance(mContext,addBlance);
                        }
                        // The shopkeeper callback carries the balance text so the screen can show
                        // it without reading the session again.
                        cddl.onSucess(Obj.optString("message"),Obj.optString("remaining_balance"));
                    }
                } else if (Obj.optString("status").equals("by_customer")) {
                    if(ccdl!=null){
                        ccdl.onSucess(Obj.optString("message"));
                    }
                }else if(Obj.optString("status").equals("false")){
                    if(cddl!=null){
                        // For a refusal the shopkeeper side uses the one-argument onSucess, while
                        // the customer side below uses onError.
                        cddl.onSucess(Obj.optString("message"));
                    }
                    if(ccdl!=null){
                        ccdl.onError(Obj.optString("message"));
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON is reported to whichever listener exists as the internet
                // error message, the same as a failed connection.
                e.printStackTrace();
                if (cddl != null) {
                    cddl.onError(AppInfoMessage.internet_error);
                }
                if(ccdl != null){
                    ccdl.onError(AppInfoMessage.internet_error);
                }
            }
        } else {
            if (cddl != null) {
                cddl.onError(AppInfoMessage.internet_error);
            }
            if(ccdl != null){
                ccdl.onError(AppInfoMessage.internet_error);
            }
        }
    }
}
