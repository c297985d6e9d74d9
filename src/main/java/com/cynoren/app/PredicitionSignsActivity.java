/*
 * Lists the signs. Tapping a sign binds the billing service to fetch prices and asks the user
 * service to validate a prediction for that sign. successResponse then opens the prediction in
 * WebviewActivity, shows a dialog offering to spend a credit, or, when credits are "0", opens a
 * package or membership picker. The picker's result (request 200) launches a purchase activity.
 * Confirming the dialog calls makeCreditForUser, whose answer goes to setResponse. The prices and
 * SKUs are filled asynchronously by the billing connection and stay null until it completes.
 */
package com.cynoren.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.parse.ParseAnalytics;
import com.cynoren.Interface.DownloadResponse;
import com.cynoren.Interface.NetworkLoader;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.dialog.Prediction_Dialog;
import com.cynoren.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PredicitionSignsActivity extends BaseActionBarActivity implements DownloadResponse
{
  private Prediction_Dialog dlgObj;
  private LocalFile localObj;
  /**
   * sign_number comes from the tapped view's tag. user_credit holds the server's credit count as
   * text.
   */
  private String sign_number,user_credit,prediction_url;
  private int error_code;
  private ImageView image;
  /**
   * Empty until a sign is tapped; it then names the sign-specific tracker that the dialog buttons
   * stop.
   */
  private String screenTracker = "";
  /**
   * Overwritten in onResume. Only makeCreditForUser sends it; validatePrediction sends the
   * language resource instead.
   */
  private String lang = "2";
  
  /**
   * packageSku and yearSku are set in onServiceConnected; membershipSku is set in signClick.
   */
  private String packageSku,yearSku,membershipSku;
  private String membershipPrice,packagePrice,yearPrice,packageCurrency,montlyCurrency,yearCurrency;
  
  /**
   * Null until the billing connection is made, and reset to null in onPause and onDestroy.
   */
  private IInAppBillingService mService;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.prediction_sign);
    Utils.StartScreenTracker(PredicitionSignsActivity.this, getResources().getString(R.string.main_predictions_section));
    ParseAnalytics.trackAppOpened(getIntent());
    
    // Created here because onResume, which runs after onCreate, reads the stored language through
    // it.
    localObj = new LocalFile(PredicitionSignsActivity.this);
    
    ShowActionBar();
    initComponents();
  }

  private void initComponents()
  {
    dlgObj = new Prediction_Dialog(PredicitionSignsActivity.this);
    // Declining stops the sign tracker and hides the dialog without any request.
    dlgObj.getNoBtn().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	  if(screenTracker != "") {
    		  Utils.StopScreenTracker(PredicitionSignsActivity.this, screenTracker);
    	  }
        dlgObj.hide();
      }
    });

    dlgObj.getYesBtn().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Dismissed, not hidden: setResponse dismisses it, and a dialog hidden before its dismiss
        // stays invisible when shown again.
        dlgObj.dismiss();
        if(screenTracker != "") {
  		  Utils.StopScreenTracker(PredicitionSignsActivity.this, screenTracker);
  	  }
        // A credit is spent only after the user confirms.
        makeCreditForUser();
					
      }
    });
  }

  /**
   * membershipSku must be set before startInAppPurchases binds, because onServiceConnected queries
   * subscription details for it. For example, tag "3" sets sign_number "3", which drives the SKU,
   * the tracker name and the validate request.
   */
  public void signClick(View v)
  {
    sign_number = v.getTag().toString();
    membershipSku = Utils.getMonthlySkuByNumber(sign_number);
    startInAppPurchases();
    // The tracker name is the section string, a space and the sign name.
    screenTracker = getResources().getString(R.string.main_predictions_section) +" "+ Utils.getSignByNumber(sign_number);
    Utils.StartScreenTracker(PredicitionSignsActivity.this,screenTracker);
    validatePrediction();
  }
  
  /**
   * Stops the section tracker started in onCreate. The sign tracker is stopped by the dialog
   * buttons.
   */
  @Override
	protected void onStop() {
  
		super.onStop();
	    Utils.StopScreenTracker(PredicitionSignsActivity.this,getResources().getString(R.string.main_predictions_section));
 
	}

  /**
   * The activity itself is the DownloadResponse, so the answer arrives in successResponse,
   * errorResponse or tokenError.
   */
  public void validatePrediction()
  {
    UserInfo user = UserInfo.getUserInfo();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("security_id", Const.SECURITY_ID_API);
    params.put("user_id", Integer.toString(user.id));
    params.put("token", user.token);
    params.put("function", Const.VALIDATE_PREDICTION);
    params.put("sign", this.sign_number);
    params.put("app_version", "1.0");
    params.put("device_os", Const.device_os);
    params.put("year", getResources().getString(R.string.prediction_year));
    params.put("lang",getResources().getString(R.string.language_number));
    NetworkLoader nl = new NetworkLoader(PredicitionSignsActivity.this, params, this);
    nl.requestForDownload(Const.USER_SERVICE);
  }

  /**
   * Spends one prediction credit for sign_number. The anonymous callback sends a successful answer
   * to setResponse rather than successResponse.
   */
  private void makeCreditForUser()
  {
    UserInfo user = UserInfo.getUserInfo();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("security_id", Const.SECURITY_ID_API);
    params.put("user_id", Integer.toString(user.id));
    params.put("token", user.token);
    params.put("function", Const.USE_CREDIT_PREDICTION);
    params.put("sign", this.sign_number);
    params.put("app_version", "1.0");
    params.put("device_os", Const.device_os);
    params.put("year",  getResources().getString(R.string.prediction_year));
    params.put("lang",lang);
    NetworkLoader nl = new NetworkLoader(PredicitionSignsActivity.this, params, new DownloadResponse()
    {
      public void successResponse(String response)
      {
        setResponse(response);
      }

      public void errorResponse(String Response)
      {
        Toast.makeText(PredicitionSignsActivity.this, getResources().getString(R.string.common_error), 
          Toast.LENGTH_SHORT).show();
      }
      public void tokenError() {
    	  Utils.showErrorDialog(PredicitionSignsActivity.this);
      }
      public void purchasesError() {}
    });
    nl.requestForDownload(Const.USER_SERVICE);
  }

  /**
   * getString throws when "credits" is absent, and the catch then drops the response silently.
   * With a result object, the prediction URL is read and opened and the dialog dismissed. Without
   * one, the returned credit count is shown in the dialog again.
   */
  private void setResponse(String response)
  {
    try
    {
      JSONObject jobj = new JSONObject(response);
      if (jobj != null)
      {
        JSONObject obj = jobj.optJSONObject("data");
        if (obj != null)
        {
          this.user_credit = obj.getString("credits");
          JSONObject resultObj = obj.optJSONObject("result");
          if (resultObj != null) {
            if (this.user_credit != "0")
            {
              // optJSONObject returns null when "prediction" is missing, and the following call
              // then throws into the catch.
              this.prediction_url = resultObj.optJSONObject("prediction").getString("prediction_url");
              loadWebView();
              this.dlgObj.dismiss();
            }
          } else {
            this.dlgObj.setCreditTxt(this.user_credit);
            this.dlgObj.show();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the login page in WebviewActivity and passes the prediction URL as "section". Offline,
   * it only shows a long toast.
   */
  private void loadWebView()
  {
    if (NetworkConnectivity.isConnected())
    {
        String url = "https://www.astroapp.example/mobilelogin/";
    	
      Intent web1 = new Intent(PredicitionSignsActivity.this, WebviewActivity.class);
      web1.putExtra("url", url);
      web1.putExtra("section", this.prediction_url);
      startActivity(web1); return;
    }
    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), 
      Toast.LENGTH_LONG).show();
  }

  /**
   * Fills the dialog with the credit count, the upper-cased localized sign name and the sign
   * image. getIdentifier looks the image up by name in drawable and returns 0 when no such
   * resource exists.
   */
  private void setLanguageValueForDialog()
  {
    this.dlgObj.setCreditTxt(this.user_credit);
    this.dlgObj.setTitleTxt(Utils.getLanguageSignByNumber(this.sign_number).toUpperCase());

    int resid = getResources().getIdentifier("" + Utils.getSignImageByNumber(this.sign_number), "drawable", getPackageName());
    this.dlgObj.setSignImg(resid);
    this.dlgObj.show();
  }
  /**
   * A membership goes to InAppPredictionActivityMembership without a type. Other purchases go to
   * InAppPredictionActivity with type. Both use request code 101, which onActivityResult does not
   * handle.
   */
  private void inAppPurchaseMethod(String productId,String section,String sku,boolean isMembership,String currency,String price,int type)
  {	
	  
	if(isMembership)
	{
		Intent in = new Intent(PredicitionSignsActivity.this,InAppPredictionActivityMembership.class);
		in.putExtra("sign_number", sign_number);
		in.putExtra("sku", sku);
		in.putExtra("currency", currency);
		in.putExtra("price", price);
		in.putExtra("productId", productId);
		in.putExtra("section", section);
		startActivityForResult(in,101);
	}
	else
	{
		Intent in = new Intent(PredicitionSignsActivity.this,InAppPredictionActivity.class);
		in.putExtra("sign_number", sign_number);
		in.putExtra("sku", sku);
		in.putExtra("type", type);
		in.putExtra("currency", currency);
		in.putExtra("productId", productId);
		in.putExtra("section", section);
		in.putExtra("price", price);
		startActivityForResult(in,101);
	}
  }
	
  public void startInAppPurchases()
  {
	try{
    	// Setting the package makes the bind intent explicit; Android 5.0 and later reject
    	// implicit service intents. A failure to bind is only logged, leaving the prices null.
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);  
    } catch(Exception e) {
    	e.printStackTrace();
    }
  }
  
  /**
   * Runs when the binding completes. It asks for the two one-time products and then the monthly
   * subscription, and stores each price with its currency code.
   */
  ServiceConnection mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
          mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, 
         IBinder service) {
          
    	  try {
    		  mService = IInAppBillingService.Stub.asInterface(service);
              
              ArrayList<String> skuList = new ArrayList<String> ();
              
              packageSku = Const.PREDICTION_TODAY;
              yearSku = Const.YEAR_FULL;
              
              skuList.add(packageSku);
              skuList.add(yearSku);
              
              Bundle querySkus = new Bundle();
              querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
              
              // The arguments are billing API version 3 and the "inapp" type. A RESPONSE_CODE of 0
              // means the query succeeded.
              Bundle packageDetail = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
              int response = packageDetail.getInt("RESPONSE_CODE");
              
              if (response == 0) {
                   ArrayList<String> responseList = packageDetail.getStringArrayList("DETAILS_LIST");
                   
                   // Each detail string is matched by productId to fill the package or the year
                   // price. Products that match neither are ignored.
                   for (String thisResponse : responseList) {
                      JSONObject object = new JSONObject(thisResponse);
                      String sku = object.getString("productId");
                      
                      
                      if(sku.equals(packageSku)) {
                          packagePrice = object.getString("price");
                          packageCurrency = object.getString("price_currency_code");
                      }
                      else 
                           if(sku.equals(yearSku))
                           {
                               yearPrice = object.getString("price");
                               yearCurrency = object.getString("price_currency_code");
                           }
                   }
              }
              
              // The subscription is queried separately with type "subs", using the SKU chosen in
              // signClick.
              ArrayList<String> skuListSubs = new ArrayList<String> ();
              skuListSubs.add(membershipSku);
              
              Bundle querySkusSubs = new Bundle();
              querySkusSubs.putStringArrayList("ITEM_ID_LIST", skuListSubs);
              
              Bundle memberDetail = mService.getSkuDetails(3, getPackageName(), "subs", querySkusSubs);
              int responseM = memberDetail.getInt("RESPONSE_CODE");
              
              if (responseM == 0) {
                   ArrayList<String> responseListM = memberDetail.getStringArrayList("DETAILS_LIST");
                   
                   for (String thisResponse : responseListM) {
                      JSONObject object = new JSONObject(thisResponse);
                      String sku = object.getString("productId");
                      String price = object.getString("price");
                      
                      if(sku.equals(membershipSku))
                     {
                          membershipPrice = price;
                          montlyCurrency = object.getString("price_currency_code");
                      }
                   }
              }
              
    	  } catch(Exception e) {}
      }
};
  
  	/**
  	 * The membership picker receives all three prices. The package picker receives only the
  	 * package price. Both return under request code 200.
  	 */
  	private void showInAppPackages(boolean isMembership)
  	{
  		if(isMembership)
  		{
  			Intent i = new Intent(PredicitionSignsActivity.this,PredictionMembershipDialog.class);
            i.putExtra("sign_number", this.sign_number);
            i.putExtra("membershipPriceVal", this.membershipPrice);
            i.putExtra("pkgPriceVal", this.packagePrice);
            i.putExtra("yearPriceVal", this.yearPrice);
            startActivityForResult(i, 200);
  		}
  		else
  		{
  			Intent i = new Intent(PredicitionSignsActivity.this,PredictionPackageDialog.class);
            i.putExtra("sign_number", this.sign_number);
            i.putExtra("pkgPriceVal", this.packagePrice);
            startActivityForResult(i, 200);
  		}
    }
  	
  	/**
  	 * Only an OK result from the picker (200) is handled. The "inapp" extra defaults to 1. For
  	 * example, 1 buys the package, 2 the monthly membership, and 3 the yearly product. The yearly
  	 * product goes through InAppPredictionActivity with type 2, not the membership activity.
  	 */
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	if(resultCode == RESULT_OK && requestCode == 200)
        {	
    		 int type = data.getIntExtra("inapp", 1);
    		 
    		 if(type == 1)
    		 {
    			 inAppPurchaseMethod("prediction2016","",packageSku,false,packageCurrency,packagePrice,1);
    		 }
    		 else if(type == 2) //membership monthly
    		 {
    			 inAppPurchaseMethod("monthly_full","prediction2016",membershipSku,true,montlyCurrency,membershipPrice,0);
    		 }    		 
    		 else if(type == 3) //membership yearly
    		 {
    			 inAppPurchaseMethod("yearly_full","prediction2016",yearSku,false,yearCurrency,yearPrice,2);
    		 } 
        }
    }
  	
  	/**
  	 * Drops the binder reference; later callbacks see mService as null.
  	 */
  	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mService != null) 
        {
            mService = null;
        }
    }
  	
  	/**
  	 * The interface is cleared on every pause, so after returning it is null until a new
  	 * connection completes.
  	 */
  	@Override
    protected void onPause() {
        super.onPause();
        
        if (mService != null) 
        {
            mService = null;
        }
    }
  
    /**
     * A result object opens the prediction. Without one, a credit count equal to "0" opens the
     * purchase picker chosen by show_subscription_option, and any other count shows the
     * spend-credit dialog.
     */
    @Override
    public void successResponse(String response) {
        try
        {
          JSONObject jobj = new JSONObject(response);
          if (jobj != null)
          {
            JSONObject obj = jobj.optJSONObject("data");
            if (obj != null)
            {
              this.user_credit = obj.getString("credits");
              JSONObject resultObj = obj.optJSONObject("result");
              if (resultObj != null) {
            	  this.prediction_url = resultObj.optJSONObject("prediction").getString("prediction_url");
                  loadWebView();  
              } else {
            	if(user_credit.equals("0"))
        		{	
        			boolean isMembership = obj.getBoolean("show_subscription_option");
        			showInAppPackages(isMembership);
            	}
            	else
            	{
                  setLanguageValueForDialog();
            	}
              }
            }
          
            // error_code is read after the branching, so a 1002 reply without "data" still reaches
            // the error dialog. getInt throws into the catch when the key is absent.
            this.error_code = jobj.getInt("error_code");
            if (this.error_code == 1002)
            	Utils.showErrorDialog(PredicitionSignsActivity.this);
          }
          
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(String Response) {   
    	Toast.makeText(this, getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();    
    }
    
    @Override
	public void tokenError() {
		Utils.showErrorDialog(PredicitionSignsActivity.this);
	  }
    /**
     * Purchase errors need no handling here.
     */
    @Override public void purchasesError() {}

    /**
     * Stored language "es" keeps Spanish and lang "2". Any other value, for example "fr", is
     * rewritten as "en" with lang "1", so later credit requests use one of those two codes.
     */
    protected void onResume() {
    	super.onResume();
    	
    	if(localObj.getAppLanguage().equalsIgnoreCase("es"))
    	{
    		localObj.storeAppLanguage("es");
    		lang = "2";
    	}
    	else
    	{
    		localObj.storeAppLanguage("en");
    		lang = "1";
    	}
    	
    }
}
