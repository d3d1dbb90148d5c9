/*
 * Uploads a caller-built multipart body with a customer's delivery address to the delivery-address
 * endpoint behind a non-cancelable progress dialog. It reports the outcome to whichever of the
 * home-screen or chat-screen address listeners the constructor received. On a "true" status, the
 * listener gets the server's msg plus the sh_id, sh_r_id and customer_id values from the reply,
 * all as strings. Any other status passes the server's msg to OnError, while parse failures or a
 * false HostUrl.checkNull flag pass the shared internet_error text.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAddresstoShopkeeperAsyntask extends AsyncTask<Void, String, String> {

    Context mContext;
    ProgressDialog pDialog;
    MultipartEntity multipartEntity;
    JhatpatHomeCustomerActivity.SendAddressListner sendaddresslistner;
    CustomerChatDialogFragment.CustomerAddressListener customerAddressListener;

    /**
     * Each constructor sets one listener and leaves the other null, so only that one can be
     * called.
     */
    public SendAddresstoShopkeeperAsyntask(Context mContext, MultipartEntity multipartEntity, JhatpatHomeCustomerActivity.SendAddressListner sendaddresslistner) {
        this.mContext = mContext;
        this.multipartEntity = multipartEntity;
        this.sendaddresslistner = sendaddresslistner;
    }
    public SendAddresstoShopkeeperAsyntask(Context mContext, MultipartEntity multipartEntity, CustomerChatDialogFragment.CustomerAddressListener customerAddressListener) {
        this.mContext = mContext;
        this.multipartEntity = multipartEntity;
        this.customerAddressListener = customerAddressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Please Wait....");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return HttpConnectionMethod.postMultipartEntity(HostUrl.delivery_address, multipartEntity);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is closed before the reply is parsed, so it goes away on every path. A
        // failure while dismissing is printed and does not stop the callbacks.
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

        if (HostUrl.checkNull) {

            try {
                JSONObject mObj = new JSONObject(result);
                if (mObj.optString("status").equals("true")) {
                    if (sendaddresslistner != null) {
                        // Ids missing from the reply arrive as empty strings because optString is
                        // used, so the listener must handle "" rather than null.
                        sendaddresslistner.OnSuccess(mObj.optString("msg"), mObj.optString("sh_id"), mObj.optString("sh_r_id"), mObj.optString("customer_id"));
                    }

                    if (customerAddressListener != null) {
                        customerAddressListener.OnSuccess(mObj.optString("msg"), mObj.optString("sh_id"), mObj.optString("sh_r_id"), mObj.optString("customer_id"));
                    }

                } else {
                    if (sendaddresslistner != null) {
                        sendaddresslistner.OnError(mObj.optString("msg"));
                    }
                    if (customerAddressListener != null) {
                        customerAddressListener.OnError(mObj.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is reported with the same internet_error text as a failed
                // connection, so the listener cannot tell the two apart.
                if (sendaddresslistner != null) {
                    sendaddresslistner.OnError(AppInfoMessage.internet_error);
                }
                if (customerAddressListener != null) {
                    customerAddressListener.OnError(AppInfoMessage.internet_error);
                }
            }
        } else {
            if (sendaddresslistner != null) {
                sendaddresslistner.OnError(AppInfoMessage.internet_error);
            }
            if (customerAddressListener != null) {
                customerAddressListener.OnError(AppInfoMessage.internet_error);
            }
        }
    }

}
