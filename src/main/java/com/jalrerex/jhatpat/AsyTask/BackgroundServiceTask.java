/*
 * Refreshes local lookup data in the background. It fetches categories, cities, the signed-in
 * shopkeeper's balance and advertisement categories from the server one after another, and writes
 * them into local storage through the manager classes and SessionManager. The four steps run in a
 * fixed order on the AsyncTask worker thread and share only the context. Each step catches its own
 * exceptions, so a failure in one does not stop the next. Nothing is reported back to the caller.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Bean.AdvBean;
import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.AdvManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.Manager.CityManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input and returns nothing, so callers just execute it and rely on the rows and session
 * values it writes.
 */
public class BackgroundServiceTask extends AsyncTask<Void, Void, Void> {
    /**
     * Handed to every manager and to SessionManager, so it must stay usable for as long as the
     * task runs.
     */
    Context mContext;
    String TAG = "BackgroundServiceTask";

    public BackgroundServiceTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each call blocks on its own network request, so the total time is the sum of all four
        // round trips.
        syn_category();
        syn_city();
        syn_getBlance();
        syn_getAdvCategory();
        return null;
    }

    private void syn_category() {
        CategoryManager cm = new CategoryManager(mContext);
        String category = null;
        // If the request throws, category stays null and the parse below fails inside the next
        // try, so the stored categories are left untouched.
        try {
            category = HttpConnectionMethod.HttpGet(HostUrl.get_category);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject mObj = new JSONObject(category);
            if (mObj.optString("status").equals("true")) {
                JSONArray jsonArray = mObj.optJSONArray("categories");
                Log.e("length", jsonArray.length() + "");
                if (jsonArray != null) {
                    // The table is rebuilt only when the stored row count differs from the server
                    // count. With 12 stored rows and 12 received, nothing is written, even if
                    // names changed.
                    if (cm.rowCount() != jsonArray.length()) {
                        // Clearing before inserting keeps old and new rows from piling up
                        // together.
                        cm.deleteCategory();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject Obj = jsonArray.optJSONObject(i);
                            CategoryBean cb = new CategoryBean();
                            // The id is set only when cat_id is present; otherwise the bean keeps
                            // its default id.
                            if (Obj.has("cat_id")) {
                                cb.setId(Obj.optInt("cat_id"));
                            }
                            cb.setName(Obj.optString("cat_name"));
                            // Every synced category is stored with no children and an unchecked
                            // state.
                            cb.setHasChildren("0");
                            cb.setCheckStatus(0);
                            cm.insertCategory(cb);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e("Nullpointer Exception", e.toString() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void syn_city() {

        CityManager cm = new CityManager(mContext);
        String city = null;
        try {
            city = HttpConnectionMethod.HttpGet(HostUrl.get_city);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the "response" array is missing, jsonArray is null and length() throws a
            // NullPointerException. It is caught and logged here, leaving the city table as it
            // was.
            try {
                JSONObject Obj = new JSONObject(city);
                if (Obj.optString("status").equals("true")) {
                    JSONArray jsonArray = Obj.optJSONArray("response");
                    // Same rule as categories: the cities are replaced only when the counts
                    // differ.
                    if (jsonArray.length() != cm.rowCount()) {
                        cm.deleteCity();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mObj = jsonArray.optJSONObject(i);
                            CityBean cb = new CityBean();
                            // cit_id arrives as text and is parsed with Integer.valueOf. A
                            // non-numeric value throws NumberFormatException, which the outer
                            // catch logs, and the remaining cities are not inserted.
                            cb.setCity_id(Integer.valueOf(mObj.optString("cit_id")));
                            cb.setCity_name(mObj.optString("cit_name"));
                            cm.insertCity(cb);
                        }
                    }
                }
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.toString() + "");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void syn_getBlance() {
        // Runs only for a signed-in user whose stored id is positive; otherwise no request is
        // made.
        if (SessionManager.getSignIn(mContext).getId() > 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sh_id", SessionManager.getSignIn(mContext).getId() + ""));
            try {
                String response = HttpConnectionMethod.
                        post(HostUrl.get_balance, params);

                // The reply is parsed only while the shared HostUrl.checkNull flag is true.
                if (HostUrl.checkNull) {
                    JSONObject mObj = new JSONObject(response);
                    if (mObj.optString("status").equals("true")) {
                        Log.e("shopkeeper_balance", mObj.optString("shopkeeper_balance"));
                        Log.e("shopkeeper_expiary_date", mObj.optString("shopkeeper_expiary_date"));
                        AddBlanceBean addBlance = new AddBlanceBean();
                        // Only the "Balance" field is saved to the session; the two fields above
                        // are just logged.
                        addBlance.setShopkeeper_balance(mObj.optString("Balance"));
                        SessionManager.saveBlance(mContext, addBlance);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void syn_getAdvCategory() {
        // getting all adv categories and store in database
        AdvManager advMng = new AdvManager(mContext);
        try {
            String adv_category = HttpConnectionMethod.
                    HttpGet(HostUrl.ad_category);
            JSONObject mObj = new JSONObject(adv_category);

            if (mObj.optString("status").equals("true")) {
                JSONArray mArray = mObj.optJSONArray("response");
                // Unlike the other steps, any successful reply that has an array clears and
                // refills the advertisement table without comparing counts. An empty array leaves
                // the table empty.
                if (mArray != null) {
                    advMng.deleteAdv();
                    for (int i = 0; i < mArray.length(); i++) {
                        // getJSONObject throws JSONException for an element that is not an object.
                        // That ends the loop and keeps only the rows inserted so far.
                        JSONObject Obj = mArray.getJSONObject(i);
                        AdvBean advBean = new AdvBean();
                        advBean.setCategory_id(Obj.optString("category_id"));
                        advBean.setCategory_name(Obj.optString("Category_name"));
                        advMng.insertAdv(advBean);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
