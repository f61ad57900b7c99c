package com.melberel.webview;

/**
 * Listener type that WebViewHelper accepts for page events; it must be a ViewClientCallback,
 * which CommonWebViewClient reports to.
 */
public interface ViewEvents {
}
