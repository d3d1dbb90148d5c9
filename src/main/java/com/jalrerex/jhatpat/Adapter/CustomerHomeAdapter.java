/*
 * Binds chat summaries into customer_home_item rows. Each row shows a name, an unread count badge,
 * the last message text and an attachment icon picked from the file type. It also shows a
 * formatted date, a round picture and an average rating. Each row's review button replaces
 * content_frame with a CustomerReviewFragment for that row's sh_id and adds the change to the back
 * stack. Rows are reused through a ViewHolderItem tag, and one CircularImageLoader made in the
 * constructor serves every row.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.CustomerFragment.CustomerReviewFragment;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class CustomerHomeAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<ChatMessageBean> alchat;
	CircularImageLoader circle_imgloader;
	FragmentManager mFragmentManager;

	public CustomerHomeAdapter(Context mContext,
			ArrayList<ChatMessageBean> alchat, FragmentManager mFragmentManager) {
		this.mContext = mContext;
		this.alchat = alchat;
		this.mFragmentManager = mFragmentManager;
		// One loader is made per adapter and reused for every row, rather than being created in
		// getView.
		circle_imgloader = new CircularImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return alchat.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderItem holder;
		if (convertView == null) {
			holder = new ViewHolderItem();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false applies the row's layout params from the list
			// while leaving the list to add the view itself.
			convertView = inflater.inflate(R.layout.customer_home_item, parent,
					false);

			holder.cust_home_item_userimg = (ImageView) convertView
					.findViewById(R.id.cust_home_item_userimg);
			holder.cust_home_item_username = (TextView) convertView
					.findViewById(R.id.cust_home_item_username);
			holder.cust_home_item_statusnumber = (TextView) convertView
					.findViewById(R.id.cust_home_item_statusnumber);
			holder.cust_home_item_description = (TextView) convertView
					.findViewById(R.id.cust_home_item_description);
			holder.cust_home_item_date = (TextView) convertView
					.findViewById(R.id.cust_home_item_date);
			holder.home_item_attach = (ImageView) convertView
					.findViewById(R.id.home_item_attach);
			holder.cust_home_ratingbar = (RatingBar) convertView
					.findViewById(R.id.cust_home_ratingbar);
			holder.cust_home_checkreview = (Button) convertView
					.findViewById(R.id.cust_home_checkreview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		holder.cust_home_item_username.setText(alchat.get(position)
				.getCustomer_name());
		holder.cust_home_item_statusnumber.setText(""
				+ alchat.get(position).getUnreadmsg());

		String message = alchat.get(position).getDescription();
		// The description must not be null. An empty string clears the text a recycled row showed;
		// either way the attachment icon is hidden until the file type below shows one.
		if (!message.equals("")) {
			holder.cust_home_item_description.setVisibility(View.VISIBLE);
			holder.home_item_attach.setVisibility(View.GONE);
			holder.cust_home_item_description.setText(message);
		} else {
			holder.cust_home_item_description.setText("");
			holder.home_item_attach.setVisibility(View.GONE);
		}

		// The file type must not be null. Three separate checks pick the icon: "png" shows the
		// attachment drawable and "mp4" the video one. A type matching none of them, such as
		// "pdf", leaves the icon hidden as set above.
		final String fileType = alchat.get(position).getFile_type();
		if (fileType.equals("jpg") || fileType.equals("png")
				|| fileType.equals("jpeg")) {
			holder.home_item_attach.setVisibility(View.VISIBLE);
			holder.home_item_attach.setBackgroundResource(R.drawable.attachment);
		}

		if (fileType.equals("mp3")) {
			holder.home_item_attach.setVisibility(View.VISIBLE);
			holder.home_item_attach.setBackgroundResource(R.drawable.speaker);
		}

		if (fileType.equals("3gp") || fileType.equals("mov")
				|| fileType.equals("avi") || fileType.equals("mp4")) {
			holder.home_item_attach.setVisibility(View.VISIBLE);
			holder.home_item_attach
					.setBackgroundResource(R.drawable.video_attachment);
		}

		// getUnreadmsg must hold a decimal integer string, or parseInt throws out of getView. "3"
		// shows the badge with 3, while "0" or a negative value hides it.
		int count = Integer.parseInt(alchat.get(position).getUnreadmsg());
		if (count > 0) {
			holder.cust_home_item_statusnumber.setVisibility(View.VISIBLE);
			holder.cust_home_item_statusnumber.setText(""
					+ alchat.get(position).getUnreadmsg());
		} else {
			holder.cust_home_item_statusnumber.setVisibility(View.GONE);
		}

		String date = DateTimeFormate.getDateTime(alchat.get(position)
				.getChat_date());
		holder.cust_home_item_date.setText(date);

		circle_imgloader.DisplayImage(
				alchat.get(position).getAttachment(),
				holder.cust_home_item_userimg);
		
		// If reading or applying the rating fails, the error is logged and the bar keeps whatever
		// rating it showed before, which for a reused row is the previous row's.
		try {
			holder.cust_home_ratingbar.setRating(alchat.get(position).getAvg_rating());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		
		// A focusable button or rating bar inside a list row takes focus from the row and stops
		// the row's own item clicks, so both are made non-focusable.
		holder.cust_home_ratingbar.setFocusable(false);
		holder.cust_home_checkreview.setFocusable(false);
		// A new listener is set on every bind, so a reused button always acts for the current
		// position. The position is declared final so the anonymous class can capture it.
		holder.cust_home_checkreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shop id is read from alchat at click time, so it reflects the list's
				// contents then, not at bind time.
				Fragment customerReviewFrg = CustomerReviewFragment.getInstance(mFragmentManager, alchat.get(position).getSh_id());
				mFragmentManager.beginTransaction().replace(R.id.content_frame, customerReviewFrg, "customer_review_frg").addToBackStack(null).commit();
			}
		});

		return convertView;
	}

	/**
	 * Caches the eight child views of one row.
	 */
	static class ViewHolderItem {
		ImageView cust_home_item_userimg, home_item_attach;
		TextView cust_home_item_username, cust_home_item_date,
				cust_home_item_statusnumber,cust_home_item_description;
		RatingBar cust_home_ratingbar;
		Button cust_home_checkreview;
	}

}
