/*
 * Shows URL images in ImageViews from a per-process memory cache or a fresh download.
 * setUrlDrawable serves a cached bitmap only when its load time is within the caller's duration
 * and its soft reference still holds it. Otherwise it shows the default, records in mPendingViews
 * the URL the view now waits for, and starts a download. The main-thread completion caches the
 * bitmap and sets it only if that view still waits for the same URL.
 */
package com.cynoren.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from a URL in an ImageView: the default drawable first, then the downloaded
 * bitmap. Bitmaps stay in a memory cache (soft references) for the given time, so a URL shown
 * again is set at once.
 */
public final class UrlImageViewHelper implements Constants {

	/** Cache time of the form that takes no time: three days. */
	public static final long CACHE_DURATION_THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

	private static final SoftReferenceHashTable<String, Bitmap> mLiveCache = new SoftReferenceHashTable<String, Bitmap>();
	/**
	 * An entry here may outlive its bitmap in mLiveCache, which can be reclaimed, so a lookup
	 * checks both.
	 */
	private static final Hashtable<String, Long> mLoadedAt = new Hashtable<String, Long>();
	/** The URL each view waits for; used on the main thread only. */
	private static final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();
	private static final UrlDownloader mDownloader = new HttpUrlDownloader();

	public static void setUrlDrawable(ImageView imageView, String url, int defaultResource, UrlImageViewCallback callback) {
		// A defaultResource of 0 means no default, so the view is cleared while the image loads.
		setUrlDrawable(imageView, url, defaultResource == 0 ? null : imageView.getResources().getDrawable(defaultResource),
				CACHE_DURATION_THREE_DAYS, callback);
	}

	public static void setUrlDrawable(final ImageView imageView, final String url, Drawable defaultDrawable, long cacheDurationMs, final UrlImageViewCallback callback) {
		Bitmap cached = null;
		// Hashtable accepts no null key, so a null url skips the lookup, shows the default and
		// stops below.
		Long loadedAt = url == null ? null : mLoadedAt.get(url);
		// With the three-day duration of 259,200,000 ms, a bitmap loaded four days ago
		// (345,600,000 ms) fails the check and is downloaded again.
		if (loadedAt != null && System.currentTimeMillis() - loadedAt < cacheDurationMs)
			cached = mLiveCache.get(url);
		if (cached != null) {
			// Dropping the pending entry keeps an older download for this view from replacing the
			// cached image when it finishes.
			mPendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			if (callback != null)
				callback.onLoaded(imageView, cached, url, true);
			return;
		}

		imageView.setImageDrawable(defaultDrawable);
		if (url == null || !mDownloader.canDownloadUrl(url)) {
			mPendingViews.remove(imageView);
			return;
		}
		mPendingViews.put(imageView, url);
		// The bitmap is decoded on the worker thread and read only in the runnable posted to the
		// main thread after the download ends.
		final Bitmap[] loaded = new Bitmap[1];
		mDownloader.download(imageView.getContext(), url, null, new UrlDownloader.UrlDownloaderCallback() {
			@Override
			public void onDownloadComplete(UrlDownloader downloader, InputStream stream, String filename) {
				loaded[0] = BitmapFactory.decodeStream(stream);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (loaded[0] != null && mDownloader.allowCache()) {
					mLiveCache.put(url, loaded[0]);
					mLoadedAt.put(url, System.currentTimeMillis());
				}
				// A view that was given another URL meanwhile (a reused grid cell, the next slide)
				// keeps that one.
				if (!url.equals(mPendingViews.get(imageView)))
					return;
				mPendingViews.remove(imageView);
				if (loaded[0] != null) {
					imageView.setImageBitmap(loaded[0]);
					if (callback != null)
						callback.onLoaded(imageView, loaded[0], url, false);
				}
			}
		});
	}
}
