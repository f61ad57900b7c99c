package com.melberel.ui.fragment;

/**
 * Implemented by the activity that hosts BaseFragments, so it knows which one is current.
 */
public interface FragmentCallback {
    void setCurrentFragment(BaseFragment fragment);
}
