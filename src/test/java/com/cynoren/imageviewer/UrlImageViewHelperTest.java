/*
 * One Robolectric test of UrlImageViewHelper.setUrlDrawable against image URLs of the web API. Its
 * callback stores whether the last load came from the cache, and the test checks that flag, the
 * view's drawable and, through reflection, the private static mPendingViews map of views still
 * waiting.
 */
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
import com.cynoren.common.Const;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/**
 * setUrlDrawable on the web API's images: default first, then the fetched image, then the same
 * image from the cache; an image the server does not have leaves the default.
 */
public class UrlImageViewHelperTest extends AppTestBase {

	/**
	 * Null until the callback runs, so waiting for non-null means waiting for a load to finish.
	 */
	private Boolean fromCache;
	private final UrlImageViewCallback callback = new UrlImageViewCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			fromCache = loadedFromCache;
		}
	};

	@Test
	public void fetchesOnceThenServesFromCacheAndKeepsTheDefaultForAMissingImage() throws Exception {
		// Its own query, so that no screen has cached it before.
		String url = Const.URL + "img/section_tarot.png?test=" + System.nanoTime();
		ImageView view = new ImageView(CynoRenApplication.getAppContext());
		ColorDrawable def = new ColorDrawable(0xff000000);
		UrlImageViewHelper.setUrlDrawable(view, url, def, 60000L, callback);
		// The default is set at once, before the download finishes.
		assertSame(def, view.getDrawable());
		waitUntil(() -> fromCache != null);
		assertFalse(fromCache);
		Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(120, loaded.getWidth());

		fromCache = null;
		ImageView other = new ImageView(CynoRenApplication.getAppContext());
		UrlImageViewHelper.setUrlDrawable(other, url, def, 60000L, callback);
		// Asserted without waiting: a cached image is delivered during the call itself, and as the
		// same Bitmap object.
		assertTrue(fromCache);
		assertSame(loaded, ((BitmapDrawable) other.getDrawable()).getBitmap());

		// Older than the cache time given: fetched again.
		fromCache = null;
		UrlImageViewHelper.setUrlDrawable(other, url, def, 0L, callback);
		// A cache time of 0 treats the cached copy as too old, so the default comes back and a new
		// fetch follows.
		assertSame(def, other.getDrawable());
		waitUntil(() -> fromCache != null);
		assertFalse(fromCache);

		Field field = UrlImageViewHelper.class.getDeclaredField("mPendingViews");
		field.setAccessible(true);
		Map<?, ?> pending = (Map<?, ?>) field.get(null);
		UrlImageViewHelper.setUrlDrawable(view, Const.URL + "img/none.png", def, 60000L, callback);
		// The view leaves the pending map once its load ends, here with no image, so the default
		// stays.
		waitUntil(() -> !pending.containsKey(view));
		assertSame(def, view.getDrawable());
	}

}
