/*
 * Fills a list of a customer's past deals from HistoryBean entries, one customer_history_item row
 * each. getView reuses rows through a ViewHolderItem tag, then writes the serial number, the
 * formatted deal date, the shopkeeper name and a deal status label.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.HistoryBean;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class CustomerHistoryAdapter extends BaseAdapter {

	Context mcContext;
	ArrayList<HistoryBean> alhs;

	public CustomerHistoryAdapter(Context mcContext, ArrayList<HistoryBean> alhs) {
		this.mcContext = mcContext;
		this.alhs = alhs;
	}

	@Override
	public int getCount() {
		// The count follows the live list, so a caller that changes alhs must call
		// notifyDataSetChanged before the list redraws.
		return alhs.size();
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

		ViewHolderItem holder;
		if (convertView == null) {
			holder = new ViewHolderItem();
			LayoutInflater inflater = (LayoutInflater) mcContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.customer_history_item, null);

			holder.hs_sno = (TextView) convertView.findViewById(R.id.hs_sno);
			holder.hs_shopkeepernm = (TextView) convertView.findViewById(R.id.hs_shopkeepernm);
			holder.hs_deal_date = (TextView) convertView.findViewById(R.id.hs_deal_date);
			holder.hs_requestStatus = (TextView) convertView.findViewById(R.id.hs_requestStatus);

			// Storing the holder as the tag lets a recycled view skip the four findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}
		// Any exception while binding, such as a null request status, is printed, and the row is
		// returned with the fields set so far plus any text left from its earlier use.
		try {

			holder.hs_sno.setText("" + alhs.get(position).getsNo());
			String Dealdate = DateTimeFormate.getDateTime(alhs.get(position).getDeal_date());
			holder.hs_deal_date.setText(Dealdate);
			holder.hs_shopkeepernm.setText(alhs.get(position).getShopkeeper_name());
			// Only the exact string "2" reads as done; any other value, such as "02" or " 2",
			// shows "Deal Not Done".
			if(alhs.get(position).getRequest_status().equals("2")){
				holder.hs_requestStatus.setText("Deal Done");
			} else {
				holder.hs_requestStatus.setText("Deal Not Done");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the four text views found once per inflated row.
	 */
	static class ViewHolderItem {
		TextView hs_sno,hs_shopkeepernm, hs_deal_date,hs_requestStatus;
	}

}
