/*
 * Shows a dialog-styled offer of a tarot package for one sign and reports the user's choice back
 * to the activity that started it. onCreate reads the sign index and a price label from the intent
 * extras, then fills in the sign image and a language-dependent label. A tap on the package row or
 * on cancel finishes with an "inapp" extra of 1 or 3.
 */
package com.cynoren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Utils;

public class TarotPackageDialog extends Activity implements
		View.OnClickListener {

	private RelativeLayout rl1;
	private TextView txtCancel, txtPkg, txtPkgPrice;
	private ImageView imgNormal;
	private String pkgPriceVal;
	private int sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.prediction_package_dialog);

		Bundle b = getIntent().getExtras();

		// Without extras, sign stays 0 and pkgPriceVal null, so the first sign is shown and the
		// price label keeps its layout default.
		if (b != null) {

			sign = b.getInt("sign");

			pkgPriceVal = b.getString("pkgPriceVal");

		}

		imgNormal = (ImageView) findViewById(R.id.imgNormal);

		txtPkgPrice = (TextView) findViewById(R.id.txtPriceNormal);

		txtPkg = (TextView) findViewById(R.id.txtNormal);

		if (pkgPriceVal != null) {

			txtPkgPrice.setText(pkgPriceVal);

		}

		txtCancel = (TextView) findViewById(R.id.txtCancel);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);

		rl1.setOnClickListener(this);

		txtCancel.setOnClickListener(this);

		String signList[] = getResources().getStringArray(R.array.all_signs);

		// The drawable name comes from Utils.getImageResourceName(sign). getIdentifier returns 0
		// when no drawable of that name exists.
		int resid = getResources().getIdentifier(
				"" + Utils.getImageResourceName(sign), "drawable", getPackageName());

		imgNormal.setImageResource(resid);

		// The sign must be a valid index into the all_signs array, or this throws
		// ArrayIndexOutOfBoundsException. The label is the tarot text for the stored language, a
		// space, and the converted sign name.
		txtPkg.setText(new LocalFile(this).getTarotTxt(new LocalFile(this)
				.getAppLanguage())
				+ " " + Utils.convertSignForGoogle(signList[sign]));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.horoscope_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Both choices return RESULT_OK, so the caller has to tell them apart by the "inapp" value
		// (1 = package, 3 = cancel), not by the result code.
		if (v == rl1) {

			Intent in = new Intent();

			in.putExtra("inapp", 1);

			setResult(Activity.RESULT_OK, in);

			finish();

		} else if (v == txtCancel) {

			Intent in = new Intent();

			in.putExtra("inapp", 3);

			setResult(Activity.RESULT_OK, in);

			finish();

		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
