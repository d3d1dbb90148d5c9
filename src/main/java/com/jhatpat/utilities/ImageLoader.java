package com.jhatpat.utilities;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows a picture from a URL in an ImageView. Downloads run on a small thread pool, decoded
 * pictures stay in an in-memory cache, and the view is set on the main thread. A view in a
 * recycled list row only gets the picture of the URL it was last asked for; meanwhile, and for
 * an empty, null or "0" URL, it shows the drawable it had when first seen here.
 */
public class ImageLoader {

	private static final int TIMEOUT = 30000;
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view was last asked to show. */
	private static final Map<ImageView, String> wanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Each view's own drawable (from its layout), shown while nothing is loaded. Kept as its
	 * constant state, which holds no reference back to the view.
	 */
	private static final Map<ImageView, Drawable.ConstantState> placeholders = new WeakHashMap<ImageView, Drawable.ConstantState>();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (!placeholders.containsKey(imageView)) {
			Drawable own = imageView.getDrawable();
			placeholders.put(imageView, own == null ? null : own.getConstantState());
		}
		if (url == null || url.equals("") || url.equals("0")) {
			wanted.remove(imageView);
			showPlaceholder(imageView);
			return;
		}
		wanted.put(imageView, url);
		final String key = getClass().getName() + url;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		showPlaceholder(imageView);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = transform(download(url));
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static void showPlaceholder(ImageView imageView) {
		Drawable.ConstantState own = placeholders.get(imageView);
		imageView.setImageDrawable(own == null ? null : own.newDrawable());
	}

	/** Changes a downloaded picture before it is cached and shown; this class shows it as is. */
	protected Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", url + " > " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
