/*
 * Subscribes the stored user to Parse, then makes sure the content file is stored locally before
 * showing the welcome fragment. With a stored file the welcome page shows at once. Otherwise, if
 * the device is online, Const.CONTENT_FILE is posted, and its data object is saved through
 * LocalFile with its date. When offline, or on any failure, only a network-error toast appears and
 * the frame stays empty.
 */
package com.cynoren.app;

import android.os.Bundle;
import android.widget.Toast;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.ParseUtils;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import org.json.JSONObject;

/**
 * Home screen holding the welcome page. When no content file is stored yet, it is fetched and
 * stored with its date before the welcome page shows it. The stored user and sign go to this
 * device's Parse installation.
 */
public class DrawerActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		UserInfo user = UserInfo.getUserInfo();
		// Without a stored user there is no subscription; the configuration check still runs.
		if (user != null) {
			ParseUtils.subscribeUserWithParse(user.id, user.sign);
		}
		ParseUtils.varifyParseConfiguration(this);

		final LocalFile localFile = new LocalFile(this);
		if (localFile.isAddedLocalFile()) {
			showWelcome();
		} else if (!NetworkConnectivity.isConnected()) {
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
		} else {
			showProgress();
			ServiceHelper helper = new ServiceHelper(Const.CONTENT_FILE, ServiceHelper.RequestMethod.POST);
			helper.addParam("security_id", Const.SECURITY_ID_API);
			helper.call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {
					hideProgress();
					try {
						// The response needs a data object and a date string; any parsing or
						// storing error goes to CallFailure.
						JSONObject obj = new JSONObject(res.RawResponse);
						localFile.addJSONFile(obj.getJSONObject("data").toString(), obj.getString("date"));
						showWelcome();
					} catch (Exception e) {
						CallFailure(res.Message);
					}
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					hideProgress();
					// The same network-error text shows whatever message the failure carried.
					Toast.makeText(DrawerActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void showWelcome() {
		// replace leaves exactly one welcome fragment in frame_container.
		getFragmentManager().beginTransaction().replace(R.id.frame_container, new WelcomepageActivity(this)).commit();
	}
}
