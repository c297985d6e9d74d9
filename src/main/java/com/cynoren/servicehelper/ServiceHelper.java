/*
 * Builds one Volley string request per call() from a path, a method and the params collected so
 * far. addParam fills m_params, and the overridden getParams hands that same map to Volley, so
 * params belong before call(). Both the JSON answer and any transport error are turned into either
 * a ServiceResponse or a localized string for the delegate. The app-wide request queue sends the
 * request, and the string resources come from the application context, so no activity is needed.
 */
package com.cynoren.servicehelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.app.R;
import com.cynoren.common.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web API call: the added params go form-encoded to Const.URL + path through the app's Volley
 * queue, and the answer comes back on the main thread. An HTTP answer goes to CallFinish with
 * isSuccess set for error_code 0 and Message holding the server's "message" otherwise; a failed
 * transport goes to CallFailure with a localized text.
 */
public class ServiceHelper {

	public enum RequestMethod {
		GET, POST
	}

	public interface ServiceHelperDelegate {
		public void CallFinish(ServiceResponse res);

		public void CallFailure(String ErrorMessage);
	}

	/** Version name of the app, set by the entry screen and sent with the login calls. */
	public static String app_version;

	/**
	 * Per-attempt timeout in milliseconds (60 s). It is passed as the initial timeout of the retry
	 * policy below.
	 */
	private static final int REQUEST_TIMEOUT = 60000;
	private String m_path;
	private RequestMethod m_method;
	/**
	 * The request reads this map itself through getParams rather than copying it at call time.
	 */
	private HashMap<String, String> m_params = new HashMap<String, String>();

	public ServiceHelper(String path, RequestMethod method) {
		m_path = path;
		m_method = method;
	}

	/** A null value is sent as an empty string. */
	public void addParam(String name, Object value) {
		m_params.put(name, value == null ? "" : value.toString());
	}

	public void call(final ServiceHelperDelegate delegate) {
		// Anything that is not GET becomes POST, including a null m_method.
		int method = m_method == RequestMethod.GET ? Request.Method.GET : Request.Method.POST;
		StringRequest request = new StringRequest(method, Const.URL + m_path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ServiceResponse res = new ServiceResponse();
				res.RawResponse = response;
				try {
					JSONObject obj = new JSONObject(response);
					// optInt gives 0 when error_code is missing or not a number. So
					// {"message":"x"} counts as a success with an empty Message.
					res.isSuccess = obj.optInt("error_code") == 0;
					res.Message = res.isSuccess ? "" : obj.optString("message");
				} catch (JSONException e) {
					// A body that is not a JSON object, such as an HTML page, still goes to
					// CallFinish rather than CallFailure, carrying the server-error text.
					res.Message = text(R.string.api_server_error);
				}
				delegate.CallFinish(res);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The VolleyError subclass picks the text. Every other kind of failure, such as no
				// connection or an auth failure, gets the network text.
				if (error instanceof ServerError) {
					delegate.CallFailure(text(R.string.api_server_error));
				} else if (error instanceof TimeoutError) {
					delegate.CallFailure(text(R.string.api_timeout_error));
				} else {
					delegate.CallFailure(text(R.string.api_network_error));
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return m_params;
			}
		};
		// The retry count and backoff multiplier keep Volley's defaults; only the timeout is
		// raised.
		request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// call returns at once, and the delegate runs later when the queue delivers the answer.
		CynoRenApplication.getRequestQueue().add(request);
	}

	/**
	 * Resolves a string resource through the application context, so it also works from the
	 * listeners.
	 */
	private static String text(int id) {
		return CynoRenApplication.getAppContext().getResources().getString(id);
	}
}
