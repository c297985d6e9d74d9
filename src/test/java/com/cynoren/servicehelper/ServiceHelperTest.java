/*
 * Tests that call the web API through the app's models: one points Const.URL at a closed port to
 * check the network failure text, the other runs the purchase check with a valid token and then
 * with a refused one.
 */
package com.cynoren.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.app.R;
import com.cynoren.common.Const;
import com.cynoren.models.CheckPurchaseInfo;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;

import java.net.ServerSocket;

import org.junit.Test;

/** The app's web API calls, made by its models through ServiceHelper against the stand-in. */
public class ServiceHelperTest extends AppTestBase {

	@Test
	public void unreachableServerGivesTheNetworkText() throws Exception {
		String base = Const.URL;
		try (ServerSocket closed = new ServerSocket(0)) {
			// Port 0 picks a free port, and closing the socket right after leaves nothing
			// listening there, so connections are refused.
			Const.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		try {
			loginAs("ana@example.com", "secret");
			assertEquals(CynoRenApplication.getAppContext().getString(R.string.api_network_error), error);
		} finally {
			// Restored in finally because Const.URL is static and later tests need the real
			// address.
			Const.URL = base;
		}
	}

	@Test
	public void purchaseCheckStoresCreditsAndReportsTokenError() throws Exception {
		UserInfo user = registerNewUser();
		// 99 is stored only locally; the check must replace it with the server's count, here 0.
		user.credits = 99;
		user.save();
		final String[] check = new String[1];
		ModelDelegates.CheckDelegate delegate = new ModelDelegates.CheckDelegate() {
			@Override
			public void CheckDidSuccess(ServiceResponse res) {
				check[0] = res.isSuccess() ? "ok" : "not success";
			}

			@Override
			public void CheckFailedWithError(String errormessage) {
				check[0] = errormessage;
			}
		};
		LoginInfo.Instance().doCheck(delegate, 3);
		waitUntil(() -> check[0] != null);
		assertEquals("ok", check[0]);
		assertEquals(0, UserInfo.getUserInfo().credits);
		assertNotNull(CheckPurchaseInfo.getInfo());

		user.token = "expired";
		user.save();
		check[0] = null;
		LoginInfo.Instance().doCheck(delegate, 3);
		waitUntil(() -> check[0] != null);
		// The expired token ends in the failure callback with code 1002.
		assertEquals("1002", check[0]);
	}
}
