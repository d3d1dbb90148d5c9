/*
 * Binds QuickBlox chat messages to chat rows for the shopkeeper side. It draws only messages whose
 * customer_id and sh_r_id properties match this adapter and whose sh_id equals the signed-in
 * user's id. getView reuses rows through a ViewHolder, resets them and filters them. It then shows
 * the text or an attachment preview parsed from a '^'-separated body, and setAlignment places the
 * bubble by sender. Image taps open zoomInOut's dialog with a download button, and video or audio
 * taps start player activities.
 */
package com.jalrerex.jhatpat.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quickblox.chat.model.QBMessage;
import com.quickblox.users.model.QBUser;
import com.jalrerex.jhatpat.Activity.ApplicationSingleton;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.PlayAudioActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.VideoPlayerActivity;
import com.jalrerex.jhatpat.AsyTask.DownloadImageAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.DateTimeFormate;
import com.jalrerex.jhatpat.Data.SessionManager;

import java.util.List;

public class QBShopkeeperChatAdapter extends BaseAdapter
{

	/**
	 * Stored by reference; the caller's list and add share it, and getCount returns 0 while it is
	 * null.
	 */
	List<QBMessage> chatMessages;
	Context mContext;
	/**
	 * Assigned only in getView, where it is rebound to each row so its id() lookups stay inside
	 * that row.
	 */
	AQuery aq;
	/**
	 * Zoomable view of the most recent zoomInOut dialog, replaced on each call.
	 */
	Touch imgDisplay;
	Activity act;
	ConnectionDetector cd;
	/**
	 * Conversation keys compared with the message properties customer_id and sh_r_id; a null here
	 * throws inside getView's try and the row stays blank.
	 */
	String sh_r_id1,customer_id;

	/**
	 * The context must be an Activity, since it is cast here and its Application supplies the
	 * current user in getView.
	 */
	public QBShopkeeperChatAdapter(Context context, List<QBMessage> chatMessages,String customer_id,String sh_r_id1)
	{
		this.mContext = context;
		this.chatMessages = chatMessages;
		this.sh_r_id1=sh_r_id1;
		this.customer_id=customer_id;
		act = (Activity) context;
		cd=new ConnectionDetector(context);
				
	}

