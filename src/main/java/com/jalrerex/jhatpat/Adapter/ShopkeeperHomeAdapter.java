/*
 * Fills home_item_xml rows with chat summaries from ChatMessageBean entries. Each row shows the
 * customer name, the message text, an attachment icon chosen by file type, an unread-count badge,
 * a formatted chat date and a circular image. Rows are recycled through a ViewHolderItem tagged on
 * the view, so each call resets every optional element's visibility before deciding whether to
 * show it. The description step always hides the attachment icon first, and the file-type checks
 * that follow may show it again with a matching drawable.
 */
package com.jalrerex.jhatpat.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.ChatMessageBean;
import com.jalrerex.jhatpat.Data.DateTimeFormate;

import java.util.ArrayList;

public class ShopkeeperHomeAdapter extends BaseAdapter {
	
Context mContext;
ArrayList<ChatMessageBean> alChat;
CircularImageLoader circle_imgloader;

	public ShopkeeperHomeAdapter(Context mContext, ArrayList<ChatMessageBean> alChat) {
		this.mContext=mContext;
		this.alChat=alChat;
		// Created once per adapter and shared by all rows.
		circle_imgloader=new CircularImageLoader(mContext);
	}
	@Override
	public int getCount() {
		return alChat.size();
	}
	@Override
	public Object getItem(int index) {
		// Gives back the index as an Integer, not the ChatMessageBean.
		return index;
	}
	@Override
	public long getItemId(int index) {
		return index;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		if (convertView == null) {
			holder = new ViewHolderItem();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_item_xml, parent, false);
			
			holder.home_item_userimg= (ImageView)convertView.findViewById(R.id.home_item_userimg);
			holder.home_item_username=(TextView)convertView.findViewById(R.id.home_item_username);
			holder.home_item_userimg_statusnumber=(TextView)convertView.findViewById(R.id.home_item_userimg_statusnumber);
			holder.home_item_description=(TextView)convertView.findViewById(R.id.home_item_description);
			holder.home_item_date=(TextView)convertView.findViewById(R.id.home_item_date);
			holder.home_item_attach=(ImageView)convertView.findViewById(R.id.home_item_attach);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolderItem) convertView.getTag();

		}
		// No try block guards this binding. A null description or file type throws a
		// NullPointerException out of getView, and a non-numeric unread count throws a
		// NumberFormatException.
		holder.home_item_username.setText(alChat.get(position).getCustomer_name());
		// set description
		final String message=alChat.get(position).getDescription();
		
        // An empty message hides the description, so a reused row shows no text from the row it
        // showed before.
        if(!message.equals(""))
        {
        	holder.home_item_description.setVisibility(View.VISIBLE);;
        	holder.home_item_attach.setVisibility(View.GONE);
        	holder.home_item_description.setText(message);
        }
        else
        {
        	holder.home_item_description.setVisibility(View.GONE);
        	holder.home_item_attach.setVisibility(View.GONE);
        }
        // set images
        final String fileType=alChat.get(position).getFile_type();
        
        // Matching is exact and case-sensitive: "JPG" matches no branch and leaves the icon hidden.
        if(fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg"))
        {
        	holder.home_item_attach.setVisibility(View.VISIBLE);
        	holder.home_item_attach.setBackgroundResource(R.drawable.attachment);
        }
        // These are separate if statements rather than else-if, but the extension sets do not
        // overlap, so at most one drawable is applied.
        if(fileType.equals("mp3"))
        {
        	holder.home_item_attach.setVisibility(View.VISIBLE);
        	holder.home_item_attach.setBackgroundResource(R.drawable.speaker);
        }
        if(fileType.equals("3gp") || fileType.equals("mov") || fileType.equals("avi") || fileType.equals("mp4"))
        {
        	holder.home_item_attach.setVisibility(View.VISIBLE);
        	holder.home_item_attach.setBackgroundResource(R.drawable.video_attachment);
        }
      // set total unread message
        // set total no of messages
		final int count=Integer.parseInt(alChat.get(position).getUnreadmsg());
		
    	// The count is parsed as a decimal int. "3" shows a badge with the text "3", while "0" or
    	// a negative value hides the badge. The badge text is the original string, not the parsed
    	// number.
    	if(count>0)
    	{
    		holder.home_item_userimg_statusnumber.setVisibility(View.VISIBLE);
    		holder.home_item_userimg_statusnumber.setText(""+alChat.get(position).getUnreadmsg());
    	}
    	else
    	{
    		holder.home_item_userimg_statusnumber.setVisibility(View.GONE);
    	}
    	// set chat date
    	final String date=DateTimeFormate.getDateTime(alChat.get(position).getChat_date());
		 holder.home_item_date.setText(date);	
	
		// set image
		
				
		circle_imgloader.DisplayImage(alChat.get(position).getAttachment(), holder.home_item_userimg);		
		
		// The circular image for home_item_userimg comes from getAttachment, not from a profile
		// field, and is passed to the shared loader before the row is returned.
		return convertView;
	}
	
	/**
	 * Caches the six child views found at inflation so a recycled row rebinds without lookups.
	 */
	static class ViewHolderItem {
		ImageView home_item_userimg;
		TextView home_item_username;
		TextView home_item_userimg_statusnumber;
		TextView home_item_description;
		TextView home_item_date;
		ImageView home_item_attach;

	}

}
