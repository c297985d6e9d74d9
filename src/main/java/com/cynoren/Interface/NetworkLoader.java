/*
 * Sends form-encoded POST requests to paths under Const.URL through the application's shared
 * Volley queue and reports each outcome to a DownloadResponse listener. The caller's parameter map
 * is completed with session fields from UserInfo and app values from string resources when Volley
 * builds the request body. In a parsed reply, error_code picks the callback: 0 means success, 1002
 * a token error, 1010, 1020 or 2000 a purchases error, and any other code an error carrying the
 * reply's message. Transport failures become errorResponse with a localized text, and one entry
 * point also shows a blocking progress dialog while the request runs.
 */
package com.cynoren.Interface;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cynoren.app.R;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.common.Const;
import com.cynoren.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * To receive parameter and perform Network download using the info selected by
 * user.
 */
public class NetworkLoader {
	/**
	 * Per-attempt timeout in milliseconds passed to DefaultRetryPolicy, so a first attempt waits
	 * up to 60 seconds.
	 */
	private int REQUEST_TIMEOUT = 60000;
	private Context context;
	DownloadResponse responseListener;
	/**
	 * Map supplied by the caller and filled in place by getParams; the common fields are put after
	 * the caller's entries, so any key of the same name that the caller set is overwritten.
	 */
	private HashMap<String, String> param;
	UserInfo info;

	public NetworkLoader(Context cntx, HashMap<String, String> param,
			DownloadResponse response) {
		this.context = cntx;
		this.param = param;
		this.responseListener = response;
		// Read once per loader; getParams dereferences it for id and token, so it must be non-null
		// by the time Volley builds the body.
		info = UserInfo.getUserInfo();
	}

	/**
	 * For the general purpose network downloads. It shows progress dialog
	 * */
	public void requestForDownload(String url) {
		String base_url = Const.URL + url;
		// The dialog cannot be cancelled, so the user waits for one of the two callbacks. Each
		// callback dismisses the dialog before notifying the listener.
		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getResources().getString(R.string.Please_wait));
		pDialog.show();
		pDialog.setCancelable(false);
		StringRequest strReq = new StringRequest(Request.Method.POST,
				base_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						// A body that is not JSON or has no error_code throws into the catch below
						// and is reported as a server error.
						try {
							JSONObject objJson = new JSONObject(response);
							int error_code = objJson.getInt("error_code");
							// The checks run in this order, and an unlisted non-zero code such as
							// 1500 reaches the last branch, which passes on the server's own
							// message.
							if (error_code == 0) {
								responseListener.successResponse(response);
							} else if (error_code == 1002) {
								responseListener.tokenError();
							} else if(error_code == 1020 || error_code == 1010  || error_code == 2000){
								responseListener.purchasesError();
							}else{
								// getString throws when message is absent, so such a reply also
								// ends in the catch's generic server error.
								responseListener.errorResponse(objJson.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The try also encloses the listener calls, so an exception thrown
							// inside successResponse is reported to the same listener through
							// errorResponse.
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_server_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						// Any VolleyError not matched by the earlier branches, such as an auth
						// failure or a parse error, falls to the last branch and is shown as a
						// network error.
						if ((error instanceof NetworkError)
								|| (error instanceof NoConnectionError)) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_network_error));
						} else if (error instanceof ServerError) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_server_error));
						} else if (error instanceof TimeoutError) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_timeout_error));
						} else {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_network_error));
						}
					}
				}) {
			// Volley calls this when it builds the form body after the request is queued, so the
			// resource strings and user fields are read at send time.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				param.put("security_id", Const.SECURITY_ID_API);
				param.put("user_id", Integer.toString(info.id));
				param.put("token", info.token);
				param.put("device_os", Const.device_os);
				param.put("year", CynoRenApplication.getAppContext().getResources().getString(R.string.prediction_year));
				param.put("lang", CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
				param.put("app_version", CynoRenApplication.getAppContext().getResources().getString(R.string.app_version));

				return param;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> hrds = new HashMap<String, String>();
				hrds.put("Content-Type",
						"application/x-www-form-urlencoded");
				return hrds;
			}
		};
		// With Volley's default of one retry and a backoff multiplier of 1, an attempt that times
		// out after 60 s is retried once with a 120 s timeout before TimeoutError reaches the
		// listener.
		strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// add returns at once; Volley delivers the callbacks later on the main thread, which is
		// where the dialog is dismissed.
		CynoRenApplication.getRequestQueue().add(strReq);
	}
	
	/**
	 * For the general purpose network downloads. Doesn't show progress dialog
	 * */
	public void requestForDownloadWithoutProgressBar(String url) {
		String base_url = Const.URL + url;
		// Built the same way as in requestForDownload, so changes to the code mapping, the
		// parameters or the retry policy must be made in both methods.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				base_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject objJson = new JSONObject(response);
							int error_code = objJson.getInt("error_code");
							if (error_code == 0) {
								responseListener.successResponse(response);
							} else if (error_code == 1002) {
								responseListener.tokenError();
							} else if(error_code == 1020 || error_code == 1010 || error_code == 2000){
								responseListener.purchasesError();
							}else{
								responseListener.errorResponse(objJson.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_server_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if ((error instanceof NetworkError)
								|| (error instanceof NoConnectionError)) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_network_error));
						} else if (error instanceof ServerError) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_server_error));
						} else if (error instanceof TimeoutError) {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_timeout_error));
						} else {
							responseListener.errorResponse(CynoRenApplication.getAppContext().getResources().getString(R.string.api_network_error));
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The same map is written on every send, so keys left by an earlier request on
				// this loader are sent again.
				param.put("security_id", Const.SECURITY_ID_API);
				param.put("user_id", Integer.toString(info.id));
				param.put("token", info.token);
				param.put("device_os", Const.device_os);
				param.put("year", CynoRenApplication.getAppContext().getResources().getString(R.string.prediction_year));
				param.put("lang", CynoRenApplication.getAppContext().getResources().getString(R.string.language_number));
				param.put("app_version", CynoRenApplication.getAppContext().getResources().getString(R.string.app_version));

				return param;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> hrds = new HashMap<String, String>();
				hrds.put("Content-Type",
						"application/x-www-form-urlencoded");
				return hrds;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		CynoRenApplication.getRequestQueue().add(strReq);
	}

}
