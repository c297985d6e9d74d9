/*
 * Downloads a URL on the shared AsyncTask pool and always posts loadOnUiThread to the main thread
 * when done. A caller therefore gets exactly one main-thread call per download, whether it
 * succeeded, got a status other than 200, or threw.
 */
package com.cynoren.imageviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches http(s) URLs off the main thread. The callback reads the body on the worker thread;
 * loadOnUiThread then runs on the main thread, also when the fetch failed.
 */
public class HttpUrlDownloader implements UrlDownloader {

	@Override
	public boolean allowCache() {
		return true;
	}

	@Override
	public boolean canDownloadUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	@Override
	public void download(final Context context, final String url, final String filename, final UrlDownloaderCallback callback, final Runnable loadOnUiThread) {
		// The handler is bound to the main looper, so download can be called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 15 s to connect and 30 s for each read.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						try {
							// The stream is closed as soon as the callback returns, so the
							// callback must read everything it needs before returning.
							callback.onDownloadComplete(HttpUrlDownloader.this, in, filename);
						} finally {
							in.close();
						}
					}
				} catch (Exception e) {
					if (Constants.LOG_ENABLED)
						Log.w(Constants.LOGTAG, "download failed: " + url, e);
				} finally {
					if (conn != null)
						conn.disconnect();
					handler.post(loadOnUiThread);
				}
			}
		});
	}
}
