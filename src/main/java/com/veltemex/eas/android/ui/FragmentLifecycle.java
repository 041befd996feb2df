package com.veltemex.eas.android.ui;

/**
 * Callbacks for a fragment page being left or entered by the user,
 * independent of the fragment's own lifecycle methods.
 */
public interface FragmentLifecycle {

    /**
     * Called when the page is left.
     */
    public void onPauseFragment();

    /**
     * Called when the page becomes current.
     */
    public void onResumeFragment();

}
