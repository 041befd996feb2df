/*
 * Runs the step where the user re-enters the new password and submits the reset. ButterKnife binds
 * the views in onCreateView, and clicks on the back and next buttons arrive at onClick. submit
 * checks the re-entry against the "pwd" value from setData, then posts that password with the
 * "passwordResetToken" from the same bundle. The asynchronous answer either opens
 * PasswordResetFragment5 or shows a server error text, and showLoading swaps the next button for a
 * spinner while the request runs.
 */
package com.veltemex.eas.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.PasswordEditText;
import com.veltemex.eas.android.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetFragment4 extends Fragment implements View.OnClickListener{
    public static final String TAG = "PasswordResetFragment4";

    @BindView(R.id.btn_next)
    CenteredDrawableButton mNextButton;

    @BindView(R.id.second_title)
    TextView               mSecondTitle;

    @BindView(R.id.error_note)
    TextView               mErrorNote;

    @BindView(R.id.back_button_container)
    View                   mBackButton;

    @BindView(R.id.password)
    PasswordEditText       mPasswordEdit;

    private Bundle         mData;
    private String         mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_pwd_reset_reenter_pwd, container, false);
        // Fills the @BindView fields and wires onClick, so findViews and every later use of those
        // fields must come after it.
        ButterKnife.bind(this, view);
        findViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mPasswordEdit.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void findViews(View view) {

        // The title string holds HTML and goes through Html.fromHtml so its markup shows as
        // styling rather than as tags.
        String format = getString(R.string.enter_new_password_again_html);
        mSecondTitle.setText(Html.fromHtml(format));
        mNextButton.setText(getString(R.string.reset_password));
    }


    /**
     * Reached through the listeners set in PasswordResetFragment4_ViewBinding, which wrap each
     * click in a debouncing listener.
     */
    @OnClick({R.id.back_button_container, R.id.btn_next})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button_container:
                getActivity().onBackPressed();
                break;

            case R.id.btn_next:
                submit();
                break;

        }
    }


    /**
     * submit reads both "pwd" and "passwordResetToken" from this bundle, so it must be set before
     * the next button is used.
     */
    public void setData(Bundle data) {
        mData = data;
        if (data != null && data.containsKey("pwd")) {
            mPassword = mData.getString("pwd");
        }
    }

    private void submit() {
        String password1 = mData.getString("pwd");
        String password2 = mPasswordEdit.getText().toString();
        // An empty re-entry fails even if "pwd" is empty too, and on any mismatch no request is
        // sent.
        if (TextUtils.isEmpty(password2) || !password2.equals(password1)) {
            mErrorNote.setText(getString(R.string.change_password_not_match));
            mErrorNote.setVisibility(View.VISIBLE);
            return;
        }

        // The old error text is cleared only once a request is about to go out.
        showLoading(true);
        mErrorNote.setText("");

        String resetToken = mData.getString("passwordResetToken");
        JSONObject params = new JSONObject();
        try {
            params.put("passwordResetToken", resetToken);
            params.put("newPassword", password1);
        } catch (JSONException e) {
            EasLogger.e(TAG, "error creating resetPassword parameters. " + e.toString());
            return;
        }


        // CommonResponse.class is the type the callback below checks the answer against.
        RestResult result = new RestResult(CommonResponse.class) {
            @Override
            public void postResult(final Object object, Throwable e) {
                // A step left meanwhile has no view to show the answer in.
                if (getView() == null) {
                    return;
                }
                // A missing or unexpected response object is reported as a connection failure.
                // showLoading(false) below runs on every path past the check above.
                if (!(object instanceof CommonResponse) || object == null) {
                    EasLogger.e(TAG, "getPasswordResetToken failure. unknown reason.");
                    mErrorNote.setText(getString(R.string.connect_failure));
                } else {
                    CommonResponse response = (CommonResponse)object;
                    if (response.isSuccess()) {
                        gotoNext();
                    } else {
                        EasLogger.e(TAG, "[DEBUG]request resetPassword failed. response = " + response.toString());
                        // The server's error code is mapped to user text and shown both as a toast
                        // and in the error note, which stays until the next submission clears it.
                        String errorStr = ErrorCode.getErrorText(response.getErrorCode());

                        ToastUtil.showToast(errorStr);
                        mErrorNote.setText(errorStr);
                    }
                }

                showLoading(false);
            }
        };
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().resetPassword(), params, result);
    }

    private void gotoNext() {
        // The keyboard is closed before the success step is added over this one.
        hideSoftKeyboard();
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PasswordResetFragment5 fragment = new PasswordResetFragment5();
        // Added over this step and recorded on the back stack under PasswordResetFragment5.TAG.
        trans.add(R.id.fragment_container, fragment);
        trans.addToBackStack(PasswordResetFragment5.TAG);
        trans.commit();
    }

    private void showLoading(boolean loading) {
        // INVISIBLE keeps the button's space and stops it from taking taps while a request is in
        // flight.
        mNextButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        // The spinner is looked up from getView on each call, which is why the callback returns
        // early once the view is gone.
        BusySpinner spinner = getView().findViewById(R.id.image_logining);
        spinner.show(loading);
    }

    private void hideSoftKeyboard(){
        // Focus is cleared first; the window token of whatever view then holds focus in the
        // activity closes the keyboard, and nothing is hidden if no view has focus.
        mPasswordEdit.clearFocus();
        View view = getActivity().getCurrentFocus();
        if ( view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
