package com.cynoren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynoren.app.AllErrorDialog;
import com.cynoren.app.AppTestBase;
import com.cynoren.app.LoginActivity;
import com.cynoren.app.R;
import com.cynoren.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Token error -> error dialog -> logout -> entry screen, whether the server takes the logout or not. */
public class UtilsTest extends AppTestBase {

	private void logoutThroughErrorDialog() {
		Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Utils.showErrorDialog(host);
		Intent shown = shadowOf(host).getNextStartedActivity();
		assertEquals(AllErrorDialog.class.getName(), shown.getComponent().getClassName());
		assertEquals(host.getString(R.string.login_token_error), shown.getStringExtra("error"));
		assertTrue(shown.getBooleanExtra("logout", false));

		final AllErrorDialog dialog = Robolectric.buildActivity(AllErrorDialog.class, shown).setup().get();
		dialog.findViewById(R.id.btnCont).performClick();
		waitUntil(() -> dialog.isFinishing());
		Intent entry = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), entry.getComponent().getClassName());
		assertTrue((entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(UserInfo.getUserInfo());
	}

	@Test
	public void tokenErrorDialogLogsOutToEntryScreen() throws Exception {
		loginAs("ana@example.com", "secret");
		logoutThroughErrorDialog();

		UserInfo refused = loginAs("ana@example.com", "secret");
		refused.token = "expired";
		refused.save();
		logoutThroughErrorDialog();
	}
}
