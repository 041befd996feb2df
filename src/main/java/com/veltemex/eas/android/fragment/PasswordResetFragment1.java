/*
 * First step of the password reset: Next is enabled only while the typed text matches Android's
 * email address pattern, and pressing it POSTs that text as the username to the reset-code
 * endpoint. The callback does nothing if the view is gone. Otherwise a success stores the masked
 * mobile number and the username in mData and pushes PasswordResetFragment2 with that bundle. A
 * failure shows the mapped error text or a connection-failure message. showLoading swaps the Next
 * button for a spinner while the request is pending.
 */
package com.veltemex.eas.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.rest.entity.RequestPasswordResetCode;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EmailAddressEditor;

import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

// first password reset step: requests a reset code for the entered address,
// then moves on to the SMS code step on success
public class PasswordResetFragment1 extends Fragment implements View.OnClickListener {

    private static final String TAG = PasswordResetFragment1.class.getSimpleName();

    private EmailAddressEditor mMailAddressEditor;
    private CenteredDrawableButton mNextButton;
    private TextView mErrorNote;
    private View mBackButton;
    /**
     * Bundle handed to PasswordResetFragment2 by reference; the keys "mobileWithMask" and
     * "username" written here are the ones that step reads.
     */
    private Bundle mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pwd_reset_main, container, false);

        mMailAddressEditor = (EmailAddressEditor) view.findViewById(R.id.password);
        mMailAddressEditor.setTextChangeListener(mEmailAddrChangeListener);
        mMailAddressEditor.requestFocusOnEdit();

        mNextButton = (CenteredDrawableButton) view.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);
        // Next starts disabled and is turned on only by the email listener below.
        mNextButton.setEnabled(false);

        mErrorNote = (TextView) view.findViewById(R.id.error_note);
        mErrorNote.setText("");
        mBackButton = view.findViewById(R.id.back_button_container);
        mBackButton.setOnClickListener(this);

        mData = new Bundle();

        return view;
    }

    EmailAddressEditor.TextChangeListener mEmailAddrChangeListener =
            new EmailAddressEditor.TextChangeListener() {
        @Override
        public void onTextChanged(String text) {
            if (mNextButton != null) {
                Matcher emailMatch = Patterns.EMAIL_ADDRESS.matcher(text);
                mNextButton.setEnabled(emailMatch.matches());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button_container: {
                // Hidden first, while the editor still has a window token to pass to the input
                // method manager.
                hideKeyboard();
                getActivity().onBackPressed();
                break;
            }

            case R.id.btn_next: {
                submit();
                break;
            }
            default: break;
        }
    }

    private void submit() {
        // The spinner replaces Next before the request is built, so the button cannot be pressed
        // twice while a call is pending.
        showLoading(true);

        mErrorNote.setText("");

        // Captured as final so the callback stores exactly the address that was sent, even if the
        // editor changes meanwhile.
        final String userName = mMailAddressEditor.getText();
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
        } catch (JSONException e) {
            return;
        }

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
                        mData.putString("mobileWithMask", response.getMobileWithMask());
                        mData.putString("username", userName);
                        gotoNext();
                    } else {
                        // ErrorCode maps the server's code to display text; the raw code and
                        // message go only to the log.
                        String errMessage = ErrorCode.getErrorText(response.getErrorCode());
                        mErrorNote.setText(errMessage);
                        EasLogger.e(TAG, "request RequestPasswordResetCode fail. errCode = " +
                                response.getErrorCode() + " errMsg = " + response.getErrorMessage
                                ());
                    }
                } else {
                    EasLogger.e(TAG,"requestPasswordResetCode failure. unknown reason.");
                    mErrorNote.setText(getString(R.string.connect_failure));
                }

                // Runs after every branch, success included, so the spinner is hidden and Next
                // shown again under the pushed step 2.
                showLoading(false);
            }
        });
    }

    /**
     * Adding rather than replacing keeps this step beneath step 2, so back returns here with the
     * address still entered.
     */
    private void gotoNext() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        PasswordResetFragment2 fragment2 = new PasswordResetFragment2();
        fragment2.setData(mData);
        transaction.add(R.id.fragment_container, fragment2);
        transaction.addToBackStack(PasswordResetFragment2.TAG);
        transaction.commit();
        mMailAddressEditor.clearFocus();
    }

    private void showLoading(boolean bLoading) {
        mNextButton.setVisibility(bLoading ? View.INVISIBLE : View.VISIBLE);
        // Needs a live view; the request callback checks getView before any path that reaches
        // here.
        BusySpinner spinner = getView().findViewById(R.id.image_logining);
        spinner.show(bLoading);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMailAddressEditor.getWindowToken(), 0);
    }
}
