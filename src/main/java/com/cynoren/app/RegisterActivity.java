/*
 * Signs a user in with email and password: onClick checks that both fields are filled, shows
 * progress and passes them to LoginInfo.doLogin with a delegate. The delegate hides progress and
 * either opens DrawerActivity and closes this screen, or passes the server's message to showError,
 * a package-level helper the sign-up screen reuses.
 */
package com.cynoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;

/**
 * Login with email and password; on success the home screen opens.
 */
public class RegisterActivity extends BaseActionBarActivity implements OnClickListener {

	EditText edtUserName, edtPassword;
	Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The email is trimmed but the password is not, so spaces around a password count as part
		// of it, while an email of only spaces counts as empty.
		String email = edtUserName.getText().toString().trim();
		String password = edtPassword.getText().toString();
		// Only the first missing field gets an error; with both empty, the password error appears
		// only after the email is filled and the button is pressed again.
		if (email.length() == 0) {
			edtUserName.setError(getResources().getString(R.string.email_validation));
		} else if (password.length() == 0) {
			edtPassword.setError(getResources().getString(R.string.password_validation));
		} else {
			showProgress();
			LoginInfo.Instance().doLogin(new ModelDelegates.LoginDelegate() {

				@Override
				public void LoginDidSuccess() {
					hideProgress();
					startActivity(new Intent(RegisterActivity.this, DrawerActivity.class));
					// Finishing takes this screen off the back stack, so Back from the home screen
					// does not return here.
					finish();
				}

				@Override
				public void LoginFailedWithError(String errormessage) {
					hideProgress();
					showError(RegisterActivity.this, errormessage);
				}
			}, email, password, "");
		}
	}

	/**
	 * Shows the server's message in the error dialog.
	 */
	static void showError(BaseActionBarActivity act, String error) {
		Intent in = new Intent(act, AllErrorDialog.class);
		in.putExtra("title", act.getResources().getString(R.string.warning_dialog_tag));
		in.putExtra("error", error);
		act.startActivity(in);
	}
}
