/*
 * A dialog that drives fingerprint matching through FingerprintUiHelper, listening only while the
 * dialog is resumed. Authenticator sets the action and listener before showing it. Success reports
 * OK and cancellation reports CANCEL, both with FINGERPRINT_AUTH. When no arguments were set, a
 * button, a helper error or repeated failed matches hand off to Authenticator.useBackup, which
 * shows the PIN dialog with the same action and listener. Without that fallback, an error cancels
 * and failed matches are ignored.
 */
package com.veltemex.eas.android.authentication;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;

/**
 * A dialog which uses fingerprint APIs to authenticate the user, and can fall back to
 * PIN code entry.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment
    implements FingerprintUiHelper.Callback {

  public static final String TAG = "FingerprintAuthenticationDialogFragment";

  /**
   * Failed matches allowed before the switch to PIN; the third failure is the first with a count
   * above 2.
   */
  private static final int MAX_ERROR = 2;

  private FragmentActivity mFragmentActivity;

  private FingerprintUiHelper mFingerprintUiHelper;
  private Button mCancelButton;
  private Button mSecondDialogButton;
  private int mAction;

  private Authenticator.AuthListener mAuthListener;
  private boolean mUsePinCode;
  private int mErrorCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps the action, listener and fallback flag across activity
    // recreation.
    setRetainInstance(true);
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Only the change-password and disarm actions get a title; every other action leaves it empty.
    if (mAction == Authenticator.ACTION_CHANGE_PASSWORD) {
      getDialog().setTitle(getString(R.string.fingerprint_title_password));
    } else if (mAction == Authenticator.ACTION_DISARM) {
      getDialog().setTitle(getString(R.string.fingerprint_title_disarm));

    } else {
      getDialog().setTitle("");
    }
    View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
    mCancelButton = (Button) v.findViewById(R.id.cancel_button);
    mCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The cancel is reported before the dialog closes.
        notifyCancel();
        dismiss();
      }

    });

    mSecondDialogButton = (Button) v.findViewById(R.id.second_dialog_button);
    mSecondDialogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goToPinDialog();
      }

    });

    // Kept so that goToPinDialog can pass a live activity to Authenticator.getInstance.
    mFragmentActivity = (FragmentActivity) getActivity();

    mFingerprintUiHelper = new FingerprintUiHelper.FingerprintUiHelperBuilder(
        mFragmentActivity.getSystemService(FingerprintManager.class)).
        build((ImageView) v.findViewById(R.id.fingerprint_icon),
            (TextView) v.findViewById(R.id.fingerprint_status), this);

    // Without arguments the PIN code fallback is allowed and its button is shown.
    if (getArguments() == null) {
      mUsePinCode = true;
      v.findViewById(R.id.second_dialog_button).setVisibility(View.VISIBLE);
    }
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listening is started on each resume and stopped on each pause, so the sensor is not held
    // while the dialog is hidden.
    mFingerprintUiHelper.startListening();
  }

  @Override
  public void onPause() {
    super.onPause();
    mFingerprintUiHelper.stopListening();
  }


  @Override
  public void onAuthenticated() {
    // Callback from FingerprintUiHelper. Notify the listener and close the dialog.

    if (mAuthListener != null) {
      mAuthListener.onComplete(Authenticator.OK, Authenticator.FINGERPRINT_AUTH);
    }
    dismiss();
  }

  @Override
  public void onError() {
    EasLogger.e(TAG, "onError");
    // Fingerprint cannot be used; switch to the PIN code if allowed.

    if (mUsePinCode) {
      goToPinDialog();
    } else {
      // With no PIN fallback, a fingerprint error ends the attempt as a cancel.
      notifyCancel();
      dismiss();
    }
  }

  @Override
  public void onFailed() {

    if (mUsePinCode) {
      // Example: failures one and two change nothing; the third makes the count 3 (above 2), opens
      // the PIN dialog and resets the count to 0.
      mErrorCount++;
      if (mErrorCount > MAX_ERROR) {
        goToPinDialog();
        mErrorCount = 0;
      }

    }
  }

  private void goToPinDialog() {
    // The same listener is passed on, so the PIN result reaches the caller that started the
    // fingerprint attempt.
    Authenticator.getInstance(mFragmentActivity).useBackup(mAction, mAuthListener, "");
    // Dismissed after useBackup, so the PIN dialog is requested before this one closes.
    dismiss();
  }

  private void notifyCancel() {
    if (mAuthListener != null) {
      mAuthListener.onComplete(Authenticator.CANCEL, Authenticator.FINGERPRINT_AUTH);
    }
  }

  /**
   * Must be set before the dialog is shown; if it is null, results and cancels are dropped
   * silently.
   */
  public void setAuthListener(Authenticator.AuthListener listener) {
    mAuthListener = listener;
  }

  /**
   * Read in onCreateView for the title and passed on to the PIN fallback, so it must be set before
   * showing.
   */
  public void setAuthAction(int action) {
    mAction = action;
  }
}
