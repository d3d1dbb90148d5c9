package com.jalrerex.jhatpat.Data;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * The app's folders on external storage: Jhatpat/ with Images/, Videos/ and Audio/ under it. Each
 * method creates its folder if missing and returns it. Shared storage is used because the camera
 * app writes recorded video straight into Videos/.
 */
public class FileDir {

	public static File createSDCardDir(Context mContext) {
		return makeDir(new File(Environment.getExternalStorageDirectory(), "Jhatpat"));
	}

	public static File createImageSubDir(Context mContext, File parent) {
		return makeDir(new File(parent, "Images"));
	}

	public static File createVidoeSubDir(Context mContext, File parent) {
		return makeDir(new File(parent, "Videos"));
	}

	public static File createAudioSubDir(Context mContext, File parent) {
		return makeDir(new File(parent, "Audio"));
	}

	private static File makeDir(File dir) {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
}
