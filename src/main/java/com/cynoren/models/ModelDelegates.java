/*
 * Declares the callback interfaces through which the model classes report results; each pairs a
 * success method with a failure method that takes a message string.
 */
package com.cynoren.models;

import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;

public class ModelDelegates {
	/**
	 * doRegister also uses this interface, through an adapter that forwards to RegisterDelegate.
	 */
	public  interface LoginDelegate{
		public void LoginDidSuccess();

		public void LoginFailedWithError(String errormessage);
	}
	
	public  interface RegisterDelegate{
		public void RegisterDidSuccess();

		public void RegisterFailedWithError(String errormessage);
	}

	public  interface LogoutDelegate{
		public void LogoutDidSuccess();

		public void LogoutFailedWithError(String errormessage);
	}
	
	/**
	 * From doCheck, the failure text can be the literal "1002" rather than readable text.
	 */
	public  interface CheckDelegate{
		public void CheckDidSuccess(ServiceResponse res);

		public void CheckFailedWithError(String errormessage);
	}
	
	public  interface DeviceRegDelegate{
		public void DeviceRegDidSuccess(String registrationId);
		public void DeviceRegFailedWithError(String errormessage);
	}

	public interface TodayVideoDelegate {
		public void TodayVideoDidSuccess();

		public void TodayVideoFailedWithError(String errormessage);
	}
	
	/**
	 * On success the whole ServiceResponse is passed on, so the listener can read the body itself.
	 */
	public  interface UniversalDelegate{
		public void CallDidSuccess(ServiceResponse res);
		public void CallFailedWithError(String errormessage);
	}

	public interface ModelDelegate<T> {
		public void ModelLoaded(ArrayList<T> list);

		public void ModelLoadFailedWithError(String errormessage);
	}
}
