/*
 * Registers a new user. onCreate wires the fields and asks the shared CountryList for the
 * countries; its delegate fills the spinner on the main thread. The birth-date field opens a date
 * picker, and the chosen date is kept in day, month and year. register checks that every field is
 * filled and that the user is at least 18. It then maps the spinner position to a country id and
 * calls LoginInfo.doRegister, whose delegate opens DrawerActivity or shows the server's message.
 */
package com.cynoren.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cynoren.modellist.CountryList;
import com.cynoren.models.CountryInfo;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sign-up with name, email, password, birth date and country. Users under 18 are refused as in
 * BirthdayDialog; on success the new user is stored and the home screen opens.
 */
public class RegisterWithEmailActivity extends BaseActionBarActivity implements OnClickListener, DatePickerDialog.OnDateSetListener {

	EditText edtFirstName, edtLastName, edtUserName, edtPassword, edtBdateDialog;
	Spinner spnCountry;
	Button btnRegister;
	/**
	 * Starts empty and is replaced by the loaded list; until then no spinner position maps to a
	 * country.
	 */
	ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
	// month is 1-based, as LoginInfo sends it
	int day, month, year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_new);

		// The name fields and the country list have no ids in R, so they are found by their tags.
		View root = getWindow().getDecorView();
		edtFirstName = (EditText) root.findViewWithTag("first_name");
		edtLastName = (EditText) root.findViewWithTag("last_name");
		spnCountry = (Spinner) root.findViewWithTag("country");
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtBdateDialog = (EditText) findViewById(R.id.edtBdateDialog);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		edtBdateDialog.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		// CountryList is shared, so this delegate replaces any set before it. load calls it back
		// at once when stored rows exist.
		CountryList.Instance().m_delegate = new ModelDelegates.ModelDelegate<CountryInfo>() {

			@Override
			public void ModelLoaded(final ArrayList<CountryInfo> list) {
				// The app's start loads the list off the main thread too.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The spinner's names are built from this same list in order, so spinner
						// position i is countries.get(i), which register relies on.
						countries = list;
						ArrayList<String> names = new ArrayList<String>();
						for (CountryInfo info : list) {
							names.add(info.name);
						}
						spnCountry.setAdapter(new ArrayAdapter<String>(RegisterWithEmailActivity.this, R.layout.spinner_item, R.id.txtSpinner, names));
					}
				});
			}

			@Override
			public void ModelLoadFailedWithError(String errormessage) {
				Toast.makeText(getApplicationContext(), errormessage, Toast.LENGTH_LONG).show();
			}
		};
		CountryList.Instance().load();
	}

	@Override
	public void onClick(View v) {
		if (v == edtBdateDialog) {
			Calendar c = Calendar.getInstance();
			// The picker opens on today's date minus 18 years, the latest birth date that still
			// passes the age check in register.
			new DatePickerDialog(this, this, c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == btnRegister) {
			register();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		year = selectedYear;
		// The picker's month is 0-based: January arrives as 0, is stored as 1, and the text shows
		// month first, so the 5th of January reads 01-05 followed by the four-digit year.
		month = selectedMonth + 1;
		day = selectedDay;
		edtBdateDialog.setText(String.format("%02d-%02d-%04d", month, day, year));
	}

	private void register() {
		// Fields are checked in this order, and only the first empty one gets the error.
		for (EditText edt : new EditText[] { edtFirstName, edtLastName, edtUserName, edtPassword, edtBdateDialog }) {
			if (edt.getText().toString().trim().length() == 0) {
				edt.setError(getResources().getString(R.string.required));
				return;
			}
		}

		// A birth date after today minus 18 years means the user is under 18.
		Calendar birth = Calendar.getInstance();
		// month - 1 turns the stored 1-based month back into Calendar's 0-based one. birth keeps
		// the current time of day, and minAdultAge is taken a moment later, so someone born
		// exactly 18 years ago today passes, while a birth date one day later is refused.
		birth.set(year, month - 1, day);
		Calendar minAdultAge = Calendar.getInstance();
		minAdultAge.add(Calendar.YEAR, -18);
		if (minAdultAge.before(birth)) {
			Intent age_dialoug = new Intent(this, AllErrorDialog.class);
			age_dialoug.putExtra("error", getResources().getString(R.string.register_age_dialog));
			age_dialoug.putExtra("title", getResources().getString(R.string.warning_dialog_tag));
			startActivity(age_dialoug);
			return;
		}

		int pos = spnCountry.getSelectedItemPosition();
		// getSelectedItemPosition is -1 when nothing is selected, and the list may still be empty;
		// either case sends an empty country, otherwise the country's id is sent as text.
		String country = pos < 0 || pos >= countries.size() ? "" : String.valueOf(countries.get(pos).id);
		showProgress();
		LoginInfo.Instance().doRegister(new ModelDelegates.RegisterDelegate() {

			@Override
			public void RegisterDidSuccess() {
				hideProgress();
				startActivity(new Intent(RegisterWithEmailActivity.this, DrawerActivity.class));
				finish();
			}

			@Override
			public void RegisterFailedWithError(String errormessage) {
				hideProgress();
				RegisterActivity.showError(RegisterWithEmailActivity.this, errormessage);
			}
		}, edtFirstName.getText().toString().trim(), edtLastName.getText().toString().trim(), edtUserName.getText().toString().trim(),
				edtPassword.getText().toString(), day, month, year, country);
	}
}
