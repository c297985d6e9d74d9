/*
 * Lists the zodiac signs and opens a sign's detail screen when one is tapped, after checking that
 * a user is logged in. It also starts screen tracking and records the app open.
 */
package com.cynoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.parse.ParseAnalytics;
import com.cynoren.common.Utils;
import com.cynoren.models.UserInfo;

public class HoroscopeSignsActivity extends BaseActionBarActivity
{
@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.horoscope_sign);
Utils.StartScreenTracker(this, getResources().getString(R.string.main_horoscope_sections));
ParseAnalytics.trackAppOpened(getIntent());
ShowActionBar();
UserInfo loginInfo = UserInfo.getUserInfo();
// Without stored user info, sends the user to LoginActivity and closes this screen.
if (loginInfo == null) 
{
Intent start = new Intent(getApplicationContext(),LoginActivity.class);
startActivity(start);
finish();
}
}

public void signClick(View v)
{
Intent in  = new Intent(getApplicationContext(), HoroscopeSignDetailActivity.class);
// Each clickable sign view must carry its sign number as its tag.
in.putExtra("sign_number",v.getTag().toString());
in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
startActivity(in);
}

@Override
protected void onStop()
{
super.onStop();
Utils.StopScreenTracker(this, "Horoscopes");
}
}
