/*
 * Lists shopkeepers by name, each row with a checkbox, and records which ones are ticked. A
 * boolean array indexed by position keeps each row's state, so a recycled row view shows the right
 * check. The static checkShopkeeperList collects the ticked beans for other code to read. Each new
 * adapter replaces that list with an empty one.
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
import com.jalrerex.jhatpat.Bean.AvailableShopkeeperBean;

import java.util.ArrayList;

public class AvailableShopkeeperAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	View v;
	MyHolder holder;
	ArrayList<AvailableShopkeeperBean> alasb;
	/**
	 * Shared by all instances; ticking a row adds its bean and unticking removes it through
	 * equals.
	 */
	public static ArrayList<AvailableShopkeeperBean> checkShopkeeperList;
	boolean[] checkBoxState;

	public AvailableShopkeeperAdapter(Context mContext,
			ArrayList<AvailableShopkeeperBean> availableshopkeeppermodel) {
		super();
		this.mContext = mContext;
		this.alasb = availableshopkeeppermodel;
		this.inflater = LayoutInflater.from(mContext);
		// One flag per row, all false at the start and indexed by list position.
		checkBoxState = new boolean[availableshopkeeppermodel.size()];
		checkShopkeeperList = new ArrayList<AvailableShopkeeperBean>();

	}

	public int getCount() {
		return alasb.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its MyHolder tag when one is given, otherwise inflates a row and tags
	 * it. The listener is set again on every bind, so it captures the position the row now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.avail_shopkeeper_item, null);
			holder = new MyHolder();
			holder.availshop_item_name = (TextView) v
					.findViewById(R.id.availshop_item_name);
			holder.availshop_item_checkbox = (CheckBox) v
					.findViewById(R.id.availshop_item_checkbox);
			v.setTag(holder);
		} else {
			holder = (MyHolder) v.getTag();
		}
		holder.availshop_item_name.setText(alasb.get(position)
				.getShopkeeper_name());
		// restore the check state, recycled rows keep the old one otherwise
		holder.availshop_item_checkbox.setChecked(checkBoxState[position]);
		holder.availshop_item_checkbox
				.setOnClickListener(new View.OnClickListener() {

					// The checkbox has already toggled when onClick runs, so isChecked gives the
					// new state.
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							checkBoxState[position] = true;
							checkShopkeeperList.add(alasb.get(position));
						} else {
							checkBoxState[position] = false;
							checkShopkeeperList.remove(alasb.get(position));
						}
					}
				});
		return v;
	}

	public class MyHolder {
		TextView availshop_item_name;
		CheckBox availshop_item_checkbox;
	}

}
