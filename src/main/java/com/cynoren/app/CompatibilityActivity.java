/*
 * Keeps the two chosen signs as indexes into R.array.all_signs, with -1 meaning not chosen. Once
 * both are set, LoginAllErrorDialog gets the pair and a confirmation text built from both sign
 * names. Its answer, handled in onActivityResult, shows the level and the text in the app's
 * language, or a prompt to add credit.
 */
package com.cynoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Compatibility of two signs: the first sign tapped is the user's, the second the partner's. A
 * compatibility credit is then spent through LoginAllErrorDialog, which answers the level and the
 * text in both languages.
 */
public class CompatibilityActivity extends BaseActionBarActivity {

	private static final int CREDIT_DIALOG = 100;

	private String[] signs;
	/**
	 * signClick sets my_partner_sign back to -1 whenever it sets my_sign, so a partner never
	 * outlives its pair.
	 */
	private int my_sign = -1, my_partner_sign = -1;
	private TextView txtMysign, txtpartnersign, txtcompatibity, txtcompatibiltytext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.compatibility);

		ShowActionBar();

		signs = getResources().getStringArray(R.array.all_signs);

		txtMysign = (TextView) findViewById(R.id.txtMysign);
		txtpartnersign = (TextView) findViewById(R.id.txtpartnersign);
		txtcompatibity = (TextView) findViewById(R.id.txtcompatibity);
		txtcompatibiltytext = (TextView) findViewById(R.id.txtcompatibiltytext);

	}

	/**
	 * The view tag carries the sign number. A tap after a full pair starts a new pair.
	 */
	public void signClick(View v) {

		// The tag must be a number that indexes the signs array, or parseInt or the array access
		// throws.
		int sign = Integer.parseInt(v.getTag().toString());

		// Example: taps on 2, 5 and 7 give my_sign 2, then partner 5 and the dialog, then my_sign
		// 7 with the partner cleared.
		if (my_sign < 0 || my_partner_sign >= 0) {

			my_sign = sign;
			my_partner_sign = -1;
			txtMysign.setText(signs[sign]);
			txtpartnersign.setText("");

		} else {

			my_partner_sign = sign;
			txtpartnersign.setText(signs[sign]);

			Intent in = new Intent(this, LoginAllErrorDialog.class);
			in.putExtra("tarot", "compatibility");
			in.putExtra("my_sign", my_sign);
			in.putExtra("my_partner_sign", my_partner_sign);
			in.putExtra("error", getResources().getString(R.string.buy_compatibility,
					signs[my_sign], signs[my_partner_sign]));
			startActivityForResult(in, CREDIT_DIALOG);

		}

	}

	/**
	 * LoginAllErrorDialog answers a refusal (no credit left) with RESULT_CANCELED and an empty
	 * Intent; the user's own cancel and a token error give no Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != CREDIT_DIALOG || data == null) {
			return;
		}

		if (resultCode == RESULT_OK) {

			// Only a language value of es, in any case, picks sp_text; every other language shows
			// en_text.
			String text = getResources().getString(R.string.language_value)
					.equalsIgnoreCase("es") ? data.getStringExtra("sp_text")
					: data.getStringExtra("en_text");

			// A missing level shows as 0.
			txtcompatibity.setText(getResources().getString(
					R.string.compatibility_result, data.getIntExtra("level", 0)));
			txtcompatibiltytext.setText(text);

		} else {

			// A refusal clears any earlier level and shows the add-credit text in its place.
			txtcompatibity.setText("");
			txtcompatibiltytext.setText(R.string.add_credit_dialog);

		}

	}

}
