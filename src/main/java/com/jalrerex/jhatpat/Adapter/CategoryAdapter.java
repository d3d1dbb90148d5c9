/*
 * Lists category names from a list of CategoryBean, each row with a checkbox whose state is kept
 * in a boolean array indexed by position. A click on the checkbox saves the new state through
 * CategoryManager.updateCategory. It sends a new bean that carries only the category id and a
 * check status of 1 or 0. The checkbox is set to GONE on every bind, so a row shows only the name.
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
import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Manager.CategoryManager;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	View v;
	MyHolder holder;
	ArrayList<CategoryBean> alcategory;
	boolean[] checkBoxState;
	CategoryManager cm;

	public CategoryAdapter(Context mContext, ArrayList<CategoryBean> lstcategory) {
		super();
		this.mContext = mContext;
		this.alcategory = lstcategory;
		this.inflater = LayoutInflater.from(mContext);
		cm = new CategoryManager(mContext);
		checkBoxState = new boolean[lstcategory.size()];

	}

	public int getCount() {
		return alcategory.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A given convertView is reused through its MyHolder tag; a new row is inflated and tagged
		// only when none is given.
		this.v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.category_item, null);
			holder = new MyHolder();
			holder.cat_item_name = (TextView) v
					.findViewById(R.id.cat_item_name);
			holder.cat_item_checkbox = (CheckBox) v
					.findViewById(R.id.cat_item_checkbox);
			v.setTag(holder);
		} else {
			holder = (MyHolder) v.getTag();
		}
		holder.cat_item_name.setText(alcategory.get(position).getName());
		holder.cat_item_checkbox.setChecked(checkBoxState[position]);
		holder.cat_item_checkbox.setVisibility(View.GONE);
		// A focusable child in a list row can keep the row itself from getting item clicks, so the
		// checkbox is made non-focusable.
		holder.cat_item_checkbox.setFocusable(false);

		holder.cat_item_checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the id and the check status are set on this bean before it is passed to
				// updateCategory.
				CategoryBean cb = new CategoryBean();
				if (((CheckBox) v).isChecked()) {
					checkBoxState[position] = true;
					cb.setId(alcategory.get(position).getId());
					cb.setCheckStatus(1);
					cm.updateCategory(cb);
				} else {
					checkBoxState[position] = false;
					cb.setId(alcategory.get(position).getId());
					cb.setCheckStatus(0);
					cm.updateCategory(cb);
				}
			}
		});
		return v;
	}

	public class MyHolder {
		public TextView cat_item_name;
		public CheckBox cat_item_checkbox;
	}

}
