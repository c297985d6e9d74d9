package com.cynoren.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a response code (success or failure), plus an optional message.
 *
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * A null or blank message is replaced by the code's description. Otherwise the description is
     * appended in parentheses after the message.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }

    /**
     * Only response code 0 counts as success; every other code is a failure.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
