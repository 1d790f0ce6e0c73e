/*
 * Holds a log tag, a logging switch set to false, and the value 11 named HONEYCOMB.
 */
package com.ixmerex.urlimageviewhelper;

public interface Constants {
    static final String LOGTAG = "UrlImageViewHelper";
    static final boolean LOG_ENABLED = false;
    static final int HONEYCOMB = 11;
}
