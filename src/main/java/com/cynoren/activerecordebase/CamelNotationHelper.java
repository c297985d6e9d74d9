/*
 * Converts camel-case Java names to lower-case, underscore-separated SQL names for tables and
 * columns.
 */
package com.cynoren.activerecordebase;

public class CamelNotationHelper {

	/**
	 * Java name to SQL name: "ProductNew" -> "product_new", "InAppPurchaseInfo" ->
	 * "in_app_purchase_info"; names already in lower case stay as they are.
	 */
	public static String toSQLName(String javaName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < javaName.length(); i++) {
			char c = javaName.charAt(i);
			if (Character.isUpperCase(c)) {
				// No underscore goes before a leading capital or after an existing underscore:
				// "Sign_Number" gives "sign_number", and "ID" gives "i_d".
				if (i > 0 && javaName.charAt(i - 1) != '_') {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
