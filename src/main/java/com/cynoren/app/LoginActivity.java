/*
 * Entry screen offering login, registration and a switch of the app language between "es" and
 * "en". loadActivity inflates the layout, attaches this activity as click listener to the four
 * controls, and stores the app's version name in ServiceHelper.app_version. A language toggle
 * saves the new value and calls loadActivity again, which rebuilds the whole screen.
 */
package com.cynoren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Utils;
import com.cynoren.servicehelper.ServiceHelper;

public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {

	private RelativeLayout rlLogin, rlSignUp, rlAppLang;

	private TextView txtapplang;
	
	private LocalFile objLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before setContentView, which loadActivity calls on the next lines; Android
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		objLocal=new LocalFile(this);
		loadActivity();
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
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
		// rlLogin opens RegisterActivity and rlSignUp opens RegisterWithEmailActivity; neither
		// finishes this screen.
		if (v == rlLogin) {
			
		
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);

		} else if (v == rlSignUp) {
			Intent i = new Intent(this, RegisterWithEmailActivity.class);
			startActivity(i);

		}
		else if(v==txtapplang){
			// txtapplang and rlAppLang share one toggle: "es" becomes "en", and any other stored
			// value becomes "es".
			if(objLocal.getAppLanguage().equalsIgnoreCase("es")){
				objLocal.storeAppLanguage("en");
				loadActivity();
			}else{
				objLocal.storeAppLanguage("es");
				loadActivity();
			}
		}else if (v == rlAppLang) {
            if (objLocal.getAppLanguage().equalsIgnoreCase("es")) {
                objLocal.storeAppLanguage("en");
                loadActivity();
            } else {
                objLocal.storeAppLanguage("es");
                loadActivity();
            }
        }

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void loadActivity() {
		// Setting the content again replaces the view tree, so every view is looked up again and
		// every listener is reattached on each call.
		setContentView(R.layout.login_new);

		Utils.StartScreenTracker(com.cynoren.app.LoginActivity.this, getResources().getString(R.string.main_screen_after_user_download));
		rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
		rlSignUp = (RelativeLayout) findViewById(R.id.rlRegister);
		txtapplang=(TextView)findViewById(R.id.txtAppLang);
		rlAppLang = (RelativeLayout) findViewById(R.id.rlAppLang);

		txtapplang.setOnClickListener(this);
		rlLogin.setOnClickListener(this);
		rlSignUp.setOnClickListener(this);
		rlAppLang.setOnClickListener(this);

		// For access version name....
		PackageInfo pInfo = null;
		// If the lookup fails, pInfo stays null, reading versionName throws, and that exception is
		// caught, leaving version null.
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = null;

		try {
			version = pInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}


		try {

			// Stored in a static field, so the value is shared across the app rather than held by
			// this screen.
			ServiceHelper.app_version = version;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops tracking under the fixed label "Main Screen", while loadActivity starts it with a
		// resource string.
		Utils.StopScreenTracker(com.cynoren.app.LoginActivity.this, "Main Screen");
	}

	
/**
 * Shows a fixed toast for any broadcast it receives.
 */
private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), "Device register successfully",
					Toast.LENGTH_LONG).show();
		}
	};

}
