package com.melberel.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page loads to its callback. It is also the object that the page's JavaScript reaches
 * as JsBridge.JS_INTERFACE_NAME: jsToAndroid hands each call to JsBridge.
 */
public class CommonWebViewClient extends WebViewClient {

    private final Activity activity;
    private final ViewEvents callback;

    /**
     * No client type changes this client's behaviour, so clientType is not kept.
     */
    public CommonWebViewClient(Activity activity, ViewEvents callback, int clientType) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(url);
    }

    /**
     * Called by the page's JavaScript (on a background thread); returns JsBridge's answer, or
     * null.
     */
    @JavascriptInterface
    public String jsToAndroid(String function, String jsonData) {
        return JsBridge.jsToAndroid(activity, function, jsonData);
    }
}
