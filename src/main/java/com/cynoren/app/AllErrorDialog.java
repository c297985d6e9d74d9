/*
 * Shows a title-less error screen whose title, message and logout flag come from the intent extras
 * "title", "error" and "logout". The continue button either closes the screen or, when the logout
 * flag is set, hands off to Utils.logOut. The logout method runs a separate path: it shows a
 * non-cancelable progress dialog and calls LogoutInfo's dologout. On success it deletes the stored
 * user and opens LoginActivity; on failure it shows the error as a toast.
 */
package com.cynoren.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoren.common.Utils;
import com.cynoren.models.LogoutInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

public class AllErrorDialog extends Activity implements OnClickListener {

	TextView txtTitleTag, txtErrorMsg;
	Button btnCont;
	String error, title;
	ProgressDialog m_pd = null;
	/**
	 * Defaults to false, so a launch without extras makes the button simply finish the screen.
	 */
	boolean is_logout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_error_dialog);
		m_pd = new ProgressDialog(this);
		m_pd.setMessage(Html.fromHtml(getResources().getString(R.string.Please_wait)));
		m_pd.setCancelable(false);
		// Touches outside this dialog-styled activity do not close it, so the button is the way
		// out.
		setFinishOnTouchOutside(false);

		// getting data passing through intent
		Bundle b = getIntent().getExtras();
		// With no extras, title and error stay null and both text views are set to null.
		if (b != null) {
			title = b.getString("title");
			error = b.getString("error");
			is_logout = b.getBoolean("logout");
		}

		// mapping views
		txtTitleTag = (TextView) findViewById(R.id.txtTitleTag);
		txtErrorMsg = (TextView) findViewById(R.id.txtErrorMsg);
		btnCont = (Button) findViewById(R.id.btnCont);
		// setting views
		txtTitleTag.setText(title);
		txtErrorMsg.setText(error);
		btnCont.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_error_dialog, menu);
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

		if (v == btnCont) {
			if (is_logout) {
				// The logout work is done by Utils, not by the logout method in this class.
				Utils.logOut(this);
			} else {
				finish();
			}
		}

	}

	public void logout() {
		showProgress();
		LogoutInfo.Instance().dologout(new ModelDelegates.UniversalDelegate() {

			@Override
			public void CallFailedWithError(String error) {
				hideProgress();
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

			}

			@Override
			public void CallDidSuccess(ServiceResponse res) {
				hideProgress();
				// removing userinfo
				UserInfo.DeleteUser();
				Intent logout = new Intent(AllErrorDialog.this, LoginActivity.class);
				startActivity(logout);
				// Finishing keeps Back from returning to this error screen after logout.
				finish();
			}
		});
	}

	public void showProgress() {
		if (m_pd != null)
			m_pd.show();
	}

	public void hideProgress() {
		if (m_pd != null)
			m_pd.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
