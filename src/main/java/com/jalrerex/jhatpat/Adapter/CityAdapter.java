/*
 * Shows city names from a list of CityBean, one row each, using the state item layout and its
 * state_statename text view.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.CityBean;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<CityBean> alst;

	public CityAdapter(Context c, ArrayList<CityBean> alst) {
		mContext = c;
		this.alst = alst;
	}

	public int getCount() {
		return alst.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call instead of reusing convertView; getItem and getItemId
	 * both return the position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.stateitem_xml, null);
		TextView city_cityname = (TextView) v.findViewById(R.id.state_statename);
		city_cityname.setText(alst.get(position).getCity_name());
		return v;
	}
}
