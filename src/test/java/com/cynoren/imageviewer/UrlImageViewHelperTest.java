package com.cynoren.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** setUrlDrawable: default first, then the fetched image, then the same image from the cache. */
public class UrlImageViewHelperTest extends AppTestBase {

	private Boolean fromCache;
	private final UrlImageViewCallback callback = new UrlImageViewCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			fromCache = loadedFromCache;
		}
	};

	@Test
	public void fetchesOnceThenServesFromCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			ImageView view = new ImageView(CynoRenApplication.getAppContext());
			ColorDrawable def = new ColorDrawable(0xff000000);
			UrlImageViewHelper.setUrlDrawable(view, base + "a.png", def, 60000L, callback);
			assertSame(def, view.getDrawable());
			waitUntil(() -> fromCache != null);
			assertFalse(fromCache);
			Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(4, loaded.getWidth());

			fromCache = null;
			ImageView other = new ImageView(CynoRenApplication.getAppContext());
			UrlImageViewHelper.setUrlDrawable(other, base + "a.png", def, 60000L, callback);
			assertTrue(fromCache);
			assertSame(loaded, ((BitmapDrawable) other.getDrawable()).getBitmap());
			assertEquals(1, hits.get());

			// Older than the cache time given: fetched again.
			fromCache = null;
			UrlImageViewHelper.setUrlDrawable(other, base + "a.png", def, 0L, callback);
			assertSame(def, other.getDrawable());
			waitUntil(() -> fromCache != null);
			assertFalse(fromCache);
			assertEquals(2, hits.get());
		} finally {
			server.stop(0);
		}
	}
}
