/*
 * Sends a password change request to the server and reports the outcome to whichever of three
 * screen listeners was supplied. Each constructor stores exactly one listener, so only one of the
 * three callback branches fires in any case. A modal progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute before the JSON reply is read. A status of "false" goes to onError
 * with the server's msg; any other status counts as success.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.CustomerChangePasswordFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChangePassword;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordAsyTask extends AsyncTask<Void, String, String> {
    Context mContext;
    /**
     * Posted exactly as the caller built them; this class adds no fields.
     */
    List<NameValuePair> params;
    ProgressDialog pDialog;
    ShopkeeperChangePassword.ChangePasswordListener listener;
    CustomerChangePasswordFragment.CustomerChangePw custlistener;
    SignInFragment.ChangePwListener changepwListener;

    public ChangePasswordAsyTask(Context context, List<NameValuePair> params,
                                 ShopkeeperChangePassword.ChangePasswordListener listener) {
        this.mContext = context;
        this.params = params;
        this.listener = listener;
    }

    public ChangePasswordAsyTask(Context context, List<NameValuePair> params,
                                 CustomerChangePasswordFragment.CustomerChangePw custlistener) {
        this.mContext = context;
        this.params = params;
        this.custlistener = custlistener;
    }

    public ChangePasswordAsyTask(Context context, List<NameValuePair> params,
                                 SignInFragment.ChangePwListener listener) {
        this.mContext = context;
        this.params = params;
        this.changepwListener = listener;
    }

    /**
     * Runs on the UI thread before the request. The dialog cannot be cancelled, so the user waits
     * until onPostExecute closes it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait....");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Runs on the worker thread; the returned string is handed to onPostExecute on the UI
        // thread.
        return HttpConnectionMethod.post(HostUrl.update_password, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (pDialog != null && pDialog.isShowing()) {
            // dismiss can throw when the dialog's window is no longer attached. Catching it lets
            // the result still reach the listener.
            try {
                pDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the shared HostUrl.checkNull flag is false, the reply is ignored and the listener
        // gets the internet error message.
        if (HostUrl.checkNull) {
            try {
                JSONObject obj = new JSONObject(result);
                // optString returns "" for a missing status, so a reply without one is treated as
                // success.
                if (obj.optString("status").equals("false")) {
                    if (listener != null) {
                        listener.
                                onError(obj.optString("msg"));
                    }
                    if (custlistener != null) {
                        custlistener.onError(obj.optString("msg"));
                    }
                    if(changepwListener!=null){
                        changepwListener.onError(obj.optString("msg"));
                    }
                } else {
                    if (listener != null) {
                        listener.
                                onSucess(obj.optString("msg"));
                    }
                    if (custlistener != null) {
                        custlistener.onSucess(obj.optString("msg"));
                    }
                    if(changepwListener!=null){
                        // The sign-in listener always gets this fixed text instead of the server's
                        // msg.
                        changepwListener.onSucess("Database Updated sucessfully");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.
                        onError(AppInfoMessage.internet_error);
            }
            if (custlistener != null) {
                custlistener.onError(AppInfoMessage.internet_error);
            }
            if(changepwListener!=null){
                changepwListener.onError(AppInfoMessage.internet_error);
            }
        }
    }
}
