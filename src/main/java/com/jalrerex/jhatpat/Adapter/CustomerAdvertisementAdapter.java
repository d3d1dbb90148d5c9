/*
 * Shows advertisements as rows of message text with an image. getView fills each row from a
 * GetAdvertisementBean: an empty attachment shows the not_attachment drawable, and any other value
 * goes to ImageLoader.DisplayImage. The image view is tagged with its position, and a tap reads
 * that tag back to open zoomInOut on the attachment. That method shows the image full screen in a
 * Touch view inside a dialog with no title bar, with its download button hidden.
 */
package com.jalrerex.jhatpat.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.jhatpat.utilities.ImageLoader;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.GetAdvertisementBean;

import java.io.File;
import java.util.List;

public class CustomerAdvertisementAdapter extends BaseAdapter {

	Context mcontxt;
	LayoutInflater inflater;
	View v;
	MyHolder holder;
	ImageLoader imgloader;
	List<GetAdvertisementBean> alGetAdvert;
	Touch imgDisplay;
	AQuery aq;

	/**
	 * Each adapter builds one ImageLoader for row images and one AQuery for the full-screen view.
	 */
	public CustomerAdvertisementAdapter(Context contxt,
			List<GetAdvertisementBean> list) {

		mcontxt = contxt;
		this.alGetAdvert = list;
		inflater = LayoutInflater.from(mcontxt);
		imgloader = new ImageLoader(mcontxt);
		aq = new AQuery(mcontxt);
	}

	public int getCount() {
		return alGetAdvert.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A given convertView is reused through its MyHolder tag; a new row is inflated and tagged
		// only when none is given.
		this.v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.customeradvertisement_item, null);
			holder = new MyHolder();
			holder.ad_img = (ImageView) v.findViewById(R.id.showadvert_img);
			holder.message = (TextView) v.findViewById(R.id.showadvert_text);
			v.setTag(holder);
		} else
			holder = (MyHolder) v.getTag();
		holder.message.setText(alGetAdvert.get(position).getMessage());
		// Only the empty string counts as no attachment; any other value is passed to the image
		// loader as it stands.
		if (alGetAdvert.get(position).getAttachment().equals("")) {
			Drawable drawable = mcontxt.getResources().getDrawable(
					R.drawable.not_attachment);
			holder.ad_img.setImageDrawable(drawable);
		} else
			imgloader.DisplayImage(alGetAdvert.get(position).getAttachment(),
					holder.ad_img);
		// The tag is set on every bind, so a recycled image view carries the position it now
		// shows, and the click handler reads that position back.
		holder.ad_img.setTag(position);
		holder.ad_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				GetAdvertisementBean model = alGetAdvert.get(pos);
				// An offer without an attachment (stored as "") shows the toast instead of the viewer.
				if (!model.getAttachment().equals("")) {
					zoomInOut(model.getAttachment());
				} else {
					Toast.makeText(mcontxt, "No preview available",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		return v;
	}

	public class MyHolder {
		ImageView ad_img;
		TextView message;
	}

	// Shows the image full screen in a dialog
	public void zoomInOut(String path) {
		try {
			Dialog dialog = new Dialog(mcontxt,
					android.R.style.Theme_Black_NoTitleBar);
			LayoutInflater li = (LayoutInflater) mcontxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			View vi = li.inflate(R.layout.popup_view, null, false);

			dialog.setContentView(vi);

			// The layout's imgDisplay view is cast to Touch, so popup_view must declare that view
			// as a Touch.
			imgDisplay = (Touch) vi.findViewById(R.id.imgDisplay);
			Button download = (Button) vi.findViewById(R.id.downloadimg);
			download.setVisibility(View.GONE);

			// An "http:" or "https:" URL loads through AQuery. Everything else is treated as a
			// local file path.
			if (path.startsWith("http")) {
				// Caches the image in memory and on file, shows default_image if loading fails,
				// and makes the view visible.
				aq.id(imgDisplay).image(path, true, true, 0,
						R.drawable.default_image, null, 0, 0.0f).visible();
			} else {
				// decodeFile returns null when the file is missing or cannot be decoded, and the
				// view then shows no image.
				File imgFile1 = new File(path);
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile1
						.getAbsolutePath());
				imgDisplay.setImageBitmap(myBitmap);
			}

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
