/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.cynoren.common;

public class NetworkDataClass {

}
