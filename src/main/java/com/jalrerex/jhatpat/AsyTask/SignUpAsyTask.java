/*
 * Sends a registration form to the server in the background and shows a spinner the user cannot
 * cancel until the reply arrives. Each constructor stores the form pairs and exactly one listener,
 * customer or shopkeeper, and leaves the other null. onPostExecute tells the stored listener the
 * result. A "status" of "true" means success, any other status means already-exists, and a reply
 * that fails to parse or a false HostUrl.checkNull means an internet error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpCustomerFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpShopeKeeperFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAsyTask extends AsyncTask<Void, String, String>{
    ProgressDialog pDialog;
    Context mContext;
    /**
     * These form fields are posted as the request body. doInBackground reads them as this.params
     * because its own varargs parameter of the same name hides this field.
     */
    List<NameValuePair> params;
    /**
     * Only the customer constructor sets this. onPostExecute skips it when it is null.
     */
    SignUpCustomerFragment.SignUpListener listener;
    SignUpShopeKeeperFragment.SignUpShopKeeperListener shopKeeperListener;
    String gcmId;
    String user_type;
    public SignUpAsyTask(Context mContext,List<NameValuePair> params,SignUpCustomerFragment.SignUpListener listener,String gcmId,String user_type,String user_email) {
        this.mContext=mContext;
        this.params=params;
        this.listener=listener;
        this.gcmId=gcmId;
        this.user_type=user_type;
        this.user_email=user_email;

    }
    String user_email;
    public SignUpAsyTask(Context mContext, List<NameValuePair> params, SignUpShopeKeeperFragment.SignUpShopKeeperListener listener,String gcmId, String user_type,String user_email) {
        this.mContext=mContext;
        this.params=params;
        this.shopKeeperListener=listener;
        this.gcmId=gcmId;
        this.user_type=user_type;
        this.user_email=user_email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog=new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        pDialog.setCancelable(false);
        pDialog.setMessage("SignUp....");
        pDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the worker thread, so the blocking POST does not freeze the UI. The raw reply
        // goes on to onPostExecute.
        String result= HttpConnectionMethod.post(HostUrl.user_registration,this.params);
        return result;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dismiss failure is only logged, so the listener is still told the result even if
        // dismiss fails.
        if(pDialog!=null&&pDialog.isShowing()){
            try{
                pDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // When this static flag is false, the reply is not parsed and the listener that was set
        // gets internet_error.
        if(HostUrl.checkNull) {
            try {
                JSONObject Obj=new JSONObject(s);
                if(shopKeeperListener!=null) {
                    // optString returns "" for a missing key, so {"status":"false"} and {} both go
                    // to onAlreadyExits.
                    if(Obj.optString("status").equals("true")) {
                        shopKeeperListener.onSucess(AppInfoMessage.signUp_Sucessfully);

                    }else{
                        shopKeeperListener.onAlreadyExits(AppInfoMessage.signup_AlreadyExits);
                    }

                }
                if (listener != null) {
                    if(Obj.optString("status").equals("true")) {
                        listener.onSucess(AppInfoMessage.signUp_Sucessfully);
                    }else{
                        listener.onAlreadyExits(AppInfoMessage.signup_AlreadyExits);
                    }
                }
            } catch (JSONException ex) {
                // A reply that is not a JSON object ends up here and is reported as an internet
                // error, not as already-exists.
                ex.printStackTrace();
                if (listener != null)listener.onError(AppInfoMessage.internet_error);
                if(shopKeeperListener!=null)shopKeeperListener.onError(AppInfoMessage.internet_error);
            }
        }else{
            if (listener != null)listener.onError(AppInfoMessage.internet_error);
            if(shopKeeperListener!=null)shopKeeperListener.onError(AppInfoMessage.internet_error);
        }
    }
}
