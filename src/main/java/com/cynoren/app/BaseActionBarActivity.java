/*
 * Base activity that gives subclasses a shared "please wait" progress dialog plus click helpers.
 * The dialog is created in onCreate and cannot be cancelled by the user. Other helpers handle
 * Back, install a black custom action bar, and open DrawerActivity from the home icon.
 */
package com.cynoren.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

public class BaseActionBarActivity extends Activity {

	ProgressDialog m_pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses must call super.onCreate before showProgress; until then m_pd is null and the
		// show and hide helpers do nothing.
		m_pd = new ProgressDialog(this);
		m_pd.setMessage(Html.fromHtml(getResources().getString(R.string.Please_wait)));
		m_pd.setCancelable(false);

	}

	public void showProgress() {
		if (m_pd != null)
			m_pd.show();
	}

	public void hideProgress() {
		if (m_pd != null)
			m_pd.dismiss();
	}

	public void back_click(View v) {
		onBackPressed();
	}

	/**
	 * Needs a window that has an action bar. It hides the home icon and title and shows the
	 * custom_actionbar layout in their place.
	 */
	public void ShowActionBar() {
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

		LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.custom_actionbar, null);

		ab.setCustomView(view);
		ab.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Finishes the current screen, so DrawerActivity replaces it rather than stacking on top.
	 */
	public void icon_click(View v) {
		Intent start = new Intent(CynoRenApplication.getContext(), DrawerActivity.class);
		startActivity(start);
		finish();
	}

}
