package com.cynoren.imageviewer;

import android.content.Context;

import java.io.InputStream;

/**
 * The Interface UrlDownloader.
 */
public interface UrlDownloader {

	/**
	 * The Interface UrlDownloaderCallback.
	 */
	public static interface UrlDownloaderCallback {

		/**
		 * On download complete.
		 * 
		 * @param downloader
		 *            the downloader
		 * @param stream
		 *            the stream
		 * @param filename
		 *            the filename
		 */
		public void onDownloadComplete(UrlDownloader downloader, InputStream stream, String filename);
	}


	/**
	 * Allow cache.
	 * 
	 * @return true, if successful
	 */
	public boolean allowCache();


	/**
	 * Can download url.
	 * 
	 * @param url
	 *            the url
	 * @return true, if successful
	 */
	public boolean canDownloadUrl(String url);


	/**
	 * Download.
	 * 
	 * @param context
	 *            the context
	 * @param url
	 *            the url
	 * @param filename
	 *            the filename
	 * @param callback
	 *            the callback
	 * @param loadOnUiThread
	 *            the load on ui thread
	 */
	public void download(final Context context, final String url, final String filename, final UrlDownloaderCallback callback, final Runnable loadOnUiThread);
}
