/*
 * Posts the sign-in parameters to the login endpoint behind a non-cancelable progress dialog. When
 * the reply has status "true" and a user_id, it builds a SignInBean from the id, name, email and
 * usertype fields and passes it to the sign-in listener. Any other reply gets the
 * wrong-credentials text. Parse failures and a false HostUrl.checkNull flag get the
 * connection-error text.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.SignInBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignInFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInAsyTask extends AsyncTask<Void,String,String> {

    Context mContext;
    List<NameValuePair> params;
    ProgressDialog pDialog;
    /**
     * Every callback uses this listener without a null check, so it must not be null.
     */
    SignInFragment.SiginListener listener;

    public SignInAsyTask(Context mContext, List<NameValuePair> params, SignInFragment.SiginListener listener) {
        this.mContext = mContext;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.setMessage("SignIn....");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return HttpConnectionMethod.post(HostUrl.user_login,params);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(pDialog!=null) {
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


        if (HostUrl.checkNull) {
            try {
                JSONObject Obj = new JSONObject(result);

                if(Obj.optString("status").equals("true")){
                    // A "true" status without user_id is handled like a failed sign-in.
                    if(Obj.has("user_id")){
                        SignInBean si =new SignInBean();
                        // optInt yields 0 when user_id or usertype cannot be read as a number, so
                        // a bean may carry id 0.
                        si.setId(Obj.optInt("user_id"));
                        si.setName(Obj.optString("name"));
                        si.setEmail(Obj.optString("email"));
                        si.setUsertype(Obj.optInt("usertype"));
                        listener.onSucess(AppInfoMessage.signin_Sucessfully, si);
                    }else{
                        listener.onError(AppInfoMessage.signin_wrong);
                    }
                }else{
                    listener.onError(AppInfoMessage.signin_wrong);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                 listener.onError(AppInfoMessage.internet_error);
            }
        } else {

             listener.onError (AppInfoMessage.internet_error);
        }
    }



}
