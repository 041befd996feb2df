/*
 * Collects a 4-digit PIN twice on a custom keypad. When both entries match, it sends the PIN to
 * the server's reset-PIN endpoint together with the stored access token and user id. mState drives
 * the flow: STATE_NEW_PIN_1 records the first entry, and STATE_NEW_PIN_2 compares the second. A
 * mismatch or a server failure returns to STATE_NEW_PIN_1 with the entry cleared and an error
 * shown. Each digit goes through onClick to enterNumber, which redraws the four indicator images
 * and submits on the fourth digit. On success the PIN is saved through PinUtil and
 * NewSystemDisarmSettingActivity opens.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.PinUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSystemPinActivity extends BaseActivity {
    private static final String TAG = "NewSystemPinActivity";
    /**
     * Number of digits and of indicator images. enterNumber stops accepting input at this length
     * and submits.
     */
    private static final int PIN_LENGTH = 4;
    private static final int FILLED_ICON = R.drawable.pin_circle;
    private static final int UNFILLED_ICON = R.drawable.pin_line;
    private static final int STATE_NEW_PIN_1 = 1;
    private static final int STATE_NEW_PIN_2 = 2;
    private static final int STATE_SUCCESS = 3;
    @BindView(R.id.subtitle2)
    TextView mSubtitle2;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.pin_result_container)
    View mPinResultContainer;
    @BindView(R.id.keyPadContainer)
    View mKeyPadContainer;
    @BindView(R.id.loadImage)
    BusySpinner mLoadImage;


    /**
     * Current step of the two-entry flow, reset to STATE_NEW_PIN_1 on every resume.
     */
    private int mState;
    /**
     * Digits typed in the current step, at most PIN_LENGTH characters. Its length decides how many
     * indicators show FILLED_ICON.
     */
    private String mPinValue;
    private ImageView[] mPinWidgetArray;
    /**
     * First entry, kept while the user types the confirmation.
     */
    private String mNewPin1;
    private boolean mIsBusy;
    /**
     * Set and cleared around the request and read in onClick to ignore key presses while it runs;
     * mIsBusy is separate and never set here.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_system_pin);

        ButterKnife.bind(this);

        // findViews must run before resetPin, because updatePinUi indexes mPinWidgetArray.
        findViews();
        resetPin();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Every resume, including coming back from the next screen, restarts at the first entry
        // with empty values.
        mState = STATE_NEW_PIN_1;
        resetPin();
        mSubtitle2.setText(getString(R.string.login_setup_pin_subtitle_2));
        mErrorNote.setText("");
        mNewPin1 = "";
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick({R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9, R.id.btn_num0, R.id.btn_backspace, R.id.back_button_container})
    public void onClick(View view) {
        // While the request runs, only the back control works. Digits and backspace are ignored,
        // so mPinValue, which the callback reads, cannot change.
        if (isBusy && view.getId() != R.id.back_button_container) {
            return;
        }
        switch (view.getId()) {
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
            case R.id.btn_num0:
                enterNumber(0);
                break;
            case R.id.btn_backspace:
                enterBackspace();
                break;
            case R.id.back_button_container:
                onBackPressed();
                break;
        }
    }

    private void findViews() {
        ImageView pin1 = findViewById(R.id.pin1);
        ImageView pin2 = findViewById(R.id.pin2);
        ImageView pin3 = findViewById(R.id.pin3);
        ImageView pin4 = findViewById(R.id.pin4);

        // Index i shows digit i+1 of the entry, so the array order must match the on-screen order.
        mPinWidgetArray = new ImageView[PIN_LENGTH];
        mPinWidgetArray[0] = pin1;
        mPinWidgetArray[1] = pin2;
        mPinWidgetArray[2] = pin3;
        mPinWidgetArray[3] = pin4;
    }

    private void resetPin() {
        mPinValue = "";
        updatePinUi();
    }

    private void updatePinUi() {
        // With mPinValue "72", indicators 0 and 1 get FILLED_ICON and indicators 2 and 3 get
        // UNFILLED_ICON.
        int filledLength = mPinValue.length();

        // Set the pin widget of filled digit.
        for (int i = 0; i < filledLength; i++) {
            mPinWidgetArray[i].setImageResource(FILLED_ICON);
        }

        // Set all remaining pin widget to unfilled icon.
        for (int i = filledLength; i < PIN_LENGTH; i++) {
            mPinWidgetArray[i].setImageResource(UNFILLED_ICON);
        }
    }

    private void enterNumber(int num) {
        // A press after four digits is ignored, so mPinValue never exceeds PIN_LENGTH and
        // updatePinUi never indexes past the array.
        if (mPinValue.length() < PIN_LENGTH) {
            StringBuilder sb = new StringBuilder(mPinValue);
            sb.append(num);
            mPinValue = sb.toString();
            updatePinUi();
            hideErrorNote();

            // The fourth digit triggers submit at once; there is no confirm button.
            if (mPinValue.length() == PIN_LENGTH) {
                submit();
            }
        }
    }

    private void enterBackspace() {
        // Backspace on an empty entry does nothing, which avoids substring(0, -1).
        if (TextUtils.isEmpty(mPinValue)) {
            return;
        }
        String preString = mPinValue.substring(0, mPinValue.length() - 1);
        mPinValue = preString;
        updatePinUi();
    }

    private void submit() {
        switch (mState) {
            case STATE_NEW_PIN_1: {
                // Saves the first entry, switches the prompt to the confirmation text and clears
                // the indicators for the second entry.
                mNewPin1 = mPinValue;
                mSubtitle2.setText(Html.fromHtml(getString(R.string.login_setup_pin_again_html)));
                mErrorNote.setText("");
                mState = STATE_NEW_PIN_2;
                resetPin();
            }
            break;

            case STATE_NEW_PIN_2: {
                // Example: a first entry of 1234 followed by 1243 fails this check and restarts,
                // while 1234 twice goes on to setDisarmPin.
                if (mNewPin1.equals(mPinValue)) {
                    if (Config.DEBUG_SETUP_WIZARD) {
                        gotoNext();
                    }

                    setDisarmPin();
                } else {
                    // A mismatch discards both entries; mNewPin1 is overwritten by the next first
                    // entry.
                    showErrorNote(getString(R.string.login_setup_pincode_not_match));
                    mSubtitle2.setText(getString(R.string.login_setup_pin_subtitle_2));
                    resetPin();
                    mState = STATE_NEW_PIN_1;
                }
            }
            break;
        }
    }

    private void gotoNext() {
        Intent intent = new Intent(NewSystemPinActivity.this, NewSystemDisarmSettingActivity.class);
        // mPinValue still holds the confirmed PIN here, because the success path calls gotoNext
        // before anything resets it.
        intent.putExtra("pin", mPinValue);
        startActivity(intent);
    }

    private void setDisarmPin() {
        // Blocks the keypad through isBusy and swaps the indicators for the spinner until
        // stopLoading runs in the callback.
        showLoading();

        JSONObject data = new JSONObject();
        try {
            // Missing stored values fall back to "" for the token and -1 for the user id, and are
            // sent as they are.
            data.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            data.put("newPin", mPinValue);
            data.put("userId", EasCfg.getUserCfg().readInt("user_id", -1));
        } catch (JSONException e) {
        }

        // The call is asynchronous. postResult receives either a parsed CommonResponse or a null
        // object together with a throwable.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().resetUserPin(),
                data, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object object, Throwable throwable) {
                        CommonResponse response = (CommonResponse) object;
                        // A null response is handled as a network failure. A non-null response
                        // with isSuccess false is handled as the server rejecting the PIN.
                        if (response != null) {
                            if (response.isSuccess()) {
                                EasLogger.i(TAG, "setNewPin successfully");

                                // The PIN is stored locally only after the server accepts it.
                                PinUtil.savePin(mPinValue);
                                gotoNext();
                            } else {
                                EasLogger.e(TAG, "setNewPin fails - " + response.getErrorMessage());

                                showErrorNote(getString(R.string.setup_error_invalid_pin_code));

                                // Both failure paths restart from the first entry, so the user has
                                // to type the PIN twice again.
                                mState = STATE_NEW_PIN_1;
                                resetPin();
                            }
                        } else {
                            Util.logException(TAG, throwable, "setNewPin failure - network failure");

                            showErrorNote(getString(R.string.connect_failure));

                            mState = STATE_NEW_PIN_1;
                            resetPin();
                        }
                        // Runs on every branch, so the keypad is unblocked and the indicators are
                        // shown again.
                        stopLoading();
                    }
                });

    }

    private void showLoading() {
        isBusy = true;
        mPinResultContainer.setVisibility(View.INVISIBLE);
        mLoadImage.show(true);
        hideErrorNote();
    }

    private void stopLoading() {
        mPinResultContainer.setVisibility(View.VISIBLE);
        mLoadImage.show(false);
        isBusy = false;
    }

    private void showErrorNote(String errorMessage) {
        // Empty or null messages are ignored, leaving the note as it was.
        if (!TextUtils.isEmpty(errorMessage)) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(errorMessage);
        }
    }

    private void hideErrorNote() {
        // INVISIBLE rather than GONE keeps the note's space, so the layout does not shift when the
        // note appears.
        mErrorNote.setVisibility(View.INVISIBLE);
        mErrorNote.setText("");
    }
}
