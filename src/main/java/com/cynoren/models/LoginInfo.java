/*
 * Sends sign-in, sign-up, session refresh, purchase check and birthday update requests to the
 * server, and reports each answer to a ModelDelegates listener. Each entry method first stores its
 * listener in a field. It then fills a POST ServiceHelper with the language number, the API
 * security id and device details, and passes an anonymous ServiceHelperDelegate to helper.call. On
 * a good answer the "data" object is mapped into a UserInfo or CheckPurchaseInfo record that
 * replaces the stored one. The callbacks read m_delegate only when the answer arrives, and
 * Instance() hands out one shared object, so a call started before an earlier answer arrives takes
 * over that earlier answer.
 */
package com.cynoren.models;

import android.content.pm.PackageInfo;

import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.NetworkConnectivity;
import com.cynoren.common.Utils;
import com.cynoren.modelmapper.ModelMapHelper;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
	/**
	 * Set by doLogin; password keeps the plain text given there, and only its Utils.md5 digest
	 * goes into the request.
	 */
	public String login = "";
	public String password = "";
	PackageInfo pInfo;
	String versionName;
	String device_name,device_id;
	/**
	 * The object returned by Instance().
	 */
	private static volatile LoginInfo _instance = null;
	
    /**
     * The field_* values are copied in by doRegister and then read back when its request
     * parameters are added.
     */
    String field_name;
    String field_username;
    String field_first_name;
    String field_last_name;
    int field_birthdate_month;
    int field_birthdate_day;
    int field_birthdate_year;
    String field_password;
    String field_password_confirm;
    String field_email;
    String field_country;
    String field_birthdate;
    String field_stamp;
    String promo_url;
    
    String month_en;
    String month_es;
    
    String year_en;
    String year_es;

    /**
     * tokn and id are copied from the stored UserInfo before doLogin_token sends its request,
     * because that callback deletes the stored user and must write these two values back into the
     * new record.
     */
    String tokn;
	int id;
	//--check----
	int checkSign_id;
	
	int country_id;
	/**
	 * Creates the object when _instance is still null and otherwise returns the stored one.
	 */
	public static LoginInfo Instance() {
		if (_instance == null) {
			synchronized (LoginInfo.class) {
				_instance = new LoginInfo();
			}
		}
		return _instance;
	}
	
	/**
	 * Read by storeUserDelegate and by the doLogin_token and updateBirthday callbacks when the
	 * answer comes back, so it holds whichever listener the most recent of those calls stored.
	 */
	ModelDelegates.LoginDelegate m_delegate = null;
	/**
	 * Set by doRegister; the adapter that doRegister places in m_delegate forwards both outcomes
	 * to it.
	 */
	ModelDelegates.RegisterDelegate m_registerDelegate=null;
	ModelDelegates.LoginDelegate loginDelegate = null;
	ModelDelegates.CheckDelegate checkDelegate = null;
	 ModelDelegates.UniversalDelegate universalDelegate = null;
	
	/**
	 * Signs in with an email and password; the answer is handled by storeUserDelegate, which
	 * reports to the listener stored on the first line.
	 */
	public void doLogin(final ModelDelegates.LoginDelegate delegate,final String email, final String password, String fb_id) {
		m_delegate = delegate;
		login =email;
		this.password = password; 
		ServiceHelper helper = new ServiceHelper(Const.LOGIN,
				ServiceHelper.RequestMethod.POST);
		device_name = Utils.getDevice_name();
		device_id = Utils.getDevice_id();
		// The digest is taken from the field just assigned, and only this digest is added as
		// "password".
		String md5 = Utils.md5(this.password);
		helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.addParam("login", login);
		helper.addParam("password", md5);
		helper.addParam("device_name", device_name);
		String regID = CynoRenApplication.GetRegId();
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("imei", imei);
		
		helper.addParam("registration_id", regID);
		helper.addParam("device_id", device_id);
		helper.addParam("device_os", Const.device_os);
		
		String myVersion = android.os.Build.VERSION.RELEASE;
		// The OS release and app version are passed to CynoRenApplication as well as being added
		// to the request.
		CynoRenApplication.serVersion_os(myVersion);
		helper.addParam("version_os", myVersion);
		CynoRenApplication.serAppVersion(ServiceHelper.app_version);
		helper.addParam("app_version", ServiceHelper.app_version);
		
		helper.call(storeUserDelegate());
	}

	/**
	 * Stores the user of a login, registration, Facebook or Google answer as the app's one user and
	 * tells m_delegate.
	 */
	ServiceHelper.ServiceHelperDelegate storeUserDelegate() {
		// A non-empty body is parsed and its "data" object is mapped into a new UserInfo. For
		// example, data {"token":"t",...} saves a user with token "t" and isLogin true, then calls
		// LoginDidSuccess.
		return new ServiceHelper.ServiceHelperDelegate() {
			@Override
			public void CallFinish(ServiceResponse res) {
				if(res.RawResponse!=null && res.RawResponse.length()>0)
				{
					try {
						JSONObject jobj = new JSONObject(res.RawResponse);
						
						if(res.RawResponse!=null)
						{
							
							// getJSONObject throws when "data" is missing or is not an object; the
							// catch below then reports res.Message.
							JSONObject userobj = jobj.getJSONObject("data");
							String token = userobj.optString("token");
							ModelMapHelper<UserInfo> mapper = new ModelMapHelper<UserInfo>();
							// The stored user is deleted before mapping. When the mapper returns
							// null, no new record takes its place, yet LoginDidSuccess below still
							// runs.
							UserInfo.DeleteUser();
							
							UserInfo info = mapper.getObject(UserInfo.class,userobj);
							
							if(info != null)
							{
								// optString gives "" when the answer has no token, and this value
								// overwrites whatever the mapper put in token.
								info.token = token;
								info.isLogin = true;
								info.save();
							}
							
							
							if(m_delegate != null)
								m_delegate.LoginDidSuccess();
						}
						else
						{
							m_delegate.LoginFailedWithError(res.Message);
						}
						} catch (Exception e) {
							if(m_delegate != null)
							m_delegate.LoginFailedWithError(res.Message);
						}
					}
					else if(m_delegate != null)
						m_delegate.LoginFailedWithError(res.Message);
			}

			@Override
			public void CallFailure(String ErrorMessage) {
				// Transport failures pass the helper's own error text straight through.
				if(m_delegate != null)
					m_delegate.LoginFailedWithError(ErrorMessage);
			}
			
		};
	}

	/**
	 * Signs a new user up with the field_* values; the answer is stored as a login's is.
	 */
	public void doRegister(final ModelDelegates.RegisterDelegate delegate, String first_name, String last_name, String email, String password, int day, int month, int year, String country) {
		m_registerDelegate = delegate;
		// This adapter lets storeUserDelegate, which knows only LoginDelegate, report to the
		// RegisterDelegate. It also replaces any login listener stored earlier.
		m_delegate = new ModelDelegates.LoginDelegate() {
			@Override
			public void LoginDidSuccess() {
				m_registerDelegate.RegisterDidSuccess();
			}

			@Override
			public void LoginFailedWithError(String errormessage) {
				m_registerDelegate.RegisterFailedWithError(errormessage);
			}
		};
		field_first_name = first_name;
		field_last_name = last_name;
		field_email = email;
		field_password = password;
		field_birthdate_day = day;
		field_birthdate_month = month;
		field_birthdate_year = year;
		field_country = country;
		device_name = Utils.getDevice_name();
		device_id = Utils.getDevice_id();
		String myVersion = android.os.Build.VERSION.RELEASE;
		CynoRenApplication.serVersion_os(myVersion);
		CynoRenApplication.serAppVersion(ServiceHelper.app_version);

		ServiceHelper helper = new ServiceHelper(Const.REGISTER,
				ServiceHelper.RequestMethod.POST);
		helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.addParam("field_first_name", field_first_name);
		helper.addParam("field_last_name", field_last_name);
		helper.addParam("field_email", field_email);
		// The password is hashed with Utils.md5, as in doLogin.
		helper.addParam("field_password", Utils.md5(field_password));
		// The birth date goes as three separate integers; for example, day 5, month 3 and year
		// 1990 are sent as 5, 3 and 1990.
		helper.addParam("field_birthdate_day", field_birthdate_day);
		helper.addParam("field_birthdate_month", field_birthdate_month);
		helper.addParam("field_birthdate_year", field_birthdate_year);
		helper.addParam("field_country", field_country);
		helper.addParam("device_name", device_name);
		helper.addParam("imei", Utils.getIMEINO(CynoRenApplication.getContext()));
		helper.addParam("registration_id", CynoRenApplication.GetRegId());
		helper.addParam("device_id", device_id);
		helper.addParam("device_os", Const.device_os);
		helper.addParam("version_os", myVersion);
		helper.addParam("app_version", ServiceHelper.app_version);
		helper.call(storeUserDelegate());
	}
	
	/**
	 * Signs in with an email and a Facebook id and sends no password. The answer is stored by
	 * storeUserDelegate, just as for doLogin.
	 */
	public void loginWithFacebook(final ModelDelegates.LoginDelegate delegate,String email,final String fb_id) {
		m_delegate = delegate;
		
		ServiceHelper helper = new ServiceHelper(Const.FB_LOGIN,
				ServiceHelper.RequestMethod.POST);
		
		helper.addParam("fb_id", fb_id);
		
		device_name = Utils.getDevice_name();
		device_id = Utils.getDevice_id();
		helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.addParam("login", email);
		
		String myVersion = android.os.Build.VERSION.RELEASE;
		CynoRenApplication.serVersion_os(myVersion);
		helper.addParam("version_os", myVersion);
		
		helper.addParam("device_name", device_name);
		
		String regID = CynoRenApplication.GetRegId();
		helper.addParam("registration_id", regID);
		helper.addParam("device_id", device_id);
		helper.addParam("device_os", Const.device_os);
		
		CynoRenApplication.serAppVersion(ServiceHelper.app_version);
		helper.addParam("app_version", ServiceHelper.app_version);
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("imei", imei);
		
		helper.call(storeUserDelegate());
	}
	
	/**
	 * Signs in with an email, a Google id and its access token. The answer is stored by
	 * storeUserDelegate.
	 */
	public void loginWithGoogle(final ModelDelegates.LoginDelegate delegate,String email,String googletoken,final String google_id) {
		m_delegate = delegate;
		
		ServiceHelper helper = new ServiceHelper(Const.GOOGLE_LOGIN,
				ServiceHelper.RequestMethod.POST);
		helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
		helper.addParam("google_id", google_id);
		helper.addParam("access_token", googletoken);
		device_name = Utils.getDevice_name();
		device_id = Utils.getDevice_id();
		
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.addParam("login", email);
		
		String regID = CynoRenApplication.GetRegId();
		helper.addParam("registration_id", regID);
		helper.addParam("device_name", device_name);
		helper.addParam("device_id", device_id);
		helper.addParam("device_os", Const.device_os);
		String myVersion = android.os.Build.VERSION.RELEASE;
		CynoRenApplication.serVersion_os(myVersion);
		helper.addParam("version_os", myVersion);
		CynoRenApplication.serAppVersion(ServiceHelper.app_version);
		helper.addParam("app_version", ServiceHelper.app_version);
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("imei", imei);
		
		helper.call(storeUserDelegate());
	}
	
	/**
	 * Refreshes the session with the token and user id of the stored UserInfo. When there is no
	 * connection, the listener gets LoginFailedWithError("") at once and no request is made.
	 */
	public void doLogin_token(
			final ModelDelegates.LoginDelegate loginDelegate) {
			m_delegate = loginDelegate;
			
		if (NetworkConnectivity.isConnected()) {
			device_id = Utils.getDevice_id();
			tokn = UserInfo.getUserInfo().token;
			id = UserInfo.getUserInfo().id;
			ServiceHelper helper = new ServiceHelper(Const.LOGIN_TOKEN,
					ServiceHelper.RequestMethod.POST);
			helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
			
			helper.addParam("security_id", Const.SECURITY_ID_API);
			helper.addParam("device_id", device_id);
			
			String myVersion = android.os.Build.VERSION.RELEASE;
			helper.addParam("version_os", myVersion);
			helper.addParam("token_id", UserInfo.getUserInfo().token);
			helper.addParam("user_id", UserInfo.getUserInfo().id);
			
			helper.call(new ServiceHelper.ServiceHelperDelegate() {
				@Override
				public void CallFinish(ServiceResponse res) {
					if(res.RawResponse!=null && res.RawResponse.length()>0)
					{
						
						try {
							JSONObject jobj = new JSONObject(res.RawResponse);
							
							// Success here is decided by an empty res.Message, not by an error
							// code in the body.
							if(res.Message.equals(""))
							{
								
								JSONObject main = jobj.getJSONObject("data");
								String token = main.optString("token");
								ModelMapHelper<UserInfo> mapper = new ModelMapHelper<UserInfo>();
								// Replaces the stored user with one mapped from the answer.
								UserInfo.DeleteUser();
								
								UserInfo info = mapper.getObject(UserInfo.class,main);
								
								if(info != null)
								{
									// The token and id kept before the request overwrite the
									// mapped ones, so the session keeps the credentials it was
									// refreshed with.
									info.token = tokn;
									info.id=id;
									info.isLogin = true;
									info.save();
								}
								
								
								if(m_delegate != null)
									m_delegate.LoginDidSuccess();
							}
							else
							{
								m_delegate.LoginFailedWithError(res.Message);
							}
							} catch (Exception e) {
								if(m_delegate != null)
									m_delegate.LoginFailedWithError(res.Message);
							}
						}
						else if(m_delegate != null)
							m_delegate.LoginFailedWithError(res.Message);
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					if(m_delegate != null)
						m_delegate.LoginFailedWithError(ErrorMessage);
				}
				
			});
		}
		else
		{
			// The offline failure carries an empty message.
			if(m_delegate != null)
				m_delegate.LoginFailedWithError("");
		}
	}
	
	
	/**
	 * Asks the server about the purchase for sign_id, using the stored token and user id. An
	 * error_code of 0 saves the returned credits on the user, replaces the stored
	 * CheckPurchaseInfo and calls CheckDidSuccess. An error_code of 1002 and all other codes are
	 * reported as failures.
	 */
	public void doCheck(
			final ModelDelegates.CheckDelegate checkDelegate, int sign_id) {
		
			this.checkDelegate = checkDelegate;
			
		checkSign_id =sign_id;
		String token = UserInfo.getUserInfo().token;
		int user_id = UserInfo.getUserInfo().id;
		
		if (NetworkConnectivity.isConnected()) {
			
			ServiceHelper helper = new ServiceHelper(Const.CHECK_PURCHASE,
					ServiceHelper.RequestMethod.POST);
			helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
			helper.addParam("security_id", Const.SECURITY_ID_API);
			helper.addParam("token", token);
			helper.addParam("user_id", user_id);
			
			helper.addParam("sign", checkSign_id);
			
			// Inside this callback, checkDelegate is the final parameter, which shadows the field,
			// so each answer goes to the listener of its own call.
			helper.call(new ServiceHelper.ServiceHelperDelegate() {
				@Override
				public void CallFinish(ServiceResponse res) {
					
					if(res.RawResponse!=null && res.RawResponse.length()>0)
					{
						try {
							JSONObject main1 = new JSONObject(res.RawResponse);
							
							
							
							// optInt gives 0 when error_code is absent, so such a body takes the
							// success branch. If it also lacks "data", getJSONObject throws and
							// the listener gets "Try again".
							int Error_code  = main1.optInt("error_code");
							String message = main1.optString("message");
							
							if(Error_code == 0)
							{
								JSONObject main = main1.getJSONObject("data");
								int credits = main.optInt("credits");
								
								
								UserInfo user_info = UserInfo.getUserInfo();
								if(user_info != null)
								{
									
									// A failure while saving the credits is only printed, and the
									// purchase record is still processed.
									try {
										user_info.credits = credits;
										user_info.save();
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}
								
								
								ModelMapHelper<CheckPurchaseInfo> mapper = new ModelMapHelper<CheckPurchaseInfo>();
								CheckPurchaseInfo.DeleteInfo();
								
								// CheckDidSuccess runs only when mapping gives a record and its
								// save succeeds; otherwise, and for an empty body, the listener
								// gets no callback.
								CheckPurchaseInfo info = mapper.getObject(CheckPurchaseInfo.class,main);
								
								if(info != null)
								{
									try {
										info.save();
										
										checkDelegate.CheckDidSuccess(res);
									} catch (ActiveRecordException e) {
										e.printStackTrace();
									}
								}
								
							}
							else if(Error_code == 1002)
							{
								// Code 1002 reaches the listener as the literal text "1002"
								// instead of the server message.
								checkDelegate.CheckFailedWithError("1002");
							}
							else{
								checkDelegate.CheckFailedWithError(message);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							checkDelegate.CheckFailedWithError("Try again");
						}
					}
					
					
				}
				
				
				@Override
				public void CallFailure(String ErrorMessage) {
					// The helper's error text is dropped, and the app's common_error string is
					// reported instead.
					checkDelegate.CheckFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
				}
				
			});
		} else {
			checkDelegate.CheckFailedWithError("No network connection availble");
		}
	}
	
	/**
	 * Sends a new birth date with the stored token and id. Success is taken from res.isSuccess,
	 * and no local record is changed. Because it reports through m_delegate, it replaces any login
	 * listener stored there.
	 */
	public void updateBirthday(final ModelDelegates.LoginDelegate delegate, final int birthday_day, final int birthday_month, final int birthday_year)
	{
	m_delegate = delegate;
		
		UserInfo info = UserInfo.getUserInfo();
		ServiceHelper helper = new ServiceHelper(Const.UPDATE_BIRTHDAY,
				ServiceHelper.RequestMethod.POST);
		helper.addParam("lang",CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
		helper.addParam("security_id", Const.SECURITY_ID_API);
		helper.addParam("token", info.token);
		helper.addParam("user_id", info.id);
		helper.addParam("field_birthdate_day", birthday_day);
		helper.addParam("field_birthdate_month", birthday_month);
		helper.addParam("field_birthdate_year", birthday_year);
		
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			
			@Override
			public void CallFinish(ServiceResponse res) {
				if(res != null && res.isSuccess)
				{
					// An exception thrown by the listener's success method is printed and not
					// passed on.
					try{
						m_delegate.LoginDidSuccess();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}else
				{
					// A null or unsuccessful response is reported with the common_error string,
					// not the server text.
					m_delegate.LoginFailedWithError(CynoRenApplication.getAppContext().getResources().getString(R.string.common_error));
				}
			}
			
			@Override
			public void CallFailure(String ErrorMessage) {
				m_delegate.LoginFailedWithError(ErrorMessage);
			}
		});
	}
}
