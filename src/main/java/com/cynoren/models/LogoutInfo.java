/*
 * Sends logout requests to Const.LOGOUT with a token, user id and the device IMEI, and reports the
 * outcome to a UniversalDelegate. dologout reads the credentials from the stored UserInfo and
 * leaves that record in place. logout3Test and logout2 take the credentials as arguments and
 * delete the stored user on success. All three treat error_code 0 in the JSON body as success.
 * When the body is null or empty, no callback runs.
 */
package com.cynoren.models;

import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.common.Utils;
import com.cynoren.servicehelper.ServiceHelper;
import com.cynoren.servicehelper.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutInfo {
	private static volatile LogoutInfo _instance = null;

	/**
	 * Creates the object when _instance is still null and otherwise returns the stored one.
	 */
	public static LogoutInfo Instance() {
		if (_instance == null) {
			synchronized (LogoutInfo.class) {
				_instance = new LogoutInfo();
			}
		}
		return _instance;
	}
	/**
	 * The listener is called without a null check, so it must not be null.
	 */
	public void dologout(final ModelDelegates.UniversalDelegate universalDelegate) {
		
		int user_id = UserInfo.getUserInfo().id;
		String token = UserInfo.getUserInfo().token;
		
		ServiceHelper helper = new ServiceHelper(Const.LOGOUT, ServiceHelper.RequestMethod.POST);
		
		helper.addParam("security_id",Const.SECURITY_ID_API);
		
		helper.addParam("token", token);
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("device_imei", imei);
		
		helper.addParam("user_id", user_id);
		
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			@Override
			public void CallFinish(ServiceResponse res) {
				if (res.RawResponse != null && res.RawResponse.length() > 0) {
					try {
						JSONObject jobj = new JSONObject(res.RawResponse);
						// optInt returns 0 when error_code is missing; for example,
						// {"message":"x"} is reported through CallDidSuccess.
						int code = jobj.optInt("error_code");
						if (code == 0) {
							universalDelegate.CallDidSuccess(res);
						} else {
							universalDelegate.CallFailedWithError(res.Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						universalDelegate.CallFailedWithError(res.Message);
					}

				}
			}

			@Override
			public void CallFailure(String ErrorMessage) {
				universalDelegate.CallFailedWithError(ErrorMessage);
			}

		});
	}
	
	
	
	/**
	 * Sends the same request as dologout but with caller-supplied credentials, and accepts a null
	 * delegate.
	 */
	public void logout3Test(final ModelDelegates.UniversalDelegate delegate, String token,int user_id) {
		
		ServiceHelper helper = new ServiceHelper(Const.LOGOUT, ServiceHelper.RequestMethod.POST);
		
		helper.addParam("security_id",Const.SECURITY_ID_API);
		
		helper.addParam("token", token);
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("device_imei", imei);
		
		helper.addParam("user_id", user_id);
		
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			@Override
			public void CallFinish(ServiceResponse res) {
				if (res.RawResponse != null && res.RawResponse.length() > 0) {
					try {
						JSONObject jobj = new JSONObject(res.RawResponse);
						int code = jobj.optInt("error_code");
						if (code == 0) {
							// The stored user is deleted before the listener is told, so the
							// listener already sees no stored user.
							UserInfo.DeleteUser();
							if (delegate != null) {
								delegate.CallDidSuccess(res);
							}
						} else if (delegate != null) {
							delegate.CallFailedWithError(res.Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (delegate != null) {
							delegate.CallFailedWithError(res.Message);
						}
					}

				}
			}

			@Override
			public void CallFailure(String ErrorMessage) {
				if (delegate != null) {
					delegate.CallFailedWithError(ErrorMessage);
				}
			}

		});
	}
	
	/**
	 * Builds the same request as logout3Test and handles the answer the same way, including
	 * deleting the stored user on error_code 0.
	 */
	public void logout2(final ModelDelegates.UniversalDelegate delegate, String token,int user_id) {
		
		ServiceHelper helper = new ServiceHelper(Const.LOGOUT, ServiceHelper.RequestMethod.POST);
		
		helper.addParam("security_id",Const.SECURITY_ID_API);
		
		helper.addParam("token", token);
		
		String imei = Utils.getIMEINO(CynoRenApplication.getContext());
		helper.addParam("device_imei", imei);
		
		helper.addParam("user_id", user_id);
		
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			@Override
			public void CallFinish(ServiceResponse res) {
				if (res.RawResponse != null && res.RawResponse.length() > 0) {
					try {
						JSONObject jobj = new JSONObject(res.RawResponse);
						int code = jobj.optInt("error_code");
						if (code == 0) {
							UserInfo.DeleteUser();
							if (delegate != null) {
								delegate.CallDidSuccess(res);
							}
						} else if (delegate != null) {
							delegate.CallFailedWithError(res.Message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (delegate != null) {
							delegate.CallFailedWithError(res.Message);
						}
					}

				}
			}

			@Override
			public void CallFailure(String ErrorMessage) {
				if (delegate != null) {
					delegate.CallFailedWithError(ErrorMessage);
				}
			}

		});
	}
	
}
