/*
 * Receives push messages through the GCM base service, stores the registration id, and turns each
 * message's "price" extra, a JSON string, into explicit broadcasts to NotifyServiceReceiver.
 * generateNotification reads the status and status_id fields and, for each matching code, calls a
 * helper that copies selected JSON fields into Intent extras and broadcasts them. Some codes also
 * save a shopkeeper balance through SessionManager, or post to a static Handler that refreshes a
 * home screen. Chat-related codes check the static flags in AppInfoMessage to decide whether a
 * notification is sent at all. The static mContext, set in onMessage, is shared by several helpers
 * as the Intent's context.
 */
package com.jalrerex.jhatpat.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerHomeFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.ShopkeeperFragment.HomeFragement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * Context of the most recent onMessage call. send_notification, send_customer_notification,
     * sendMessageCustomerToShopkeeper, both chat-done helpers and the deal-done-by-customer helper
     * build their Intent from it, so they depend on onMessage having run first.
     */
    private  static Context mContext;

    public GCMIntentService() {

        // Passes the sender id from CommonUtilities to the base service, which uses it when
        // registering with GCM.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {

        // Stores the id that GCM assigned to this device so it can be read later through
        // SessionManager.
        SessionManager.saveGCMId(registrationId, context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        // The whole payload arrives as one JSON string in the "price" extra; if the intent carries
        // no extras, getExtras() returns null and this line throws before any dispatch.
        String message = intent.getExtras().getString("price");
        // Stored before dispatch because several helpers below build their Intent from mContext
        // rather than from the context they are passed.
        mContext=context;
        generateNotification(mContext, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // The formatted text goes through the same JSON parse as a normal message; if it is not a
        // JSON object the parse throws, the outer catch only prints the trace, and nothing is
        // broadcast.
        String message = getString(R.string.gcm_deleted, total);
        generateNotification(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        // Errors are only reported to the screen through the DISPLAY_MESSAGE_ACTION broadcast; no
        // stored state changes.
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        CommonUtilities.displayMessage(context,
                getString(R.string.gcm_recoverable_error, errorId));
        // The base implementation's result is returned unchanged, so the GCM library still decides
        // whether to retry; this override only adds the on-screen message.
        return super.onRecoverableError(context, errorId);
    }

//        This method classifies the message notification by its status id
    private static void generateNotification(Context context, String message)
    {
        // The outer try catches failures while parsing the payload and the inner one catches
        // failures while dispatching it; both only print the stack trace, so a bad message is
        // dropped without any broadcast.
        try {
        JSONObject mObj = new JSONObject(message);
        try {
            // Each check below is a separate if, not an else-if, so a payload that meets several
            // conditions triggers every matching dispatch in the order written. An exception
            // thrown outside the per-branch try blocks stops all remaining checks.
            if (message != null) {
                // Code 0 also needs status to be the string "true". optString turns a missing key
                // into an empty string, so a missing field fails the comparison instead of
                // throwing.
                if (mObj.optString("status").equals("true") && mObj.optString("status_id").equals("0")) {

//                      Sends a notification to the shopkeeper when a customer sends a text request for chat
                    send_notification(context, mObj.optString("customer_id"), mObj.optString("description"), mObj.optString("date"), mObj.optInt("sh_r_id"),mObj.optString("status_id"),mObj.optString("customer_email"), mObj.optString("cat_nama"),mObj.optString("sub_name"));
                    // When this flag equals 1, a message is also posted so that the shopping-time
                    // refresh runs on the handler's thread.
                    if (AppInfoMessage.activehome_shoppingtime == 1)
                    {
                            Message msgObj =shopkeeperRefreshShoppingTime.obtainMessage();
                            shopkeeperRefreshShoppingTime.sendMessage(msgObj);
                    }

                }
                // Status "1" routes on customer_chat_windowStatus: 0 notifies, 2 notifies and then
                // refreshes the customer home, and 3 notifies only for a conversation other than
                // the active one. Any other value sends nothing.
                if(mObj.optString("status").equals("1"))
                {
                    if(AppInfoMessage.customer_chat_windowStatus == 0)
                    {
//                         sending Notification to Customer from Shopkeeper
                        send_customer_notification(context, mObj.optString("message"), mObj.optString("sh_r_id"), mObj.optString("date"), mObj.optString("sh_id"), mObj.optString("customer_id"),mObj.optString("status"), mObj.optString("attachment"), mObj.optString("customer_email"));
                    }
                    else if(AppInfoMessage.customer_chat_windowStatus == 2)
                    {
                        send_customer_notification(context, mObj.optString("message"), mObj.optString("sh_r_id"), mObj.optString("date"), mObj.optString("sh_id"), mObj.optString("customer_id"),mObj.optString("status"), mObj.optString("attachment"), mObj.optString("customer_email"));

                        // The bundle is empty; the message only signals cust_home_Handler to run
                        // its refresh.
                        Message msgObj =cust_home_Handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msgObj.setData(bundle);
                        cust_home_Handler.sendMessage(msgObj);
                    }

                    else if(AppInfoMessage.customer_chat_windowStatus == 3)
                    {
                        // A missing or non-numeric sh_id or sh_r_id makes Integer.valueOf throw
                        // NumberFormatException. The inner catch then ends the whole dispatch, so
                        // every later status check is skipped.
                        int sh_id = Integer.valueOf(mObj.optString("sh_id"));
                        int sh_r_id = Integer.valueOf(mObj.optString("sh_r_id"));

                        // Example: with active_shopkeeper 12 and active_customer_sh_r_id 40, a
                        // payload with sh_id 12 and sh_r_id 40 sends nothing. The same shop with
                        // sh_r_id 41 sends a notification.
                        if((AppInfoMessage.active_shopkeeper != sh_id) || (AppInfoMessage.active_customer_sh_r_id != sh_r_id))
                        {
                            send_customer_notification(context, mObj.optString("message"), mObj.optString("sh_r_id"), mObj.optString("date"), mObj.optString("sh_id"), mObj.optString("customer_id"),mObj.optString("status"), mObj.optString("attachment"), mObj.optString("customer_email"));
                        }
                    }
//                         end of sending Notification to Customer from Shopkeeper
                }

                // This check reads the key "Status_id" with a capital S and forwards that value as
                // the status extra; the lower-case status_id field is not consulted in this
                // branch.
                if(mObj.optString("Status_id").equals("2"))
                {
//                        sending Notification to Shopkeeper from Customer
                    if(AppInfoMessage.shopkeeper_chat_windowStatus == 0)
                    {
                        sendMessageCustomerToShopkeeper(context, mObj.optString("customer_id"), mObj.optString("sh_r_id"),mObj.optString("message"),mObj.optString("date"),mObj.optString("Status_id"),mObj.optString("shop_email"));
                    }
                    else if(AppInfoMessage.shopkeeper_chat_windowStatus == 2)
                    {
                        // Here the refresh is posted before the notification is sent, the reverse
                        // of the order in the customer path.
                        Message msgObj =shopkeeper_home_handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msgObj.setData(bundle);
                        shopkeeper_home_handler.sendMessage(msgObj);

                        sendMessageCustomerToShopkeeper(context, mObj.optString("customer_id"), mObj.optString("sh_r_id"),mObj.optString("message"),mObj.optString("date"),mObj.optString("Status_id"),mObj.optString("shop_email"));
                    }
                    else if(AppInfoMessage.shopkeeper_chat_windowStatus == 3)
                    {
                        // Same rule as the customer path: a non-numeric customer_id or sh_r_id
                        // throws and stops the remaining checks. A notification goes out only when
                        // the customer or the request differs from the active one.
                        int customer_id = Integer.valueOf(mObj.optString("customer_id"));
                        int sh_r_id = Integer.valueOf(mObj.optString("sh_r_id"));

                        if((AppInfoMessage.active_customer != customer_id) || (AppInfoMessage.active_shopkeeper_sh_r_id != sh_r_id))
                        {
                            sendMessageCustomerToShopkeeper(context, mObj.optString("customer_id"), mObj.optString("sh_r_id"),mObj.optString("message"),mObj.optString("date"),mObj.optString("Status_id"),mObj.optString("shop_email"));
                        }
                    }
//                        end of sending Notification to Shopkeeper from Customer
                }
                // From here on, codes 4, 3, 5, 6 and 7 catch exceptions locally, so a failure in
                // one of them does not stop the checks after it. Codes 8, 9 and 10 have no local
                // catch.
                if (mObj.optString("status_id").equals("4")) {
//                     send deleted chat message from shopkeeper to customer
                    try {
                        send_notificationCustomerChatDone(context,mObj.optString("status_id"),mObj.optString("msg"),mObj.optString("sh_id"),mObj.optString("sh_r_id"),mObj.optString("customer_id"),mObj.optString("email_shop"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mObj.optString("status_id").equals("3"))
                {
//                      Chat Deleted By Customer
                        try {
                            // The balance is saved only when the key is present and not JSON null;
                            // the chat-deleted notification is sent either way.
                            if (mObj.has("remaining_balance") && !mObj.isNull("remaining_balance"))
                            {
                                // Only the shopkeeper balance field is set on the new bean before
                                // it is passed to SessionManager.saveBlance.
                                AddBlanceBean addBlance = new AddBlanceBean();
                                addBlance.setShopkeeper_balance(mObj.optString("remaining_balance"));
                                SessionManager.saveBlance(context,addBlance);
                            }
                            send_notificationShopkeeperChatDone(context,mObj.optString("status_id"),mObj.optString("msg"),mObj.optString("sh_id"),mObj.optString("sh_r_id"),mObj.optString("customer_id"),mObj.optString("email_customer"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

                if (mObj.optString("status_id").equals("5"))
                {
//                      Deal Done by Customer
                    try {

                        // For code 5 the notification itself depends on this key. Without
                        // remaining_balance nothing is sent. With it set to JSON null, only a log
                        // line is written before sending. With a value, the balance is saved first
                        // and then the notification is sent.
                        if(mObj.has("remaining_balance"))
                        {
                            if(mObj.isNull("remaining_balance"))
                            {
                                Log.i("Remaining Balance", "Null");
                            }
                            else
                            {
                                AddBlanceBean addBlance = new AddBlanceBean();
                                addBlance.setShopkeeper_balance(mObj.optString("remaining_balance"));
                                SessionManager.saveBlance(context,addBlance);
                            }

                            send_notificationDealDoneByCustomer(context,mObj.optString("msg"),mObj.optString("status_id"),mObj.optString("sh_id"),mObj.optString("sh_r_id"),mObj.optString("customer_id"),mObj.optString("deal_status"),mObj.optString("email_customer"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
//                     Deal Done by Shopkeeper
                if (mObj.optString("status_id").equals("6")) {
                    try {

                        // The argument order differs from the deal-done-by-customer call: sh_r_id
                        // comes before sh_id here, which matches this helper's signature.
                        send_notificationDealDoneByShopkeeper(context,mObj.optString("msg"),mObj.optString("status_id"),mObj.optString("sh_r_id"),mObj.optString("sh_id"),mObj.optString("customer_id"),mObj.optString("deal_status"),mObj.optString("email_shop"));
                                }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
            }
//                        End of Deal Done by Shopkeeper
                if(mObj.optString("status_id").equals("7"))
                {
//                      Advertise Message Notification
                    try{
                        // Unlike optString, getString throws JSONException when message,
                        // customer_id or status_id is missing. The local catch then skips the
                        // broadcast for this code only.
                        Send_AdvertNotificationToCustomer(context,mObj.getString("message"), mObj.getString("customer_id"),mObj.getString("status_id"),
                                mObj.optString("shop_ad_id"), mObj.optString("attachment"));
                    }catch (Exception e){e.printStackTrace();}
                }

//                        End of Advertise Notification


                if(mObj.optString("status_id").equals("8"))
                {
//                      Customer Send Offer Request to Shopkeeper
                    send_offers(context, mObj.optString("sh_id"), mObj.optString("status_id"), mObj.optString("sh_r_id"), mObj.optString("msg"), mObj.optString("customer_id"),mObj.optString("customer_email"));
                }
//                      End of Customer Send Offer Request to Shopkeeper


//                      Promotional Add to Customer
                if(mObj.optString("status_id").equals("9"))
                {
                    // The promotional codes pass message and attachment through unchanged, without
                    // the "null" to "Attachment" replacement used for chat messages.
                    send_promotionalAddToCustomer(context, mObj.optString("message"), mObj.optString("attachment"), mObj.optString("status_id"));
                }

//                      End of Promotional Add to Customer



//                      Promotional Add to Shopkeeper
                if(mObj.optString("status_id").equals("10"))
                {
                    // Code 10 builds the same three extras as code 9 through a separate helper;
                    // only the status_id value from the payload tells the two apart.
                    send_promotionalAddToShopkeeper(context, mObj.optString("message"), mObj.optString("attachment"), mObj.optString("status_id"));
                }

//                      End of Promotional Add to Shopkeeper


            }

         }catch (Exception e){e.printStackTrace();}
        }catch ( Exception  e){e.printStackTrace();}

    }

//    Method is used for Send Notification to Shopkeeper Screen and creating Intent for Notification


    private static void send_notification(Context context, String customer_id, String description, String date,int sh_r_id , String status_id, String customer_email, String cat_nama, String sub_name)
    {
        // When date cannot be parsed, milliseconds stays 0, and 0 is sent as the date extra.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;
        try{
            // SimpleDateFormat parses in the device's default time zone, so the same server string
            // gives different epoch milliseconds on devices in different zones.
            Date mdate = simpleDateFormat.parse(date);
            long timeInMilliseconds = mdate.getTime();
           milliseconds = timeInMilliseconds;
        }catch (ParseException e)
        {
            e.printStackTrace();
        }


        // Each setAction call replaces the previous action, so the intent is broadcast with
        // customer_email as its action; the extras are what carry the data.
        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        // sh_r_id is put as an int here, taken from optInt, which yields 0 when the field is
        // missing or not a number. The other helpers put it as a String.
        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        // Html.fromHtml turns the markup into text, with each <br> becoming a line break. For
        // category Food, sub category Fruit and description Apples, the extra reads "Shopping
        // Category: Food", "Shopping Sub Category Fruit" and "Apples" on separate lines.
        String message = "<html><body>Shopping Category: "+cat_nama+"<br>Shopping Sub Category "+sub_name+"<br>"+description+"</p></body></html>";
        String mMessage = String.valueOf(Html.fromHtml(message));

        notifyIntent.putExtra("message",mMessage);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("date",milliseconds);
        notifyIntent.setAction("date");

        notifyIntent.putExtra("customer_email",customer_email);
        notifyIntent.setAction("customer_email");


        mContext.sendBroadcast(notifyIntent);
    }

//    This Method is Used for Sending Notification to Customer Screen and Shopkeeper Screen and creating Intent for Notifications


    private static void send_customer_notification(Context context, String message, String sh_r_id, String date,String sh_id,String customer_id,String status_id, String attachment, String customer_email)
    {
        // Same parsing as in send_notification: an empty or unparseable date leaves milliseconds
        // at 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;
        try{
            Date mdate = simpleDateFormat.parse(date);
            long timeInMilliseconds = mdate.getTime();
            milliseconds = timeInMilliseconds;
        }catch (ParseException e)
        {
            e.printStackTrace();
        }

        // The Intent is built from mContext but broadcast on the context argument.
        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);

        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        // optString returns the text "null" for a JSON null value, so a chat message sent as JSON
        // null is shown as the word Attachment.
        if(message.equals("null"))
        {
            notifyIntent.putExtra("message","Attachment");
        }
        else
        {
            notifyIntent.putExtra("message",message);
        }

        notifyIntent.setAction("message");


        notifyIntent.putExtra("date",milliseconds);
        notifyIntent.setAction("date");

        notifyIntent.putExtra("customer_email",customer_email);
        notifyIntent.setAction("customer_email");

        context.sendBroadcast(notifyIntent);
    }

    /**
     * Builds the customer-to-shopkeeper chat broadcast with the same date and "null" handling as
     * send_customer_notification. It carries customer_id and shop_email instead of sh_id and
     * customer_email, and uses mContext both to build and to send the intent.
     */
    private static void sendMessageCustomerToShopkeeper(Context context, String customer_id, String sh_r_id, String message, String date,String Status_id, String shop_email)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;
        try{
            Date mdate = simpleDateFormat.parse(date);
            long timeInMilliseconds = mdate.getTime();
            milliseconds = timeInMilliseconds;
        }catch (ParseException e)
        {
            e.printStackTrace();
        }


        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", Status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        if(message.equals("null"))
        {
            notifyIntent.putExtra("message","Attachment");
        }
        else
        {
            notifyIntent.putExtra("message",message);
        }

        notifyIntent.setAction("message");


        // date is a long extra, set to 0 when parsing fails, so the receiver has to read it as a
        // long.
        notifyIntent.putExtra("date",milliseconds);
        notifyIntent.setAction("date");

        notifyIntent.putExtra("shop_email",shop_email);
        notifyIntent.setAction("shop_email");

        mContext.sendBroadcast(notifyIntent);
    }
//    This method sends a notification to the customer when the chat is deleted by the shopkeeper
    private static void send_notificationCustomerChatDone(Context context, String status_id, String msg, String sh_id,String sh_r_id, String customer_id, String email_shop)
    {
        // No date is parsed for chat-deleted messages. The server's msg text goes in under the
        // "message" key and the shop email under "email_shop".
        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);

        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");
        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");
        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");
        notifyIntent.putExtra("email_shop", email_shop);
        notifyIntent.setAction("email_shop");
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");
        notifyIntent.putExtra("message",msg);
        notifyIntent.setAction("message");

        context.sendBroadcast(notifyIntent);

    }

//    This method sends a notification to the shopkeeper when the chat is deleted by the customer

    private static void send_notificationShopkeeperChatDone(Context context, String status_id, String msg, String sh_id,String sh_r_id, String customer_id, String email_customer) {

        // Mirrors the customer chat-done helper, with email_customer in place of email_shop; the
        // last action set, and so the one broadcast, is email_customer.
        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("message", msg);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        notifyIntent.putExtra("email_customer", email_customer);
        notifyIntent.setAction("email_customer");

        context.sendBroadcast(notifyIntent);
    }

//    This method sends a notification to the shopkeeper when a deal is done by the customer

    private static void send_notificationDealDoneByCustomer(Context context, String message, String status_id, String sh_id, String sh_r_id, String customer_id, String deal_status, String email_customer) {
        // Unlike the chat-done helpers, this one also forwards deal_status exactly as the server
        // sent it.
        Intent notifyIntent = new Intent(mContext, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");
        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        notifyIntent.putExtra("deal_status", deal_status);
        notifyIntent.setAction("deal_status");

        notifyIntent.putExtra("message",message);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("email_customer", email_customer);
        notifyIntent.setAction("email_customer");

        context.sendBroadcast(notifyIntent);
    }

//    This method sends a notification to the customer when a deal is done by the shopkeeper

    private static void send_notificationDealDoneByShopkeeper(Context context, String message, String status_id, String sh_r_id, String sh_id,  String customer_id, String deal_status, String email_shop) {
        // This helper uses the context argument throughout, so it does not depend on mContext.
        Intent notifyIntent = new Intent(context, NotifyServiceReceiver.class);
        notifyIntent.putExtra("message", message);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        notifyIntent.putExtra("deal_status", deal_status);
        notifyIntent.setAction("deal_status");

        notifyIntent.putExtra("email_shop", email_shop);
        notifyIntent.setAction("email_shop");

        context.sendBroadcast(notifyIntent);
    }

//    This method sends an advertisement notification to the customer

    private static void Send_AdvertNotificationToCustomer(Context context, String description, String customer_id, String status_id, String shop_ad_id, String attachment)
    {

        // The description parameter is put under the "message" key. shop_ad_id and attachment come
        // from optString, so they arrive as empty strings when absent.
        Intent notifyIntent = new Intent(context, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");

        notifyIntent.putExtra("shop_ad_id",shop_ad_id);
        notifyIntent.setAction("shop_ad_id");

        notifyIntent.putExtra("message",description);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("attachment",attachment);
        notifyIntent.setAction("attachment");

        context.sendBroadcast(notifyIntent);
    }

//    This method sends a notification to the shopkeeper when a customer sends a request from an offer

    private static void send_offers(Context context, String sh_id, String status_id, String sh_r_id, String msg, String customer_id, String customer_email)
    {

        // The text goes under the "msg" key here, not "message", so code 8 has to be read from
        // that key.
        Intent notifyIntent = new Intent(context, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("customer_id", customer_id);
        notifyIntent.setAction("customer_id");


        notifyIntent.putExtra("sh_id", sh_id);
        notifyIntent.setAction("sh_id");

        notifyIntent.putExtra("sh_r_id", sh_r_id);
        notifyIntent.setAction("sh_r_id");

        notifyIntent.putExtra("msg",msg);
        notifyIntent.setAction("msg");

        notifyIntent.putExtra("customer_email",customer_email);
        notifyIntent.setAction("customer_email");


        context.sendBroadcast(notifyIntent);

    }
//    This method sends a promotional ad notification to the shopkeeper
    private static void send_promotionalAddToShopkeeper(Context context, String message, String attachment, String status_id)
    {
        Intent notifyIntent = new Intent(context, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("message",message);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("attachment",attachment);
        notifyIntent.setAction("attachment");

        context.sendBroadcast(notifyIntent);
    }
//    This method sends a promotional ad notification to the customer
    private static void send_promotionalAddToCustomer(Context context, String message, String attachment, String status_id)
    {
        // The body is the same as the shopkeeper variant; the two calls differ only in the
        // status_id value they are given.
        Intent notifyIntent = new Intent(context, NotifyServiceReceiver.class);
        notifyIntent.putExtra("status_id", status_id);
        notifyIntent.setAction("status_id");

        notifyIntent.putExtra("message",message);
        notifyIntent.setAction("message");

        notifyIntent.putExtra("attachment",attachment);
        notifyIntent.setAction("attachment");

        context.sendBroadcast(notifyIntent);
    }

//      Handler used to refresh the Customer Home page when an event happens

    private static Handler cust_home_Handler = new Handler()
    {
        // The no-argument Handler constructor binds to the looper of the thread that initializes
        // this class, so handleMessage runs there instead of on the service thread that posts the
        // message.
        @Override
        public void handleMessage(android.os.Message msg)
        {

            // A new CustomerHomeFragment instance is created for each message, and
            // refreshCustomerHome is called on that instance directly.
            CustomerHomeFragment customerHomeFragment = new CustomerHomeFragment();
            if (customerHomeFragment != null)
            {
                customerHomeFragment.refreshCustomerHome();
            }

        }
    };




//      Handler used to refresh the Shopkeeper Home page when an event happens

    private static Handler shopkeeper_home_handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {

            // Each message builds a new HomeFragement and calls onrefreshHome on that new
            // instance.
            HomeFragement homeFragment = new HomeFragement();
            if (homeFragment != null)
            {
                homeFragment.onrefreshHome();
            }

        }
    };

    private static Handler shopkeeperRefreshShoppingTime = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {

            // Same pattern for the shopping-time refresh: a new HomeFragement for each message,
            // with onrefreshShoppingTime called on it.
            HomeFragement homeFrag = new HomeFragement();
            homeFrag.onrefreshShoppingTime();

        }
    };



}
