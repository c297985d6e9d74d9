/*
 * Shows one sign's tarot and prediction reading. loadReading asks TarotList, which answers in
 * ModelLoaded, and the shared TarotList fields decide the next step. A token error opens the
 * logout dialog, a reading already held is shown, remaining credit leads to the credit dialog, and
 * no credit leads to the package dialog. Each dialog or the purchase answers in onActivityResult
 * under its own request code: a purchase reloads the reading, and any other unmatched outcome
 * closes the screen.
 */
package com.cynoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoren.common.Utils;
import com.cynoren.modellist.TarotList;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.TarotInfo;

import java.util.ArrayList;

/**
 * Today's tarot and prediction reading of one sign. A reading the user already holds is shown at
 * once; otherwise a tarot credit is spent through LoginAllErrorDialog, or, with none left, the
 * tarot package is offered (TarotPackageDialog) and bought through InAppBillingActivity.
 */
public class TarotGifActivity extends BaseActionBarActivity implements
		ModelDelegates.ModelDelegate<TarotInfo> {

	/**
	 * These codes only tell the results apart in onActivityResult, so they must stay distinct.
	 */
	private static final int CREDIT_DIALOG = 100;
	private static final int PACKAGE_DIALOG = 200;
	private static final int PURCHASE = 300;

	private String sign_number;
	private InAppBillingActivity.Prices prices;
	private TextView txtTarot, txttarotgif, txtpredicition, txtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tarot_gif);

		ShowActionBar();

		sign_number = getIntent().getStringExtra("sign_number");

		txtTarot = (TextView) findViewById(R.id.txtTarot);
		txttarotgif = (TextView) findViewById(R.id.txttarotgif);
		txtpredicition = (TextView) findViewById(R.id.txtpredicition);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		// Holds the store price of the tarot product, read when the package dialog opens; it is
		// unbound in onDestroy.
		prices = new InAppBillingActivity.Prices(this, getResources().getString(R.string.tarot_product_id));

		loadReading();

	}

	private void loadReading() {
		showProgress();
		TarotList.Instance().loadAllcategory(this, sign_number);
	}

	/**
	 * TarotList answers a token error (1002) here too, so its error_code tells it apart.
	 */
	@Override
	public void ModelLoaded(ArrayList<TarotInfo> list) {

		hideProgress();

		TarotList tarot = TarotList.Instance();

		// The error code is checked first, so a token error never shows a reading or opens a
		// credit dialog.
		if (tarot.error_code == 1002) {

			Utils.showErrorDialog(this);

		} else if (tarot.tarot_title != null) {

			showReading(tarot.tarot_title, tarot.tarot_description,
					tarot.prediction_title, tarot.prediction_description);

		} else if (!"0".equals(tarot.credit)) {

			Intent in = new Intent(this, LoginAllErrorDialog.class);
			in.putExtra("tarot", "tarot");
			in.putExtra("sign", Integer.parseInt(sign_number));
			in.putExtra("error", getResources().getString(R.string.tarot_dialog, tarot.credit));
			startActivityForResult(in, CREDIT_DIALOG);

		} else {

			Intent in = new Intent(this, TarotPackageDialog.class);
			in.putExtra("sign", Integer.parseInt(sign_number));
			in.putExtra("pkgPriceVal", prices.get(getResources().getString(R.string.tarot_product_id)));
			startActivityForResult(in, PACKAGE_DIALOG);

		}

	}

	@Override
	public void ModelLoadFailedWithError(String errormessage) {
		hideProgress();
		Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
	}

	private void showReading(String tarot_title, String tarot_description,
			String prediction_title, String prediction_description) {
		txtTarot.setText(tarot_title);
		txttarotgif.setText(tarot_description);
		txtpredicition.setText(prediction_title);
		txtMessage.setText(prediction_description);
	}

	/**
	 * Buys the tarot package through the app's one billing path; the credit it brings is then
	 * read again from the server.
	 */
	private void buyPackage() {
		String sku = getResources().getString(R.string.tarot_product_id);
		Intent in = new Intent(this, InAppBillingActivity.class);
		in.putExtra("sku", sku);
		in.putExtra("productId", sku);
		in.putExtra("section", "tarot");
		in.putExtra("type", 1);
		in.putExtra("sign_number", sign_number);
		startActivityForResult(in, PURCHASE);
	}

	/**
	 * A dialog closed without a reading, a package refused or a purchase not made leaves the
	 * screen, back to the signs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CREDIT_DIALOG && resultCode == RESULT_OK && data != null) {

			showReading(data.getStringExtra("tarot_title"),
					data.getStringExtra("tarot_description"),
					data.getStringExtra("prediction_title"),
					data.getStringExtra("prediction_description"));

		} else if (requestCode == PACKAGE_DIALOG && resultCode == RESULT_OK
				&& data != null && data.getIntExtra("inapp", 3) == 1) {

			buyPackage();

		} else if (requestCode == PURCHASE && resultCode == RESULT_OK) {

			// Loading again runs the whole ModelLoaded decision once more against the server's
			// updated state.
			loadReading();

		} else {

			// Also reached for unknown request codes and for a credit dialog that returned
			// RESULT_OK without data.
			finish();

		}

	}

	@Override
	protected void onDestroy() {
		prices.unbind();
		super.onDestroy();
	}

}
