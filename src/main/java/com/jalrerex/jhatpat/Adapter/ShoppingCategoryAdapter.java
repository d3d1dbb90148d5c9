/*
 * Shows one row per CategoryBean in the caller's list, each inflated from shoppingcategory_item
 * with the bean's name in its text view. The list is held by reference, not copied, so changes to
 * it show once the adapter is notified. getItem returns the position rather than the bean, so
 * callers index the list themselves.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.CategoryBean;

import java.util.ArrayList;

public class ShoppingCategoryAdapter extends BaseAdapter {
    ArrayList<CategoryBean> alcategory;
    Context mContext;
    public ShoppingCategoryAdapter(Context mContext,ArrayList<CategoryBean> alcategory) {
        this.mContext = mContext;
        this.alcategory=alcategory;
    }
    @Override
    public int getCount() {
        return alcategory.size();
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

        // A new row is inflated for every position; convertView is never reused.
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view=inflater.inflate(R.layout.shoppingcategory_item,null);

        TextView shopping_category=(TextView) view.findViewById(R.id.shopping_category);
        shopping_category.setText(alcategory.get(position).getName());

        return view;
    }
}
