/*
 * Lists the chosen shopkeepers by name, one selected_shop_item row for each
 * AvailableShopkeeperBean in the list the caller passes in.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.AvailableShopkeeperBean;

import java.util.ArrayList;

public class SelectedShopkeeperAdapter extends BaseAdapter {

	ArrayList<AvailableShopkeeperBean> checkShopkeeperList;
	Context mContext;
	public SelectedShopkeeperAdapter(Context mContext, ArrayList<AvailableShopkeeperBean> checkShopkeeperList) {
    this.mContext=mContext;
    this.checkShopkeeperList=checkShopkeeperList;
	}

	@Override
	public int getCount() {
		return checkShopkeeperList.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer, not the shopkeeper bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a new row and ignores convertView, so no holder or tag is needed.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.selected_shop_item, null);
	    
	    TextView selected_shop_name=(TextView) view.findViewById(R.id.selected_shop_name);
	    
	    // Only the shopkeeper name is bound, and position must index an element of the list.
	    selected_shop_name.setText(checkShopkeeperList.get(position).getShopkeeper_name());
	    
		return view;}
	
}
