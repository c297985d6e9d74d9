/*
 * Shows one zodiac sign's page with its YouTube video and a listen button, and drives the purchase
 * flow for that sign's audio horoscope. onCreate binds the Play in-app billing service. Once
 * mServiceConn connects, it fetches prices for three one-time products and two sign-specific
 * subscriptions into fields. Tapping listen sends a validate request through NetworkLoader, and
 * successResponse then plays the audio, offers credits (request 100) or opens the membership
 * dialog (request 200). onActivityResult routes each returned choice on to billing (request 400)
 * or playback, and the dialogs get whatever prices had loaded by the time they open.
 */
package com.cynoren.app;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cynoren.Interface.DownloadResponse;
import com.cynoren.Interface.NetworkLoader;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.Utils;
import com.cynoren.youtube.YouTubeFailureRecoveryActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HoroscopeSignDetailActivity extends YouTubeFailureRecoveryActivity implements DownloadResponse
{
/**
 * SKU, price and currency fields are filled asynchronously by mServiceConn and stay null until its
 * lookups succeed. video_id is set by loadVideo.
 */
private String video_id, normalSku,normalCur, monthlySku,monthlyMCur, yearlySku,yearlyCur, montlyMSku, weeklySku,montlyCur,weeklyCur ,sign_number, normal, monthly, priceWeekly, priceMontly, priceYearly;
private IInAppBillingService mService;
private ImageView imvselectedsign;
private LocalFile localObj;
private RelativeLayout rlTodaylisten;
@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.horoscope_sample);
ActionBar ab=getActionBar();
ab.setDisplayShowHomeEnabled(false);
ab.setDisplayShowTitleEnabled(false);
localObj = new LocalFile(this);
getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
try
{
// The explicit package is needed because newer Android versions refuse to bind implicit service
// intents. A failed bind is only logged, so every price stays null.
Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
serviceIntent.setPackage("com.android.vending");
bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
}
catch (Exception e)
{
e.printStackTrace();
}

LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
View view = inflater.inflate(R.layout.custom_actionbar, null);
ab.setCustomView(view);
ab.setDisplayShowCustomEnabled(true);
imvselectedsign = (ImageView) findViewById(R.id.imvselectedsign);
Intent in1 = getIntent();
// Assumes the launching intent always has extras; sign_number must be set before loadValue and
// every request below.
sign_number = in1.getExtras().getString("sign_number");
loadValue();
rlTodaylisten = (RelativeLayout) findViewById(R.id.rlTodaylisten);
rlTodaylisten.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        validateHoroscope(Const.VALIDATE_HOROSCOPE);
    }
});
imvselectedsign.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        validateHoroscope(Const.VALIDATE_HOROSCOPE);
    }
});
}

//tracks the screen, shows the image of the selected sign and loads its video
public void loadValue()
{
Utils.StartScreenTracker(this, getResources().getString(R.string.main_horoscope_sections) + " " + Utils.getSignByNumber(sign_number));
// The image name is the sign's image name plus "_audio"; for example, a base name "x" resolves
// drawable "x_audio".
int resid=getResources().getIdentifier(Utils.getSignImageByNumber(sign_number)+"_audio","drawable",getPackageName());
imvselectedsign.setImageResource(resid);
// The video URL is looked up by sign name and current app language, then passed to loadVideo.
loadVideo(localObj.getVideoUrl(Utils.getSignByNumber(sign_number), localObj.getAppLanguage()));
}

@Override
protected void onResume()
{
super.onResume();
// Normalizes the stored language: any value other than "es" (ignoring case) is stored as "en", and
// "ES" is rewritten as "es".
if(localObj.getAppLanguage().equalsIgnoreCase("es")){localObj.storeAppLanguage("es");}
else {localObj.storeAppLanguage("en");}
}

public void listenClick(View v)
{
}

public void icon_click(View v)
{
// Opens DrawerActivity from the application context and finishes this screen.
Intent start = new Intent(CynoRenApplication.getContext (),DrawerActivity.class);
startActivity(start);
finish();
}

@Override
public void onInitializationSuccess(YouTubePlayer.Provider paramProvider,YouTubePlayer youTubePlayer, boolean wasRestored)
{
// Only a fresh player cues the video; cueVideo loads it without starting playback, and a restored
// player keeps its state.
if (!wasRestored){youTubePlayer.cueVideo(video_id);}
}

@Override
protected YouTubePlayer.Provider getYouTubePlayerProvider(){return (YouTubePlayerView) findViewById(R.id.youtube_view); }

public void back_click(View v){finish();onBackPressed();}

