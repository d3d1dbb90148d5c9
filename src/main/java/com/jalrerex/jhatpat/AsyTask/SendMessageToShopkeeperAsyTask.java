package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * Posts a shopkeeper's chat message to send_message_to_customer. On success it stores the
 * remaining balance and reports the new message id.
 */
public class SendMessageToShopkeeperAsyTask extends AsyncTask<Void, String, String> {

    Context mContext;
    MultipartEntity multipartEntity;
    ShopkeeperChatDialogFragment.ChatToCustomer chatToCustomer;
    String Tag = getClass().getName();
    ProgressDialog pdialog;

    public SendMessageToShopkeeperAsyTask(Context mContext, MultipartEntity multipartEntity, ShopkeeperChatDialogFragment.ChatToCustomer chatToCustomer) {
        this.mContext = mContext;
        this.multipartEntity = multipartEntity;
        this.chatToCustomer = chatToCustomer;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Loading...");
        pdialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(Void... params) {

        return HttpConnectionMethod.postMultipartEntity(HostUrl.send_message_to_customer, multipartEntity);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any exception from a null result, parsing or a missing key is logged under Tag and
        // reported to OnFailure as a connection error.
        try {
            JSONObject json = new JSONObject(result);
            // getString throws if status is missing. A status that is neither "true" nor "false"
            // gets no callback.
            if (json.getString("status").equals("true")) { //sucess case
                // The balance is saved before m_id is read. A reply without m_id therefore still
                // updates the stored balance but goes to OnFailure instead of onSuccess.
                if (json.has("remaining_bal")) {
                    if (!json.isNull("remaining_bal")) {
                        AddBlanceBean addblance = new AddBlanceBean();
                        addblance.setShopkeeper_balance(json.optString("remaining_bal"));
                        SessionManager.saveBlance(mContext, addblance);
                    }
                }

                String id=json.getString("m_id");

                if (chatToCustomer != null) {
                    chatToCustomer.onSuccess(id, json.optString("remaining_bal"), json.optString("customer_online"));
                }

            } else if (json.getString("status").equals("false")) {
                // message is required here. Without it the exception path reports the
                // connection error instead.
                String msg = json.getString("message");
                if (chatToCustomer != null) {
                    chatToCustomer.OnFailure(msg);
                }
            }
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            if (chatToCustomer != null) {
                chatToCustomer.OnFailure(AppInfoMessage.internet_error);
            }
        }

    }
}
