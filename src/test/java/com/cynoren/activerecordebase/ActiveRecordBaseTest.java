package com.cynoren.activerecordebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.internetbroadcast.SyncHelper;
import com.cynoren.modellist.CategoryList;
import com.cynoren.models.CategoryInfo;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.ProductInfo;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/**
 * The app's data layer, as the app's start opens it and its models use it.
 */
public class ActiveRecordBaseTest extends AppTestBase {

	@Test
	public void appStartCreatesATablePerModel() {
		String path = CynoRenApplication.getAppContext().getDatabasePath("passionlatinos.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name<>'android_metadata'", null)) {
			assertEquals(9, c.getCount());
		}
		assertEquals(6, db.getVersion());
		db.close();
	}

	@Test
	public void loginStoresUserThatDeleteUserRemoves() {
		UserInfo user = loginAs("ana@example.com", "secret");
		assertNotNull(error, user);
		assertEquals("ana@example.com", user.email);
		assertTrue(user.id > 0);
		assertTrue(user.token.length() > 0);
		assertTrue(user.isLogin);
		UserInfo.DeleteUser();
		assertNull(UserInfo.getUserInfo());
	}

	@Test
	public void savingARowReadBackUpdatesIt() throws Exception {
		UserInfo user = new UserInfo();
		user.email = "a@example.com";
		user.save();
		UserInfo read = UserInfo.getUserInfo();
		read.credits = 7;
		read.has_membership = true;
		read.save();
		List<UserInfo> all = CynoRenApplication.Connection().findAll(UserInfo.class);
		assertEquals(1, all.size());
		assertEquals(7, all.get(0).credits);
		assertTrue(all.get(0).has_membership);
		assertEquals("a@example.com", all.get(0).email);
	}

	@Test
	public void findBindsItsParameter() throws Exception {
		for (int id : new int[] { 4, 42 }) {
			ProductInfo p = new ProductInfo();
			p.id = id;
			p.name = "o'product " + id;
			p.save();
		}
		assertEquals("o'product 42", ProductInfo.getProductInfoById(42).name);
		assertNull(ProductInfo.getProductInfoById(5));
	}

	@Test
	public void categoryListStoresAndReloadsCategories() throws Exception {
		ServiceResponse res = new ServiceResponse();
		res.RawResponse = "{\"error_code\":0,\"data\":[{\"id\":1,\"name\":\"Amor\"},{\"id\":2,\"name\":\"Dinero\"}]}";
		CategoryList.Instance().CallFinish(res);
		res.RawResponse = "{\"error_code\":0,\"data\":[{\"id\":3,\"name\":\"Salud\"}]}";
		CategoryList.Instance().CallFinish(res);
		CategoryList.Instance().ClearDB();
		assertNull(modelList());
		CategoryList.Instance().CallFinish(res);
		CategoryList.Instance().loadFromDB();
		List<CategoryInfo> list = modelList();
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).id);
		assertEquals("Salud", list.get(0).name);
		assertEquals(1, CynoRenApplication.Connection().findAll(CategoryInfo.class).size());
	}

	@Test
	public void offlineOrderIsSentOnceBackOnline() throws Exception {
		assertNotNull(error, registerNewUser());
		setOnline(false);
		InAppPurchaseInfo order = new InAppPurchaseInfo();
		order.product_id = "tarot";
		order.section = "tarot";
		order.order_id = "GPA.1";
		InAppPurchaseInfo.CreateOrder(new ModelDelegates.LoginDelegate() {
			@Override
			public void LoginDidSuccess() {
			}

			@Override
			public void LoginFailedWithError(String errormessage) {
			}
		}, order);
		assertTrue(InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id < 0);

		setOnline(true);
		SyncHelper.Instance().startSyncing();
		waitUntil(() -> InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id == 1);
		assertEquals(1, InAppPurchaseInfo.getAllInAppPurchaseDetail().size());
	}

	@SuppressWarnings("unchecked")
	private static List<CategoryInfo> modelList() throws Exception {
		Field f = CategoryList.class.getDeclaredField("m_modelList");
		f.setAccessible(true);
		return (List<CategoryInfo>) f.get(CategoryList.Instance());
	}
}
