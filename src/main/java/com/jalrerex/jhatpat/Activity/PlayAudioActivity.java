/*
 * Fetches an audio attachment and plays it behind a single Play/Stop button. onCreate hands the
 * extras to getAudio, which starts DownloadImageAsyTask when online. The task reports back through
 * PlayAudioListener, whose onSucess passes the path to PlayAudio. PlayAudio, the button listener
 * and onDestroy share mediaPlayer, which stays null until a path plays, so the button does nothing
 * before then.
 */
package com.jalrerex.jhatpat.Activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.AsyTask.DownloadImageAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;

/**
 * Plays the audio attachment named by the "mUrl" and "fileName" extras after DownloadImageAsyTask
 * fetches it. The button stops the sound and plays it again from the start.
 */
public class PlayAudioActivity extends Activity {
	ConnectionDetector cd;
	Context mContext;
	ProgressBar mProgress;
	Button playaudio_button;
	MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playaudio_xml);

		mProgress = (ProgressBar) findViewById(R.id.playaudio_progress);
		playaudio_button = (Button) findViewById(R.id.playaudio_button);
		playaudio_button.setOnClickListener(addPlayStop);
		mContext = this;
		cd = new ConnectionDetector(mContext);
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is fetched, and the button stays inert.
		if (bundle != null) {
			getAudio(bundle);
		}
	}

	/**
	 * PlayAudioServiceActivity overrides this to play a file already on the device without
	 * downloading.
	 */
	protected void getAudio(Bundle bundle) {
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			// The progress bar is handed to the task; PlayAudio hides it once a path arrives.
			new DownloadImageAsyTask(mContext, bundle.getString("mUrl"), bundle.getString("fileName"),
					new PlayAudioListener(), mProgress).execute();
		}
	}

	/**
	 * Passed to the download task. A path given to onSucess is played in place.
	 */
	public class PlayAudioListener {
		public void onSucess(String playPath) {
			PlayAudio(playPath);
		}

		public void onError(String error) {
			AppInfoMessage.ShowToastMessage(error, mContext);
		}
	}

	public void PlayAudio(String playPath) {
		mProgress.setVisibility(View.GONE);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(playPath);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					playaudio_button.setText("Play");
				}
			});
			// prepare runs synchronously on the calling thread and must finish before start.
			mediaPlayer.prepare();
			mediaPlayer.start();
			playaudio_button.setText("Stop");
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared on failure, so the button and onDestroy treat it as absent.
			mediaPlayer = null;
			AppInfoMessage.ShowToastMessage("Unable to play this audio", mContext);
		}
	}

	/** Stop rewinds to the start, so Play begins the sound again. */
	View.OnClickListener addPlayStop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer == null) {
				return;
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				// Pausing and seeking to 0 acts as stop but keeps the player prepared, so start
				// can replay it; MediaPlayer.stop would need another prepare first.
				mediaPlayer.seekTo(0);
				playaudio_button.setText("Play");
			} else {
				mediaPlayer.start();
				playaudio_button.setText("Stop");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulled after release so the button listener returns early instead of touching a
			// released player.
			mediaPlayer = null;
		}
	}
}
