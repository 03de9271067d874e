/*
 * Loads pictures for image views in three stages: a synchronized in-memory map keyed by URL, then
 * a file in the cache folder named by the URL's hash code, then an HTTP download into that file. A
 * memory miss is loaded on a pool of three threads, and the result is posted back to the main
 * thread. The view-to-URL map keeps the last URL given to each view, so a slow load for an older
 * URL is dropped instead of overwriting the newer picture.
 */
package com.selvato.customer.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.selvato.customer.utility.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL in an ImageView: kept in memory and in the cache folder, downloaded
 * only the first time. A view that was handed a newer URL meanwhile keeps the newer picture.
 */
public class ImageLoader {
	private final String TAG = getClass().getSimpleName();
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before any lookup, so the check on the main thread compares against the
		// newest request for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null)
					memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(Common.MY_SOCKET_TIMEOUT_MS);
				conn.setReadTimeout(Common.MY_SOCKET_TIMEOUT_MS);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = is.read(buffer)) != -1; )
					os.write(buffer, 0, n);
				os.close();
				is.close();
				conn.disconnect();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null)
				file.delete();
			return bitmap;
		} catch (Exception e) {
			Log.v(TAG + " getBitmap", e.toString());
			// Any failure, including a download cut off partway, deletes the file so a partial
			// copy is not decoded later.
			file.delete();
			return null;
		}
	}
}
