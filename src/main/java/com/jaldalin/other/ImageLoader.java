package com.jaldalin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a url: the default asset image at once, then the bitmap from the memory
 * cache, the disk cache or the network, loaded off the main thread.
 */
public class ImageLoader {
	/**
	 * At most three loads at a time, shared by all loaders.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * One disk cache for all loads, since making one trims its folder.
	 */
	private static ImageFileCache fileCache;
	private Context context;
	private String defaultImage;
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context, String defaultImage) {
		this.context = context.getApplicationContext();
		this.defaultImage = defaultImage;
	}

	public static ImageLoader getInstance(Context context, String defaultImage) {
		return new ImageLoader(context, defaultImage);
	}

	/**
	 * The view's tag holds the url it wants; a bitmap that arrives after the view moved on to
	 * another url is not shown.
	 */
	public void displayImage(final String url, final ImageView view) {
		// The tag is set first, so an earlier load for this view finds another url and shows
		// nothing.
		view.setTag(url);
		final BitmapCache memoryCache = BitmapCache.getInstance();
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Stays in place when the load fails.
		view.setImageDrawable(ResourceHelper.loadDrawable(context, defaultImage));
		pool.execute(new Runnable() {
			public void run() {
				ImageFileCache fileCache = getFileCache(context);
				// Disk first; the network is used only on a miss.
				Bitmap bitmap = fileCache.loadBitmap(url);
				try {
					if (bitmap == null) {
						bitmap = BitmapDecoder.decodeSampled(ResponseParser.readAll(new URL(url).openStream()), true);
						fileCache.cacheBitmap(bitmap, url);
					}
				} catch (Exception e) {
					Logger.error("ImageLoader", "cannot load " + url + ": " + e);
				}
				memoryCache.put(url, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// Checked on the main thread right before setting, so a view reused
						// meanwhile keeps its new image.
						if (result != null && url.equals(view.getTag())) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Synchronized so pool threads loading at once make only one cache.
	 */
	private static synchronized ImageFileCache getFileCache(Context context) {
		if (fileCache == null) {
			fileCache = new ImageFileCache(context);
		}
		return fileCache;
	}
}
