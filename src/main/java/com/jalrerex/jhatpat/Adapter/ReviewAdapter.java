/*
 * Binds a list of ReviewBean entries to review rows, one row per list element. Each row shows the
 * reviewer's name, the review text, a formatted date, a star rating and a circular profile image.
 * getView inflates review_item_xml only when the list passes no view to reuse, keeps the child
 * views in a ViewHolderItem tagged on the row, and refills them from the bean at the given
 * position.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.ReviewBean;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter{
	
Context mContext;
 String TAG=this.getClass().getName();
 /**
  * Holds a row's child views so a recycled row needs no further findViewById lookups.
  */
 public static class ViewHolderItem {
	    TextView review_nameOfUser;
	    TextView review_message;
	    TextView review_date;
	    RatingBar review_ratingbar;
	    ImageView review_userimage;
	}
ArrayList<ReviewBean> alrv;
/**
 * Shared across calls and reassigned at the start of each getView, so it refers to the current row
 * only during that call.
 */
ViewHolderItem viewHolder;
/**
 * Created once per adapter and reused for every row's profile image.
 */
CircularImageLoader loader;
public ReviewAdapter(Context mContext, ArrayList<ReviewBean> alrv)
{
	this.mContext=mContext;
	this.alrv=alrv;
	loader=new CircularImageLoader(mContext);
	
}

	@Override
	public int getCount() {
		return alrv.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer, not the ReviewBean stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Inflating with the parent and attachToRoot false applies the layout's root
		    // parameters but leaves attaching the row to the list.
		    convertView = inflater.inflate(R.layout.review_item_xml, parent, false);
		    
		    viewHolder = new ViewHolderItem();
		    viewHolder.review_nameOfUser=(TextView)convertView.findViewById(R.id.review_nameOfUser);
		    viewHolder.review_message=(TextView)convertView.findViewById(R.id.review_message);
		    viewHolder.review_date=(TextView)convertView.findViewById(R.id.review_date);
		    viewHolder.review_ratingbar=(RatingBar)convertView.findViewById(R.id.review_ratingbar);
		    viewHolder.review_userimage=(ImageView)convertView.findViewById(R.id.review_userimage);
		    
		    convertView.setTag(viewHolder);
		    
		}
		else
		{
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// Any exception during binding is logged under the class name and the row is still
		// returned, so fields not yet set keep the values of the bean the row showed before.
		try{
		    viewHolder.review_nameOfUser.setText(alrv.get(position).getCustomer_name());
		    viewHolder.review_message.setText(alrv.get(position).getReview());
		    
		    // Converted Date
		    final String date=DateTimeFormate.getDateTime(alrv.get(position).getDate());
		    
		    viewHolder.review_date.setText(date);
		    viewHolder.review_ratingbar.setRating(alrv.get(position).getRating());
		    // set Profile Image
		    final String imagePath=alrv.get(position).getProfile_image();
		    
		    loader.DisplayImage(imagePath,viewHolder.review_userimage);
		    
		  
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return convertView;
	}
	
}
