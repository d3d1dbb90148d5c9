/*
 * Fills a history list of advertising package purchases from PackageHistoryBean entries, one
 * package_history_item row each. getView reuses rows through a ViewHolderItem tag. It writes the
 * serial number, the formatted purchase date, the charge with a ".00 Rs" suffix, and the package
 * taken shown as amount and quantity.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.PackageHistoryBean;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class PackageHistoryAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<PackageHistoryBean> alphb;	

	public PackageHistoryAdapter(Context mContext,
			ArrayList<PackageHistoryBean> alphb) {
		this.mContext = mContext;
		this.alphb = alphb;
	}

	@Override
	public int getCount() {
		return alphb.size();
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
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating without a parent means the root's layout_ attributes from the XML are not
			// applied to the row.
			convertView = inflater.inflate(R.layout.package_history_item, null);

			holder.pkg_sno = (TextView) convertView.findViewById(R.id.pkg_sno);
			holder.pkg_date = (TextView) convertView
					.findViewById(R.id.pkg_date);
			holder.pkg_advertising_charge = (TextView) convertView.findViewById(R.id.pkg_advertising_charge);
			holder.pkg_currentbal = (TextView) convertView
					.findViewById(R.id.pkg_currentbal);
			holder.pkg_advertising_pkg_taken = (TextView) convertView.findViewById(R.id.pkg_advertising_pkg_taken);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}
		// An exception while binding is printed, and the row is returned with only the fields set
		// before it.
		try {

			holder.pkg_sno.setText("" + alphb.get(position).getSno());
			String date = DateTimeFormate.getDateTime(alphb.get(position).getPurchase_date());
			holder.pkg_date.setText(date);
			// The charge is printed as it stands with ".00 Rs" appended, so 150 shows "150.00 Rs".
			holder.pkg_advertising_charge.setText(alphb.get(position).getAdvertising_charges() + ".00 Rs");
			// The amount and quantity are joined with "*" as text, so 500 and 2 show "500*2" and
			// nothing is multiplied.
			holder.pkg_advertising_pkg_taken.setText(alphb.get(position).getTotal_purchase_amount()+ "*" + alphb.get(position).getPack_quantity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the five text views found once per inflated row.
	 */
	public static class ViewHolderItem {
		TextView pkg_sno,pkg_date, pkg_advertising_charge, pkg_currentbal, pkg_advertising_pkg_taken;
	}

}
