/*
 * A single-product version of the prediction offer. It shows the sign's image, the package text in
 * the app's language, and the store price when one was passed. Every tap finishes with RESULT_OK,
 * so a cancel differs only in its inapp value.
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
 * Offers the prediction package of one sign. The choice goes back in the int extra "inapp": 1 buys
 * the package, 4 (cancel) is one that PredicitionSignsActivity ignores.
 */
public class PredictionPackageDialog extends Activity implements
		View.OnClickListener {

	private RelativeLayout rl1;
	private TextView txtCancel, txtPkg, txtPkgPrice;
	private ImageView imgNormal;
	private String pkgPriceVal;
	private String sign_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.prediction_package_dialog);

		Bundle b = getIntent().getExtras();

		if (b != null) {

			sign_number = b.getString("sign_number");

			pkgPriceVal = b.getString("pkgPriceVal");

		}

		imgNormal = (ImageView) findViewById(R.id.imgNormal);

		txtPkgPrice = (TextView) findViewById(R.id.txtPriceNormal);

		txtPkg = (TextView) findViewById(R.id.txtNormal);

		// A null price keeps the layout's own text.
		if (pkgPriceVal != null) {

			txtPkgPrice.setText(pkgPriceVal);

		}

		txtCancel = (TextView) findViewById(R.id.txtCancel);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);

		rl1.setOnClickListener(this);

		txtCancel.setOnClickListener(this);

		// getIdentifier returns 0 when no drawable has the name Utils gives for the sign.
		int resid = getResources().getIdentifier(
				"" + Utils.getSignImageByNumber(sign_number), "drawable", getPackageName());

		imgNormal.setImageResource(resid);

		LocalFile objFile = new LocalFile(this);

		txtPkg.setText(objFile.getPredictionTxt(objFile.getAppLanguage()) + " "
				+ Utils.getLanguageSignByNumber(sign_number));

	}

	@Override
	public void onClick(View v) {

		Intent in = new Intent();

		// Every view other than rl1, the cancel text included, gives 4.
		in.putExtra("inapp", v == rl1 ? 1 : 4);

		setResult(Activity.RESULT_OK, in);

		finish();

	}

}
