/*
 * Posts the request parameters to the unread-message endpoint in the background. It then turns the
 * reply's data object into a plain-text message and hands it to a chat listener, together with the
 * attachment, file_type, date and downloads fields. Each constructor sets one of the customer or
 * shopkeeper listeners and leaves the other null, and onPostExecute checks both, so only the one
 * given is called. A reply whose status is not "true" produces no callback at all. Parse failures
 * and a false HostUrl.checkNull flag go to onError.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMsgStatusAsyTask extends AsyncTask<Void,String,String> {
    Context mContext;
    List<NameValuePair> params;
    CustomerChatDialogFragment.CustomerReadMsgStatusListener custreadMsgListener;
    ShopkeeperChatDialogFragment.ShopkeeperReadMsgListener shopreadMsgListener;
    /**
     * Holds the latest formatted message and is rebuilt on each successful reply before the
     * listener call.
     */
    String outPutMsg;
    public ReadMsgStatusAsyTask(Context mContext, List<NameValuePair> params,
                                CustomerChatDialogFragment.CustomerReadMsgStatusListener custreadMsgListener) {
        this.mContext = mContext;
        this.params = params;
        this.custreadMsgListener = custreadMsgListener;
    }
    public ReadMsgStatusAsyTask(Context mContext, List<NameValuePair> params,
                              ShopkeeperChatDialogFragment.ShopkeeperReadMsgListener shopreadMsgListener) {
        this.mContext = mContext;
        this.params = params;
        this.shopreadMsgListener = shopreadMsgListener;
    }


    @Override
    protected String doInBackground(Void... arg0) {
        return HttpConnectionMethod.post(HostUrl.msg_unread,params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The gate is the static HostUrl.checkNull flag, not a check of result itself.
        if (HostUrl.checkNull) {
            try {
                JSONObject mObj = new JSONObject(result);
                if (mObj.optString("status").equals("true")) {
                    // optString returns the nested value as JSON text, which is parsed again here,
                    // so data can be sent either as an object or as a JSON-encoded string. If data
                    // is missing or is not an object, parsing throws and the catch reports
                    // onError.
                    String data=mObj.optString("data");
                    JSONObject dataObj=new JSONObject(data);

                        if(custreadMsgListener!=null) {



                            // isNull is true both when cat_name is absent and when it is JSON
                            // null, and in either case the message holds only the description.
                            if (dataObj.isNull("cat_name")) {
                                outPutMsg = getMessage(dataObj.optString("description"));
                            } else {
                                outPutMsg = getMessage(dataObj.optString("cat_name"), dataObj.optString("description"));
                            }
                            // Fields missing from data reach the listener as empty strings,
                            // because optString is used.
                            custreadMsgListener.onSucess(outPutMsg, dataObj.optString("attachment"),
                                    dataObj.optString("file_type"), dataObj.optString("date"), dataObj.optString("downloads"));
                        }
                   if(shopreadMsgListener!=null) {
                       if (dataObj.isNull("cat_name")) {
                           outPutMsg = getMessage(dataObj.optString("description"));
                       } else {
                           outPutMsg = getMessage(dataObj.optString("cat_name"), dataObj.optString("description"));
                       }
                     shopreadMsgListener.onSucess(outPutMsg, dataObj.optString("attachment"),
                                    dataObj.optString("file_type"), dataObj.optString("date"), dataObj.optString("downloads"));
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(custreadMsgListener!=null){
                    custreadMsgListener.onError();
                }
                if(shopreadMsgListener!=null){
                    shopreadMsgListener.onError();
                }
            }
        } else {
            if(custreadMsgListener!=null){
                custreadMsgListener.onError();
            }
            if(shopreadMsgListener!=null){
                shopreadMsgListener.onError();
            }
        }
    }
    /**
     * Builds an HTML snippet and lets Html.fromHtml drop the tags, so the result is plain text
     * with the <br> turned into a line break. For cat_name "Tea" and description "Two cups" it
     * reads roughly "Shopping Category: Tea" followed by "Two cups". Any markup inside the values
     * is interpreted as well.
     */
    private String getMessage(String cat_name, String description) {
        String message = "<html><body><h7>Shopping Category: " + cat_name + "</h7>" + "<br>" + "<h7>" + description + "</h7></body></html>";
        String out = String.valueOf(Html.fromHtml(message));
        return out;
    }

    /**
     * Same conversion without the category line, used when the reply has no cat_name.
     */
    private String getMessage(String description) {
        String message = "<html><body><h7>" + description + "</h7></body></html>";
        String out = String.valueOf(Html.fromHtml(message));
        return out;
    }
}
