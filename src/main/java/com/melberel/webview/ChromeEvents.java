package com.melberel.webview;

/**
 * Listener type that WebViewHelper accepts for page progress and title; it must be a
 * ChromeClientCallback, which CommonWebChromeClient reports to.
 */
public interface ChromeEvents {
}
