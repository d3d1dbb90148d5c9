/*
 * Binds a list of QuickBlox chat messages to chat rows for the customer side. It draws only
 * messages whose sh_id and sh_r_id properties match this adapter and whose customer_id equals the
 * signed-in user's id. getView reuses rows through a ViewHolder, resets them and filters them. It
 * then shows the text, or turns a '^'-separated attachment body into an image thumbnail, a video
 * icon or an audio icon. setAlignment places each bubble by whether the current QuickBlox user
 * sent it. Tapping an image opens zoomInOut's full-screen dialog, while video and audio open
 * player activities.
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

public class QBCustomerChatAdapter extends BaseAdapter
{

	/**
	 * Held by reference and not copied, so the caller and add both change the rows shown; getCount
	 * returns 0 while it is null.
	 */
	List<QBMessage> chatMessages;
	Context mContext;
	/**
	 * Rebound to each row's view in getView, so that its id() lookups find that row's children.
	 */
	AQuery aq;
	/**
	 * Zoomable view of the most recent dialog opened by zoomInOut; each call overwrites it.
	 */
	Touch imgDisplay;
	Activity act;
	/**
	 * Consulted only when the dialog's download button is tapped.
	 */
	ConnectionDetector cd;
	/**
	 * Conversation keys compared with the message properties of the same names; a null here throws
	 * inside getView's try and leaves the row blank.
	 */
	String sh_id, sh_r_id;

	/**
	 * The context must be an Activity: it is cast here, its Application is read in getView, and
	 * any other context throws ClassCastException.
	 */
	public QBCustomerChatAdapter(Context context, List<QBMessage> chatMessages,String sh_id,String sh_r_id)
	{
		this.mContext = context;
		this.chatMessages = chatMessages;
		this.sh_id=sh_id;
		this.sh_r_id=sh_r_id;
		act = (Activity) context;
		aq = new AQuery(act);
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

		// Recycled rows hide the text and the image and clear the date and the bubble first.
		// Otherwise a row that fails the filter below would still show the previous message.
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
			Log.i("QBCustomerChatAdapter", "convertviewelse");
		}
		// A fresh AQuery is bound to this row, so aq.id(...) below resolves view ids inside this
		// row and not inside another.
		aq = new AQuery(convertView);
		

		try
		{
			// Only show messages of this shop conversation addressed to the signed-in customer
			if (sh_id.equals(chatMessage.getProperty("sh_id")) && sh_r_id.equals(chatMessage.getProperty("sh_r_id")) && SessionManager.getSignIn(mContext).getId() == Integer.valueOf(chatMessage.getProperty("customer_id")))
			{
				QBUser currentUser = ((ApplicationSingleton) act.getApplication()).getCurrentUser();
				// A message with no sender id, or one sent by the current user, counts as
				// outgoing; e.g. sender 17 with current user 17 gives true, sender 17 with current
				// user 9 gives false.
				boolean isOutgoing = chatMessage.getSenderId() != null && !chatMessage.getSenderId().equals(currentUser.getId()) ? false : true;
				setAlignment(holder, isOutgoing);
				String date = DateTimeFormate.getDateTime(chatMessage.getProperty("date"));
				holder.txtInfo.setText(date);

				if (chatMessage.getBody().startsWith("https://"))
				{
					holder.txtMessage.setVisibility(View.GONE);

					// Attachment body format: url^mimeType^fileName
					final String[] contains = chatMessage.getBody().split("\\^");
					// The caret is escaped because split takes a regex, where a bare ^ is an
					// anchor; e.g. "<url>^image/png^photo.png" gives mUrl "<url>", mimeType
					// "image/png" and fileName "photo.png". With fewer than three parts the
					// indexing throws and the catch below logs it.
					final String mUrl = contains[0];
					final String mimeType = contains[1];
					final String fileName = contains[2];

					// Any MIME type other than these five sets nothing on txtImage, and the tap
					// handler then does nothing for it.
					if (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))
					{
						holder.txtImage.setVisibility(View.VISIBLE);
						// Clears the recycled bitmap so the previous picture is not shown while
						// the new one loads.
						holder.txtImage.setImageResource(0);
						ProgressBar pBar = new ProgressBar(mContext);
						// AQuery loads mUrl with memory and file caching on, target width 0, and
						// default_image as the fallback image.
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

					// Set again on every bind, so a recycled row's handler captures this message's
					// url, type and name.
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
									// The players receive the url and the file name as the extras
									// "mUrl" and "fileName".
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
					// Text rows hide the image view so an attachment preview from a recycled row
					// does not stay on screen.
					holder.txtImage.setVisibility(View.GONE);
					holder.txtMessage.setVisibility(View.VISIBLE);
					holder.txtMessage.setText(chatMessage.getBody());
				}


			}
		}
		catch (NullPointerException e)
		{
			// Any failure while binding is only logged, such as a missing customer_id property
			// making Integer.valueOf throw NumberFormatException. The row is still returned with
			// whatever had been filled so far.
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
	 * Incoming messages get incoming_message_bg with right gravity, and outgoing ones get
	 * outgoing_message_bg with left gravity. The gravity is applied alike to the bubble, the text,
	 * the date and the image.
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
			// Clearing the opposite rule with 0 matters on recycled rows, which would otherwise
			// keep both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT from an earlier bind.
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
			// Removes the right rule that an earlier incoming bind may have set on this recycled
			// row.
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
	 * Appends to the shared list without notifying; the list view redraws only after the caller
	 * invokes notifyDataSetChanged.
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
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		public ImageView txtImage;
		public TextView txtMessage;
		public LinearLayout content, contentWithBG;
		public TextView txtInfo;
	}

	/**
	 * Looks up the children of a freshly inflated row; getView calls it only when no row is
	 * recycled.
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
 * Callback object handed to DownloadImageAsyTask by the dialog's download button.
 */
public class CustomerDownloadImageListener
{

    public void onSucess()
    {

    }

    public void onError()
    {

    }
}

/**
 * Opens a full-screen, title-less dialog showing the image at mUrl, with a button that passes mUrl
 * and Filename to DownloadImageAsyTask. Any exception while building the dialog is printed, and no
 * dialog appears.
 */
public void zoomInOut(final String mUrl,final String Filename)

{
    try
    {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar);
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must precede setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vi = li.inflate(R.layout.popup_view, null, false);
        dialog.setContentView(vi);

        // Cast to Touch, so popup_view must hold a view of that type under imgDisplay.
        imgDisplay = (Touch) vi.findViewById(R.id.imgDisplay);
        Button downloadimg = (Button) vi.findViewById(R.id.downloadimg);
        final ProgressBar popup_progressbar = (ProgressBar) vi.findViewById(R.id.popup_progressbar);
        AQuery aQuery = new AQuery(vi);

        // Only https URLs are loaded; any other leaves imgDisplay as the layout defines it.
        if (mUrl.startsWith("https://"))
        {
            aQuery.id(imgDisplay.getId()).image(mUrl, true, true, 0, R.drawable.default_image, null, 0, 0.0f).visible();
        }

        downloadimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The spinner is shown before the connectivity check, so both branches below must
                // decide its final state.
                popup_progressbar.setVisibility(View.VISIBLE);
            	

                // When offline, the spinner goes again, a toast is shown and no download starts.
                if (!cd.isConnectingToInternet())
                {
                	popup_progressbar.setVisibility(View.GONE);
                	AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
                }
                else
                {
                    DownloadImageAsyTask diat = new DownloadImageAsyTask(mContext, mUrl, Filename, new CustomerDownloadImageListener(), popup_progressbar);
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
