/*
 * A title-less dialog activity that shows one sign's prediction products with their store prices,
 * texts from LocalFile in the app's language and the sign's image. Every tap finishes with
 * RESULT_OK and an inapp choice, so even a cancel comes back as OK and the caller acts on the
 * value.
 */
package com.cynoren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Utils;

/**
 * Offers the prediction package, the monthly membership and the yearly product of one sign. The
 * choice goes back in the int extra "inapp": 1 package, 2 monthly, 3 yearly, 4 cancel (ignored by
 * PredicitionSignsActivity).
 */
public class PredictionMembershipDialog extends Activity implements
		View.OnClickListener {

	private RelativeLayout rl1, rl2, rl3;
	private TextView txtCancel;
	private String sign_number, membershipPriceVal, pkgPriceVal, yearPriceVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.prediction_membership_dialog);

		Bundle b = getIntent().getExtras();

		// Without extras every field stays null, so prices keep the layout's text and the sign
		// lookups receive null.
		if (b != null) {

			sign_number = b.getString("sign_number");
			membershipPriceVal = b.getString("membershipPriceVal");
			pkgPriceVal = b.getString("pkgPriceVal");
			yearPriceVal = b.getString("yearPriceVal");

		}

		// A price that has not arrived from the store leaves the layout's text.
		setPrice(R.id.txtPriceNormal, pkgPriceVal);
		setPrice(R.id.txtPriceMonth, membershipPriceVal);
		setPrice(R.id.txtPriceYear, yearPriceVal);

		// Looks up the drawable named by Utils for the sign; getIdentifier returns 0 for an
		// unknown name.
		int resid = getResources().getIdentifier(
				"" + Utils.getSignImageByNumber(sign_number), "drawable", getPackageName());

		((ImageView) findViewById(R.id.imgNormal)).setImageResource(resid);

		LocalFile objFile = new LocalFile(this);
		String lang = objFile.getAppLanguage();
		String sign = Utils.getLanguageSignByNumber(sign_number);

		((TextView) findViewById(R.id.txtHeading)).setText(objFile.getGeneralPurchasesTxt(lang, "membership_description") + " " + sign);
		((TextView) findViewById(R.id.txtNormal)).setText(objFile.getPredictionTxt(lang) + " " + sign);
		((TextView) findViewById(R.id.txtMonth)).setText(objFile.getGeneralPurchasesTxt(lang, "monthly"));
		((TextView) findViewById(R.id.txtYear)).setText(objFile.getGeneralPurchasesTxt(lang, "yearly"));

		txtCancel = (TextView) findViewById(R.id.txtCancel);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		txtCancel.setOnClickListener(this);

	}

	private void setPrice(int id, String price) {
		if (price != null) {
			((TextView) findViewById(id)).setText(price);
		}
	}

	@Override
	public void onClick(View v) {

		Intent in = new Intent();

		if (v == rl1) {
			in.putExtra("inapp", 1);
		} else if (v == rl2) {
			in.putExtra("inapp", 2);
		} else if (v == rl3) {
			in.putExtra("inapp", 3);
		} else {
			// Any view other than the three rows, the cancel text included, answers 4.
			in.putExtra("inapp", 4);
		}

		setResult(Activity.RESULT_OK, in);

		finish();

	}

}
