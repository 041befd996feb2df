/*
 * Collects a mobile number on the first setup step, validates it and posts it to a REST endpoint
 * that sends an SMS code, opening SetupWizardSmsCodeActivity with the number once the server
 * accepts it. Before that request it starts the Play services SMS Retriever. The REST callback
 * maps server errors to dialogs or an inline error note, and stopLoading undoes showLoading. A
 * global layout listener hides the login link while the soft keyboard takes up the screen. A phone
 * number hint picker flow, started by requestHint and finished in onActivityResult, only logs what
 * it gets back.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.veltemex.eas.android.rest.entity.RequestPasswordResetCode;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.util.Util;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardMainActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = "SetupWizardMainActivity";

    /**
     * Request code passed to startIntentSenderForResult in requestHint and matched again in
     * onActivityResult to pick out the hint picker's result.
     */
    private static int RESOLVE_HINT = 10;

    @BindView(R.id.ccp)
    CountryCodePicker mCountryCodePicker;
    @BindView(R.id.mobile_number_edit)
    EditText mMobileNumberEdit;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.btn_next)
    CenteredDrawableButton mNextButton;
    @BindView(R.id.spinner_iv)
    BusySpinner      mLoadingImage;
    @BindView(R.id.goto_login_tv)
    TextView mGotoLogin;

    /**
     * True from showLoading until stopLoading, while an SMS code request is outstanding.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard_main);
        ButterKnife.bind(this);

        // The formatter constructor that takes a country code exists only from API 21; older
        // devices get the no-argument one, which formats for the default locale.
        if (Build.VERSION.SDK_INT >= 21) {
            mMobileNumberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Config.getLocale().getCountry()));
        } else {
            mMobileNumberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
        View contentView = findViewById(R.id.root_view);
        // Registered on the root view so it runs on every layout pass, including the one caused by
        // the keyboard resizing the window.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // Linking the edit text lets getFullNumber return the picker's dialing code joined with
        // the typed digits.
        mCountryCodePicker.registerCarrierNumberEditText(mMobileNumberEdit);
        // The choice is limited to the codes au and nz, with nz preselected and the name code
        // hidden.
        mCountryCodePicker.setCustomMasterCountries("au,nz");
        mCountryCodePicker.setCountryForNameCode("nz");
        mCountryCodePicker.showNameCode(false);
        mCountryCodePicker.setNumberAutoFormattingEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any note left from an earlier attempt, for example on coming back from the SMS
        // code screen.
        hideErrorNote();
    }

    /**
     * Created as an instance field, so it already exists when onCreate registers it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // Example: a 2000 px screen whose visible frame ends at 1200 gives 800 > 300, so the
            // link is hidden. A 100 px navigation bar alone gives 100 < 300, so it stays visible.
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                mGotoLogin.setVisibility(View.GONE);
            }
            else {
                // keyboard is closed
                mGotoLogin.setVisibility(View.VISIBLE);
            }
        }
    };

    @OnClick(R.id.btn_next)
    void nextButtonPressed() {
        String mobileNumber = mMobileNumberEdit.getText().toString();
        // An empty field is ignored silently, with no note shown.
        if (mobileNumber.length() == 0) {
            return;
        }

        // The retriever starts before any validation, so it also runs for numbers later rejected
        // and in debug mode.
        initSMSRetriever();

        // Debug mode skips normalisation, validation and the server call, passing the picker's
        // full number straight on.
        if (Config.DEBUG_SETUP_WIZARD) {
            Intent intent = new Intent(SetupWizardMainActivity.this, SetupWizardSmsCodeActivity.class);
            intent.putExtra("mobile", mCountryCodePicker.getFullNumber());
            startActivity(intent);
        } else {
            String phone = mCountryCodePicker.getFullNumber();
            // normalizeNumber (API 21+) drops formatting such as spaces and dashes; older devices
            // validate the number as the picker returns it.
            if (Build.VERSION.SDK_INT >= 21) {
                phone = PhoneNumberUtils.normalizeNumber(phone);
            }
            if (Util.isValidPhoneNumber(phone)) {
                requestSmsCode(phone);
            } else {
                showErrorNote("Please input a valid phone number");
            }
        }
    }

    @OnClick(R.id.goto_login_tv)
    void gotoLogin() {
        // Hides the keyboard and clears focus, then finishes this activity, returning to the one
        // beneath it.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentView = this.getCurrentFocus();
        if (inputManager != null && currentView != null) {
            inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            inputManager.hideSoftInputFromInputMethod(currentView.getWindowToken(), 0);
            currentView.clearFocus();
        }
        // The 100 ms delay lets the keyboard-hide request run before the window closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Sends the number to the reset-code endpoint. The callback navigates on success, routes
     * server errors to handleServerError and network failures to the error note.
     */
    private void requestSmsCode(final String phoneNum) {
        showLoading();

        JSONObject postObject = new JSONObject();
        // JSONObject.put throws only for a null name or a non-finite number, neither possible with
        // these string values.
        try {
            postObject.put("mobile", phoneNum);
            postObject.put("osType", "android");
        } catch (JSONException e) {
            // do nothing
        }

        // The RestResult is given the entity class, so a non-null result is cast to
        // RequestPasswordResetCode; a null result is treated as a network failure, with t as the
        // cause.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().requestPasswordResetCode(), postObject, new RestResult(RequestPasswordResetCode.class) {
            @Override
            public void postResult(Object result, Throwable t) {
                if (result != null) {
                    RequestPasswordResetCode ret = (RequestPasswordResetCode) result;
                    if (ret.isSuccess()) {
                        Intent intent = new Intent(SetupWizardMainActivity.this, SetupWizardSmsCodeActivity.class);
                        // The normalised number is passed on, not the picker's raw value.
                        intent.putExtra("mobile", phoneNum);

                        startActivity(intent);
                    } else {
                        EasLogger.e(TAG, "requestPasswordResetCode failure - " + ret.getErrorMessage());
                        handleServerError(ret);
                    }
                } else {
                    Util.logException(TAG, t, "requestPasswordResetCode - network failure");
                    showErrorNote(getString(R.string.network_error));
                }

                // Runs on every path, so the Next button comes back after success, server error
                // and network failure alike.
                stopLoading();
            }
        });
    }

    private void handleServerError(RequestPasswordResetCode result) {
        // Showing a dialog against a finishing activity's window can throw or leak the window.
        if (isFinishing()) {
            // !!!do not show dialog if the activity is finished
            return;
        }

        switch (result.getErrorCode()) {
            case 1115: {
                // mobile number already in use
                AlertDialog dlg = EasAlertDialogBuilder.createDialog(this);
                dlg.setMessage(getResources().getString(R.string.login_setup_mobile_already_in_use));
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Yes leads to gotoLogin, which closes this screen.
                        gotoLogin();
                    }
                });
                // A null listener makes No simply dismiss the dialog.
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener) null);
                dlg.show();
                break;
            }
            case 1116: {
                // mobile number not invited
                AlertDialog dlg = EasAlertDialogBuilder.createDialog(this);
                dlg.setMessage(getResources().getString(R.string.login_setup_mobile_not_invited));
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
                dlg.show();
                break;
            }

            default:
                // Any other code shows the server's message inline; an empty message leaves the
                // note as it was, since showErrorNote ignores it.
                showErrorNote(result.getErrorMessage());
                break;
        }
    }

    private void showLoading() {
        isBusy = true;

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the spinner shows.
        mNextButton.setVisibility(View.INVISIBLE);
        mLoadingImage.show(true);
    }

    private void stopLoading() {
        mNextButton.setVisibility(View.VISIBLE);
        mLoadingImage.show(false);
        isBusy = false;
    }

    private void showErrorNote(String errorNote) {
        // Null or empty text is ignored, so whatever note was showing stays.
        if (TextUtils.isEmpty(errorNote) == false) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(errorNote);
        }
    }

    private void hideErrorNote() {
        // INVISIBLE keeps the note's space reserved, so showing it later does not move other
        // views.
        mErrorNote.setText("");
        mErrorNote.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks Play services to start listening for an incoming SMS; the task's success and failure
     * are only logged.
     */
    private void initSMSRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("SMSRetriever", "onSuccess()!");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("SMSRetriever", "onFailure()!");
            }
        });
    }

    /**
     * Connects a client with the Credentials API and launches the hint picker for phone numbers
     * under RESOLVE_HINT; the picked value arrives in onActivityResult. The connection callbacks
     * below only log.
     */
    private void requestHint() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            // A SendIntentException is printed and nothing is launched, so onActivityResult never
            // sees RESOLVE_HINT.
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("Credential", connectionResult.getErrorMessage());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("Credential", "onConnected()");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("Credential", "" + i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the extra holds the picked Credential, whose id is the chosen phone
                // number; it is only logged.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                Log.i("Credential", credential.getId());
            } else if (resultCode == CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE) {
                Log.i("Credential", "No hints available");
            }
        }
    }
}
