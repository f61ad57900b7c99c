package com.melberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;

/**
 * Fragment of a BaseFragmentActivity. Once attached, and again on each resume, it tells the
 * activity (its FragmentCallback) that it is the current fragment, which gets the back key.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The tag the fragment is added and looked up under.
     */
    public abstract String getFragmentTag();

    public abstract boolean canHandleBack();

    /**
     * Called on back only when canHandleBack returns true.
     */
    public abstract void handleBack();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setAsCurrent();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAsCurrent();
    }

    private void setAsCurrent() {
        if (getActivity() instanceof FragmentCallback) {
            ((FragmentCallback) getActivity()).setCurrentFragment(this);
        }
    }
}
