package com.cynoren.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.app.R;
import com.cynoren.common.Const;
import com.cynoren.internetbroadcast.SyncHelper;
import com.cynoren.models.CheckPurchaseInfo;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

/** The app's web API calls, made by its models through ServiceHelper against the stand-in. */
public class ServiceHelperTest extends AppTestBase {

	private String result;

	private ModelDelegates.LoginDelegate loginResult() {
		result = null;
		return new ModelDelegates.LoginDelegate() {
			@Override
			public void LoginDidSuccess() {
				result = "ok";
			}

			@Override
			public void LoginFailedWithError(String errormessage) {
				result = errormessage;
			}
		};
	}

	@Test
	public void loginStoresUserElseShowsServerMessageOrNetworkText() throws Exception {
		UserInfo user = loginAs("ana@example.com", "secret");
		assertEquals("ana@example.com", user.email);
		assertEquals(0, user.sign);
		assertTrue(user.isLogin && user.token.length() > 0);

		error = null;
		loginAs("ana@example.com", "wrong");
		assertEquals("Correo o contraseña incorrectos.", error);

		String base = Const.URL;
		try (ServerSocket closed = new ServerSocket(0)) {
			Const.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		try {
			loginAs("ana@example.com", "secret");
			assertEquals(CynoRenApplication.getAppContext().getString(R.string.api_network_error), error);
		} finally {
			Const.URL = base;
		}
	}

	@Test
	public void birthdayThenTokenLoginStoresNewSign() {
		UserInfo user = registerNewUser();
		LoginInfo.Instance().updateBirthday(loginResult(), 5, 8, 1990);
		waitUntil(() -> result != null);
		LoginInfo.Instance().doLogin_token(loginResult());
		waitUntil(() -> result != null);
		assertEquals("ok", result);
		UserInfo stored = UserInfo.getUserInfo();
		assertEquals(Const.HoroscopSigns.Leo.ordinal(), stored.sign);
		assertEquals(user.token, stored.token);
		assertEquals(user.id, stored.id);
	}

	@Test
	public void purchaseCheckStoresCreditsAndReportsTokenError() throws Exception {
		UserInfo user = registerNewUser();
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
		assertEquals(1, UserInfo.getUserInfo().credits);
		assertNotNull(CheckPurchaseInfo.getInfo());

		user.token = "expired";
		user.save();
		check[0] = null;
		LoginInfo.Instance().doCheck(delegate, 3);
		waitUntil(() -> check[0] != null);
		assertEquals("1002", check[0]);
	}

	@Test
	public void offlineOrderIsKeptUnsentUntilSyncSendsIt() {
		registerNewUser();
		setOnline(false);
		InAppPurchaseInfo.CreateOrder(loginResult(), order("offline-1"));
		assertEquals("ok", result);
		List<InAppPurchaseInfo> stored = InAppPurchaseInfo.getAllInAppPurchaseDetail();
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).transaction_id < 0);

		setOnline(true);
		SyncHelper.Instance().startSyncing();
		waitUntil(() -> InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id == 1);
		assertEquals(1, InAppPurchaseInfo.getAllInAppPurchaseDetail().size());

		InAppPurchaseInfo.CreateOrder(loginResult(), order("online-1"));
		waitUntil(() -> result != null);
		assertEquals("ok", result);
		assertEquals(2, InAppPurchaseInfo.getAllInAppPurchaseDetail().size());
		assertEquals(3, loginAs(UserInfo.getUserInfo().email, "secret").credits);
	}

	private static InAppPurchaseInfo order(String id) {
		InAppPurchaseInfo info = new InAppPurchaseInfo();
		info.order_id = id;
		info.product_id = "today_horoscope";
		info.section = "horoscope";
		return info;
	}
}
