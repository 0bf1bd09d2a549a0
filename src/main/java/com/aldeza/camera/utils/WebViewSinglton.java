/*
 * Keeps one WebView reference for the whole process. getWebView returns whatever setWebView last
 * stored, and null until the first set.
 */
package com.aldeza.camera.utils;

import android.webkit.WebView;

public class WebViewSinglton {
    private static WebViewSinglton ourInstance = new WebViewSinglton();

    public static WebViewSinglton getInstance() {
        return ourInstance;
    }

    private WebView webView;

    private WebViewSinglton() {
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
