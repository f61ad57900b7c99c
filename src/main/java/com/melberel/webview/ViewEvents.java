package com.melberel.webview;

/**
 * Page load events from CommonWebViewClient.
 */
public interface ViewEvents {
    void onPageStarted(String url);

    void onPageFinished(String url);
}
