/*
 * Runs a four-digit PIN change flow in three steps held in mState: check the current PIN with the
 * server, enter a new PIN, then enter it again; a match hands control to the subclass's submit().
 * Keypad clicks reach enterNumber or enterBackspace, which edit mPinValue and redraw the four
 * indicator images, and the fourth digit triggers handleInput, which branches on mState. onResume
 * restarts the flow from mInitialState with an empty entry, so setInitialState takes effect at the
 * next resume. The current-PIN check is asynchronous: showProgress hides the keypad, and the REST
 * callback moves the state forward or shows an error before hideProgress restores it.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePinActivity extends BaseActivity {

  private final static String TAG = BasePinActivity.class.getSimpleName();

  private static final int UNFILLED_ICON = R.drawable.pin_line;
  private static final int FILLED_ICON = R.drawable.pin_circle;
  /**
   * Must equal the number of indicator views that initViews collects, because updatePinUi indexes
   * mPinWidgetArray from 0 to PIN_LENGTH - 1.
   */
  private static final int PIN_LENGTH = 4;

  public static final int STATE_OLD_PIN = 1;
  public static final int STATE_NEW_PIN = 2;
  public static final int STATE_NEW_PIN_AGAIN = 3;
  public static final int DEFAULT_INITIAL_STATE = STATE_OLD_PIN;
  /**
   * Read only in onResume, and changed only through setInitialState.
   */
  private int mInitialState = DEFAULT_INITIAL_STATE;

  /**
   * Digits entered so far, from zero to PIN_LENGTH characters. resetPin sets it to "" in onResume.
   */
  private String mPinValue;
  private ImageView[] mPinWidgetArray;

  @BindView(R.id.toolbar_title)
  TextView mTitleBarText;

  @BindView(R.id.help_container)
  View mHelpContainer;

  @BindView(R.id.enterPinTextView)
  TextView mSubtitleText;

  @BindView(R.id.error_note)
  TextView mErrorNoteTextView;

  @BindView(R.id.progressImage)
  ImageView mProgressImage;
  @BindView(R.id.progressImageBkg)
  ImageView mProgressImageBk;

  @BindView(R.id.pin_result_container)
  View mPinResultContainer;

  @BindView(R.id.keyPadContainer)
  View mKeyPadContainer;

  /**
   * Holds one of the three STATE_ constants.
   */
  protected int mState;
  /**
   * First entry of the new PIN, which is compared against the second entry in STATE_NEW_PIN_AGAIN.
   */
  private String mNewPin1;
  /**
   * Set only after the server accepts the current PIN, so it stays null when the flow starts at
   * STATE_NEW_PIN.
   */
  private String mOldPin;

  // Map State to subtitle text
  private SparseArray<String> mSubtitleList = new SparseArray<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pin_code_setting);
    ButterKnife.bind(this);

    // Both calls run before onResume, which reads the subtitle map and redraws the indicators.
    // initViews also needs the layout that setContentView has just set.
    initSubtitleTextList();
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume restarts the flow, so a half-entered PIN or a passed current-PIN check is not
    // kept across a pause.
    mState = mInitialState;
    resetPin();
    setErrorNote("");
    mSubtitleText.setText(getSubtitle(mState));
  }

  @Override
  protected void onStop() {
    super.onStop();
    checkAutoLogin();
  }

  /**
   * Backspace shares this handler, and the switch picks the action from the clicked view's id.
   */
  @OnClick({ R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9, R.id.btn_backspace })
  void onNumPadPressed(View v) {
    switch (v.getId()) {
    case R.id.btn_num0:
      enterNumber(0);
      break;
    case R.id.btn_num1:
      enterNumber(1);
      break;
    case R.id.btn_num2:
      enterNumber(2);
      break;
    case R.id.btn_num3:
      enterNumber(3);
      break;
    case R.id.btn_num4:
      enterNumber(4);
      break;
    case R.id.btn_num5:
      enterNumber(5);
      break;
    case R.id.btn_num6:
      enterNumber(6);
      break;
    case R.id.btn_num7:
      enterNumber(7);
      break;
    case R.id.btn_num8:
      enterNumber(8);
      break;
    case R.id.btn_num9:
      enterNumber(9);
      break;
    case R.id.btn_backspace:
      enterBackspace();
      break;
    }
  }

  @OnClick(R.id.backContainer)
  protected void backButtonPressed() {
    onBackPressed();
  }

  /**
   * Collects the PIN digit indicator views
   */
  private void initViews() {
    ImageView pin1 = findViewById(R.id.pin1);
    ImageView pin2 = findViewById(R.id.pin2);
    ImageView pin3 = findViewById(R.id.pin3);
    ImageView pin4 = findViewById(R.id.pin4);
    // The literal 4 here must match PIN_LENGTH.
    mPinWidgetArray = new ImageView[4];
    mPinWidgetArray[0] = pin1;
    mPinWidgetArray[1] = pin2;
    mPinWidgetArray[2] = pin3;
    mPinWidgetArray[3] = pin4;
  }

  protected void resetPin() {
    mPinValue = "";
    updatePinUi();
  }

  private void updatePinUi() {
    // The first pinLength indicators are drawn filled and the rest unfilled; for example, with
    // "37" indicators 0 and 1 are filled and 2 and 3 are unfilled.
    int pinLength = mPinValue.length();
    for (int i = 0; i < pinLength; i++) {
      mPinWidgetArray[i].setImageResource(FILLED_ICON);
    }
    for (int i = pinLength; i < PIN_LENGTH; i++) {
      mPinWidgetArray[i].setImageResource(UNFILLED_ICON);
    }
  }

  // region handling input
  private void enterNumber(int number) {
    // Digits after the fourth are ignored until a backspace or resetPin shortens the entry.
    if (mPinValue.length() < PIN_LENGTH) {
      // The error note is cleared only on the first digit, so a message from the last attempt
      // stays visible until a new attempt begins.
      if (mPinValue.length() == 0) {
        // remove the error note if any
        mErrorNoteTextView.setText("");
      }
      mPinValue = mPinValue + number;
      updatePinUi();

      // The length reaches PIN_LENGTH only on this append, so handleInput runs once per completed
      // entry.
      if (mPinValue.length() == PIN_LENGTH) {
        handleInput();
      }
    }
  }

  private void enterBackspace() {
    // Backspace on an empty entry does nothing.
    if (!TextUtils.isEmpty(mPinValue)) {
      mPinValue = mPinValue.substring(0, mPinValue.length() - 1);
      updatePinUi();
    }
  }
  // endregion

  /**
   * Called when the new PIN has been entered twice and both entries match
   */
  protected abstract void submit();

  /**
   * Method to handle pin entry based on current state.
   */
  private void handleInput() {
    // three process states:
    // 1. validate your current PIN
    // 2. Enter new PIN
    // 3. Verify new PIN
    switch (mState) {
    // Returns without resetting because the next state is set in the network callback of
    // verifyDisarmPin.
    case STATE_OLD_PIN:
      verifyDisarmPin(mPinValue);
      return;
    // Saves the first entry and clears the digits so the same four indicators can take the
    // confirmation entry.
    case STATE_NEW_PIN:
      mNewPin1 = mPinValue;
      mSubtitleText.setText(getSubtitle(STATE_NEW_PIN_AGAIN));
      mErrorNoteTextView.setText("");
      mState = STATE_NEW_PIN_AGAIN;
      resetPin();
      break;
    case STATE_NEW_PIN_AGAIN:
      // If the entries differ, the flow goes back to STATE_NEW_PIN and the next first entry
      // overwrites mNewPin1.
      if (mNewPin1.equals(mPinValue)) {
        // mPinValue is not reset before this call, so getNewPin returns the confirmed PIN while
        // submit runs.
        submit();
      } else {
        mErrorNoteTextView.setText(getString(R.string.new_pin_not_match));
        mSubtitleText.setText(getSubtitle(STATE_NEW_PIN));
        resetPin();
        mState = STATE_NEW_PIN;
      }
      break;
    default:
    }

  }

  /**
   * Initialize Subtitle Text. Mapping between state and the text
   */
  private void initSubtitleTextList() {
    mSubtitleList.put(STATE_OLD_PIN, getString(R.string.enter_current_pin_code));
    mSubtitleList.put(STATE_NEW_PIN, getString(R.string.enter_new_pin_code));
    mSubtitleList.put(STATE_NEW_PIN_AGAIN, getString(R.string.enter_new_pin_again));
  }

  protected String getSubtitle(int state) {
    // Returns "" for a state with no entry or an empty entry.
    if (mSubtitleList != null) {
      String result = mSubtitleList.get(state);
      if (!TextUtils.isEmpty(result)) {
        return result;
      }
    }

    return "";
  }

  /**
   * The verify callback sets its subtitles straight from string resources, so an override here
   * shows only where getSubtitle is used, which is in onResume and handleInput.
   */
  protected void setSubtitle(int state, String s) {
    mSubtitleList.put(state, s);
  }

  private void verifyDisarmPin(final String pin) {
    // Hiding the keypad here means no digits can be entered while the request is pending.
    showProgress(getString(R.string.verifying_current_disarm_pin));

    JSONObject jsonData = new JSONObject();
    try {
      // The token is read from the user config under the key "access token", with "" as the
      // default.
      jsonData.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
      jsonData.put("currentPin", pin);
    } catch (JSONException ignore) {
    }

    RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().verifyDisarmPin(), jsonData, new RestResult(CommonResponse.class) {
      @Override
      public void postResult(Object o, Throwable e) {
        if (o != null) {
          CommonResponse resp = (CommonResponse) o;
          // On success the state moves to STATE_NEW_PIN and the accepted PIN is kept for
          // getOldPin.
          if (resp.isSuccess()) {
            mSubtitleText.setText(getString(R.string.enter_new_pin_code));
            mState = STATE_NEW_PIN;
            mErrorNoteTextView.setText("");
            mOldPin = pin;
          } else {
            mErrorNoteTextView.setText(getErrorMessage(resp.getErrorCode()));
            mSubtitleText.setText(getString(R.string.enter_current_pin_code));
            Util.logException(TAG, e, "verifyDisarmPin failure. resp = " + resp.toString());
          }
          // Clears the digits after either server answer. A rejected PIN leaves mState at
          // STATE_OLD_PIN, so the user retries the current PIN.
          resetPin();
        } else {
          Util.logException(TAG, e, "verifyDisarmPin network falure");
          mErrorNoteTextView.setText(getString(R.string.error_request_failure));
        }
        // Runs on every path, including a null response, so the keypad always comes back.
        hideProgress();
      }
    });
  }

  /**
   * Replaces the subtitle with newTitle, and hideProgress does not restore it, so callers set the
   * subtitle again afterwards.
   */
  protected void showProgress(String newTitle) {
    mSubtitleText.setText(newTitle);
    mPinResultContainer.setVisibility(View.INVISIBLE);
    mKeyPadContainer.setVisibility(View.INVISIBLE);

    mProgressImage.setImageResource(R.drawable.spinner_green);
    Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_spinner);
    mProgressImage.setVisibility(View.VISIBLE);
    mProgressImage.startAnimation(rotation);
    mProgressImageBk.setVisibility(View.VISIBLE);
  }

  protected void hideProgress() {
    mPinResultContainer.setVisibility(View.VISIBLE);
    mKeyPadContainer.setVisibility(View.VISIBLE);

    mProgressImage.setVisibility(View.INVISIBLE);
    mProgressImage.clearAnimation();
    mProgressImageBk.setVisibility(View.INVISIBLE);
  }

  /**
   * Error code 1113 maps to the current-PIN-incorrect string, and any other code gives the literal
   * "Error".
   */
  private String getErrorMessage(int errorCode) {
    switch (errorCode) {
    case 1113:
      return getString(R.string.current_pin_incorrect);
    default:
      return "Error";
    }
  }

  // --- Public Interface ----
  protected void setTitleText(String s) {
    if (mTitleBarText != null) {
      mTitleBarText.setText(s);
    }
  }

  protected void setSubtitle(String s) {
    if (mSubtitleText != null) {
      mSubtitleText.setText(s);
    }
  }

  /**
   * Only STATE_OLD_PIN and STATE_NEW_PIN are accepted as a starting point. For example, passing
   * STATE_NEW_PIN_AGAIN or 0 falls back to DEFAULT_INITIAL_STATE.
   */
  protected void setInitialState(int state) {
    if (state == STATE_OLD_PIN || state == STATE_NEW_PIN) {
      mInitialState = state;
    } else {
      mInitialState = DEFAULT_INITIAL_STATE;
    }
  }

  protected void showHelpButton(boolean isShow) {
    if (mHelpContainer != null) {
      mHelpContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Returns the entry in progress, which is the confirmed new PIN only during submit().
   */
  protected String getNewPin() {
    return mPinValue;
  }

  protected String getOldPin() {
    return mOldPin;
  }

  /**
   * The null checks in this and the other setters let calls after unbind do nothing, because
   * unbind clears the bound view fields.
   */
  protected void setErrorNote(String text) {
    if (mErrorNoteTextView != null) {
      mErrorNoteTextView.setText(text);
    }
  }

  protected void showPinCodeResult(boolean isShow) {
    if (mPinResultContainer != null) {
      mPinResultContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
  }

  protected void showNumPad(boolean isShow) {
    if (mKeyPadContainer != null) {
      mKeyPadContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
  }

  protected void setProgressImage(int resId) {
    if (mProgressImage != null) {
      mProgressImage.setVisibility(View.VISIBLE);
      mProgressImage.setImageResource(resId);
    }
  }
}
