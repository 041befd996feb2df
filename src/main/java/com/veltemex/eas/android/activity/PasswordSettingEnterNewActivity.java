/*
 * Runs the first step of a password change: the user types a new password, and each policy row
 * (length, lowercase, uppercase, symbol, differs from old) shows a tick or grey circle as they
 * type. Each text change is checked with PasswordFormatVerifier and stored as bit flags in
 * mPasswordValidity. The "differs from old" row is checked separately against the old password
 * read from the launching intent. Next, or the keyboard's Done action, either opens
 * PasswordSettingEnterAgainActivity with both passwords, or flashes the rules that still fail. A
 * RESULT_OK from that screen is passed back and this screen finishes.
 */
package com.veltemex.eas.android.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.HelpFragment;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.PasswordFormatVerifier;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PasswordSettingEnterNewActivity extends BaseActivity {

  private final static String TAG = PasswordSettingEnterNewActivity.class.getSimpleName();

  /**
   * Drawable resource ids swapped into the row images: grey circle for an unmet rule, green tick
   * for a met one.
   */
  private final static int CHECKBOX_DISABLED = R.drawable.validation_circle_grey;
  private final static int CHECKBOX_ENABLED = R.drawable.list_circle_tick_green;

  /**
   * Static, but only assigned in onCreate from theme colors. onCreate sets them before the text
   * watcher is attached, so no row is painted with the default 0 (transparent).
   */
  private static int TEXT_COLOR_DISABLED;
  private static int TEXT_COLOR_ENABLED;
  private static int TEXT_COLOR_HIGHLIGHT;

  @BindView(R.id.password_edit)
  EditText mPasswordEdit;

  @BindView(R.id.rule_length)
  TextView mTextView1;

  @BindView(R.id.rule_lowercase)
  TextView mTextView2;

  @BindView(R.id.rule_uppercase)
  TextView mTextView3;

  @BindView(R.id.rule_symbol)
  TextView mTextView4;

  @BindView(R.id.rule_same_password)
  TextView mTextView5;

  @BindView(R.id.checkbox_length)
  ImageView mCheckbox1;

  @BindView(R.id.checkbox_lowercase)
  ImageView mCheckbox2;

  @BindView(R.id.checkbox_uppercase)
  ImageView mCheckbox3;

  @BindView(R.id.checkbox_symbol)
  ImageView mCheckbox4;

  @BindView(R.id.checkbox_same_password)
  ImageView mCheckbox5;

  @BindView(R.id.btn_next)
  CenteredDrawableButton mNextButton;

  @BindView(R.id.toolbar_title)
  TextView mToolBarText;

  private HelpWebView mHelpWebView;
  private HelpFragment mHelpDialog;
  /**
   * Guards the help and back clicks; these do nothing until onResume has run at least once.
   */
  private boolean mIsButtonEnable;
  // bit flags: 1 length, 2 lowercase, 4 uppercase, 8 symbols or numbers
  private int mPasswordValidity = 0;

  private String mOldPassword;

  /**
   * A null KeyEvent with IME_ACTION_DONE is the soft keyboard's Done key rather than a hardware
   * key. Returning false leaves the event unconsumed, so the default editor handling still runs.
   */
  TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
        next();
      }
      return false;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_password_setting_enter_new);
    ButterKnife.bind(this);

    mToolBarText.setText(getString(R.string.change_password_title));

    // Called here only for its side effect: it builds the help web view and starts loading the
    // page before the user opens help.
    getHelpWebView();
    mPasswordEdit.setOnEditorActionListener(mEditorActionListener);

    TEXT_COLOR_DISABLED = ContextCompat.getColor(this, R.color.textColorPasswordPrimary);
    TEXT_COLOR_ENABLED = ContextCompat.getColor(this, R.color.textColorPasswordSecondary);
    TEXT_COLOR_HIGHLIGHT = ContextCompat.getColor(this, R.color.textColorListHighlight);

    // The watcher compares against mPasswordValidity, which starts at 0. Rows are redrawn only for
    // bits that differ from the last stored value.
    if (mPasswordEdit != null) {
      mPasswordEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          int passwordValidity = PasswordFormatVerifier.verifyPassword(s.toString());
          if (passwordValidity != mPasswordValidity) {
            // Must run before mPasswordValidity is updated, because validatePasswordFormat diffs
            // the new bits against the stored ones.
            validatePasswordFormat(passwordValidity);
            mPasswordValidity = passwordValidity;
          }

          //check against old password
          if (isSameAsOldPassword()) {
            mCheckbox5.setImageResource(CHECKBOX_DISABLED);
            mTextView5.setTextColor(TEXT_COLOR_DISABLED);
          } else {
            mCheckbox5.setImageResource(CHECKBOX_ENABLED);
            mTextView5.setTextColor(TEXT_COLOR_ENABLED);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });
    }

    // Read after the watcher is attached. The watcher fires only on edits, and no edit can arrive
    // before onCreate returns.
    mOldPassword = getIntent().getStringExtra("oldPassword");
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIsButtonEnable = true;

    showKeyboard();
  }

  @Override
  protected void onPause() {
    super.onPause();
    hideKeyboard();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The confirm screen finishing with RESULT_OK means the change went through, so the result is
    // forwarded and this step closes too. Any other result leaves the user here to edit the
    // password.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Lazy: builds the help web view and loads its page once, then returns the same instance on
   * later calls.
   */
  private HelpWebView getHelpWebView() {
    if (mHelpWebView == null) {
      mHelpWebView = HelpFragment.createHelpWebView(this);
      mHelpWebView.loadUrl(HelpFragment.CHANGE_PASSWORD_SETTING_HELP);
    }
    return mHelpWebView;
  }

  @OnClick(R.id.help_container)
  void showHelp() {
    if (mIsButtonEnable) {
      hideKeyboard();

      if (mHelpDialog == null) {
        mHelpDialog = new HelpFragment();
      }
      // The show call is deferred through Util.runOnUiThread. The isAdded check inside the
      // Runnable stops a second show if two taps queue up before the first one runs.
      // executePendingTransactions commits the show at once, so later isVisible/isAdded checks see
      // it.
      if (!mHelpDialog.isVisible()) {
        mHelpDialog.setWebView(getHelpWebView());
        Util.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!mHelpDialog.isAdded()) {
              mHelpDialog.show(getSupportFragmentManager(), "PasswordSetting2HelpFragment");
              getSupportFragmentManager().executePendingTransactions();
            }
          }
        }, 50);
      }
    }
  }

  @OnClick(R.id.backContainer)
  void backPressed() {
    if (mIsButtonEnable) {
      hideKeyboard();
      finish();
    }
  }

  @OnClick(R.id.btn_next)
  void next() {
    // Both conditions must pass. mPasswordValidity holds the bits from the last text change, and
    // the old-password test reads the current text.
    if (PasswordFormatVerifier.isValidPassword(mPasswordValidity) && !isSameAsOldPassword()) {
      gotoNextPage();
    } else {
      highlightFailedPolicy();
    }
  }

  private void showKeyboard() {
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  private void hideKeyboard() {
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
  }

  private void validatePasswordFormat(int passwordValidity) {
    // Each rule bit is handled the same way. Only a bit that flipped touches its row. Example:
    // stored 0b0011, new 0b0111, so only bit 4 differs and only the uppercase row turns green.
    int diff = passwordValidity & 1;
    if (diff != (mPasswordValidity & 1)) {
      if (diff == 1) {
        mCheckbox1.setImageResource(CHECKBOX_ENABLED);
        mTextView1.setTextColor(TEXT_COLOR_ENABLED);
      } else {
        mCheckbox1.setImageResource(CHECKBOX_DISABLED);
        mTextView1.setTextColor(TEXT_COLOR_DISABLED);
      }
    }

    diff = passwordValidity & 2;
    if (diff != (mPasswordValidity & 2)) {
      if (diff == 2) {
        mCheckbox2.setImageResource(CHECKBOX_ENABLED);
        mTextView2.setTextColor(TEXT_COLOR_ENABLED);
      } else {
        mCheckbox2.setImageResource(CHECKBOX_DISABLED);
        mTextView2.setTextColor(TEXT_COLOR_DISABLED);
      }
    }

    diff = passwordValidity & 4;
    if (diff != (mPasswordValidity & 4)) {
      if (diff == 4) {
        mCheckbox3.setImageResource(CHECKBOX_ENABLED);
        mTextView3.setTextColor(TEXT_COLOR_ENABLED);
      } else {
        mCheckbox3.setImageResource(CHECKBOX_DISABLED);
        mTextView3.setTextColor(TEXT_COLOR_DISABLED);
      }
    }

    diff = passwordValidity & 8;
    if (diff != (mPasswordValidity & 8)) {
      if (diff == 8) {
        mCheckbox4.setImageResource(CHECKBOX_ENABLED);
        mTextView4.setTextColor(TEXT_COLOR_ENABLED);
      } else {
        mCheckbox4.setImageResource(CHECKBOX_DISABLED);
        mTextView4.setTextColor(TEXT_COLOR_DISABLED);
      }
    }
  }

  private void highlightFailedPolicy() {
    // Collects one color pulse per failed rule so they can all flash at the same time. Rows that
    // pass are left alone.
    List<Animator> animations = new ArrayList<>();
    ObjectAnimator colorAnimator;

    if ((mPasswordValidity & 1) == 0) {
      // Five keyframes over 1000 ms give four 250 ms segments: fade to the highlight, hold it for
      // 500 ms, then fade back. The row ends grey, which matches an unmet rule.
      colorAnimator = ObjectAnimator.ofInt(mTextView1, "textColor",
          TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
      colorAnimator.setDuration(1000);
      // ObjectAnimator.ofInt would interpolate the packed ARGB int as a plain number and pass
      // through unrelated colors. ArgbEvaluator blends each channel instead.
      colorAnimator.setEvaluator(new ArgbEvaluator());
      animations.add(colorAnimator);
    }

    if ((mPasswordValidity & 2) == 0) {
      colorAnimator = ObjectAnimator.ofInt(mTextView2, "textColor",
          TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
      colorAnimator.setDuration(1000);
      colorAnimator.setEvaluator(new ArgbEvaluator());
      animations.add(colorAnimator);
    }

    if ((mPasswordValidity & 4) == 0) {
      colorAnimator = ObjectAnimator.ofInt(mTextView3, "textColor",
          TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
      colorAnimator.setDuration(1000);
      colorAnimator.setEvaluator(new ArgbEvaluator());
      animations.add(colorAnimator);
    }

    if ((mPasswordValidity & 8) == 0) {
      colorAnimator = ObjectAnimator.ofInt(mTextView4, "textColor",
          TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
      colorAnimator.setDuration(1000);
      colorAnimator.setEvaluator(new ArgbEvaluator());
      animations.add(colorAnimator);
    }

    //check against old password
    if (isSameAsOldPassword()) {
      colorAnimator = ObjectAnimator.ofInt(mTextView5, "textColor",
          TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
      colorAnimator.setDuration(1000);
      colorAnimator.setEvaluator(new ArgbEvaluator());
      animations.add(colorAnimator);
    }


    // Empty only when every rule passes. next() calls this only on failure, but the list can still
    // be empty if isValidPassword judges the bits differently from the four per-bit checks here.
    if (!animations.isEmpty()) {
      AnimatorSet animatorSet = new AnimatorSet();

      animatorSet.playTogether(animations);


      animatorSet.start();
    }
  }

  private void gotoNextPage() {
    hideKeyboard();
    // Both passwords go to the confirm screen as extras. Request code 0 is not checked in
    // onActivityResult, which reacts to any RESULT_OK.
    Intent intent = new Intent(this, PasswordSettingEnterAgainActivity.class);
    intent.putExtra("oldPassword", mOldPassword);
    intent.putExtra("newPassword", mPasswordEdit.getText().toString());
    startActivityForResult(intent, 0);
  }

  private boolean isSameAsOldPassword() {
    String newPassword = mPasswordEdit.getText().toString();
    // Empty input counts as matching, so an empty field always fails this rule. If the intent had
    // no oldPassword extra, mOldPassword is null and any non-empty text passes.
    return TextUtils.isEmpty(newPassword) || newPassword.equals(mOldPassword);
  }
}
