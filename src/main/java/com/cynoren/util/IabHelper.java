/*
 * Turns a billing response code into its "code:description" text. It indexes a fixed table in
 * which each entry's position equals its code.
 */
package com.cynoren.util;

/**
 * In-app billing (version 3) helpers: the descriptions of the store's response codes.
 */
public class IabHelper {

	private static final String[] RESPONSE_DESC = {
			"0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
			"5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned" };

	/** "code:description" for a billing response code, "code:Unknown" for any other code. */
	public static String getResponseDesc(int code) {
		// The table has entries for codes 0 to 8. For example, -1 gives "-1:Unknown" and 9 gives
		// "9:Unknown".
		if (code < 0 || code >= RESPONSE_DESC.length)
			return code + ":Unknown";
		return RESPONSE_DESC[code];
	}
}
