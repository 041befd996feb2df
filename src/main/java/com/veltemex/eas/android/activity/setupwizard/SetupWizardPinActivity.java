/*
 * Runs the PIN step of the setup wizard as a small state machine: the user keys a four-digit PIN
 * on an on-screen keypad, then keys it again to confirm. The fourth digit of each entry triggers
 * submit automatically. A mismatch returns to the first entry with an error. A match posts the
 * PIN, together with the password-reset token from the launching intent, to the server. A
 * successful reply supplies a panel id and the wizard moves on to
 * SetupWizardDisarmSettingActivity, while a failed or missing reply clears the entry and starts
 * over at the first entry.
 */
package com.veltemex.eas.android.activity.setupwizard;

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
import com.veltemex.eas.android.rest.entity.SetNewPinResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardPinActivity extends BaseActivity {

    private final static String TAG = "SetupWizardPinActivity";

    /**
     * Holds STATE_NEW_PIN_1 during the first entry and STATE_NEW_PIN_2 during confirmation; submit
     * branches on it.
     */
    private int mState;
    /**
     * The first entry, kept so it can be compared with the confirmation.
     */
    private String mNewPin1;

    private static final int PIN_LENGTH = 4;
    private static final int STATE_NEW_PIN_1 = 1;
    private static final int STATE_NEW_PIN_2 = 2;
    private static final int STATE_SUCCESS = 3;

    private ImageView[] mPinWidgetArray;
    private static final int FILLED_ICON   = R.drawable.pin_circle;
    private static final int UNFILLED_ICON = R.drawable.pin_line;

    /**
     * Digits typed so far in the current entry, at most PIN_LENGTH characters.
     */
    private String mPinValue;
    /**
     * Panel id from the server reply; it stays -1 until a successful setNewPin response sets it.
     */
    private int mPanelId;

    @BindView(R.id.loadImage) BusySpinner mLoadImage;
    @BindView(R.id.error_note) TextView mErrorNote;

    @BindView(R.id.subtitle2) TextView mSubtitle2;
    @BindView(R.id.keyPadContainer) View mKeyPadContainer;
    @BindView(R.id.pin_result_container) View mPinResultContainer;
    private boolean isBusy = false;

    private boolean mIsBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_wizard_pin);
        ButterKnife.bind(this);
        findViews();
        resetPin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here means that returning from the next screen discards both entries and
        // starts again at the first one.
        mState = STATE_NEW_PIN_1;
        resetPin();
        mSubtitle2.setText( getString(R.string.login_setup_pin_subtitle_2) );
        mErrorNote.setText("");
        mNewPin1 = "";
        mPanelId = -1;
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @OnClick({R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
            R.id.btn_num5, R.id .btn_num6 , R.id.btn_num7, R.id.btn_num8, R.id.btn_num9,
            R.id.btn_backspace, R.id.back_button_container })
    public void onClick(View view){
        // One handler serves all ten digit keys, backspace and the back arrow, dispatching on the
        // clicked view's id.
        switch(view.getId()){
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
            case R.id.back_button_container:
                onBackPressed();
                break;

        }
    }

    private void findViews() {
        ImageView mPin1 = findViewById(R.id.pin1);
        ImageView mPin2 = findViewById(R.id.pin2);
        ImageView mPin3 = findViewById(R.id.pin3);
        ImageView mPin4 = findViewById(R.id.pin4);

        // The array index matches the digit position, so updatePinUi can fill the widgets by
        // index.
        mPinWidgetArray = new ImageView[PIN_LENGTH];
        mPinWidgetArray[0] = mPin1;
        mPinWidgetArray[1] = mPin2;
        mPinWidgetArray[2] = mPin3;
        mPinWidgetArray[3] = mPin4;
    }

    private void resetPin(){
        mPinValue = "";
        updatePinUi();
    }

    private void updatePinUi(){
        // Fills the first count widgets and blanks the rest, so "12" gives two filled circles and
        // two lines. count never exceeds PIN_LENGTH, because enterNumber refuses a fifth digit.
        int count = mPinValue.length();
        int i=0;
        while(i<count){
            mPinWidgetArray[i].setImageResource(FILLED_ICON);
            i++;
        }
        while(i<PIN_LENGTH){
            mPinWidgetArray[i].setImageResource(UNFILLED_ICON);
            i++;
        }
    }

    private void enterNumber(int number){
        // Keys are ignored once four digits are held, which includes the time the request is in
        // flight.
        if( PIN_LENGTH<=mPinValue.length() ){
            return;
        }
        // String concatenation appends the digit's decimal text, so "12" + 3 gives "123".
        mPinValue = mPinValue + number;
        updatePinUi();
        hideErrorNote();

        // The fourth digit submits without a separate confirm key.
        if( mPinValue.length() == PIN_LENGTH){
            submit();
        }
    }

    private void enterBackspace(){
        if( TextUtils.isEmpty(mPinValue) ){
            return;
        }
        // Backspace removes the last digit but leaves any error note on screen.
        mPinValue = mPinValue.substring(0, mPinValue.length()-1);
        updatePinUi();
    }

    private void submit() {

        switch(mState){
            case STATE_NEW_PIN_1:
                // The first entry is saved and the dots are cleared for the confirmation pass.
                mNewPin1 = mPinValue;
                mSubtitle2.setText(  Html.fromHtml( getString(R.string.login_setup_pin_again_html) ) );
                mErrorNote.setText("");
                mState = STATE_NEW_PIN_2;
                resetPin();
                break;
            case STATE_NEW_PIN_2:
                if( mNewPin1.equals(mPinValue) ){
                    if( Config.DEBUG_SETUP_WIZARD ){
                        gotoNext();
                    }
                    setNewPin();
                }
                else{
                    // On a mismatch both entries are discarded, and the next four digits start a
                    // new first entry.
                    showErrorNote( getString(R.string.login_setup_pincode_not_match) );
                    mSubtitle2.setText( getString(R.string.login_setup_pin_subtitle_2) );
                    resetPin();
                    mState = STATE_NEW_PIN_1;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Forwards the confirmed PIN from mPinValue, together with mPanelId and all incoming extras.
     * mPinValue still holds the PIN here because the success path does not reset the entry.
     */
    private void gotoNext(){
        Intent intent = new Intent(this, SetupWizardDisarmSettingActivity.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("pin", mPinValue);
        intent.putExtra("panelId", mPanelId);
        startActivity(intent);
    }

    private void setNewPin(){
        showLoading();
        // The reset token comes from the launching intent and is sent with the new PIN as the JSON
        // body.
        String token = getIntent().getStringExtra("passwordResetToken");
        JSONObject content = new JSONObject();
        try {
            content.put("passwordResetToken", token);
            content.put("newPin", mPinValue);
        } catch (JSONException ignored) { }

        // postResult receives either a parsed SetNewPinResponse, or null with the throwable that
        // describes the failure.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().setNewPin(), content, new RestResult<SetNewPinResponse>(SetNewPinResponse.class) {
            @Override
            public void postResult(SetNewPinResponse set, Throwable throwable) {
                if (set != null) {
                    if (set.isSuccess()) {
                        //forward to next page, set panel id
                        EasLogger.i(TAG, "setNewPin successfully");

                        // The panel id must be stored before gotoNext, which puts it into the next
                        // intent.
                        mPanelId = set.getPanelId();
                        gotoNext();
                    }
                    else{
                        //error
                        EasLogger.e(TAG, "setNewPin fails - "+set.getErrorMessage());
                        showErrorNote( getString(R.string.setup_error_invalid_pin_code) );

                        //clear pin code and go back state1
                        mState = STATE_NEW_PIN_1;
                        resetPin();
                    }
                }
                else {
                    //No response
                    Util.logException(TAG, throwable, "setNewPin failure - network failure");
                    showErrorNote( getString(R.string.connect_failure) );
                    mState = STATE_NEW_PIN_1;
                    resetPin();
                }
                // Loading ends on every outcome, which shows the PIN dots again.
                stopLoading();
            }
        });
    }

    //loading icon
    private void showLoading() {
        // The PIN dots are hidden while the spinner runs, and stopLoading shows them again.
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

    private void showErrorNote(String text){
        // Empty text is ignored, so the note stays as it was.
        if( TextUtils.isEmpty(text) ) {
            return;
        }

        mErrorNote.setVisibility(View.VISIBLE);
        mErrorNote.setText(text);
    }

    private void hideErrorNote(){
        // INVISIBLE rather than GONE keeps the note's space, so the layout does not shift.
        mErrorNote.setVisibility(View.INVISIBLE);
        mErrorNote.setText("");
    }
}
