/*
 * Saves a remote attachment to local storage on a background thread and reports where it went.
 * doInBackground builds the target path from the app's base directory plus a subfolder picked by
 * the file name's extension, streams the HTTP body into it and returns the absolute path, or null
 * on any failure. onPostExecute hides the progress bar and passes that result to whichever
 * listener field is set: the path on success, an error call on failure. Unlike the other tasks
 * here it shows no dialog of its own.
 */
package com.jalrerex.jhatpat.AsyTask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.jalrerex.jhatpat.Activity.PlayAudioActivity;
import com.jalrerex.jhatpat.Activity.VideoPlayerActivity;
import com.jalrerex.jhatpat.Adapter.QBCustomerChatAdapter;
import com.jalrerex.jhatpat.Adapter.QBShopkeeperChatAdapter;
import com.jalrerex.jhatpat.CustomerFragment.CustomerChatDialogFragment;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChatDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an attachment URL into the app's image, video or audio folder (chosen by the
 * extension of fileName), hides the progress bar and hands the absolute local path to the
 * listener. Each constructor sets exactly one of the six listener kinds.
 */
public class DownloadImageAsyTask extends AsyncTask<Void, String, String> {

	Context mContext;
	String mUrl;
	String fileName;
	ProgressBar progressBar;
	/**
	 * One listener field per caller type; the constructor used decides which is non-null, and
	 * onPostExecute notifies only non-null fields.
	 */
	VideoPlayerActivity.VideoPlayerListener videoListener;
	PlayAudioActivity.PlayAudioListener audioListener;
	QBCustomerChatAdapter.CustomerDownloadImageListener custAdptListener;
	QBShopkeeperChatAdapter.ShopAdptDownloadImageListener shopAdptListener;
	CustomerChatDialogFragment.CustomerShoppingTimeAttachment custAttachListener;
	ShopkeeperChatDialogFragment.ShopkeeperShoppingTimeAttachment shopAttachListener;

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			VideoPlayerActivity.VideoPlayerListener listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.videoListener = listener;
	}

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			PlayAudioActivity.PlayAudioListener listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.audioListener = listener;
	}

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			QBCustomerChatAdapter.CustomerDownloadImageListener listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.custAdptListener = listener;
	}

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			QBShopkeeperChatAdapter.ShopAdptDownloadImageListener listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.shopAdptListener = listener;
	}

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			CustomerChatDialogFragment.CustomerShoppingTimeAttachment listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.custAttachListener = listener;
	}

	public DownloadImageAsyTask(Context context, String mUrl, String fileName,
			ShopkeeperChatDialogFragment.ShopkeeperShoppingTimeAttachment listener, ProgressBar progressBar) {
		this(context, mUrl, fileName, progressBar);
		this.shopAttachListener = listener;
	}

	/**
	 * Shared by the six public constructors; every listener field stays null until the calling
	 * constructor sets one.
	 */
	private DownloadImageAsyTask(Context context, String mUrl, String fileName, ProgressBar progressBar) {
		this.mContext = context;
		this.mUrl = mUrl;
		this.fileName = fileName;
		this.progressBar = progressBar;
	}

	/**
	 * Returns the absolute path of the saved file, or null when the download failed.
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		HttpURLConnection connection = null;
		try {
			// The base folder is the default, so an unrecognised extension leaves the file
			// directly in it.
			File dir = FileDir.createSDCardDir(mContext);
			// Lower-cased so case does not matter: "Clip.MP4" gives "mp4" and the video folder.
			// With no dot, lastIndexOf returns -1, the substring starts at 0, and the whole name,
			// such as "notes", is compared, matches nothing and keeps the base folder.
			String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
				dir = FileDir.createImageSubDir(mContext, dir);
			} else if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("mov")
					|| extension.equals("avi")) {
				dir = FileDir.createVidoeSubDir(mContext, dir);
			} else if (extension.equals("mp3")) {
				dir = FileDir.createAudioSubDir(mContext, dir);
			}
			// fileName is used as given; FileOutputStream truncates an existing file of that name,
			// so a repeat download overwrites it.
			File file = new File(dir, fileName);

			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// Both timeouts are 30 seconds, in milliseconds; exceeding either throws
			// SocketTimeoutException, which the catch below turns into null.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// Any status other than 200 returns null before the output file is opened, so nothing
			// is written and the error callbacks fire.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// Copies in 8 KB chunks; read returns -1 only at end of stream and may fill less
				// than the buffer, hence writing exactly count bytes.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// Closes both streams even when a read or write throws; that exception still
				// reaches the outer catch, which returns null.
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status and any
			// exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if (progressBar != null) {
			// Hidden on success and failure alike; a null bar is allowed.
			progressBar.setVisibility(View.GONE);
		}

		// Non-null only once the whole body was copied and both streams closed.
		if (path != null) {
			if (videoListener != null) {
				videoListener.onSucess(path);
			}
			if (audioListener != null) {
				audioListener.onSucess(path);
			}
			if (custAdptListener != null) {
				// The chat adapter listeners get only a signal, not the saved path.
				custAdptListener.onSucess();
			}
			if (shopAdptListener != null) {
				shopAdptListener.onSucess();
			}
			if (custAttachListener != null) {
				custAttachListener.onSucess(path);
			}
			if (shopAttachListener != null) {
				shopAttachListener.onSucess(path);
			}
		} else {
			// The shopping-time attachment listeners have no error callback.
			if (videoListener != null) {
				videoListener.onError(AppInfoMessage.internet_error);
			}
			if (audioListener != null) {
				audioListener.onError(AppInfoMessage.internet_error);
			}
			if (custAdptListener != null) {
				custAdptListener.onError();
			}
			if (shopAdptListener != null) {
				shopAdptListener.onError();
			}
		}
	}
}