	@Override
	public int getCount()
	{
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public QBMessage getItem(int position)
	{
		return chatMessages != null ? chatMessages.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		QBMessage chatMessage = getItem(position);
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Recycled rows hide the text and the image and clear the date and the bubble, so a
		// message rejected by the filter leaves no stale content behind.
		if (convertView == null)
		{
			convertView = vi.inflate(R.layout.qbchatshopkeepermsg, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			holder.txtMessage.setVisibility(View.GONE);
			holder.txtImage.setVisibility(View.GONE);
			holder.txtInfo.setText("");
			holder.contentWithBG.setBackgroundResource(0);
		}
		// Binding AQuery to this row makes the aq.id(...) call below find this row's image view.
		aq = new AQuery(convertView);
		try
		{
		

			// Only show messages of this customer conversation addressed to the signed-in shopkeeper
			if (customer_id.equals(chatMessage.getProperty("customer_id")) && sh_r_id1.equals(chatMessage.getProperty("sh_r_id")) && SessionManager.getSignIn(mContext).getId() == Integer.valueOf(chatMessage.getProperty("sh_id")))
			{
				
				QBUser currentUser = ((ApplicationSingleton) act.getApplication()).getCurrentUser();
				// A null sender id or a sender equal to the current user counts as outgoing; e.g.
				// sender 5 with current user 5 gives true, sender 5 with current user 8 gives
				// false.
				boolean isOutgoing = chatMessage.getSenderId() != null && !chatMessage.getSenderId().equals(currentUser.getId()) ? false : true;
				setAlignment(holder, isOutgoing);
				
			
				// The raw date property is converted by DateTimeFormate before it is shown.
				String date = DateTimeFormate.getDateTime(chatMessage.getProperty("date"));
				holder.txtInfo.setText(date);

				if (chatMessage.getBody().startsWith("https://"))
				{
					holder.txtMessage.setVisibility(View.GONE);

					// Attachment body format: url^mimeType^fileName
					final String[] contains = chatMessage.getBody().split("\\^");
					// split takes a regex, so the caret is escaped to split on a literal ^; e.g.
					// "<url>^video/mp4^clip.mp4" gives mUrl "<url>", mimeType "video/mp4" and
					// fileName "clip.mp4". A body with fewer than three parts throws here, and the
					// catch below logs it.
					final String mUrl = contains[0];
					final String mimeType = contains[1];
					final String fileName = contains[2];

					// MIME types outside these five set nothing on txtImage, and tapping does
					// nothing for them.
					if (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))
					{
						holder.txtImage.setVisibility(View.VISIBLE);
						ProgressBar pBar = new ProgressBar(mContext);
						// Clears any bitmap left from a recycled row before the asynchronous load.
						holder.txtImage.setImageResource(0);
						// AQuery fetches mUrl with memory and file caching on, target width 0, and
						// default_image as the fallback.
						aq.progress(pBar.getId()).id(holder.txtImage.getId()).image(mUrl, true, true, 0, R.drawable.default_image, null, 0, 0.0f).visible();
					}

					if (mimeType.equals("video/3gpp") || mimeType.equals("video/mp4"))
					{
						holder.txtImage.setVisibility(View.VISIBLE);
						holder.txtImage.setImageResource(R.drawable.video_icon);
					}
					
					if (mimeType.equals("audio/mpeg"))
					{
						holder.txtImage.setVisibility(View.VISIBLE);
						holder.txtImage.setImageResource(R.drawable.audio_icon);
					}

					// Replaced on every bind, so a recycled row's listener captures this message's
					// url, type and file name.
					holder.txtImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (chatMessage.getBody().startsWith("https://")  &&  chatMessage.getBody().startsWith("https://"))
							{
								if (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))
								{
									zoomInOut(mUrl,fileName);
								}
								if (mimeType.equals("video/3gpp") || mimeType.equals("video/mp4"))
								{
									// VideoPlayerActivity and PlayAudioActivity both read the
									// extras "mUrl" and "fileName".
									Intent I = new Intent(mContext, VideoPlayerActivity.class);
									I.putExtra("mUrl", mUrl);
									I.putExtra("fileName", fileName);
									mContext.startActivity(I);
								}
								if (mimeType.equals("audio/mpeg"))
								{
									Intent I = new Intent(mContext, PlayAudioActivity.class);
									I.putExtra("mUrl", mUrl);
									I.putExtra("fileName", fileName);
									mContext.startActivity(I);
								}
							}
						}
					});


				}
				else
				{
					// Hiding the image view keeps a recycled row's attachment preview off a text
					// message.
					holder.txtImage.setVisibility(View.GONE);
					holder.txtMessage.setVisibility(View.VISIBLE);
					holder.txtMessage.setText(chatMessage.getBody());
				}


			}
		}
		catch (NullPointerException e)
		{
			// Binding failures are only logged, such as a missing sh_id property making
			// Integer.valueOf throw NumberFormatException. The row is returned as far as it was
			// filled.
			Log.e("QBCustomerChatAdapter",e.toString());
		}
		catch (NumberFormatException e)
		{
			Log.e("QBCustomerChatAdapter",e.toString());
		}
		catch (Exception e)
		{
			Log.e("QBCustomerChatAdapter",e.toString());
		}
		return convertView;
	}

	/**
	 * Chooses the bubble background and the side for every child view: incoming goes to the right
	 * with incoming_message_bg, outgoing to the left with outgoing_message_bg.
	 */
	private void setAlignment(ViewHolder holder, boolean isOutgoing)
	{
		if (!isOutgoing)
		{
			holder.contentWithBG.setBackgroundResource(R.drawable.incoming_message_bg);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.contentWithBG.setLayoutParams(layoutParams);

			// The cast requires content's parent in the row layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
			// Passing 0 removes a left rule kept from an earlier outgoing bind of this recycled
			// row, which would otherwise conflict with the right rule.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.content.setLayoutParams(lp);
			layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.txtMessage.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.txtInfo.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) holder.txtImage.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.txtImage.setLayoutParams(layoutParams);
		}
		
		else
		{
			holder.contentWithBG.setBackgroundResource(R.drawable.outgoing_message_bg);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.contentWithBG.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
			// Removes any right rule that an earlier incoming bind left on this recycled row.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.content.setLayoutParams(lp);
			layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.txtMessage.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.txtInfo.setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) holder.txtImage.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.txtImage.setLayoutParams(layoutParams);
		}
		
		
	}

	/**
	 * Appends to the shared list only; the caller must call notifyDataSetChanged for the list view
	 * to show it.
	 */
	public void add(QBMessage message)
	{
		chatMessages.add(message);
	}

	/**
	 * Batch form of add(QBMessage); a null argument makes addAll throw.
	 */
	public void add(List<QBMessage> messages)
	{
		chatMessages.addAll(messages);
	}

	/**
	 * Kept in each row's tag so a recycled row reuses its looked-up children.
	 */
	private static class ViewHolder
	{
		
		public ImageView txtImage;
		public TextView txtMessage;
		public LinearLayout content, contentWithBG;
		public TextView txtInfo;
	}

	/**
	 * Runs once per freshly inflated row, from getView.
	 */
	private ViewHolder createViewHolder(View v)
	{
		ViewHolder holder = new ViewHolder();
		holder.txtImage = (ImageView) v.findViewById(R.id.txtImage);
		holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
		holder.content =(LinearLayout) v.findViewById(R.id.content);
		holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
		holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
		return holder;
	}
	
	

	/**
	 * Callback object passed to DownloadImageAsyTask when the dialog's download button is tapped.
	 */
	public class ShopAdptDownloadImageListener
	{

	    public void onSucess()
	    {

	    }

	    public void onError()
	    {

	    }
	}

	/**
	 * Shows the image at mUrl in a full-screen, title-less dialog whose button passes mUrl and
	 * Filename to DownloadImageAsyTask. Exceptions while building it are printed, and the dialog
	 * is then not shown.
	 */
	public void zoomInOut(final String mUrl,final String Filename)

	{
	    try
	    {
	        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar);
	        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Window features must be requested before setContentView, or Android rejects the
	        // request.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        View vi = li.inflate(R.layout.popup_view, null, false);
	        dialog.setContentView(vi);

	        // popup_view must contain a Touch view under imgDisplay for this cast to succeed.
	        imgDisplay = (Touch) vi.findViewById(R.id.imgDisplay);
	        Button downloadimg = (Button) vi.findViewById(R.id.downloadimg);
	        final ProgressBar popup_progressbar = (ProgressBar) vi.findViewById(R.id.popup_progressbar);
	        AQuery aQuery = new AQuery(vi);

	        // Non-https URLs are not loaded, and imgDisplay keeps its layout content.
	        if (mUrl.startsWith("https://"))
	        {
	            aQuery.id(imgDisplay.getId()).image(mUrl, true, true, 0, R.drawable.default_image, null, 0, 0.0f).visible();
	        }

	        downloadimg.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                // Shown before the connectivity check; the offline branch hides it again.
	                popup_progressbar.setVisibility(View.VISIBLE);
	            	

	                // Offline taps hide the spinner again and show a toast. Online taps start
	                // DownloadImageAsyTask, which is given the dialog's progress bar.
	                if (!cd.isConnectingToInternet())
	                {
	                	popup_progressbar.setVisibility(View.GONE);
	                	AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
	                }
	                else
	                {
	                    DownloadImageAsyTask diat = new DownloadImageAsyTask(mContext, mUrl, Filename, new ShopAdptDownloadImageListener(), popup_progressbar);
	                    diat.execute();
	                }

	            }
	        });



	        dialog.show();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }

	}

}
