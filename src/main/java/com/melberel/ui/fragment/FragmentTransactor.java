package com.melberel.ui.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;

/**
 * Shows a fragment in a container of the activity, replacing the one there.
 */
public class FragmentTransactor {

    private final Activity activity;

    public FragmentTransactor(Activity activity) {
        this.activity = activity;
    }

    /**
     * The fragment is added under the tag; with addToBackStack, back brings the previous one
     * back. withAnimation fades the change.
     */
    public void transact(BaseFragment fragment, int containerId, String tag,
                         boolean addToBackStack, boolean withAnimation) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
