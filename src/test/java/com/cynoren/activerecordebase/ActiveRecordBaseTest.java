/*
 * Checks three things: the SQLite database the app opens at start, value binding in a lookup by
 * id, and CategoryList's store, clear and reload cycle. The last test feeds ready-made
 * ServiceResponse bodies straight into CategoryList's CallFinish and reads its private list by
 * reflection.
 */
package com.cynoren.activerecordebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modellist.CategoryList;
import com.cynoren.models.CategoryInfo;
import com.cynoren.models.ProductInfo;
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
		// Counts only the app's own tables by leaving out SQLite's internal tables and Android's
		// android_metadata. Nine tables and schema version 6 are expected.
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name<>'android_metadata'", null)) {
			assertEquals(9, c.getCount());
		}
		assertEquals(6, db.getVersion());
		db.close();
	}

	@Test
	public void findBindsItsParameter() throws Exception {
		for (int id : new int[] { 4, 42 }) {
			ProductInfo p = new ProductInfo();
			p.id = id;
			// The apostrophe would break a query built by pasting the value into SQL text, so
			// saving and finding this name shows the values are bound.
			p.name = "o'product " + id;
			p.save();
		}
		assertEquals("o'product 42", ProductInfo.getProductInfoById(42).name);
		// Id 5 was never saved, so the lookup must return null rather than a nearby row.
		assertNull(ProductInfo.getProductInfoById(5));
	}

	@Test
	public void categoryListStoresAndReloadsCategories() throws Exception {
		ServiceResponse res = new ServiceResponse();
		res.RawResponse = "{\"error_code\":0,\"data\":[{\"id\":1,\"name\":\"Amor\"},{\"id\":2,\"name\":\"Dinero\"}]}";
		CategoryList.Instance().CallFinish(res);
		res.RawResponse = "{\"error_code\":0,\"data\":[{\"id\":3,\"name\":\"Salud\"}]}";
		CategoryList.Instance().CallFinish(res);
		// After ClearDB the in-memory list reads back as null.
		CategoryList.Instance().ClearDB();
		assertNull(modelList());
		CategoryList.Instance().CallFinish(res);
		// Only the last answer, the single category with id 3, was stored after the clear. So one
		// row comes back, and findAll on the connection agrees.
		CategoryList.Instance().loadFromDB();
		List<CategoryInfo> list = modelList();
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).id);
		assertEquals("Salud", list.get(0).name);
		assertEquals(1, CynoRenApplication.Connection().findAll(CategoryInfo.class).size());
	}

	@SuppressWarnings("unchecked")
	private static List<CategoryInfo> modelList() throws Exception {
		Field f = CategoryList.class.getDeclaredField("m_modelList");
		f.setAccessible(true);
		return (List<CategoryInfo>) f.get(CategoryList.Instance());
	}
}
