/*
 * Builds a page with a title bar over a WebView from its arguments (title, URL, whether to show
 * exit), and loads the URL through a WebViewHelper that reports view and chrome events back to
 * this fragment. Those events drive the progress bar and, when no title was passed, the title
 * text. Back, from the bar button or from the host through canHandleBack and handleBack, walks the
 * web history first. The exit button, or back with no history left, finishes the activity.
 * onDestroyView destroys the helper and drops the WebView, after which canHandleBack returns
 * false.
 */
package com.melberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.ui.activity.CommonWebActivity;
import com.melberel.util.ResourceUtil;
import com.melberel.util.StringUtils;
import com.melberel.webview.ChromeEvents;
import com.melberel.webview.ViewEvents;
import com.melberel.webview.WebViewHelper;

/**
 * Shows the page of its URL argument under a title bar: back on the left, the title in the
 * middle, and, when asked, an exit button on the right that closes the activity.
 */
public class CommonWebFragment extends BaseFragment implements ViewEvents,
        ChromeEvents, View.OnClickListener {

    /**
     * Same as CommonWebActivity's default fragment tag.
     */
    private static final String FRAGMENT_TAG = "CommonWebFragment";

    private static final int CLIENT_TYPE = 0;

    private String title;
    private View backBtn;
    private View exitBtn;
    private TextView titleTv;
    private ProgressBar progressBar;
    private WebView webView;
    private WebViewHelper webViewHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read without a null check, so the fragment must be created with a
        // Bundle holding these keys; a missing title or URL reads as null.
        Bundle args = getArguments();
        title = args.getString(CommonWebActivity.KEY_TITLE);
        String url = args.getString(CommonWebActivity.KEY_URL);
        boolean showExit = args.getBoolean(CommonWebActivity.KEY_SHOW_EXIT);

        View view = ResourceUtil.inflate(getActivity(), LayoutIds.fragmentCommonWebWithTitleBar, container);
        backBtn = ResourceUtil.findChildView(view, ViewIds.titleBarLeftIv);
        backBtn.setOnClickListener(this);
        exitBtn = ResourceUtil.findChildView(view, ViewIds.titleBarRightIv);
        exitBtn.setOnClickListener(this);
        ResourceUtil.setVisible(exitBtn, showExit);
        titleTv = ResourceUtil.findChildView(view, ViewIds.titleBarCenterTv);
        titleTv.setText(title);
        progressBar = ResourceUtil.findChildView(view, ViewIds.progressBar);
        webView = ResourceUtil.findChildView(view, ViewIds.webView);

        // This fragment is passed as both the view-event and chrome-event receiver, which is how
        // the onPage and onProgress/onReceivedTitle callbacks below get called.
        webViewHelper = new WebViewHelper(getActivity(), webView, this, this, CLIENT_TYPE);
        webViewHelper.loadUrl(url);
        return view;
    }

    @Override
    public void onDestroyView() {
        webViewHelper.destroy();
        // Clearing the field makes canHandleBack false once the view is gone, so the host's back
        // key no longer reaches a destroyed WebView.
        webView = null;
        super.onDestroyView();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public boolean canHandleBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void handleBack() {
        webView.goBack();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not a back with history finishes the activity: the exit button always,
        // and the back button when the WebView is at its first page.
        if (v == backBtn && canHandleBack()) {
            handleBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onPageStarted(String url) {
        ResourceUtil.setVisible(progressBar, true);
    }

    @Override
    public void onPageFinished(String url) {
        ResourceUtil.hide(progressBar);
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // The bar stays visible only while loading is under way: progress 40 shows it at 40, and
        // 100 hides it.
        ResourceUtil.setVisible(progressBar, progress < 100);
    }

    /**
     * The page's title shows only when no title was given.
     */
    @Override
    public void onReceivedTitle(String pageTitle) {
        if (StringUtils.isEmpty(title)) {
            titleTv.setText(pageTitle);
        }
    }
}
