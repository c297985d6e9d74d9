/*
 * Shows a purchase-choice dialog for one zodiac sign's horoscope and reports which option the user
 * picked. onCreate reads the prices and sign number from the launching intent's extras, fills the
 * price labels, and loads localized texts and the sign's image. onClick maps the five option rows
 * to codes 1 to 5 and the cancel label to 6. It puts the code in an "inapp" extra, returns it with
 * RESULT_OK and finishes. HoroscopeSignDetailActivity opens this dialog with request code 200 and
 * turns the code into a billing request.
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

public class HoroscopeMembershipDialogActivity extends Activity implements View.OnClickListener{
/**
 * View references looked up once in onCreate; onClick compares the clicked view against the rl and
 * txtCancel fields by identity.
 */
private TextView txtCancel,txtPriceNormal,txtPriceMonth,txtPriceWeekly,txtPriceMontly,txtPriceYearly,txtHeading,txtMonth,txtNormal,txtWeek,txtMontly,txtYear,txtBtmNormal,txtBtmYear;
private RelativeLayout rl1,rl2,rl3,rl4,rl5;
/**
 * Price strings as passed by the caller; each stays null if its extra is missing or the intent has
 * no extras.
 */
private String normal;
private String monthly;
private String weekly;
private String monthlyM;
private String yearly;
/**
 * Sign number used to choose the sign image and the localized sign name appended to several
 * labels.
 */
private String sign_number;
private ImageView imgMonth,imgNormal1;
private LocalFile objFile;
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	// Must run before setContentView, because Android rejects window features requested after
	// content is set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.horoscope_membership_dialog);
	Bundle b = getIntent().getExtras();
	objFile = new LocalFile(HoroscopeMembershipDialogActivity.this);
	// Without extras every price and sign_number stay null, and the labels and image lookups below
	// use those nulls.
	if (b != null) {
		normal = b.getString("normalPrice");
		monthly = b.getString("packagePrice");
		weekly = b.getString("weeklyPrice");
		monthlyM = b.getString("montlyPrice");
		yearly = b.getString("yearlyPrice");
		sign_number = b.getString("sign_number");
	}

	imgMonth = (ImageView) findViewById(R.id.imgMonth);
	imgNormal1 = (ImageView) findViewById(R.id.imgNormal1);
	txtPriceMonth = (TextView) findViewById(R.id.txtPriceMonth);
	txtPriceNormal = (TextView) findViewById(R.id.txtPriceNormal);
	txtPriceWeekly = (TextView) findViewById(R.id.txtPriceWeek);
	txtPriceMontly = (TextView) findViewById(R.id.txtPriceMontly);
	txtPriceYearly = (TextView) findViewById(R.id.txtPriceYear);
	txtHeading = (TextView) findViewById(R.id.txtHeading);
	txtMonth = (TextView) findViewById(R.id.txtMonth);
	txtNormal = (TextView) findViewById(R.id.txtNormal);
	txtWeek = (TextView) findViewById(R.id.txtWeek);
	txtMontly = (TextView) findViewById(R.id.txtMontly);
	txtYear = (TextView) findViewById(R.id.txtYear);
	txtBtmNormal = (TextView) findViewById(R.id.txtBtmNormal);
	txtBtmYear = (TextView) findViewById(R.id.txtBtmYear);

	// Prices are shown only when both normalPrice and packagePrice arrived. The weekly, monthly
	// and yearly values may still be null here, which leaves those labels empty.
	if(normal!=null && monthly!= null)
	{
		txtPriceMonth.setText(monthly);
		txtPriceNormal.setText(normal);
		txtPriceWeekly.setText(weekly);
		txtPriceMontly.setText(monthlyM);
		txtPriceYearly.setText(yearly);
	}

	txtCancel = (TextView) findViewById(R.id.txtCancel);
	rl1 = (RelativeLayout) findViewById(R.id.rl1);
	rl2 = (RelativeLayout) findViewById(R.id.rl2);
	rl3 = (RelativeLayout) findViewById(R.id.rl3);
	rl4 = (RelativeLayout) findViewById(R.id.rl4);
	rl5 = (RelativeLayout) findViewById(R.id.rl5);
	rl1.setOnClickListener(this);
	rl2.setOnClickListener(this);
	rl3.setOnClickListener(this);
	rl4.setOnClickListener(this);
	rl5.setOnClickListener(this);
	txtCancel.setOnClickListener(this);
	// Resolves the drawable by name at runtime; getIdentifier returns 0 when no drawable has that
	// name.
	int resid = getResources().getIdentifier(""+Utils.getSignImageByNumber(sign_number), "drawable",getPackageName());
	imgMonth.setImageResource(resid);
	imgNormal1.setImageResource(resid);
	// Every label text comes from LocalFile, keyed by the language_value string resource and a
	// text key. Several labels append the localized sign name after a space.
	txtNormal.setText(objFile.getHoroscopeTxt(getResources().getString(R.string.language_value), "horoscope_result"));
	txtMonth.setText(objFile.getHoroscopeTxt(getResources().getString(R.string.language_value), "year_plan")+" "+Utils.getLanguageSignByNumber(sign_number));
	txtHeading.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "membership_description")+" "+Utils.getLanguageSignByNumber(sign_number));
	txtWeek.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "weekly"));
	txtMontly.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "monthly"));
	txtYear.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "yearly"));
	txtBtmNormal.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "monthly_special")+" "+Utils.getLanguageSignByNumber(sign_number));
	txtBtmYear.setText(objFile.getGeneralPurchasesTxt(getResources().getString(R.string.language_value), "yearly_special")+" "+Utils.getLanguageSignByNumber(sign_number));
}
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
getMenuInflater().inflate(R.menu.horoscope_dialog, menu);
return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
// Handle action bar item clicks here.
int id = item.getItemId();
if (id == R.id.action_settings) { return true; }
return super.onOptionsItemSelected(item);
}
// Returns the chosen option (1-5, or 6 for cancel) to the caller
@Override
public void onClick(View v)
{
// Views are matched by reference, so a click from any view not listed here sets no result.
if(v==rl1)
{
Intent in = new Intent();
in.putExtra("inapp",1);
setResult(RESULT_OK,in);
finish();
}
else if(v==rl2)
{
Intent in = new Intent();
in.putExtra("inapp",2);
setResult(RESULT_OK,in);
finish();
}
else if(v==rl3)
{
Intent in = new Intent();
in.putExtra("inapp",3);
setResult(RESULT_OK,in);
finish();
}
else if(v==rl4)
{
Intent in = new Intent();
in.putExtra("inapp",4);
setResult(RESULT_OK,in);
finish();
}
else if(v==rl5)
{
Intent in = new Intent();
in.putExtra("inapp",5);
setResult(RESULT_OK,in);
finish();
}
else if(v==txtCancel)
{
// Cancel also returns RESULT_OK, with code 6. The caller must treat 6 itself;
// HoroscopeSignDetailActivity starts no billing for it.
Intent in = new Intent();
in.putExtra("inapp",6);
setResult(RESULT_OK,in);
finish();
}
}
}
