/*
 * Exposes one static tag string, "AR", that other code can read.
 */
package com.cynoren.activerecordebase;

public class ARConst {
	public static String TAG = "AR";

}