public void loadVideo(String url)
{
if (url != null)
{
String temp = String.format("http://%s",url);
video_id = Utils.Instance().getVideoIdFromYoutubeUrl(temp);
}
YouTubePlayerView youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
// Initialization calls back into onInitializationSuccess, which cues whatever video_id holds at
// that moment.
youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
super.onActivityResult(requestCode, resultCode, data);
// Only RESULT_OK results are acted on; any other result code does nothing.
if(resultCode==RESULT_OK)
{

if(requestCode==0)
{
Intent in1 = new Intent(this,BuyTodayHoroscopeDialougActivity.class);
in1.putExtra("sign_number",sign_number);
startActivity(in1);
}
else if(requestCode==200)
{
// The code comes from the membership dialog and defaults to 1 if missing. Codes 1 and 2 are
// one-time products (today's horoscope, this sign's yearly). Codes 3 and 4 are weekly and monthly
// subscriptions, and 5 is the full yearly membership. Code 6 (cancel) matches no branch, so no
// billing starts.
int type = data.getIntExtra("inapp",1);
if(type==1){showAppBilling(false,1,normalSku,"today_horoscope","",normalCur,normal,type);}
else if(type==2){showAppBilling(false,1,monthlySku,"yearly_"+Utils.getSignByNumber(sign_number).toLowerCase(),"",montlyCur,monthly,type);}
if(type==3){showAppBilling(true,2,weeklySku,"weekly_full","horoscope",weeklyCur,priceWeekly,type);}
else if(type==4){showAppBilling(true,2,montlyMSku,"monthly_full","horoscope",monthlyMCur,priceMontly,type);}
if(type==5){showAppBilling(true,1,yearlySku,"yearly_full","horoscope",yearlyCur,priceYearly,type);}
}

else if(requestCode==400)
{
//TO OPEN AUDIO ACTIVITY
openAudionActivity(data.getStringExtra("audio"));
}
else if(requestCode==100 && data.getIntExtra("inapp",1)==1)
{
//TO USE CREDIT SERVICE 
validateHoroscope(Const.USE_CREDIT_HOROSCOPE);
}
}
}

@Override
protected void onStop()
{
super.onStop();
//To stop the screen tracker
Utils.StopScreenTracker(HoroscopeSignDetailActivity.this, getResources().getString(R.string.main_horoscope_sections) + " " + Utils.getSignByNumber(sign_number));
}

/**
 * Sends the function name and sign to USER_SERVICE. The reply comes back through the
 * DownloadResponse callbacks below. It is used both to check access (VALIDATE_HOROSCOPE) and to
 * spend a credit (USE_CREDIT_HOROSCOPE).
 */
public void validateHoroscope(String function)
{
HashMap<String,String> map = new HashMap<String,String>();
map.put("function",function);
map.put("sign",sign_number);
NetworkLoader network = new NetworkLoader(this, map, this);
network.requestForDownload(Const.USER_SERVICE);
}

@Override
public void successResponse(String response)
{
try
{
// Expects data.credits and an optional data.result. Malformed JSON or a missing "data" throws and
// is shown as a server error.
JSONObject jobj = new JSONObject(response);
if(jobj!=null)
{
JSONObject jobjData = jobj.optJSONObject("data");
String credit = jobjData.getString("credits");
JSONObject jobjResult = jobjData.optJSONObject("result");
if(jobjResult==null)
{
// With no result, the credit string picks the dialog: "0" opens the membership dialog, and any
// other value, for example "3", opens the credit dialog showing "3".
if(credit.equalsIgnoreCase("0")){showMembershipDialog();}
else{showCreditDialog(credit);}
}
else
{
// A result means access is granted, so its audio reference is played straight away.
String audio = jobjResult.getJSONObject("horoscope").getString("audio");
openAudionActivity(audio);
}
}
}
catch (Exception e)
{
e.printStackTrace();
// Any parsing failure is shown to the user as a generic server error toast.
errorResponse(getResources().getString(R.string.api_server_error));
}
}

@Override
public void errorResponse(String Response)
{
Toast.makeText(this, Response, Toast.LENGTH_LONG).show();
}

@Override
public void tokenError()
{
Utils.showErrorDialog(this);
}

@Override
public void purchasesError()
{
}

/**
 * Request 100. If that dialog returns inapp 1, onActivityResult spends a credit through
 * validateHoroscope.
 */
public void showCreditDialog(String credit)
{
Intent in1 = new Intent(this,BuyTodayHoroscopeDialougActivity.class);
in1.putExtra("sign_number",sign_number);
in1.putExtra("credit",credit);
startActivityForResult(in1, 100);
}

/**
 * Request 200. It passes the loaded prices, any of which may still be null if the billing lookup
 * has not finished.
 */
