/*
 * Shows one web page with a title inside a CommonWebFragment. Callers start it through start or
 * startWithExit, which put the title, the url and the show_exit flag into the intent. restoreState
 * reads these values from the saved bundle after recreation and from the intent otherwise.
 * createFragment then copies them into the fragment's arguments under the same keys.
 */
package com.melberel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melberel.ActivityLauncher;
import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.ui.fragment.BaseFragment;
import com.melberel.ui.fragment.CommonWebFragment;

/**
 * 显示网页的Activity
 */
public class CommonWebActivity extends BaseFragmentActivity {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_EXIT = "show_exit";

    protected String title;
    protected String url;
    protected boolean showExit;

    public static void start(Context context, String title, String url) {
        // Opens the page without the exit option.
        startWithExit(context, title, url, false);
    }

    public static void startWithExit(Context context, String title, String url, boolean showExit) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_EXIT, showExit);
        ActivityLauncher.start(context, intent);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The saved bundle takes priority when present, because onSaveInstanceState writes all
        // three values into it.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            url = savedInstanceState.getString(KEY_URL);
            showExit = savedInstanceState.getBoolean(KEY_SHOW_EXIT);
        } else {
            title = getIntent().getStringExtra(KEY_TITLE);
            url = getIntent().getStringExtra(KEY_URL);
            showExit = getIntent().getBooleanExtra(KEY_SHOW_EXIT, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super, which adds the current fragment tag to the same bundle.
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_URL, url);
        outState.putBoolean(KEY_SHOW_EXIT, showExit);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected BaseFragment createFragment(String fragmentTag) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_SHOW_EXIT, showExit);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getDefaultFragmentTag() {
        // A fixed tag, so recreation and getFragment always resolve to the same single fragment.
        return "CommonWebFragment";
    }

    @Override
    protected String getContainerResName() {
        return ViewIds.container;
    }

    @Override
    protected String getLayoutResName() {
        return LayoutIds.activityCommonWeb;
    }
}
