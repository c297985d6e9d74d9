/*
 * Collects the user's birth date, checks that the user is at least 18, and saves the date on the
 * server. Touching the read-only field opens a date picker. A picked date is formatted as
 * MM-dd-yyyy; an under-age pick opens AllErrorDialog and closes this screen, while an adult pick
 * fills the field. Submit re-validates the field and sends day, month and year through
 * updateBirthday, then refreshes the session with doLogin_token. A confirmation dialog then routes
 * by the "type" extra: 1 opens the user's sign detail through Listen, and any other value opens
 * AskMeActivity.
 */
package com.cynoren.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayDialog extends BaseActionBarActivity implements OnClickListener {

	EditText edtBdateDialog;
	Button btnSubmit;
	Spinner spnCountry;
	private DatePicker datePicker;
	private int year, mdate, cyear, myear;
	private int month, mmonth, cmonth;
	private int date, cdate;
	/**
	 * Read from the "type" extra; without extras it stays 0, which routes to AskMeActivity after
	 * confirmation.
	 */
	int type;
	protected static final int CALL_Again = 1;
	static final int DATE_DIALOG_ID = 999;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0.0f;
	private static final long MIN_TIME_BW_UPDATES = 0;
	/**
	 * One-shot flag: onDateSet flips it to false before launching the age warning, so the warning
	 * is launched at most once per screen instance.
	 */
	boolean error = true;
	String Sign;
	String field_birthdate;
	/**
	 * Set only in onDateSet and sent to updateBirthday; the month is 1-based here.
	 */
	int field_birthdate_day, field_birthdate_month, field_birthdate_year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.birthday_dialog);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// getting only type
		Bundle b = getIntent().getExtras();
		if (b != null) {
			type = b.getInt("type");
		}

		edtBdateDialog = (EditText) findViewById(R.id.edtBdateDialog);
		// With no input type the keyboard does not open, so the field's text comes only from the
		// picker.
		edtBdateDialog.setInputType(InputType.TYPE_NULL);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		setCurrentDate();
		// The listener consumes the touch, so the field does not take focus; the date dialog opens
		// instead.
		edtBdateDialog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				return true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.birthday_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Seeds the fields with today's date. month is 0-based as Calendar gives it, while cmonth is
	 * 1-based: in March, month is 2 and cmonth is 3.
	 */
	public void setCurrentDate() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		date = c.get(Calendar.DAY_OF_MONTH);
		cyear = year;
		cmonth = month + 1;
		cdate = date;
		datePicker.init(year, month, date, null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// date picker dialog with the stored date
			dialog = new DatePickerDialog(this, datePickerListener, year, month, date);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Only acts when the picker view is on screen; other callbacks leave every field
			// unchanged.
			if (view.isShown()) {
				year = selectedYear;
				month = selectedMonth;
				date = selectedDay;

				// Turns the picker's 0-based month into the 1-based month the server call
				// receives: July arrives as 6 and is stored as 7.
				field_birthdate_month = month + 1;
				field_birthdate_day = date;
				field_birthdate_year = year;

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, selectedYear);
				cal.set(Calendar.MONTH, selectedMonth);
				cal.set(Calendar.DAY_OF_MONTH, selectedDay);

				Date dt = cal.getTime();
				SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
				String date = format.format(dt);

				field_birthdate = date;
				myear = BirthdayDialog.this.year + 18;

				if (field_birthdate.length() > 0) {

					SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy");

					try {
						// Parses back the string just formatted and rebuilds a Calendar from the
						// Date's fields; getYear counts from 1900, hence the +1900.
						Date bdt = format1.parse(date);
						if (bdt != null) {
							Calendar cal1 = Calendar.getInstance();
							cal1.set(Calendar.YEAR, bdt.getYear() + 1900);
							cal1.set(Calendar.MONTH, bdt.getMonth());
							cal1.set(Calendar.DAY_OF_MONTH, bdt.getDate());

							// minAdultAge is now minus 18 years. With current year Y, a birth date
							// in year Y-17 is after it, so the user is under 18.
							Calendar minAdultAge = Calendar.getInstance();
							minAdultAge.add(Calendar.YEAR, -18);

							if (minAdultAge.before(cal1)) {
								if (error) {
									error = !error;

									Intent age_dialoug = new Intent(BirthdayDialog.this, AllErrorDialog.class);
									String err = getResources().getString(R.string.register_age_dialog);
									age_dialoug.putExtra("error", err);
									age_dialoug.putExtra("title", getResources().getString(R.string.warning_dialog_tag));
									startActivity(age_dialoug);
									finish();

								}// end of error if

							} else {
								// Adult date: clears any field error and shows the date, which is
								// the text isvalid later reads.
								edtBdateDialog.setError(null);
								edtBdateDialog.setText(date);
							}
						} else {
							Toast.makeText(getApplicationContext(), "please select your birth date", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}// end of field_birthdate check

			}
		}
	};

	/**
	 * Re-checks the date in the field. Empty text gives false with a toast, and an under-18 date
	 * launches the age warning and gives false without closing this screen.
	 */
	private Boolean isvalid() {
		boolean is_valid = true;
		String str = edtBdateDialog.getText().toString();
		if (str != null && str.length() > 0) {

			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");

			try {
				Date bdt = format.parse(edtBdateDialog.getText().toString());
				if (bdt != null) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, bdt.getYear() + 1900);
					cal.set(Calendar.MONTH, bdt.getMonth());
					cal.set(Calendar.DAY_OF_MONTH, bdt.getDate());

					Calendar minAdultAge = Calendar.getInstance();
					minAdultAge.add(Calendar.YEAR, -18);

					if (minAdultAge.before(cal)) {
						Intent age_dialoug = new Intent(this, AllErrorDialog.class);
						String err = getResources().getString(R.string.register_age_dialog);
						age_dialoug.putExtra("error", err);
						age_dialoug.putExtra("title", getResources().getString(R.string.warning_dialog_tag));
						startActivity(age_dialoug);
						is_valid = false;

					} else {
						edtBdateDialog.setError(null);
					}
				} else {
					Toast.makeText(getApplicationContext(), "please select your birth date", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			is_valid = false;
			Toast.makeText(getApplicationContext(), "please select your birth date", Toast.LENGTH_LONG).show();
		}
		return is_valid;
	}

	@Override
	public void onClick(View v) {

		if (v == btnSubmit) {
			// updateBirthday takes the delegate, then day, 1-based month and year from onDateSet.
			// A failure at either server step shows a toast and goes back.
			if (isvalid()) {
				// update on service
				showProgress();
				LoginInfo.Instance().updateBirthday(new ModelDelegates.LoginDelegate() {

					@Override
					public void LoginFailedWithError(String error) {
						hideProgress();
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
						onBackPressed();
					}

					@Override
					public void LoginDidSuccess() {

						// After the birthday is saved, the session is refreshed with the token.
						// The confirmation dialog appears only after both calls succeed.
						showProgress();
						LoginInfo.Instance().doLogin_token(new ModelDelegates.LoginDelegate() {

							@Override
							public void LoginFailedWithError(String error) {
								hideProgress();
								Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
								onBackPressed();
							}

							@Override
							public void LoginDidSuccess() {
								hideProgress();
								showAlertDialog();
							}

						});

					}

				}, field_birthdate_day, field_birthdate_month, field_birthdate_year);

			}
		}
	}

	/**
	 * Builds a non-cancelable confirm dialog. Confirm routes by type; the negative button only
	 * closes the dialog and leaves this screen open.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Walter Mercado");
		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.birth_update)).setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, close
				// current activity
				dialog.cancel();

				if (type == 1) {
					Listen();
				} else {
					Intent askme = new Intent(getApplicationContext(), AskMeActivity.class);
					startActivity(askme);
					finish();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.btn_can), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert dialog
		alertDialog.show();
	}

	public void Listen() {
		showProgress();
		// finding sign name
		String[] androidStrings = getResources().getStringArray(R.array.all_signs);
		// The stored sign index picks both the name from all_signs and the sign_number, so it must be
		// within that array.
		final int usign = UserInfo.getUserInfo().sign;
		Sign = androidStrings[usign];
		// The upper-cased sign name goes to the detail screen as "img_name".
		Sign = Sign.toUpperCase();

		// Checks the user's sign on the server. Failure opens LoginAllErrorDialog with the error;
		// success opens HoroscopeSignDetailActivity with the sign number as a string. Both paths
		// finish this screen.
		LoginInfo.Instance().doCheck(new ModelDelegates.CheckDelegate() {

			@Override
			public void CheckFailedWithError(String error) {
				hideProgress();
				Intent check_error = new Intent(getApplicationContext(), LoginAllErrorDialog.class);
				check_error.putExtra("error", error);
				startActivity(check_error);
				finish();

			}

			@Override
			public void CheckDidSuccess(ServiceResponse res) {
				hideProgress();
				Intent in = new Intent(getApplicationContext(), HoroscopeSignDetailActivity.class);
				in.putExtra("img_name", Sign);
				in.putExtra("sign_number", String.valueOf(usign));
				startActivity(in);
				finish();
			}

		}, usign);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
