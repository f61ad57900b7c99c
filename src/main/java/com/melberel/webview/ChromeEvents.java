package com.melberel.webview;

/**
 * Page progress and title from CommonWebChromeClient.
 */
public interface ChromeEvents {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
}
