/*
 * Renders a shopkeeper's deal history, one shopkeeper_history_item row per HistoryBean. Each row
 * shows a serial number, a formatted deal date, a deal-done or deal-not-done label with the
 * deducted amount, the customer name and, when present, the customer address. getView builds a
 * ViewHolderItem on first inflation and tags it on the row. Later calls take the holder from the
 * recycled row, hide the delivery layout and rebind each bound field from the bean at the given
 * position.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.HistoryBean;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class ShopkeeperHistoryAdapter extends BaseAdapter {

	Context mcContext;
	ArrayList<HistoryBean> alhs;
	public ShopkeeperHistoryAdapter(Context mcContext,ArrayList<HistoryBean> alhs)
	{
		this.mcContext=mcContext;
		this.alhs=alhs;
	}
	@Override
	public int getCount() {
		return alhs.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer, not the HistoryBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		if (convertView == null) {
			holder = new ViewHolderItem();
			final LayoutInflater inflater = (LayoutInflater) mcContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the layout's root parameters are not resolved against
			// the list here.
			convertView = inflater.inflate(R.layout.shopkeeper_history_item, null);

			
			holder.hs_shopkeeper_sno = (TextView)convertView.findViewById(R.id.hs_shopkeeper_sno);	
			holder.hs_shopkeeper_deal_date = (TextView)convertView.findViewById(R.id.hs_shopkeeper_deal_date);
			holder.hs_shopkeeper_dealmsg = (TextView)convertView.findViewById(R.id.hs_shopkeeper_dealmsg);
			holder.hs_shopkeeper_deal_done = (TextView)convertView.findViewById(R.id.hs_shopkeeper_deal_done);
			holder.hs_shopkeeper_delivery_charges_rs=(TextView)convertView.findViewById(R.id.hs_shopkeeper_delivery_charges_rs);
			holder.hs_shopkeeper_advertising_charge_current_bal=(TextView)convertView.findViewById(R.id.hs_shopkeeper_advertising_charge_current_bal);
			holder.hs_shopkeeper_customernm=(TextView)convertView.findViewById(R.id.hs_shopkeeper_customernm);
			holder.hs_shopkeeper_dealdonelayout=(LinearLayout)convertView.findViewById(R.id.hs_shopkeeper_dealdonelayout);
			holder.hs_shopkeeper_deliverylayout=(LinearLayout)convertView.findViewById(R.id.hs_shopkeeper_deliverylayout);
			holder.hs_shopkeeper_current_bal_layout=(LinearLayout)convertView.findViewById(R.id.hs_shopkeeper_current_bal_layout);
			holder.hs_shopkeeper_address=(TextView)convertView.findViewById(R.id.hs_shopkeeper_address);
			convertView.setTag(holder);
		}
		else
		{
			 holder = (ViewHolderItem) convertView.getTag();
			 // Only recycled rows get the delivery section hidden here; a freshly inflated row
			 // keeps the visibility its layout file gives it.
			 holder.hs_shopkeeper_deliverylayout.setVisibility(View.GONE);
		}
		
		// Concatenating with an empty string always hands setText a String, whatever type getsNo
		// returns.
		try{
			// serial number
			holder.hs_shopkeeper_sno.setText(""+alhs.get(position).getsNo());
			
			// date
			final String Dealdate=DateTimeFormate.getDateTime(alhs.get(position).getDeal_date());
			holder.hs_shopkeeper_deal_date.setText(Dealdate);
			// deal done deal not done
			if(alhs.get(position).getRequest_status().equals("1"))
			{
				holder.hs_shopkeeper_dealmsg.setText("Deal Not Done: ");
				holder.hs_shopkeeper_deal_done.setText(alhs.get(position).getAmount_deduct()+".00"+ " Rs");
			}
			else
			{
				holder.hs_shopkeeper_dealmsg.setText("Deal Done: ");
				holder.hs_shopkeeper_deal_done.setText(alhs.get(position).getAmount_deduct()+".00"+ " Rs");
			}
			
			// customer name
			
			holder.hs_shopkeeper_customernm.setText(alhs.get(position).getCustomer_name());
			
			// customer address
			
			if(alhs.get(position).getCustomer_address()!=null)
			{
				holder.hs_shopkeeper_address.setVisibility(View.VISIBLE);
				holder.hs_shopkeeper_address.setText(alhs.get(position).getCustomer_address());
			}
			else
			{
				holder.hs_shopkeeper_address.setVisibility(View.GONE);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		return convertView;}

/**
 * Caches each child view found at inflation, so rebinding a recycled row needs no lookups.
 */
static class ViewHolderItem {
TextView hs_shopkeeper_sno;
TextView hs_shopkeeper_deal_date;
TextView hs_shopkeeper_dealmsg;
TextView hs_shopkeeper_deal_done;
TextView hs_shopkeeper_delivery_charges_rs;
TextView hs_shopkeeper_advertising_charge_current_bal;
TextView hs_shopkeeper_customernm;
TextView hs_shopkeeper_address;
LinearLayout hs_shopkeeper_dealdonelayout;
LinearLayout hs_shopkeeper_deliverylayout;
LinearLayout hs_shopkeeper_current_bal_layout;
}
}
