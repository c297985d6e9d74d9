/*
 * Logs in through Facebook with a fresh email so the stored user starts with sign 12, then taps
 * the home tile. The first birthday screen is given a date 17 years back and must show the age
 * error and close. The second is given a date 30 years back, which must store sign 9 and show a
 * confirmation whose positive button opens Ask Me. Both screens are found with the inherited
 * started helper, which skips other activities.
 */
package com.cynoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import com.cynoren.models.LoginInfo;
import com.cynoren.models.UserInfo;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the welcome tile with an unknown sign asks the birthday, refuses under-18s, then opens Ask Me. */
public class BirthdayTest extends AppTestBase {

	@Test
	public void unknownSignAsksBirthdayRefusesMinorsThenOpensAskMe() {
		EntryTest.Result login = new EntryTest.Result();
		LoginInfo.Instance().loginWithFacebook(login, "bday" + System.nanoTime() + "@example.com", "fb-" + System.nanoTime());
		waitUntil(() -> login.done);
		// A new Facebook user must come back with sign 12, the case in which this tile asks for a
		// birthday.
		assertEquals(12, UserInfo.getUserInfo().sign);
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// Home builds its tiles after its content loads, so the test waits until the tile exists.
		waitUntil(() -> home.findViewById(R.id.rlLinaCati) != null);
		int year = Calendar.getInstance().get(Calendar.YEAR);

		home.findViewById(R.id.rlLinaCati).performClick();
		BirthdayDialog minor = started(BirthdayDialog.class);
		// January 15 of the year 17 years back makes the user 16 or 17 at any date this year, so
		// always under 18.
		pickBirthday(minor, year - 17);
		assertEquals(minor.getString(R.string.register_age_dialog), started(AllErrorDialog.class).getIntent().getStringExtra("error"));
		assertTrue(minor.isFinishing());

		home.findViewById(R.id.rlLinaCati).performClick();
		BirthdayDialog adult = started(BirthdayDialog.class);
		// January 15 of the year 30 years back means an age of 29 or 30, so always adult.
		pickBirthday(adult, year - 30);
		adult.findViewById(R.id.btnSubmit).performClick();
		// The latest dialog is checked by its exact class, so the earlier date picker is not taken
		// for the confirmation.
		waitUntil(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(9, UserInfo.getUserInfo().sign);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(AskMeActivity.class);
		assertTrue(adult.isFinishing());
	}

	/** Touching the date field opens the picker; a date in January of that year is chosen. */
	private static void pickBirthday(BirthdayDialog dialog, int year) {
		// This screen's date field opens its picker on a touch down at (0, 0), not on a click.
		dialog.findViewById(R.id.edtBdateDialog).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker's date listener run before the caller reads the field.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
