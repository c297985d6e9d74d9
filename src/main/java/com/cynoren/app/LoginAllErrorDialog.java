/*
 * Shows an error message in a dialog-styled activity and, when the caller passed a "tarot" extra,
 * lets the user confirm spending a credit on the user service. onCreate reads the extras into
 * fields, and the Okay button then sends setData for a compatibility reading or loadData for a
 * tarot reading; with no tarot extra it just closes. Each request ends in a ServiceHelper callback
 * that hands the reading back with setResult(RESULT_OK), opens AllErrorDialog with a logout flag
 * on error code 1002, or cancels. The response callbacks and the result intents share the fields
 * filled from the extras and the responses.
 */
package com.cynoren.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynoren.common.Const;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import org.json.JSONObject;

public class LoginAllErrorDialog extends Activity {

	TextView txtErrorMsg;
	 LinearLayout rlOkay;
	 TextView  txtOkay, txtCancel;
	 
	 String msg;
	 /**
	  * Reading fields for the tarot path: loadData copies them from its locals, and the success
	  * branch reads them back into the result intent. credit is assigned only in loadData.
	  */
	 String tarot,tarot_title,tarot_description,prediction_title,prediction_description,credit;
	 /**
	  * error_code is shared by both request callbacks and keeps the last value parsed; it starts
	  * at 0. my_sign and my_partner_sign feed setData, and sign feeds loadData.
	  */
	 int sign,my_sign,my_partner_sign,com_credit,level,error_code;
	 String sp_text,en_text;
	 ProgressDialog m_pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_all_error_dialog);
		
		
		
		// The dialog cannot be cancelled, so the back key cannot hide it while a request is
		// pending. Only loadData shows it.
		m_pd = new ProgressDialog(this);
		@SuppressWarnings("deprecation")
		Spanned msg_desc = Html.fromHtml(getResources().getString(R.string.Please_wait));
		m_pd.setMessage(msg_desc);
		m_pd.setCancelable(false);
		
		// A touch outside the window does not close the activity, so it ends only through a button
		// or a request callback.
		setFinishOnTouchOutside(false);
		
		// If the intent has no extras, getExtras() returns null and the first read throws. The
		// catch leaves every field at its default (null strings, 0 ints), so Okay then just
		// finishes. A missing int key reads as 0.
		try{
			
			Intent in = getIntent();
			msg = in.getExtras().getString("error");
			tarot = in.getExtras().getString("tarot");
			sign = in.getExtras().getInt("sign");
			my_sign = in.getExtras().getInt("my_sign");
			my_partner_sign = in.getExtras().getInt("my_partner_sign");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		txtErrorMsg = (TextView)findViewById(R.id.txtErrorMsg);
		txtErrorMsg.setText(msg); 
		
		txtOkay = (TextView)findViewById(R.id.txtOkay);
		rlOkay = (LinearLayout)findViewById(R.id.rlOkay);
		
		txtCancel = (TextView)findViewById(R.id.txtCancel);
		
		
		 txtOkay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "compatibility" spends a compatibility credit, anything else a tarot credit
				if(tarot != null && tarot.length() > 0 ){
					if(tarot.equalsIgnoreCase("compatibility"))
						setData();
					else
					  loadData();
				} else {
					finish();
				}
			}
		});
		 
		 
		 // Setting a listener makes the container clickable, and its clicks do nothing.
		 rlOkay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		 
		 txtCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	/**
	 * Posts the tarot credit function with the chosen sign. A response with error_code 0 returns
	 * the four reading texts. Code 1002 opens the logout dialog. Any other code leaves this dialog
	 * open with the progress hidden.
	 */
	public void loadData(){
		
		showProgress();
		
		UserInfo obj = UserInfo.getUserInfo();
    	
    	ServiceHelper sh = new ServiceHelper(Const.USER_SERVICE, ServiceHelper.RequestMethod.POST);
    	sh.addParam("security_id", Const.SECURITY_ID_API);
    	sh.addParam("user_id", obj.id);
    	sh.addParam("token", obj.token);
    	sh.addParam("function", Const.USE_CREDIT_TAROT);
  		sh.addParam("device_os", Const.device_os);
  		sh.addParam("sign", sign);
  		sh.addParam("lang",getResources().getString(R.string.language_number));
    	
    	sh.call(new ServiceHelper.ServiceHelperDelegate() {
    		
    		@Override
    		public void CallFinish(ServiceResponse res) {
    			
    			// The progress is hidden before any branch, so every outcome of the call clears
    			// it.
    			hideProgress();
    			
    			if(res.RawResponse != null){
    				try {
    					JSONObject jobj = new JSONObject(res.RawResponse);
    					
    					// These locals shadow the fields. They reach the fields only when both
    					// "data" and "data.result" exist. getJSONObject and getString throw when
    					// "tarot", "prediction" or their keys are missing, which leads to the
    					// RESULT_CANCELED branch.
    					String tarot_title,tarot_description,prediction_title,prediction_description,credit;
    					
    					JSONObject obj = jobj.optJSONObject("data");

    					if(obj != null)
    					{	
    						JSONObject result_obj = obj.optJSONObject("result");
    						if(result_obj != null)
    						{
    						    JSONObject tarot_obj = result_obj.getJSONObject("tarot");
    						    tarot_title = tarot_obj.getString("title");
    						    tarot_description = tarot_obj.getString("content");
    						    
    						    JSONObject prediction_obj = result_obj.getJSONObject("prediction");
    						    prediction_title = prediction_obj.getString("title");
    						    prediction_description = prediction_obj.getString("content");
    						    
    						    // The credit count is read from "data", one level above "result".
    						    credit = obj.optString("credits");
    						    
    						    
    						    LoginAllErrorDialog.this.tarot_title = tarot_title;
    						    LoginAllErrorDialog.this.tarot_description = tarot_description;
    						    LoginAllErrorDialog.this.prediction_title = prediction_title;
    						    LoginAllErrorDialog.this.prediction_description = prediction_description; 
    						    LoginAllErrorDialog.this.credit = credit;
    						}
    					}
    					
    				
    					// jobj is always non-null once the constructor returns. optInt gives 0
    					// when "error_code" is absent, which counts as success.
    					if(jobj != null){
    						error_code = jobj.optInt("error_code");
    					}
    					
    					// The activity finishes without calling setResult, so the caller receives
    					// the default RESULT_CANCELED.
    					if(error_code == 1002){
    			    		Intent i = new Intent(LoginAllErrorDialog.this,AllErrorDialog.class);
    						i.putExtra("error", getResources().getString(R.string.login_token_error));
    				        i.putExtra("title", "AstroApp");
    				        i.putExtra("logout", true);
    				        startActivity(i);
    				        finish();
    			    	}
    					
    				    // If "result" was absent, the fields keep earlier values (null on first
    				    // use), and those are what the extras carry.
    				    if(error_code == 0){
    				    	
    				    
        			    	Intent in = new Intent();
        			    	in.putExtra("tarot_title", LoginAllErrorDialog.this.tarot_title);
        			    	in.putExtra("tarot_description", LoginAllErrorDialog.this.tarot_description);
        			    	in.putExtra("prediction_title", LoginAllErrorDialog.this.prediction_title);
        			    	in.putExtra("prediction_description", LoginAllErrorDialog.this.prediction_description);
        			    	setResult(RESULT_OK, in);
        			    	finish();
    				    }
    			    	
    	                 					
    				}catch (Exception e) {
    					e.printStackTrace();
    					Intent in = new Intent();
			    		setResult(RESULT_CANCELED, in);
			    		finish();
    				} 		
    			}else{
    				Intent in = new Intent();
		    		setResult(RESULT_CANCELED, in);
		    		finish();
    		    }
    			
    		}
    		
    		@Override
    		public void CallFailure(String error) {
    			hideProgress();
    			Intent in = new Intent();
	    		setResult(RESULT_CANCELED, in);
	    		finish();
    		}
    		
    	});
	}
	
	/**
	 * Posts the compatibility credit function with the user's sign, the partner's sign and a fixed
	 * asc_sign of 12. Here the progress dialog is never shown; CallFailure still dismisses it.
	 */
	public void setData(){
		
		
		UserInfo obj = UserInfo.getUserInfo();
    	
    	ServiceHelper sh = new ServiceHelper(Const.USER_SERVICE, ServiceHelper.RequestMethod.POST);
    	sh.addParam("security_id", Const.SECURITY_ID_API);
    	sh.addParam("user_id", obj.id);
    	sh.addParam("token", obj.token);
    	sh.addParam("function", "use_credit_compatibility");
  		sh.addParam("device_os", Const.device_os);
  		sh.addParam("sign1", my_sign);		
  		sh.addParam("sign2", my_partner_sign);		
  		sh.addParam("asc_sign", 12);		
  		sh.addParam("lang",getResources().getString(R.string.language_number));
  		
  		
  		sh.call(new ServiceHelper.ServiceHelperDelegate() {
    		
    		@Override
    		public void CallFinish(ServiceResponse res) {
    			
    			if(res.RawResponse != null){
    				try {
    					JSONObject jobj = new JSONObject(res.RawResponse);
    					
    					JSONObject obj = jobj.optJSONObject("data");

    					if(obj != null)
    					{	
    						// The credit count is stored as an int here, while loadData keeps it
    						// as a String.
    						com_credit = obj.optInt("credits");
    						JSONObject result_obj = obj.optJSONObject("result");
    						if(result_obj != null)
    						{
    						    level = result_obj.optInt("level");
    						    JSONObject content_obj = result_obj.optJSONObject("content");
    						    if(content_obj != null) {
    						    	sp_text = content_obj.optString("text_sp");
    						    	en_text = content_obj.optString("text_en");
    						    }
    						}
    					}
    					
    					
    					if(jobj != null){
    						error_code = jobj.optInt("error_code");
    					}
    					
    					
    				}catch (Exception e) {
    					e.printStackTrace();
    				} 
    				
    				
    			    // The decision runs after the try block, so it also runs when parsing threw.
    			    // In that case error_code holds its earlier value; with a fresh activity that
    			    // value is 0 and the success branch runs with null texts.
    			    if(error_code == 0){
    			    	
    			    	
    			    	Intent in = new Intent();
    			    	in.putExtra("sp_text", sp_text);
    			    	in.putExtra("en_text", en_text);
    			    	in.putExtra("level", level);
    			    	in.putExtra("credit", credit);
    			    	setResult(RESULT_OK, in);
    			    	finish();
    			      }
    			    else
    			    {
    			    	
    			    	// Unlike loadData, a non-zero code other than 1002 cancels and closes the
    			    	// activity.
    			    	if(error_code == 1002){
    			    		Intent i = new Intent(LoginAllErrorDialog.this,AllErrorDialog.class);
    						i.putExtra("error", getResources().getString(R.string.login_token_error));
    				        i.putExtra("title", "AstroApp");
    				        i.putExtra("logout", true);
    				        startActivity(i);
    				        finish();
    			    	}
    			    	else
    			    	{
    			    		Intent in = new Intent();
    			    		setResult(RESULT_CANCELED, in);
    			    		finish();
    			    	}
    			    }
    			}else{
    				Intent in = new Intent();
		    		setResult(RESULT_CANCELED, in);
		    		finish();
    			}
    			
    		}
    		
    		@Override
    		public void CallFailure(String error) {
    			hideProgress();
    			Intent in = new Intent();
	    		setResult(RESULT_CANCELED, in);
	    		finish();
    		}
    		
    	});
		
	
	}
	    
	 /**
	  * Both helpers guard against null, although onCreate always assigns m_pd before any request
	  * can start.
	  */
	 public void showProgress(){
	    	if(m_pd != null)
	    		m_pd.show();
	    }
	    
	    public void hideProgress(){
	    	if(m_pd != null)
	    		m_pd.dismiss();
	    }
	
	 
	 

		 @Override
			protected void onStop() {
		
				super.onStop();
		
			}

}
