package com.melberel.webview;

/**
 * Page progress and title from CommonWebChromeClient.
 */
public interface ChromeClientCallback extends ChromeEvents {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
}
