/*
 * Exposes getContacts to WebView JavaScript; it returns an empty string.
 */
package com.cydevia.app.ecot;

import android.webkit.JavascriptInterface;

public class NativeContacts {

    @JavascriptInterface
    public String getContacts() {
        return "";
    }
}
