/*
 * Looks up an avatar by URL in a soft-reference cache and returns it at once on a hit. On a miss
 * it returns null and starts a new thread that downloads and decodes the image, caches it and
 * hands it to the callback together with the caller's replyId.
 */
package com.beldelin.platform.review.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads avatars in the background and keeps them, by url, for the next bind.
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector drop images under memory pressure; a cleared entry
	 * counts as a miss and the image is fetched again.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * The cached drawable for imageUrl, or null; then the image is loaded and callback gets it.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback, final String replyId) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// Runs on the loader thread, not the main thread, so a callback that touches
					// views must post to the UI itself. When loading or decoding fails, the
					// callback is never called.
					callback.imageLoaded(drawable, imageUrl, replyId);
				}
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot decode, which ends as no callback.
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} catch (Exception e) {
			Utils.logd("AsyncImageLoader", e.getMessage());
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl, String replyId);
	}
}
