package com.jalrerex.jhatpat.Activity;

import android.os.Bundle;

/**
 * Plays an audio file already on the device, named by the "videopath" extra (the shopping-request
 * voice note the chat screens download), with the same screen as PlayAudioActivity.
 */
public class PlayAudioServiceActivity extends PlayAudioActivity {

	@Override
	protected void getAudio(Bundle bundle) {
		PlayAudio(bundle.getString("videopath"));
	}
}
