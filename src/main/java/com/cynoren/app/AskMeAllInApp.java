/*
 * Lets the user choose between two offers and reports the choice to the screen that started it.
 * Prices come from the "normal" and "monthly" extras, and the offer labels are question_3 and
 * question_1 read from LocalFile for the language named by the language_value resource. Each tap
 * sets RESULT_OK with an "inapp" code and finishes: 1 for rl1, 2 for rl2, 3 for cancel.
 */
package com.cynoren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynoren.Localstorage.LocalFile;

public class AskMeAllInApp extends Activity implements OnClickListener {

	private String normal, monthly;
	private RelativeLayout rl1, rl2;
	private TextView txtMonth, txtNormal, txtCancel;
	private TextView txtPriceMonth, txtPriceNormal;
	private LocalFile pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ask_me_all_in_app);
		pref = new LocalFile(this);

		// getting price data passed through intent
		Bundle b = getIntent().getExtras();
		if (b != null) {
			normal = b.getString("normal");
			monthly = b.getString("monthly");
		}
		// Must run after the extras are read, because it uses normal and monthly, and before the
		// labels below are set, because it finds those views.
		initComponents();
		// The monthly row shows the question_3 text and the normal row shows question_1, both
		// looked up by the current language value.
		txtMonth.setText(pref.getAskMeQuestion(getResources().getString(R.string.language_value), "question_3"));
		txtNormal.setText(pref.getAskMeQuestion(getResources().getString(R.string.language_value), "question_1"));

	}

	public void initComponents() {
		txtPriceMonth = (TextView) findViewById(R.id.txtPriceMonth);
		txtPriceNormal = (TextView) findViewById(R.id.txtPriceNormal);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		txtNormal = (TextView) findViewById(R.id.txtNormal);
		// check if normal n monthly values not null
		if (normal != null && monthly != null) {
			txtPriceMonth.setText(monthly);
			txtPriceNormal.setText(normal);
		}

		txtCancel = (TextView) findViewById(R.id.txtCancel);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ask_me_all_in_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == rl1) {
			Intent in = new Intent();
			in.putExtra("inapp", 1);
			setResult(RESULT_OK, in);
			finish();
		} else if (v == rl2) {
			Intent in = new Intent();
			in.putExtra("inapp", 2);
			setResult(RESULT_OK, in);
			finish();
		} else if (v == txtCancel) {
			// Cancel also returns RESULT_OK, so the caller must tell it apart by the "inapp" value
			// 3 rather than by the result code.
			Intent in = new Intent();
			in.putExtra("inapp", 3);
			setResult(RESULT_OK, in);
			finish();
		}

	}

}
