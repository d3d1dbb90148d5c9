/*
 * Shows one row per SubCategoryBean in the caller's list, inflated from sub_subcat_item with the
 * bean's sub_cat_name as its text. The list is held by reference, and getItem and getItemId both
 * return the position. Every getView call inflates a new row instead of reusing convertView.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.SubCategoryBean;

import java.util.ArrayList;

public class SubCategoryAdapter extends BaseAdapter {
    ArrayList<SubCategoryBean> alsub;
    Context mContext;

    public SubCategoryAdapter(Context mContext, ArrayList<SubCategoryBean> alsub) {
        this.mContext = mContext;
        this.alsub = alsub;
    }

    @Override
    public int getCount() {
        return alsub.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.sub_subcat_item, null);

        TextView subsub_subsubcat = (TextView) view.findViewById(R.id.subsub_subsubcat);
        subsub_subsubcat.setText(alsub.get(position).getSub_cat_name());
        return view;
    }
}
