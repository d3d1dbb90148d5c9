/*
 * Plays a video named by the "mUrl" and "fileName" extras of the starting intent. onCreate reads
 * both extras and calls getvideo, which starts a DownloadImageAsyTask with the URL, the file name,
 * a VideoPlayerListener and the progress bar. The listener's onSucess passes the path it receives
 * to PlayVideo, which sets up the VideoView and starts it once the media is prepared. With no
 * extras nothing is requested, and with no connection only a toast appears.
 */
package com.jalrerex.jhatpat.Activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.jalrerex.jhatpat.AsyTask.DownloadImageAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;

public class VideoPlayerActivity extends Activity {
	ConnectionDetector cd;
	Context mContext;
	DisplayMetrics dm;
	VideoView video_player_view;
	MediaController media_Controller;
	SurfaceView sur_View;
	String fileName, mUrl;
	Bundle bundle;
	ProgressBar mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_activity);

		video_player_view = (VideoView) findViewById(R.id.video_player_view);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mContext = this;
		cd = new ConnectionDetector(mContext);
		bundle = getIntent().getExtras();
		// The extras bundle is null when the intent carried none, so the download is attempted
		// only when extras exist.
		if (bundle != null) {
			mUrl = bundle.getString("mUrl");
			fileName = bundle.getString("fileName");
			getvideo();

		}

	}

	private void getvideo() {
		// The connection is checked first, so no task starts while offline.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			new DownloadImageAsyTask(mContext, mUrl, fileName,
					new VideoPlayerListener(), mProgress).execute();
		}
	}

	/**
	 * Given to the download task as its callback; onError ignores the message it receives.
	 */
	public class VideoPlayerListener {
		public void onSucess(String playPath) {
			PlayVideo(playPath);
		}

		public void onError(String error) {

		}
	}

	/**
	 * Sizes the view to at least the full display in pixels, attaches playback controls and sets
	 * the path parsed as a URI.
	 */
	public void PlayVideo(String playPath) {
		media_Controller = new MediaController(this);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		video_player_view.setMinimumWidth(width);
		video_player_view.setMinimumHeight(height);
		video_player_view.setMediaController(media_Controller);
		video_player_view.setVideoURI(Uri.parse(playPath));

		video_player_view.requestFocus();
		video_player_view
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						video_player_view.start();
					}
				});

	}
}
