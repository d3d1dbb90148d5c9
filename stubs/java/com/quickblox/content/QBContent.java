// Stand-in for the QuickBlox SDK's QBContent (the real SDK was a jar inside the app): uploads a
// file to the stand-in server (base URL from the system property jhatpat.host, as the app's
// HostUrl reads it) as POST <host>upload.php, multipart part "file" with its file name; the
// server answers {"status":"true","url":...}. The upload runs on AsyncTask's thread pool and the
// callback on the main looper. Every stored file is public there, so isPublic and tags change
// nothing.
package com.quickblox.content;

import android.os.AsyncTask;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class QBContent {

	public static void uploadFileTask(final File file, boolean isPublic, String tags,
			final QBEntityCallback<QBFile> callback) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			String contentType = contentType(file.getName());
			try {
				StandIn.success(callback, new QBFile(file.getName(), contentType, upload(file, contentType)));
			} catch (Exception e) {
				StandIn.error(callback, "File upload failed: " + e);
			}
		});
	}

	private static String upload(File file, String contentType) throws Exception {
		String host = System.getProperty("jhatpat.host", "https://api.backend.example/webservice/");
		String boundary = "QBContentBoundary" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL(host + "upload.php").openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				Files.copy(file.toPath(), out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (!"true".equals(answer.optString("status"))) {
				throw new IOException("upload refused: " + answer);
			}
			return answer.getString("url");
		} finally {
			connection.disconnect();
		}
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (lower.endsWith(".3gp")) {
			return "video/3gpp";
		} else if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
