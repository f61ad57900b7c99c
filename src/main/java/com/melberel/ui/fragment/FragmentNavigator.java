package com.melberel.ui.fragment;

/**
 * Finds fragments by tag and shows them.
 */
public interface FragmentNavigator {
    BaseFragment getFragment(String fragmentTag);

    void navigate(BaseFragment fragment, boolean addToBackStack, boolean withAnimation);
}
