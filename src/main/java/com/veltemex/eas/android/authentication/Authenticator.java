/*
 * Shared authentication entry point: it reads the user's auth type from EasCfg and then completes
 * at once, shows a PIN dialog or shows a fingerprint dialog. The outcome reaches the caller's
 * AuthListener. One instance is shared, and getInstance swaps in the caller's activity each time.
 * Each dialog's completion wrapper clears mActivity, so getInstance with a live activity must come
 * before every new authenticate or show call. mIsBusy stays true from a dialog's show until its
 * completion wrapper runs. The fingerprint dialog falls back to PIN through useBackup.
 */
package com.veltemex.eas.android.authentication;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

public class Authenticator {
    /**
     * Result codes passed as the first argument of AuthListener.onComplete.
     */
    public static final int OK = 1;
    public static final int CANCEL = 2;

    /**
     * Actions are forwarded to the dialogs, which use them for titles and to decide on the PIN
     * fallback.
     */
    public final static int ACTION_NONE = 0;
    public final static int ACTION_DISARM = 1;
    public final static int ACTION_SET_PIN = 2;
    public final static int ACTION_USER_LIST = 3;
    public final static int ACTION_CHANGE_PASSWORD = 4;
    public final static int ACTION_ARM = 5;
    public final static int ACTION_SLEEP_ARM = 6;

    /**
     * Auth types are stored under "auth_type" and passed back as onComplete's second argument.
     */
    public final static int NO_AUTH = 1;
    public final static int PIN_AUTH = 2;
    public final static int FINGERPRINT_AUTH = 3;
    private static final String TAG = "Authenticator";
    private static Authenticator sAuthenticator;
    private FragmentActivity mActivity;
    private PinCodeFragment mPinCodeFragment;
    private FingerprintAuthenticationDialogFragment mFingerprintFragment;
    private boolean mIsBusy = false;

    private Authenticator(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Synchronized so that concurrent first calls create one instance. A null activity returns
     * null and leaves the current activity untouched.
     */
    public static synchronized Authenticator getInstance(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        if (sAuthenticator == null) {
            sAuthenticator = new Authenticator(activity);
        } else {
            sAuthenticator.setActivity(activity);
        }
        return sAuthenticator;
    }

    private void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public void authenticate(int action, AuthListener listener) {
        EasCfg cfg = EasCfg.getUserCfg();
        // If nothing is stored, the PIN dialog is the default.
        int auth_type = cfg.readInt("auth_type", PIN_AUTH);
        switch (auth_type) {
            case NO_AUTH: {
                if (listener != null) {
                    // Completes at once without a dialog, so mIsBusy and mActivity are left as
                    // they were.
                    listener.onComplete(OK, NO_AUTH);
                }
                return;
            }

            case PIN_AUTH: {
                showPinCodeDialog(action, listener);
                return;
            }

            case FINGERPRINT_AUTH: {
                if (Util.canUseFingerPrint()) {
                    showFingerprintDialog(action, listener);
                } else {
                    // When fingerprint is unavailable, only a toast is shown and the listener is
                    // not called.
                    ToastUtil.showToast(mActivity.getString(R.string.fingerprint_not_supported));
                }
                return;
            }
            // Any other stored value shows nothing and does not call the listener.
            default:
                break;
        }
    }

    public void useBackup(int action, AuthListener listener, String errorNote) {
        // Dropping the reference means dismissActiveFragments will not touch the fingerprint
        // dialog, which dismisses itself right after calling this.
        mFingerprintFragment = null;
        showPinCodeDialog(action, listener, errorNote);
    }

    public void showFingerprintDialog(int action, final AuthListener listener) {
        // While in the background, nothing is shown and the listener is not called.
        if (EasApplication.isAppAtBackground()) {
            return;
        }
        mFingerprintFragment = new FingerprintAuthenticationDialogFragment();

        if (action == ACTION_USER_LIST) {
            // Non-null arguments disable the PIN code fallback in the dialog.
            Bundle args = new Bundle();
            mFingerprintFragment.setArguments(args);
        }
        mFingerprintFragment.setAuthAction(action);
        // The wrapper resets the shared state before forwarding the result, so the caller's
        // listener may start a new authentication.
        mFingerprintFragment.setAuthListener(new AuthListener() {
            @Override
            public void onComplete(int result, int value, Object... params) {
                mIsBusy = false;
                mActivity = null;
                mFingerprintFragment = null;
                if (listener != null) {
                    listener.onComplete(result, value, params);
                }
            }
        });
        mFingerprintFragment.show(mActivity.getSupportFragmentManager(),
                "FingerprintFragment");
        mIsBusy = true;
    }

    public void showPinCodeDialog(int action, AuthListener listener) {
        // The empty note means the PIN dialog opens with no error message.
        showPinCodeDialog(action, listener, "");
    }

    private void showPinCodeDialog(int action, final AuthListener listener, String errorNote) {
        if (EasApplication.isAppAtBackground()) {
            return;
        }
        // If a PIN dialog is already attached, this returns without showing a second one, and the
        // new listener is never called.
        if (mActivity.getSupportFragmentManager().findFragmentByTag("PinCodeFragment") != null) {
            return;
        }
        mPinCodeFragment = new PinCodeFragment();
        mPinCodeFragment.setErrorNote(errorNote);
        mPinCodeFragment.setListener(new AuthListener() {
            @Override
            public void onComplete(int result, int value, Object... params) {
                mIsBusy = false;
                mActivity = null;
                mPinCodeFragment = null;
                if (listener != null) {
                    listener.onComplete(result, value, params);
                }
            }
        });
        mPinCodeFragment.setAction(action);
        mPinCodeFragment.show(mActivity.getSupportFragmentManager(),
                "PinCodeFragment");
        mIsBusy = true;
    }

    public boolean isBusy() {
        return mIsBusy;
    }

    public void dismissActiveFragments() {
        if (mFingerprintFragment != null) {
            mFingerprintFragment.dismiss();
            mFingerprintFragment = null;
        }

        if (mPinCodeFragment != null) {
            // The PIN dialog is closed with its own dismissImmediately rather than the plain
            // dismiss used for the fingerprint dialog.
            mPinCodeFragment.dismissImmediately();
            mPinCodeFragment = null;
        }
    }

    public interface AuthListener {
        /**
         * result is OK or CANCEL, value is the auth type used, and params carries any extra data
         * from the dialog.
         */
        void onComplete(int result, int value, Object... params);
    }
}
