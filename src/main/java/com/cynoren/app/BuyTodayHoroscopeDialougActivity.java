/*
 * Asks whether to buy today's horoscope for one sign and returns the answer to the caller. The
 * sign number and the available credits come from the intent extras "sign_number" and "credit".
 * The screen shows the sign's localized name, its drawable and the credit text, and logs a
 * screen-tracking event. Yes returns RESULT_OK with "inapp" 1 and No returns "inapp" 2; both then
 * finish.
 */
package com.cynoren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynoren.common.Utils;

public class BuyTodayHoroscopeDialougActivity extends Activity {

	private ImageView HoroscopeSign;
	private Button btnNo, btnYes;
	private TextView SignName;
	private String AvailableCredits, sign_number;
	private TextView txtAvailableCredits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_today_horoscope_dialoug);

		// mapping views
		HoroscopeSign = (ImageView) findViewById(R.id.imgSigns);
		SignName = (TextView) findViewById(R.id.txtSignName);
		txtAvailableCredits = (TextView) findViewById(R.id.txtAvailableCredits);
		// getting data passed through intent
		Intent in1 = getIntent();
		// The launching intent must carry extras, since getExtras is read directly for both
		// values.
		sign_number = in1.getExtras().getString("sign_number");
		AvailableCredits = in1.getExtras().getString("credit");
		// tracking screen
		Utils.StartScreenTracker(this, "Horoscope " + Utils.getSignByNumber(sign_number) + " BuyDialog");

		// setting values
		SignName.setText(Utils.getLanguageSignByNumber(sign_number).toUpperCase());
		// The drawable is looked up by the name Utils returns for the sign; getIdentifier yields 0
		// when no drawable has that name.
		int resid = getResources().getIdentifier("" + Utils.getSignImageByNumber(sign_number), "drawable", getPackageName());
		HoroscopeSign.setImageResource(resid);
		txtAvailableCredits.setText(AvailableCredits);

		// click listener
		btnNo = (Button) findViewById(R.id.btnNo);
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// Code 2 tells the caller the purchase was declined.
				in.putExtra("inapp", 2);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		btnYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// Code 1 tells the caller to go ahead with the purchase.
				in.putExtra("inapp", 1);
				setResult(RESULT_OK, in);
				finish();
			}
		});

	}

}
