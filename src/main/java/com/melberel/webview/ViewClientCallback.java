package com.melberel.webview;

/**
 * Page load events from CommonWebViewClient.
 */
public interface ViewClientCallback extends ViewEvents {
    void onPageStarted(String url);

    void onPageFinished(String url);
}
