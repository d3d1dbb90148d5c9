/*
 * Lists subcategories with a checkbox each and mirrors every toggle into the store behind
 * SubcategoryManager. Checking inserts a copy of the bean with check status 1, and unchecking
 * deletes it by sub_cat_id. Checked flags live in checkBoxState, indexed by list position, and are
 * reapplied on each bind because rows are recycled through MyHolder.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Manager.SubcategoryManager;

import java.util.ArrayList;

public class SubAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<SubCategoryBean> alsb;
    LayoutInflater inflater;
    boolean[] checkBoxState;
    SubcategoryManager smng;

    public SubAdapter(Context mContext, ArrayList<SubCategoryBean> alsb) {
        this.mContext = mContext;
        this.alsb = alsb;
        inflater = LayoutInflater.from(mContext);
        // Sized once from the list, with every flag starting false, so all rows start unchecked
        // whatever the store holds; the list must not grow after construction, or later positions
        // fall outside the array.
        checkBoxState = new boolean[alsb.size()];
        smng=new SubcategoryManager(mContext);
    }

    @Override
    public int getCount() {
        return alsb.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scratch fields overwritten on each getView call; the click listener uses the captured
     * position, not these.
     */
    View v;
    MyHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.sub_item_xml, null);
            holder = new MyHolder();

            holder.sub_category_Name = (TextView) v.findViewById(R.id.sub_category_Name);
            holder.sub_item_checkbox = (CheckBox) v.findViewById(R.id.sub_item_checkbox);
            v.setTag(holder);
        } else {
            holder = (MyHolder) v.getTag();
        }
        holder.sub_category_Name.setText(alsb.get(position).getSub_cat_name());
        // Reapplied on every bind, since a recycled row would otherwise keep the check of the row
        // it last showed.
        holder.sub_item_checkbox.setChecked(checkBoxState[position]);

        // A new listener replaces the recycled row's old one, so clicks always act on the current
        // position.
        holder.sub_item_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    checkBoxState[position] = true;
                    // A fresh bean copies the ids and name and sets status 1, leaving the list's
                    // bean unchanged.
                    SubCategoryBean sb=new SubCategoryBean();
                    sb.setCategory_id(alsb.get(position).getCategory_id());
                    sb.setSub_cat_id(alsb.get(position).getSub_cat_id());
                    sb.setSub_cat_name(alsb.get(position).getSub_cat_name());
                    sb.setCheckStatus(1);

                    // insert only if the subcategory is not stored yet
                    int count=smng.getcount(alsb.get(position).getSub_cat_id());
                    // Only a count of exactly 1 skips the insert; a count of 0, or any other
                    // value, inserts.
                    if(count==1){

                    }else{
                        smng.insertSubcategory(sb);
                    }
                } else {
                    checkBoxState[position] = false;
                    // Deletes by sub_cat_id without checking the count first.
                    smng.deleteSubcategory(alsb.get(position).getSub_cat_id());
                }
            }
        });
        return v;
    }

    /**
     * Holds the row's two views and is stored with setTag, so recycled rows skip findViewById.
     */
    public class MyHolder {
        TextView sub_category_Name;
        CheckBox sub_item_checkbox;
    }
}
