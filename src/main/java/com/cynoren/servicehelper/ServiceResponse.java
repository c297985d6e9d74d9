/*
 * Public fields carry a service call's outcome, while both message getters parse RawResponse and
 * read its "Message" key rather than the Message field.
 */
package com.cynoren.servicehelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {

    public String RawResponse = "";
    public boolean isSuccess = false;
    public String Message = "";
    public String Logged = "";
    public int Tag = 0;
    public String TAG = "";
    public String sessionToken = "";
    public String userId = "";

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        String message = "";

        // optString yields an empty string when the key is missing, and text that fails to parse
        // throws JSONException, which also ends with an empty result.
        try {
            JSONObject obj = new JSONObject(RawResponse);
            message = obj.optString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    public String GetSuccessMessage() {
        String message = "";

        try {
            JSONObject obj = new JSONObject(RawResponse);
            message = obj.optString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }
}
