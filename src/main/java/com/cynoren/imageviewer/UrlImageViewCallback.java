package com.cynoren.imageviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The Interface UrlImageViewCallback.
 */
public interface UrlImageViewCallback {

	/**
	 * On loaded.
	 * 
	 * @param imageView
	 *            the image view
	 * @param loadedBitmap
	 *            the loaded bitmap
	 * @param url
	 *            the url
	 * @param loadedFromCache
	 *            the loaded from cache
	 */
	public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
