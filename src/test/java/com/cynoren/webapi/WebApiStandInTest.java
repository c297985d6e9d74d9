package com.cynoren.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cynoren.app.AppTestBase;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.app.R;
import com.cynoren.modellist.ChatList;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.LogoutInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Error paths of the web API as the app's own calls meet them: wrong password, a token ended by
 * logout, no credit left.
 */
public class WebApiStandInTest extends AppTestBase {

	private String failure;
	private ArrayList<ChatInfo> loaded;

	@Test
	public void wrongPasswordAndEndedTokenAreRefused() throws Exception {
		loginAs("ana@example.com", "wrong");
		assertFalse(error.isEmpty());
		assertNull(UserInfo.getUserInfo());

		UserInfo ana = loginAs("ana@example.com", "secret");
		final int id = ana.id;
		final String token = ana.token;
		LogoutInfo.Instance().logout3Test(universal(), token, id);
		waitUntil(() -> UserInfo.getUserInfo() == null);

		UserInfo stale = new UserInfo();
		stale.id = id;
		stale.token = token;
		stale.save();
		ChatList.Instance().loadMyData(chats());
		waitUntil(() -> failure != null);
		assertEquals("1002", failure);
	}

	@Test
	public void questionWithoutCreditIsRefusedAndNotKept() {
		registerNewUser();
		ChatList.Instance().sendChat(chats(), "¿Cuándo cambio de trabajo?");
		waitUntil(() -> loaded != null || failure != null);
		assertNull(failure);
		assertEquals(1, loaded.size());

		ChatList.Instance().sendChat(chats(), "¿Y de casa?");
		waitUntil(() -> failure != null);
		assertEquals(CynoRenApplication.getAppContext().getString(R.string.common_error), failure);

		failure = null;
		loaded = null;
		ChatList.Instance().loadMyData(chats());
		waitUntil(() -> loaded != null || failure != null);
		assertEquals(1, loaded.size());
		assertEquals("¿Cuándo cambio de trabajo?", loaded.get(0).question);
		assertEquals(0, ChatList.Instance().crerdit);
	}

	private ModelDelegates.ModelDelegate<ChatInfo> chats() {
		return new ModelDelegates.ModelDelegate<ChatInfo>() {
			@Override
			public void ModelLoaded(ArrayList<ChatInfo> list) {
				loaded = list;
			}

			@Override
			public void ModelLoadFailedWithError(String errormessage) {
				failure = errormessage;
			}
		};
	}

	private ModelDelegates.UniversalDelegate universal() {
		return new ModelDelegates.UniversalDelegate() {
			@Override
			public void CallDidSuccess(ServiceResponse res) {
			}

			@Override
			public void CallFailedWithError(String errormessage) {
				failure = errormessage;
			}
		};
	}
}
