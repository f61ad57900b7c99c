/*
 * Hosts one fragment at a time in a container view and swaps fragments through FragmentTransactor.
 * onCreate runs a fixed order: the layout, then restoreState, initViews, the first fragment and
 * finally initData. Because of that order, subclasses can read restored fields inside
 * createFragment. getFragment returns fragments by tag, caches them in fragmentCache and prefers
 * instances the FragmentManager has restored over new ones. The current fragment's tag is saved
 * with the instance state and shown again after recreation, and navigate does nothing between
 * onSaveInstanceState and the next onResume.
 */
package com.melberel.ui.activity;

import android.os.Bundle;

import com.melberel.ui.fragment.BaseFragment;
import com.melberel.ui.fragment.FragmentCallback;
import com.melberel.ui.fragment.FragmentNavigator;
import com.melberel.ui.fragment.FragmentTransactor;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.util.LinkedHashMap;

/**
 * 包含Fragment的Activity
 */
public abstract class BaseFragmentActivity extends BaseActivity implements FragmentNavigator,
        FragmentCallback {

    private static final String CURRENT_FRAGMENT_KEY = "current_fragment";

    private static final String TAG = LogUtils.getTag("BaseFragmentActivity");

    protected BaseFragment currentFragment;
    protected FragmentTransactor fragmentTransactor;
    protected LinkedHashMap<String, BaseFragment> fragmentCache;

    /**
     * True from onSaveInstanceState until onResume. navigate checks this flag so that no fragment
     * transaction is committed after the state has been saved.
     */
    private boolean stateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId(getLayoutResName()));
        restoreState(savedInstanceState);
        initViews();
        initFragment(savedInstanceState);
        initData();
    }

    protected abstract void restoreState(Bundle savedInstanceState);

    protected void initFragment(Bundle savedInstanceState) {
        fragmentTransactor = new FragmentTransactor(this);

        String currentFragmentTag = null;
        BaseFragment nextFragment = null;
        if (savedInstanceState != null) {
            // On recreation the saved tag finds the fragment that the FragmentManager restored. If
            // none is found, for example because no tag was saved, the default fragment is used
            // instead.
            currentFragmentTag = savedInstanceState.getString(CURRENT_FRAGMENT_KEY);
            currentFragment = (BaseFragment) getFragmentManager()
                    .findFragmentByTag(currentFragmentTag);
            if (currentFragment == null) {
                nextFragment = getFragment(getDefaultFragmentTag());
            } else {
                nextFragment = currentFragment;
            }
        } else {
            nextFragment = getFragment(getDefaultFragmentTag());
        }
        // An empty default tag makes getFragment return null. In that case no fragment is shown
        // and currentFragment stays null.
        if (nextFragment == null) {
            return;
        }
        navigate(nextFragment, false, true);
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract BaseFragment createFragment(String fragmentTag);

    // 从缓存中取Fragment，如果没有则取FragmentManager中保存的Fragment。
    // 如果以上都没有则创建它，并缓存它
    @Override
    public BaseFragment getFragment(String fragmentTag) {
        if (fragmentCache == null) {
            fragmentCache = new LinkedHashMap<String, BaseFragment>();
        }
        if (StringUtils.isEmpty(fragmentTag)) {
            return null;
        }
        // A cached null entry, left when createFragment returned null, is treated as missing, so
        // the next call looks up or creates the fragment again.
        if (fragmentCache.get(fragmentTag) == null) {
            BaseFragment fragment = (BaseFragment) getFragmentManager()
                    .findFragmentByTag(fragmentTag);
            fragmentCache.put(fragmentTag, fragment == null ? createFragment(fragmentTag)
                    : fragment);
        }
        return fragmentCache.get(fragmentTag);
    }

    @Override
    public void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    protected abstract String getDefaultFragmentTag();

    @Override
    public void navigate(BaseFragment fragment, boolean addToBackStack, boolean withAnimation) {
        if (stateSaved) {
            return;
        }
        // The container id is resolved by name on every call. The fragment's own tag labels the
        // transaction, so a later getFragment or a restore can find it.
        fragmentTransactor.transact(fragment, getViewId(getContainerResName()),
                fragment.getFragmentTag(), addToBackStack, withAnimation);
    }

    protected abstract String getContainerResName();

    protected abstract String getLayoutResName();

    @Override
    public void onBackPressed() {
        // currentFragment is null when no fragment is shown, e.g. when the default tag is empty.
        if (currentFragment != null && currentFragment.canHandleBack()) {
            currentFragment.handleBack();
        } else {
            defaultBackPressed();
        }
    }

    protected void defaultBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super, so the tag is in the bundle that comes back in onCreate after
        // recreation.
        if (currentFragment != null) {
            outState.putString(CURRENT_FRAGMENT_KEY,
                    currentFragment.getFragmentTag());
        }
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }

}
