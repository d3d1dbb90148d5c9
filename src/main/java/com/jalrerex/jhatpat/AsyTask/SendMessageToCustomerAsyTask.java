/*
 * Posts a caller-built multipart chat message to the send-to-shopkeeper endpoint. It reports the
 * server's message id and the shop_online value, or an error text, to the ChatToShopKeeperListner.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class SendMessageToCustomerAsyTask extends AsyncTask<Void, String, String> {

    Context mContext;
    MultipartEntity multipartEntity;
    CustomerChatDialogFragment.ChatToShopKeeperListner chatToShopkeeper;
    ProgressDialog pdialog;


    public SendMessageToCustomerAsyTask(Context mContext, MultipartEntity multipartEntity, CustomerChatDialogFragment.ChatToShopKeeperListner chatToShopkeeper) {
        this.mContext = mContext;
        this.multipartEntity = multipartEntity;
        this.chatToShopkeeper = chatToShopkeeper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Loading...");
        pdialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return HttpConnectionMethod.postMultipartEntity(HostUrl.send_msg_to_shopkeeper,multipartEntity);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // There is no checkNull gate here. A null or non-JSON result throws, and the error
        // callback then reports it as a connection error.
        try{
            JSONObject json = new JSONObject(result);

            // Only the exact status "false" counts as a refusal. Any other value, including a
            // missing status, takes the success branch, which then requires m_id.
            if(json.optString("status").equals("false")){
                if(chatToShopkeeper!=null){
                    // The refusal text is read from "message", not "msg", and is an empty string
                    // if that key is missing.
                    chatToShopkeeper.onError(json.optString("message"));
                }
            }else{
                // getString throws when m_id is absent, which skips onSuccess and lands in the
                // catch, which reports the error.
                String id=json.getString("m_id");
                // shop_online is optional and comes through as an empty string when absent.
                if(chatToShopkeeper!=null)
                    chatToShopkeeper.onSuccess(id,json.optString("shop_online"));
            }
        }catch (Exception e){
            e.printStackTrace();
            // With no listener set, the exception is only printed.
            if(chatToShopkeeper!=null)
                chatToShopkeeper.onError(AppInfoMessage.internet_error);
        }
    }
}
