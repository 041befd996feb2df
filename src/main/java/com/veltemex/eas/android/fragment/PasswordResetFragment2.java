/*
 * Second reset step: the user types a six-digit SMS code into a hidden EditText, and the watcher
 * mirrors it character by character into six TextViews, drawing an underline in each empty slot.
 * 600 ms after the sixth digit the code is POSTed with the username from the shared bundle.
 * Success stores the reset token and swaps this step for PasswordResetFragment3. Failure shows the
 * error and clears the entry. Resend asks for a new code and locks the button for a 60-second
 * countdown. setData must be called before the view is created, since onCreateView and submit read
 * the bundle.
 */
package com.veltemex.eas.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.rest.entity.GetPasswordResetToken;
import com.veltemex.eas.android.rest.entity.RequestPasswordResetCode;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetFragment2 extends Fragment implements View.OnClickListener {

    public static final String TAG = PasswordResetFragment2.class.getSimpleName();

    /**
     * Both watcher loops index mViewList, which holds six views, so they rely on the hidden text
     * staying at most this long; the same value triggers the automatic submit.
     */
    private static final int SMS_CODE_LENGTH = 6;

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and cleared by the generated
     * unbind; they must not be read before binding.
     */
    @BindView(R.id.code_1)
    TextView mCode1;
    @BindView(R.id.code_2)
    TextView mCode2;
    @BindView(R.id.code_3)
    TextView mCode3;
    @BindView(R.id.code_4)
    TextView mCode4;
    @BindView(R.id.code_5)
    TextView mCode5;
    @BindView(R.id.code_6)
    TextView mCode6;
    @BindView(R.id.btn_resend)
    CenteredDrawableButton mResendButton;
    @BindView(R.id.editor_box)
    View mPinContainer;
    @BindView(R.id.hiddenEdit)
    EditText mHiddenEdit;
    @BindView(R.id.phone_num)
    TextView mPhoneNum;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.back_button_container)
    View mBackButton;

    /**
     * Slot i shows character i of the hidden text, so the order code_1 to code_6 added below
     * matters.
     */
    private List<TextView> mViewList;
    /**
     * Created on the first resend and reused for later ones, so the same timer is restarted each
     * time.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The same Bundle object step 1 built; this step adds "passwordResetToken" to it and passes it
     * on to step 3.
     */
    private Bundle mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pwd_reset_sms_code, container, false);

        // Must run before any bound field is touched, including mPhoneNum just below.
        ButterKnife.bind(this, view);

        if (mData != null) {
            String maskPhoneNum = mData.getString("mobileWithMask");
            // The masked number shows only when step 1 supplied a non-empty one; otherwise the
            // layout's text stays.
            if (!TextUtils.isEmpty(maskPhoneNum) && mPhoneNum != null) {
                mPhoneNum.setText(maskPhoneNum);
            }
        }

        mViewList = new ArrayList<TextView>();
        mViewList.add(mCode1);
        mViewList.add(mCode2);
        mViewList.add(mCode3);
        mViewList.add(mCode4);
        mViewList.add(mCode5);
        mViewList.add(mCode6);

        mPinContainer.setOnClickListener(this);
        mResendButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mHiddenEdit.addTextChangedListener(mTextWatcher);
        return view;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence text, int start, int before, int count) {
            // Example: with text "123", slots 0 to 2 show 1, 2 and 3 with no drawable, and the
            // next loop empties slots 3 to 5 and gives each the underline.
            for (int i = 0; i < text.length(); i++) {
                TextView textView = mViewList.get(i);
                textView.setText("" + text.toString().charAt(i));
                textView.setCompoundDrawables(null, null, null, null);
            }

            for (int i = text.length(); i < SMS_CODE_LENGTH; i++) {
                TextView textView = mViewList.get(i);
                textView.setText("");
                Drawable drawable = getActivity().getResources().getDrawable
                        (R.drawable.pin_line);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the minimum
                // size is set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());

                textView.setCompoundDrawables(drawable, null, null, null);
            }
            // With all six digits in place, the code is submitted after 600 ms, leaving the last
            // digit visible briefly, unless the step's view is gone by then.
            if (text.length() == SMS_CODE_LENGTH) {
                // The Handler is bound to the looper of the thread running the watcher, so submit
                // runs there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            submit(text.toString());
                        }
                    }
                }, 600);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Focusing the hidden edit on start sends typed digits to it without a tap on the slots.
        mHiddenEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_box:
                showSoftKeyboard();
                break;
            case R.id.btn_resend:
                resendSmsCode();
                break;
            case R.id.back_button_container: {
                getActivity().onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    private void submit(String verificationCode) {
        // Hides the resend button, shows the spinner and clears any earlier error before the
        // request starts.
        showLoading(true);


        JSONObject json = new JSONObject();
        String userName = mData.getString("username");
        try {
            json.put("username", userName);
            json.put("verificationCode", verificationCode);
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with whatever fields were
            // put.
            EasLogger.e(TAG, "couldn't send sms verification code. " + e.toString());
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().getPasswordResetToken(),
                json, new RestResult(com.veltemex.eas.android.rest.entity
                .GetPasswordResetToken.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        // A step left meanwhile has no view to show the answer in.
                        if (getView() == null) {
                            return;
                        }
                        if (result != null && result instanceof GetPasswordResetToken) {
                            GetPasswordResetToken response = (GetPasswordResetToken) result;

                            if (response.isSuccess()) {
                                mData.putString("passwordResetToken", response
                                        .getPasswordResetToken());
                                gotoNext();
                            } else {
                                String errMessage = ErrorCode.getErrorText(response.getErrorCode());
                                mErrorNote.setText(errMessage);
                                // Emptying the hidden edit fires the watcher with length zero,
                                // resetting all six slots to underlines without a new submit.
                                clearCode();
                            }
                        } else {
                            EasLogger.e(TAG, "getPasswordResetToken failure. unknown reason.");
                            mErrorNote.setText(getString(R.string.connect_failure));
                        }

                        // Reached on every path except the detached-view return, including after
                        // gotoNext has queued step 3.
                        showLoading(false);
                    }
                });
    }

    private void showSoftKeyboard() {
        // Makes sure the hidden edit can take focus, since SHOW_FORCED below targets it directly.
        mHiddenEdit.setFocusable(true);
        mHiddenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.showSoftInput(mHiddenEdit, InputMethodManager.SHOW_FORCED);
    }

    private void clearCode() {
        mHiddenEdit.setText("");
    }

    private void resendSmsCode() {
        // A resend needs the username from step 1; without it nothing is sent and the countdown
        // does not start.
        if (mData == null || !mData.containsKey("username")) {
            return;
        }

        String userName = mData.getString("username");
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
        } catch (JSONException e) {
            return;
        }

        // The countdown starts before the answer arrives, so the button stays locked for 60
        // seconds whatever the outcome.
        disableResendButton();
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().requestPasswordResetCode(),
                json, new RestResult(com.veltemex.eas.android.rest.entity
                .RequestPasswordResetCode.class) {
            @Override
            public void postResult(Object result, Throwable error) {
                // A step left meanwhile has no view to show the answer in.
                if (getView() == null) {
                    return;
                }
                if (result != null && result instanceof RequestPasswordResetCode) {
                    RequestPasswordResetCode response = (RequestPasswordResetCode) result;
                    if (response.isSuccess()) {
                        ToastUtil.showToast("SMS sent successfully.");
                    } else {
                        String errMessage = ErrorCode.getErrorText(response.getErrorCode());
                        mErrorNote.setText(errMessage);
                        EasLogger.e(TAG, "request RequestPasswordResetCode fail. errCode = " +
                                response.getErrorCode() + " errMsg = " + response.getErrorMessage
                                ());
                    }
                } else {
                    EasLogger.e(TAG,"requestPasswordResetCode failure. unknown reason.");
                    // This path uses the request-failure message, unlike submit, which shows the
                    // connection-failure text.
                    mErrorNote.setText(getString(R.string.error_request_failure));
                }
            }
        });
    }

    private void gotoNext() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        PasswordResetFragment3 fragment3 = new PasswordResetFragment3();
        fragment3.setData(mData);
        // Both popBackStack and commit are queued, pop first. Step 2's entry goes, then step 3 is
        // added, so back from step 3 returns to step 1.
        fm.popBackStack();
        transaction.add(R.id.fragment_container, fragment3);
        transaction.addToBackStack(PasswordResetFragment3.TAG);
        transaction.commit();
        mHiddenEdit.clearFocus();
    }

    public void setData(Bundle bundle) {
        // Keeps the caller's bundle itself, so later puts are visible to every step holding it.
        mData = bundle;
    }

    private void disableResendButton() {
        mResendButton.setEnabled(false);

        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 42,700 ms left shows as 42 seconds.
                    long seconds = millisUntilFinished / 1000;
                    String format = getString(R.string.send_new_verification_code_countdown);
                    mResendButton.setText(String.format(format, seconds));
                }

                public void onFinish() {
                    mResendButton.setText(getString(R.string.send_new_verification_code));
                    mResendButton.setEnabled(true);
                }
            };
        }

        // The button stays disabled until onFinish, so this is reached again only after the
        // previous countdown ended or was cancelled.
        mCountDownTimer.start();
    }

    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * The countdown runs on while the step is stopped, so its onFinish enables the resend button
     * again; it is cancelled with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountDownTimer();
    }

    /**
     * Requires the view; both callers run only while getView is non-null.
     */
    private void showLoading(boolean bLoading) {
        mResendButton.setVisibility(bLoading ? View.INVISIBLE : View.VISIBLE);
        BusySpinner spinner = getView().findViewById(R.id.image_logining);
        spinner.show(bLoading);

        // The error note is cleared only when loading starts, so a failure message set by the
        // callback stays after the spinner hides.
        if (bLoading) {
            mErrorNote.setText("");
        }
    }
}