public void showMembershipDialog()
{
Intent in1 = new Intent(this,HoroscopeMembershipDialogActivity.class);
in1.putExtra("normalPrice",normal);
in1.putExtra("packagePrice",monthly);
in1.putExtra("weeklyPrice",priceWeekly);
in1.putExtra("montlyPrice",priceMontly);
in1.putExtra("yearlyPrice",priceYearly);
in1.putExtra("sign_number",sign_number);
startActivityForResult(in1, 200);
}

/**
 * Request 400. The purchase screen's result carries an "audio" extra that onActivityResult passes
 * to openAudionActivity.
 */
public void showAppBilling(boolean membership,int type,String sku,String product,String section,String currency,String price,int sType)
{
Intent start = new Intent(HoroscopeSignDetailActivity.this,InAppHoroscopeAudio.class);
start.putExtra("type",type);
start.putExtra("sType",sType);
start.putExtra("membership",membership);
start.putExtra("sku",sku);
start.putExtra("productId",product);
start.putExtra("section",section);
start.putExtra("sign_number",sign_number);
start.putExtra("currency",currency);
start.putExtra("price",price);
startActivityForResult(start,400);
}

/**
 * Finishes this screen, so leaving the player does not return here.
 */
public void openAudionActivity(String audio)
{
Intent play = new Intent(HoroscopeSignDetailActivity.this, ListenAudioActivity.class);
play.putExtra("audio",audio);
play.putExtra("sign_number",sign_number);
startActivity(play);
finish();
}

/**
 * Runs on the main thread when the bind completes. One-time products are queried as "inapp" and
 * subscriptions as "subs", both with billing API version 3.
 */
ServiceConnection mServiceConn = new ServiceConnection()
{
@Override
public void onServiceDisconnected(ComponentName name){mService = null;}
@Override
public void onServiceConnected(ComponentName name,IBinder service)
{
try
{
mService = IInAppBillingService.Stub.asInterface(service);

ArrayList<String> skuList = new ArrayList<String> ();
normalSku = Const.HOROSCOPE_TODAY;
monthlySku = Const.HOROSOPE_YEARLY;
yearlySku = Const.YEAR_FULL;
skuList.add(normalSku);
skuList.add(monthlySku);
skuList.add(yearlySku);
Bundle querySkus = new Bundle();
querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
// Any exception here is only logged and skips the remaining lookups, leaving their prices null.
Bundle skuDetails = mService.getSkuDetails(3,getPackageName(), "inapp", querySkus);

int response = skuDetails.getInt("RESPONSE_CODE");
// RESPONSE_CODE 0 means success. Each returned entry is matched to a field by productId, and
// products not returned keep their null price.
if (response == 0)
{
    ArrayList<String> responseList= skuDetails.getStringArrayList("DETAILS_LIST");

for (String thisResponse : responseList)
{
JSONObject object = new JSONObject(thisResponse);
String sku = object.getString("productId");
String price = object.getString("price");
if (sku.equals(normalSku)){normal = price;normalCur = object.getString("price_currency_code");}
else if (sku.equals(monthlySku)){monthly = price;monthlyMCur = object.getString("price_currency_code");}
else if (sku.equals(yearlySku)){priceYearly = price;yearlyCur = object.getString("price_currency_code");}
}
}
ArrayList<String> skuListSubs = new ArrayList<String> ();
// Subscription SKUs depend on the sign, unlike the fixed one-time SKUs above.
montlyMSku = Utils.getMonthlySkuByNumber(sign_number);
weeklySku = Utils.getWeeklySkuByNumber(sign_number);
skuListSubs.add(montlyMSku);
skuListSubs.add(weeklySku);
Bundle querySkusSubs = new Bundle();
querySkusSubs.putStringArrayList("ITEM_ID_LIST", skuListSubs);
Bundle memberDetail = mService.getSkuDetails(3,getPackageName(), "subs", querySkusSubs);
int responseM = memberDetail.getInt("RESPONSE_CODE");
if (responseM == 0)
{
    ArrayList<String> responseListM = memberDetail.getStringArrayList("DETAILS_LIST");
for (String thisResponse : responseListM)
{
JSONObject object = new JSONObject(thisResponse);
String sku = object.getString("productId");
String price = object.getString("price");
if (sku.equals(montlyMSku)){priceMontly = price;montlyCur = object.getString("price_currency_code");}
else if (sku.equals(weeklySku)){priceWeekly = price;weeklyCur = object.getString("price_currency_code");}
}
}
}
catch (Exception e){e.printStackTrace();}
}
};

@Override
protected void onDestroy()
{
super.onDestroy();
}

@Override
protected void onPause()
{
super.onPause();
// Unbinds only while a service object is held, then clears it so it is not unbound twice.
if (mService != null)
{
unbindService(mServiceConn);
mService = null;
}
}

@Override
public void onBackPressed()
{
super.onBackPressed();
finish();
}
}
