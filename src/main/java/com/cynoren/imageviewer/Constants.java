/*
 * Shared logging tag, a disabled logging flag and a platform version constant.
 */
package com.cynoren.imageviewer;

public interface Constants {
    public static final String LOGTAG = "UrlImageViewHelper";
    public static final boolean LOG_ENABLED = false;
    public static final int HONEYCOMB = 11;
}
