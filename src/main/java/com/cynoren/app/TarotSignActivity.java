/*
 * Shows the sign picker for tarot. Before inflating the layout it switches the locale to Spanish
 * unless the device display language is English. It sends the user to login when no user is
 * stored. Tapping a sign passes that view's tag to TarotGifActivity as the "sign_number" extra.
 */
package com.cynoren.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.cynoren.common.Utils;
import com.cynoren.models.UserInfo;

import java.util.Locale;

public class TarotSignActivity extends BaseActionBarActivity {

	private String sign_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Any display language other than English switches the resources to Spanish.
		// Locale.setDefault also changes the default locale for the whole process.
		if (!(Locale.getDefault().getDisplayLanguage())
				.equalsIgnoreCase("English")) {

			Locale locale = new Locale("es");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());

		}

		setContentView(R.layout.tarot_sign);

		Utils.StartScreenTracker(this, getResources().getString(
				R.string.main_section_tarot));

		ShowActionBar();

		UserInfo info = UserInfo.getUserInfo();

		// finish() does not end onCreate, so the already inflated screen is still set up before
		// the login screen takes over.
		if (info == null) {
			Intent start = new Intent(getApplicationContext(),
					LoginActivity.class);

			startActivity(start);

			finish();
		}

	}

	public void signClick(View v) {
		// The tapped view must carry a tag, or toString() throws NullPointerException. The tag
		// text, such as "3", is passed on unchanged as a string.
		sign_number = v.getTag().toString();

		Intent in = new Intent(getApplicationContext(), TarotGifActivity.class);
		in.putExtra("sign_number", sign_number);

		hideProgress();

		startActivity(in);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops the screen named "Tarot", which is a fixed literal rather than the resource string
		// used to start it.
		Utils.StopScreenTracker(this, "Tarot");

	}

}
