/*
 * Wraps one WebView. The constructor applies a fixed set of settings, then builds a page client
 * and a chrome client from the given listeners and attaches them; the page client is also exposed
 * to JavaScript under JsBridge.JS_INTERFACE_NAME. Loading and posting go straight to that WebView.
 * destroy detaches and releases it, after which getWebView returns null.
 */
package com.melberel.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melberel.util.LogUtils;

public class WebViewHelper {

    private static final String TAG = LogUtils.getTag("WebViewHelper");

    private WebView webView;

    private ViewEvents viewListener;
    private ChromeEvents chromeListener;

    /**
     * Passed unchanged to CommonWebViewClient when the page client is built.
     */
    private int clientType;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebViewHelper(Activity context, WebView webView, ViewEvents viewListener, ChromeEvents chromeListener, int clientType) {
        this(context, webView, viewListener, chromeListener, true, clientType);
    }

    /**
     * The listeners and clientType must be stored before setupWebView runs, because the client
     * factories read those fields.
     */
    public WebViewHelper(Activity context, WebView webView, ViewEvents viewListener, ChromeEvents chromeListener, boolean jsEnable, int clientType) {
        this.viewListener = viewListener;
        this.chromeListener = chromeListener;
        this.clientType = clientType;
        this.webView = setupWebView(context, webView, jsEnable);
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    public void postData(String url, String postData) {
        LogUtils.d(TAG, "postUrl: " + url);
        // Converts the body with String.getBytes() in the platform default charset; a null
        // postData throws NullPointerException.
        getWebView().postUrl(url, postData.getBytes());
    }

    public void postUrl(String url, byte[] postData) {
        LogUtils.d(TAG, "postUrl: " + url);
        getWebView().postUrl(url, postData);
    }

    private WebView setupWebView(Activity context, WebView webView, boolean jsEnable) {
        return configureWebView(context, webView, jsEnable);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView configureWebView(Activity context, WebView webView, boolean jsEnable) {
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript stays on unless a caller passes jsEnable false; the five-argument constructor
        // always passes true.
        webView.getSettings().setJavaScriptEnabled(jsEnable);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        // Pages are always fetched from the network, file access is off and the app cache is
        // disabled.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // setMixedContentMode exists only from API 21, so older devices keep the WebView default
        // for http content on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // When the constructor calls this, both client fields are still null, so a client is made
        // whenever viewListener is non-null.
        if (webViewClient == null) {
            this.webViewClient = createViewClient(context);
        }
        // With no viewListener, the WebView keeps its default client and no JavaScript interface
        // is added, so page calls to that name find no object.
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
            webView.addJavascriptInterface(webViewClient, JsBridge.JS_INTERFACE_NAME);
        }

        if (webChromeClient == null) {
            this.webChromeClient = createChromeClient(context);
        }
        // Likewise, a null chromeListener means no chrome client is set.
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        return webView;
    }

    private WebChromeClient createChromeClient(Activity context) {
        if (chromeListener == null) {
            return null;
        }
        return new CommonWebChromeClient(context, chromeListener);
    }

    private WebViewClient createViewClient(Activity context) {
        if (viewListener == null) {
            return null;
        }
        return new CommonWebViewClient(context, viewListener, clientType);
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        // Removes the view from its parent before destroy so the destroyed WebView does not stay
        // in the layout.
        if (webView.getParent() != null) {
            ViewGroup vp = (ViewGroup) webView.getParent();
            vp.removeView(webView);
        }
        webView.setFocusable(true);
        webView.removeAllViews();
        webView.clearHistory();
        webView.destroy();
        // After this, loadUrl, postData and postUrl throw NullPointerException, and a second
        // destroy returns early.
        webView = null;
    }

}
