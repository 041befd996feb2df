/*
 * A modal PIN-entry dialog: ten digit buttons and a backspace build a PIN of up to four digits,
 * and four indicator images show how many digits are in. When the fourth digit arrives and the
 * action is 1, 5 or 6, the PIN is compared with the one read from PinUtil; a match succeeds at
 * once, and anything else is sent to the server in a POST request. Success reports 1 to the
 * listener and dismisses. The back key, backspace on an empty PIN, a downward fling and a touch on
 * the swipe-exit area each report 2 and dismiss. Each report passes 2 and the current action
 * alongside the result.
 */
package com.veltemex.eas.android.authentication;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.EasBlurDialogFragment;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.PinUtil;
import com.veltemex.eas.android.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCodeFragment extends EasBlurDialogFragment implements View.OnClickListener, View.OnKeyListener {

    private Unbinder mUnbinder;

    private View mButtonNum0;
    private View mButtonNum1;
    private View mButtonNum2;
    private View mButtonNum3;
    private View mButtonNum4;
    private View mButtonNum5;
    private View mButtonNum6;
    private View mButtonNum7;
    private View mButtonNum8;
    private View mButtonNum9;
    private View mButtonBackspace;

    private TextView mErrorNote;
    private String mErrorText;
    /**
     * Read only in findViews, so it must be set before the view is created to change the title.
     */
    private String mAreaName;
    private TextView mEnterPinCodeTitle;


    /**
     * Indicator images in on-screen order; slot i shows the filled icon while the PIN holds more
     * than i digits.
     */
    private ImageView[] mPinWidgetArray;

    /**
     * Digits typed so far, 0 to PIN_LENGTH characters; resetPin sets it to "" during onCreateView,
     * before any click can arrive.
     */
    private String mPinValue;

    private static final int FILLED_ICON = R.drawable.pin_circle;
    private static final int UNFILLED_ICON = R.drawable.pin_line;

    /**
     * Sizes mPinWidgetArray, and must equal the four pin views wired in findViews, or updatePinUi
     * would index past the array.
     */
    private static final int PIN_LENGTH = 4;

    /**
     * Cleared while a server check is pending, so taps cannot change mPinValue before the response
     * saves it.
     */
    private boolean mClickEnabled = true;

    private static final String TAG = PinCodeFragment.class.getSimpleName();
    /**
     * Shortest time in milliseconds the progress dialog stays up, so a fast reply does not flash
     * it.
     */
    private static int PROGRESS_MIN_TIME = 1*1000;
    private long mStartProgressTime = 0;

    private View mKeyPadContainer;

    /**
     * Defaults to 1; only 1, 5 and 6 start verification once four digits are in, and the value is
     * echoed to the listener.
     */
    private int mAction = 1;

    public void setAreaName(String area) {
        this.mAreaName = area;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    private Authenticator.AuthListener mAuthListener = null;

    public void setListener(Authenticator.AuthListener listener) {
        this.mAuthListener = listener;
    }

    /**
     * Makes exitButtonTouched act only on the first touch event; onResume clears it again.
     */
    private boolean isSwipeExitButtonBusy = false;

    /**
     * Copied into the error view only in findViews, so a later call does not change the text
     * already shown.
     */
    public void setErrorNote(String errorText) {
        this.mErrorText = errorText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pin_code, container, false);

        // The binding wires exitButtonTouched to its container; onDestroyView releases it.
        mUnbinder = ButterKnife.bind(this,v);
        setDialogContentLayout(R.layout.fragment_pin_code);
        setAnimation(R.style.DialogAnimationInOut);

        findViews(v);
        setListener();

        // Must run after findViews, because updatePinUi writes to the indicator images found
        // there.
        resetPin();

        // The root view must be focusable to receive key events, or onKey never sees the back key.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(this);

        initGestureDetector(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any verification spinner so it does not stay on screen after the dialog pauses.
        ProgressFragment.dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        isSwipeExitButtonBusy = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; every other key event returns false so
        // it is handled elsewhere.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        notifyListener(2);
                        dismiss();

                        return true;
                }

                break;
        }

        return false;
    }
    private void findViews(View v) {
        mButtonNum1 = v.findViewById(R.id.btn_num1);
        mButtonNum2 = v.findViewById(R.id.btn_num2);
        mButtonNum3 = v.findViewById(R.id.btn_num3);
        mButtonNum4 = v.findViewById(R.id.btn_num4);
        mButtonNum5 = v.findViewById(R.id.btn_num5);
        mButtonNum6 = v.findViewById(R.id.btn_num6);
        mButtonNum7 = v.findViewById(R.id.btn_num7);
        mButtonNum8 = v.findViewById(R.id.btn_num8);
        mButtonNum9 = v.findViewById(R.id.btn_num9);
        mButtonNum0 = v.findViewById(R.id.btn_num0);
        mButtonBackspace = v.findViewById(R.id.btn_backspace);

        mErrorNote = (TextView) v.findViewById(R.id.error_note);
        mErrorNote.setText(mErrorText);

        mEnterPinCodeTitle = (TextView) v.findViewById(R.id.enterPinTextView);

        // With an area name set, the title becomes the enter_pin_code text followed by " in " and
        // that name; otherwise it is the bare text.
        String enterPinCodeStr = getString(R.string.enter_pin_code);
        if (mAreaName != null) {
            enterPinCodeStr = getString(R.string.enter_pin_code) + " in " + mAreaName;
        }
        mEnterPinCodeTitle.setText(enterPinCodeStr);

        ImageView pinWidget1 = v.findViewById(R.id.pin1);
        ImageView pinWidget2 = v.findViewById(R.id.pin2);
        ImageView pinWidget3 = v.findViewById(R.id.pin3);
        ImageView pinWidget4 = v.findViewById(R.id.pin4);

        mPinWidgetArray = new ImageView[PIN_LENGTH];
        mPinWidgetArray[0] = pinWidget1;
        mPinWidgetArray[1] = pinWidget2;
        mPinWidgetArray[2] = pinWidget3;
        mPinWidgetArray[3] = pinWidget4;
    }

    private void setListener() {
        mButtonNum1.setOnClickListener(this);
        mButtonNum2.setOnClickListener(this);
        mButtonNum3.setOnClickListener(this);
        mButtonNum4.setOnClickListener(this);
        mButtonNum5.setOnClickListener(this);
        mButtonNum6.setOnClickListener(this);
        mButtonNum7.setOnClickListener(this);
        mButtonNum8.setOnClickListener(this);
        mButtonNum9.setOnClickListener(this);
        mButtonNum0.setOnClickListener(this);

        mButtonBackspace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops every tap while a verification request is pending.
        if ( !mClickEnabled ) {
            return ;
        }

        switch (v.getId()) {
            case R.id.btn_num0 :
                enterNumber(0);
                break;
            case R.id.btn_num1 :
                enterNumber(1);
                break;
            case R.id.btn_num2 :
                enterNumber(2);
                break;
            case R.id.btn_num3 :
                enterNumber(3);
                break;
            case R.id.btn_num4 :
                enterNumber(4);
                break;
            case R.id.btn_num5 :
                enterNumber(5);
                break;
            case R.id.btn_num6 :
                enterNumber(6);
                break;
            case R.id.btn_num7 :
                enterNumber(7);
                break;
            case R.id.btn_num8 :
                enterNumber(8);
                break;
            case R.id.btn_num9 :
                enterNumber(9);
                break;
            case R.id.btn_backspace :
                enterBackspace();
                break;
        }

    }

    private void resetPin() {
        mPinValue = "";
        updatePinUi();
    }

    private void updatePinUi() {
        // Example: with mPinValue "27", slots 0 and 1 get the filled icon and slots 2 and 3 the
        // unfilled one.
        int pinLen = mPinValue.length();
        for (int i = 0; i < pinLen; i++) {
            mPinWidgetArray[i].setImageResource(FILLED_ICON);
        }

        for (int i = pinLen; i < PIN_LENGTH; i++) {
            mPinWidgetArray[i].setImageResource(UNFILLED_ICON);
        }
    }


    private void enterNumber(int num) {
        // Once four digits are in, further digits are ignored until resetPin or backspace shortens
        // the PIN.
        if (mPinValue.length() < PIN_LENGTH) {
            mPinValue = mPinValue + num;
        } else {
            // ignore other input
            return;
        }

        updatePinUi();

        // Reached only on the tap that completes the PIN, because a fifth digit returns early
        // above.
        if (mPinValue.length() == PIN_LENGTH) {
            if ( ( mAction == 1 )
                || (mAction == 5)
                || (mAction == 6 ) ){
                String storedPinCode = PinUtil.readPin();

                //If there is no pin stored in shared preference, make an api call to verify
                if(storedPinCode == null){
                    verifyDisarmPin(mPinValue);
                }
                // If the stored pin is empty, make an api call to verify
                else if(storedPinCode.equals("")){
                    verifyDisarmPin(mPinValue);
                }
                //Verify the pin with user entered pin and notify success if it matches
                else if (mPinValue.equals(storedPinCode)){
                    notifyListener(1);
                    dismiss();
                }
                //If it is not matched, let the server check it, so that its count of wrong tries holds
                else{
                    verifyDisarmPin(mPinValue);
                }
            }
        }
    }

    private void enterBackspace() {

        // Example: "274" becomes "27" and one indicator empties; with nothing entered, backspace
        // instead cancels the dialog like the back key.
        if (!TextUtils.isEmpty(mPinValue)) {
            mPinValue = mPinValue.substring(0, mPinValue.length() - 1);
            updatePinUi();
        } else {
            notifyListener(2);
            dismiss();
        }
    }

    private void verifyDisarmPin(String pinCode) {
        PanelManager.getInstance().getAvailablePanel();

        // Taps stay blocked until the response is handled, so mPinValue cannot change before it is
        // saved.
        enableClickEvent(false);
        ProgressFragment.showProgress(getActivity(), getString(R.string.verifying_current_disarm_pin));
        // Marks when the spinner appeared, so the response handler can keep it up for
        // PROGRESS_MIN_TIME.
        mStartProgressTime = (new Date()).getTime();

        JSONObject req = new JSONObject();
        {
            try {
                // The body carries the access token from the user config, or "" if none is stored,
                // plus the entered PIN.
                req.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
                req.put("currentPin", pinCode);
            } catch (JSONException e) {
            }
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST
                , RestApiManager.getInstance().verifyDisarmPin()
                , req
                , new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(final Object result, final Throwable throwable) {
                        // Example: a reply after 300 ms gives extraDelayMs 700, so the UI update
                        // waits until a full second has passed; a reply after 1500 ms gives 0.
                        long now = (new Date()).getTime();

                        int extraDelayMs = 0;
                        if ( now - mStartProgressTime < PROGRESS_MIN_TIME) {
                            extraDelayMs = (int)(PROGRESS_MIN_TIME - (now - mStartProgressTime));
                        }
                        mStartProgressTime = 0;

                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressFragment.dismissProgress();
                                // A dialog already closed has given its result, and may be detached.
                                if (isDismissed || !isAdded()) {
                                    return;
                                }
                                // A null result counts as a network failure; the branch below
                                // shows a fixed message.
                                if (result != null) {
                                    CommonResponse resp = (CommonResponse) result;
                                    if (resp.isSuccess()) {
                                        // The verified PIN is stored, so the next entry of the
                                        // same digits succeeds locally without a request.
                                        PinUtil.savePin(mPinValue);
                                        notifyListener(1);
                                        dismiss();
                                    } else {
                                        Util.logException(TAG, throwable, "verifyDisarmPin failure. resp = " + resp.toString());

                                        // Error 1114 gets the too_many_attempt text; every other
                                        // code gets the text ErrorCode maps it to.
                                        if ( resp.getErrorCode() == 1114 ) {
                                            mErrorNote.setText(getString(R.string.too_many_attempt));
                                        } else {
                                            // clear pin if the stored pin is invalid.
                                            if ( resp.getErrorCode() == 1113 ) {
                                                PinUtil.clearPin();
                                            }

                                            mErrorNote.setText(ErrorCode.getErrorText(resp.getErrorCode()));
                                        }

                                        // Clears the entry so the user can try again from an empty
                                        // PIN.
                                        resetPin();
                                    }
                                } else {
                                    Util.logException(TAG, throwable, "verifyDisarmPin network falure");
                                    mErrorNote.setText("Oops, network error. ");
                                    resetPin();
                                }

                                // Runs on every path except the early return above, so taps work
                                // again after any failure.
                                enableClickEvent(true);
                            }
                        }, extraDelayMs);
                    }
                });
    }

    private void notifyListener(int actionResult) {
        if ( mAuthListener != null) {
            // The first argument is 1 for a verified PIN and 2 for a cancel; the second is always
            // 2.
            mAuthListener.onComplete(actionResult, 2, mAction);
        }
    }

    private void initGestureDetector(View root) {
        mKeyPadContainer = root.findViewById(R.id.keyPadContainer);
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // The rectangle is built from the keypad's position and size, so a touch
                        // inside it is left to the keypad.
                        Rect rect = new Rect((int)mKeyPadContainer.getX(),
                                (int)mKeyPadContainer.getY(),
                                (int)mKeyPadContainer.getX() + mKeyPadContainer.getWidth(),
                                (int)mKeyPadContainer.getY()+ mKeyPadContainer.getHeight());

                        // Returning false for a press inside the keypad means the root does not
                        // consume that gesture, so only gestures that begin outside the keypad
                        // reach onFling.
                        return !rect.contains((int) e.getX(), (int) e.getY());
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        // Positive when the finger moved down the screen, since y grows downward.
                        float diffY = e2.getY() - e1.getY();

                            // downward swipe closes the dialog
                            if (diffY > 120 && Math.abs(velocityY) > 200) {

                                dismiss();
                                notifyListener(2);

                            }

                        return super.onFling(e1, e2, velocityX, velocityY);
                    }


                });


        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

    }

    private void enableClickEvent(boolean enable) {
        mClickEnabled = enable;
    }

    /**
     * ButterKnife calls this for each touch event on the container, so down, move and up would
     * each cancel without the busy flag.
     */
    @OnTouch(R.id.swipe_exit_container)
    protected boolean exitButtonTouched(View v, MotionEvent event) {

        if (!isSwipeExitButtonBusy) {
            notifyListener(2);
            dismiss();
            isSwipeExitButtonBusy = true;
        }

        // Always consumes the event, so the touch is not passed on to views beneath.
        return true;
    }
}
