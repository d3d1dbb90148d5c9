/*
 * Fetches the subcategories for one category from the server, showing a spinner the user cannot
 * cancel, and hands the parsed list to a SubcategoryListener. The request pairs are posted as they
 * are. The int id is not sent by this class; it is stamped onto each parsed SubCategoryBean as its
 * category id. A status other than "true" gives noRecordFound, and a parse failure gives
 * internet_error.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;
import com.jalrerex.jhatpat.ShopkeeperFragment.SignUpShopeKeeperFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAsyTask extends AsyncTask<Void, String, String>{
    ProgressDialog pDialog;
    Context mContext;
    List<NameValuePair> params;
    int id;
    SignUpShopeKeeperFragment.SubcategoryListener subListener;
    public SubAsyTask(Context mContext,List<NameValuePair> params,int id,SignUpShopeKeeperFragment.SubcategoryListener subListener) {
        this.mContext=mContext;
        this.params=params;
        this.id=id;
        this.subListener=subListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog=new ProgressDialog(mContext);
        pDialog.setMessage("Please Wait....");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        // Uses this.params because the varargs parameter of the same name hides the field. Runs
        // off the UI thread.
        String response=HttpConnectionMethod.post(HostUrl.get_sub_category,this.params);
        return response;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(pDialog!=null&&pDialog.isShowing()){
            try{
                pDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        // The list is built fresh for each reply. If the array has no usable entries, onSucess
        // receives it empty.
        ArrayList<SubCategoryBean>alscb=new ArrayList<>();
        if(HostUrl.checkNull) {
            try{
                JSONObject mObj=new JSONObject(s);
                if(mObj.optString("status").equals("true")){
                    JSONArray jsonArray=mObj.optJSONArray("subcategories");
                    if(jsonArray!=null) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject Obj = jsonArray.optJSONObject(i);
                            SubCategoryBean scb=new SubCategoryBean();
                            // Entries with a missing or null sub_cat_id are skipped. For example,
                            // [{"sub_cat_id":"4","sub_cat_name":"Tea"},{"sub_cat_id":null}] gives
                            // one bean with sub_cat_id 4, name "Tea" and category_id equal to id.
                            if(Obj.has("sub_cat_id")&&!Obj.isNull("sub_cat_id")) {
                                scb.setCategory_id(id);
                                // optString turns a JSON number into text, so both "4" and 4 parse
                                // to 4 here.
                                scb.setSub_cat_id(Integer.valueOf(Obj.optString("sub_cat_id")));
                                scb.setSub_cat_name(Obj.optString("sub_cat_name"));
                                alscb.add(scb);
                            }
                        }
                        // Called once, after every entry has been examined, with the whole list.
                        subListener.onSucess(alscb);
                    }
                }else{
                    subListener.onError(AppInfoMessage.noRecordFound);
                }

            }catch (JSONException ex){
                ex.printStackTrace();
                subListener.onError(AppInfoMessage.internet_error);
            }

        }
    }
}
