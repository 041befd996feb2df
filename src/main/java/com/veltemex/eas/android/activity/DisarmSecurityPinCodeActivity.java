/*
 * Runs a four-digit PIN keypad screen that checks the current disarm PIN with the server and, on
 * success, stores it and records an authentication type. Digit and backspace taps go through
 * onNumPadPressed into the mPinValue buffer, and updatePinUi mirrors the buffer's length in four
 * indicator images. When the fourth digit lands, handleInput acts on mState: in STATE_OLD_PIN it
 * posts the PIN for verification, while the two new-PIN states collect a second entry and compare
 * it with the first. onCreate must fix mInitialState before onResume, which restarts the flow from
 * that state with an empty buffer each time the screen returns.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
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
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.PinUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DisarmSecurityPinCodeActivity extends BaseActivity {
    private static final String TAG = "DisarmSecurityPinCodeActivity";

    public static final int STATE_OLD_PIN = 1;
    public static final int STATE_NEW_PIN = 2;
    public static final int STATE_NEW_PIN_AGAIN = 3;

    private static final String CHANGE_AUTH_TYPE_PURPOSE = "change_authtype_purpose";

    private static final int UNFILLED_ICON = R.drawable.pin_line;
    private static final int FILLED_ICON = R.drawable.pin_circle;

    /**
     * Fallback used by onCreate, and by setInitialState for any state other than STATE_OLD_PIN or
     * STATE_NEW_PIN.
     */
    public static final int DEFAULT_INITIAL_STATE = STATE_OLD_PIN;

    private static final int PIN_LENGTH = 4;

    /**
     * Indicator images in digit order, pin1 to pin4; index i shows whether the i-th digit has been
     * typed.
     */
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
    ImageView mProgressImageBkg;

    @BindView(R.id.pin_result_container)
    View mPinResultContainer;
    @BindView(R.id.keyPadContainer)
    View mKeyPadContainer;

    /**
     * Chooses what handleInput does when the buffer fills; reset to mInitialState on every
     * onResume.
     */
    protected int mState;

    /**
     * Digits typed so far, as a string of 0 to PIN_LENGTH characters; first set by resetPin in
     * onResume.
     */
    private String mPinValue;
    private String mOldPin;
    /**
     * First new-PIN entry, kept for comparison in STATE_NEW_PIN_AGAIN.
     */
    private String mNewPin1;

    private int mInitialState = DEFAULT_INITIAL_STATE;
    private SparseArray<String> mSubtitleList = new SparseArray<>();
    /**
     * Read from the launching intent; written as auth_type only after the server accepts the PIN.
     */
    private int mAuthType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code_setting);
        ButterKnife.bind(this);

        initSubtitleTextList();
        initViews();
        setTitleText(getString(R.string.update_disarm_pin_title));
        showHelpButton(false);

        // Must come before onResume, which copies mInitialState into mState.
        setInitialState(DEFAULT_INITIAL_STATE);
        setErrorNote("");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 2; with no intent at all the field keeps 0.
            mAuthType = intent.getIntExtra(CHANGE_AUTH_TYPE_PURPOSE, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because of this reset, returning to the screen begins the flow again with an empty
        // buffer, dropping any half-typed PIN.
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

    @OnClick({ R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9,
            R.id.btn_backspace}) void onNumPadPressed(View aView) {
        // Each digit button maps to its own value, and backspace removes the last digit; any other
        // id does nothing.
        switch (aView.getId()) {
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

    @OnClick(R.id.backContainer) protected void backButtonPressed() {
        onBackPressed();
    }

    private void initViews() {
        ImageView digit1 = findViewById(R.id.pin1);
        ImageView digit2 = findViewById(R.id.pin2);
        ImageView digit3 = findViewById(R.id.pin3);
        ImageView digit4 = findViewById(R.id.pin4);

        // Order matters: updatePinUi fills these by index from the left.
        mPinWidgetArray = new ImageView[] { digit1, digit2, digit3, digit4 };
    };

    protected void resetPin() {
        mPinValue = "";
        updatePinUi();
    }

    private void updatePinUi() {
        // Example: with "27" typed, len is 2, so pin1 and pin2 show the filled circle and pin3 and
        // pin4 the line; len must not exceed PIN_LENGTH, which enterNumber ensures.
        int len = mPinValue.length();
        for (int i = 0; i < len; ++i) {
            mPinWidgetArray[i].setImageResource(FILLED_ICON);
        }
        for (int j = len; j < PIN_LENGTH; ++j) {
            mPinWidgetArray[j].setImageResource(UNFILLED_ICON);
        }
    }

    private void enterNumber(int anumber) {
        // Digits past the fourth are ignored, so the buffer never grows beyond PIN_LENGTH.
        if (mPinValue.length() < PIN_LENGTH) {
            // Starting a fresh entry clears any error left from the previous attempt.
            if (mPinValue.length() == 0) {
                mErrorNoteTextView.setText("");
            }
            // Appends the digit as text, e.g. "12" plus 3 gives "123".
            mPinValue += anumber;
            updatePinUi();
            // The fourth digit hands the full PIN to handleInput at once.
            if (mPinValue.length() == PIN_LENGTH) {
                handleInput();
            }
        }
    }

    private void enterBackspace() {
        // Does nothing on an empty buffer; otherwise drops only the last digit, e.g. "123" becomes
        // "12".
        if (!TextUtils.isEmpty(mPinValue)) {
            mPinValue = mPinValue.substring(0, mPinValue.length() - 1);
            updatePinUi();
        }
    }

    private void handleInput() {
        switch (mState) {
        case STATE_OLD_PIN:
            verifyDisarmPin(mPinValue);
            break;
        case STATE_NEW_PIN:
            // Keeps the first entry and clears the buffer for the confirmation entry.
            mNewPin1 = mPinValue;
            mSubtitleText.setText(getSubtitle(STATE_NEW_PIN_AGAIN));
            mErrorNoteTextView.setText("");
            mState = STATE_NEW_PIN_AGAIN;
            resetPin();
            break;
        case STATE_NEW_PIN_AGAIN:
            // A mismatch shows an error and sends the user back to enter the new PIN from scratch;
            // when the entries match, this case changes nothing, so getNewPin still returns the
            // confirmed digits.
            if (!mNewPin1.equals(mPinValue)) {
                mErrorNoteTextView.setText(getString(R.string.new_pin_not_match));
                mSubtitleText.setText(getSubtitle(STATE_NEW_PIN));
                resetPin();
                mState = STATE_NEW_PIN;
            }
            break;
        }
    }

    private void initSubtitleTextList() {
        mSubtitleList.put(STATE_OLD_PIN, getString(R.string.enter_current_pin_code));
        mSubtitleList.put(STATE_NEW_PIN, getString(R.string.enter_new_pin_code));
        mSubtitleList.put(STATE_NEW_PIN_AGAIN, getString(R.string.enter_new_pin_again));
    }

    /**
     * Returns an empty string when no text is registered for the state or the text is empty, so
     * the label is cleared rather than set to null.
     */
    protected String getSubtitle(int apin) {
        String pinString = "";
        if (mSubtitleList != null) {
            String pinText = mSubtitleList.get(apin);
            if (!TextUtils.isEmpty(pinText)) {
                pinString = pinText;
            }
        }
        return pinString;
    }

    /**
     * Replaces the text for one state; it takes effect the next time that state's subtitle is
     * read.
     */
    protected void setSubtitle(int apin, String text) {
        mSubtitleList.put(apin, text);
    }

    /**
     * Hides the keypad behind a spinner while waiting, then posts the access token and the typed
     * PIN to the verify endpoint.
     */
    private void verifyDisarmPin(final String apin) {
        showProgress(getString(R.string.verifying_current_disarm_pin));
        JSONObject jsonLogout = new JSONObject();
        try {
            // The token comes from user configuration; a missing entry is sent as an empty string.
            jsonLogout.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonLogout.put("currentPin", apin);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().verifyDisarmPin(), jsonLogout, new RestResult(CommonResponse.class) {
            @Override
            public void postResult(Object resp, Throwable e) {
                // A null response means no usable reply; then e is logged and a request-failure
                // note is shown.
                if (resp != null) {
                    CommonResponse commonResponse = (CommonResponse)resp;
                    // On success the PIN is saved, the auth type taken from the intent is stored,
                    // and the screen closes through onBackPressed.
                    if (commonResponse.isSuccess()) {
                        mSubtitleText.setText(getString(R.string.enter_new_pin_code));
                        mErrorNoteTextView.setText("");
                        mOldPin = apin;
                        PinUtil.savePin(mOldPin);

                        EasCfg.getUserCfg().writeInt("auth_type", mAuthType).apply();
                        onBackPressed();
                    } else {
                        // A rejected PIN shows text chosen by getErrorMessage and asks for the
                        // current PIN again.
                        mErrorNoteTextView.setText(getErrorMessage(commonResponse.getErrorCode()));
                        mSubtitleText.setText(getString(R.string.enter_current_pin_code));
                        Util.logException(TAG, e, "verifyDisarmPin failure. resp = " + commonResponse.toString());
                    }
                    // Clears the buffer only when a response arrived, whether it was accepted or
                    // rejected.
                    resetPin();
                } else {
                    Util.logException(TAG, e, "verifyDisarmPin network falure");
                    mErrorNoteTextView.setText(getString(R.string.error_request_failure));
                }

                // Runs in every branch, so the keypad and indicators return and the spinner stops.
                hideProgress();
            }
        });
    }

    protected void showProgress(String message) {
        mSubtitleText.setText(message);
        // INVISIBLE rather than GONE keeps the layout from shifting while the spinner shows.
        mPinResultContainer.setVisibility(View.INVISIBLE);
        mKeyPadContainer.setVisibility(View.INVISIBLE);

        mProgressImage.setImageResource(R.drawable.spinner_green);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.progress_spinner);
        mProgressImage.setVisibility(View.VISIBLE);
        mProgressImage.startAnimation(rotate);
        mProgressImageBkg.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        mPinResultContainer.setVisibility(View.VISIBLE);
        mKeyPadContainer.setVisibility(View.VISIBLE);
        mProgressImage.setVisibility(View.INVISIBLE);
        mProgressImage.clearAnimation();
        mProgressImageBkg.setVisibility(View.GONE);

    }

    private String getErrorMessage(int errorCode) {
        String msg = "Error";

        // Only code 1113 has specific text, the incorrect-current-PIN message; every other code
        // yields the literal "Error".
        switch (errorCode) {
        case 1113:
            msg = getString(R.string.current_pin_incorrect);
            break;
        default:
            msg = "Error";
            break;
        }

        return msg;
    }

    protected void setTitleText(String text) {
        if (mTitleBarText != null) {
            mTitleBarText.setText(text);
        }
    }

    protected void setSubtitle(String aSubtitle) {
        if (mSubtitleText != null) {
            mSubtitleText.setText(aSubtitle);
        }
    }

    protected void setInitialState(int state) {
        // Only the two entry states may start the flow, since confirming needs a first entry; e.g.
        // setInitialState(STATE_NEW_PIN_AGAIN) stores STATE_OLD_PIN.
        if (state == STATE_OLD_PIN || state == STATE_NEW_PIN) {
            mInitialState = state;
        } else {
            mInitialState = DEFAULT_INITIAL_STATE;
        }
    }

    protected void showHelpButton(boolean avisible) {
        if (mHelpContainer != null) {
            // Hidden means INVISIBLE, not GONE, so the container keeps its space.
            int visible = View.INVISIBLE;
            if (avisible) {
                visible = View.VISIBLE;
            }
            mHelpContainer.setVisibility(visible);
        }
    }

    /**
     * Returns the current buffer, not mNewPin1; it holds the confirmed PIN only after a matching
     * second entry.
     */
    protected String getNewPin() {
        return mPinValue;
    }

    /**
     * Set only after the server accepts the PIN in verifyDisarmPin; null before that.
     */
    protected String getOldPin() {
        return mOldPin;
    }

    protected void setErrorNote(String anote) {
        if (mErrorNoteTextView != null) {
            mErrorNoteTextView.setText(anote);
        }
    }

    protected void showPinCodeResult(boolean avisible) {
        if (mPinResultContainer != null) {
            int visible = View.INVISIBLE;
            if (avisible) {
                visible = View.VISIBLE;
            }
            mPinResultContainer.setVisibility(visible);
        }
    }

    protected void showNumPad(boolean avisible) {
        if (mKeyPadContainer != null) {
            int visible = View.INVISIBLE;
            if (avisible) {
                visible = View.VISIBLE;
            }
            mKeyPadContainer.setVisibility(visible);
        }
    }

    /**
     * Shows the image without starting the rotation that showProgress applies.
     */
    protected void setProgressImage(int anImageId) {
        if (mProgressImage != null) {
            mProgressImage.setVisibility(View.VISIBLE);
            mProgressImage.setImageResource(anImageId);
        }
    }
}
