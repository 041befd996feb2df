/*
 * Wraps one FingerprintManager.authenticate call. startListening starts it only when hardware and
 * an enrolled fingerprint exist. The AuthenticationCallback methods colour the icon and set the
 * status text. The Callback hears the outcome, delayed on a view so the user sees the result
 * first. stopListening cancels through the CancellationSignal and flags the cancel, so the error
 * it causes is not reported. Error text reverts to the hint after ERROR_TIMEOUT_MILLIS through one
 * shared reset runnable. Instances come only from FingerprintUiHelperBuilder, and the icon and
 * text view may each be null.
 */
package com.veltemex.eas.android.authentication;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltemex.eas.android.R;

/**
 * Runs one fingerprint authentication with FingerprintManager, shows its progress on the given
 * icon and status views, and reports the outcome to a Callback.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

  /**
   * Governs both how long an error stays before the hint returns and how long onError is delayed.
   */
  private static final long ERROR_TIMEOUT_MILLIS = 1600;
  private static final long SUCCESS_DELAY_MILLIS = 1300;

  private final FingerprintManager mFingerprintManager;
  private final ImageView mIcon;
  private final TextView mErrorTextView;
  private final Callback mCallback;
  // The status text shown when built, restored after a failed match.
  private final CharSequence mHintText;
  private CancellationSignal mCancellationSignal;
  // Set by stopListening, so the resulting cancel error is not reported.
  private boolean mSelfCancelled;

  private FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon,
                              TextView errorTextView, Callback callback) {
    mFingerprintManager = fingerprintManager;
    mIcon = icon;
    mErrorTextView = errorTextView;
    mCallback = callback;
    // Read before any error text can replace it, so the hint restored later is the text the layout
    // started with.
    mHintText = errorTextView == null ? null : errorTextView.getText();
  }

  private boolean isFingerprintAuthAvailable() {
    return mFingerprintManager != null
        && mFingerprintManager.isHardwareDetected()
        && mFingerprintManager.hasEnrolledFingerprints();
  }

  public void startListening() {
    // Without hardware or an enrolled finger nothing starts and no Callback method is ever called.
    if (!isFingerprintAuthAvailable()) {
      return;
    }
    mCancellationSignal = new CancellationSignal();
    // Reset for the new run so that its real errors are reported again.
    mSelfCancelled = false;
    // No crypto object and flag 0. A null handler means FingerprintManager delivers the callbacks
    // on the main thread.
    mFingerprintManager.authenticate(null, mCancellationSignal, 0, this, null);
    showHint();
  }

  public void stopListening() {
    if (mCancellationSignal != null) {
      mSelfCancelled = true;
      // The cancel makes FingerprintManager report a cancellation error; the flag set just above
      // keeps it silent.
      mCancellationSignal.cancel();
      mCancellationSignal = null;
    }
  }

  @Override
  public void onAuthenticationError(int errMsgId, CharSequence errString) {
    if (!mSelfCancelled) {
      showError(errString);
      runLater(new Runnable() {
        @Override
        public void run() {
          mCallback.onError();
        }
      }, ERROR_TIMEOUT_MILLIS);
    }
  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    // A help message such as a partial read is shown for a moment; listening continues and the
    // Callback is not told.
    showError(helpString);
  }

  @Override
  public void onAuthenticationFailed() {
    showError(mErrorTextView == null ? null
        : mErrorTextView.getResources().getString(R.string.fingerprint_not_recognized));
    // Reported at once, not delayed: listening continues and the user may try again.
    mCallback.onFailed();
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    if (mErrorTextView != null) {
      // Removes any pending reset so the success text is not replaced by the hint during the
      // delay.
      mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
      mErrorTextView.setText(R.string.fingerprint_success);
    }
    if (mIcon != null) {
      mIcon.setColorFilter(mIcon.getResources().getColor(android.R.color.holo_green_dark, null));
    }
    runLater(new Runnable() {
      @Override
      public void run() {
        mCallback.onAuthenticated();
      }
    }, SUCCESS_DELAY_MILLIS);
  }

  private void showError(CharSequence error) {
    if (mIcon != null) {
      mIcon.setColorFilter(mIcon.getResources().getColor(android.R.color.holo_red_dark, null));
    }
    if (mErrorTextView != null) {
      mErrorTextView.setText(error);
      // Removing before reposting keeps only one reset pending, so back-to-back errors push the
      // revert further out.
      mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
      mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }
  }

  private void showHint() {
    if (mIcon != null) {
      mIcon.clearColorFilter();
    }
    if (mErrorTextView != null) {
      mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
      mErrorTextView.setText(mHintText);
    }
  }

  // The callback is delayed on a view so the user sees the result first; with no view it runs now.
  private void runLater(Runnable runnable, long delayMillis) {
    if (mIcon != null) {
      mIcon.postDelayed(runnable, delayMillis);
    } else if (mErrorTextView != null) {
      mErrorTextView.postDelayed(runnable, delayMillis);
    } else {
      // With neither view, the Callback runs at once, inside the FingerprintManager callback.
      runnable.run();
    }
  }

  private final Runnable mResetErrorTextRunnable = new Runnable() {
    @Override
    public void run() {
      showHint();
    }
  };

  /**
   * Receives the outcome. onFailed is a single unmatched finger, after which listening goes on;
   * onError means authentication stopped for good.
   */
  public interface Callback {

    void onAuthenticated();

    void onError();

    void onFailed();
  }

  public static class FingerprintUiHelperBuilder {
    private final FingerprintManager mFingerprintManager;

    public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
      mFingerprintManager = fingerprintManager;
    }

    public FingerprintUiHelper build(ImageView icon, TextView errorTextView, Callback callback) {
      return new FingerprintUiHelper(mFingerprintManager, icon, errorTextView, callback);
    }
  }
}
