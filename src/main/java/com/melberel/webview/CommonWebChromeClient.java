/*
 * Forwards the WebView's progress values (0 to 100) and title events to a ChromeEvents callback,
 * after the default handling. The Activity argument is not stored.
 */
package com.melberel.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports page progress and title to its callback.
 */
public class CommonWebChromeClient extends WebChromeClient {

    private final ChromeEvents callback;

    public CommonWebChromeClient(Activity activity, ChromeEvents callback) {
        // The callback must not be null, because each event calls it without a check.
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callback.onReceivedTitle(title);
    }
}
