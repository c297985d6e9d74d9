/*
 * A single Robolectric test of the login screen checks the stored language, the two entry buttons
 * and that ServiceHelper reports the package's versionName. It then walks the view tree for shown
 * texts and draws the decor view into a bitmap. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.cynoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.servicehelper.ServiceHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): boots the Application and the launcher screen, prints the texts the
 * screen shows and saves it as target/entry-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest extends AppTestBase {

	@Test
	public void entryScreenShowsLoginRegisterAndLanguage() throws Exception {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = act.getWindow().getDecorView();
		assertEquals("es", new LocalFile(act).getAppLanguage());
		assertTrue(act.findViewById(R.id.rlLogin).isShown());
		assertTrue(act.findViewById(R.id.rlRegister).isShown());
		assertEquals(act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName,
				ServiceHelper.app_version);
		List<String> texts = texts(root, new ArrayList<String>());
		System.out.println("Entry screen texts: " + texts);

		// Measured and laid out by hand at 480 x 800, so the drawing fills the bitmap of the same
		// size exactly.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/entry-screen.png")) {
			// Quality 100 is ignored for PNG, which is lossless; the target folder must already
			// exist, or opening the stream fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static List<String> texts(View v, List<String> out) {
		// Shown TextViews, buttons among them, are collected in tree order; children of a hidden
		// group are still visited but fail isShown, so they add nothing.
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
