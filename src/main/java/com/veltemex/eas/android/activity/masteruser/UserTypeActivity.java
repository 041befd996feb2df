/*
 * Lets the user switch another user's role between the two options shown, reusing the
 * disarm-security layout with its third row hidden and the rows relabelled. The role passed in as
 * "userRole" is kept as the baseline. Tapping a row changes the current selection and its check
 * mark through setSelection. Pressing back cancels if nothing changed; otherwise it posts the new
 * role to the server. Success returns RESULT_OK with the role, while any failure shows a dialog
 * whose OK button returns RESULT_CANCELED. onStop cancels any request still in flight.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTypeActivity extends BaseActivity {

    private static final String TAG = "UserTypeActivity";

    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.no_auth_image)
    ImageView mMasterUserIv;
    @BindView(R.id.row_text_1)
    TextView mMasterUserTv;
    @BindView(R.id.fingerprint_image)
    ImageView mUserIv;
    @BindView(R.id.row_text_2)
    TextView mUserTv;
    @BindView(R.id.check_box1)
    ImageView mMasterUserCheckbox;
    @BindView(R.id.check_box2)
    ImageView mUserCheckbox;

    @BindView(R.id.help_container)
    View mHelpContainer;

    @BindView(R.id.separator_3)
    View mRow3Separator;
    @BindView(R.id.container_pin_code)
    View mRow3Container;

    @BindView(R.id.toolbar_title)
    TextView mToolBarTitleTv;
    /**
     * Current selection: 6 for the standard row and 5 for the master row. Any other value passed
     * in is stored as is, with both check marks hidden.
     */
    private int mUserType = 0;
    /**
     * Role received at start. backPressed compares mUserType against it to decide whether a server
     * call is needed.
     */
    private int mOldUserType = 0;
    private int mUserId;

    /**
     * Null until submit runs. It is kept so onStop can cancel the pending request.
     */
    RestApiCaller.Cancellable mChangeUserTypeCancellable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disarm_security);
        // Must follow setContentView, because the bindings look up required views in the inflated
        // layout, and initView uses those fields.
        ButterKnife.bind(this);
        initView();

        Intent intent = getIntent();
        // Without extras, both role fields stay 0, so pressing back cancels without a request.
        if (intent != null && intent.getExtras() != null) {
            mOldUserType = intent.getIntExtra("userRole", 0);
            // For example, userRole 5 sets mUserType to 5 and shows only the master check mark.
            setSelection(mOldUserType);
            mUserId = intent.getIntExtra("userId", -1);
        }
    }

    private void initView() {
        mToolBarTitleTv.setText(getString(R.string.change_user_type_title));
        mSubtitle.setText(getString(R.string.change_user_type_subtitle));
        mMasterUserTv.setText(getString(R.string.role_master));
        mUserTv.setText(getString(R.string.role_standard_user));
        mMasterUserIv.setImageResource(R.drawable.master_user);
        mUserIv.setImageResource(R.drawable.standard_user);
        mHelpContainer.setVisibility(View.INVISIBLE);
        mRow3Container.setVisibility(View.GONE);
        mRow3Separator.setVisibility(View.GONE);
    }

    @OnClick({R.id.container_fingerprint, R.id.container_no_auth})
    void selectUserType(View v) {
        switch (v.getId()) {
            case R.id.container_fingerprint:
                // standard user
                setSelection(6);
                break;
            case R.id.container_no_auth:
                // master user
                setSelection(5);
                break;
        }
    }

    /**
     * The default case still stores the value. An unknown incoming role therefore becomes the
     * baseline, and pressing back without tapping a row ends as a cancel.
     */
    private void setSelection(int userType) {
        switch (userType) {
            case 6:
                this.mUserType = 6;
                mUserCheckbox.setVisibility(View.VISIBLE);
                mMasterUserCheckbox.setVisibility(View.INVISIBLE);
                break;
            case 5:
                this.mUserType = 5;
                mMasterUserCheckbox.setVisibility(View.VISIBLE);
                mUserCheckbox.setVisibility(View.INVISIBLE);
                break;
            default:
                this.mUserType = userType;
                mUserCheckbox.setVisibility(View.INVISIBLE);
                mMasterUserCheckbox.setVisibility(View.INVISIBLE);
                EasLogger.e(TAG, "tries to set invalid user type. type = " + " " + UserRole.toText(getApplicationContext(), userType));
        }
    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        // Example: old role 6, tap master, giving 5, which differs, so submit runs. Tapping
        // standard again restores 6, so the screen cancels without a request.
        if (mUserType == mOldUserType) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            submit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mChangeUserTypeCancellable != null) {
            mChangeUserTypeCancellable.cancel();
        }
    }

    private void submit() {
        JSONObject json = new JSONObject();
        try {
            // The access token comes from the user config, defaulting to an empty string.
            json.put("accessToken", EasCfg.getUserCfg()
                    .readString("access token", ""));
            json.put("userId", mUserId);
            json.put("userRole", mUserType);
        } catch (JSONException e) {
            // ignore.
        }

        // The handle is stored so onStop can cancel the call if the screen stops first.
        mChangeUserTypeCancellable = RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().changeUserType(),
                json,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable throwable) {
                        CommonResponse response = ((CommonResponse) result);
                        // A null result is treated as a network failure, and the throwable is
                        // logged.
                        if (response != null) {
                            if (response.isSuccess()) {
                                Intent intent = new Intent();
                                // The new role is returned so the caller can show it without
                                // reloading.
                                intent.putExtra("userRole", mUserType);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                EasLogger.e(TAG, "changeUserType failure. " + response.getErrorMessage());
                                showError(response.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, throwable, "changeUserType failure - network failure");
                            showError(getString(R.string.network_error));
                        }
                    }
                });
    }

    private void showError(String message) {
        // An empty message or the literal text "null" falls back to the unknown-error string.
        if (TextUtils.isEmpty(message) || message.equals("null")) {
            message = getString(R.string.error_code_unknown);
        }
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(this);
        dialog.setTitle(message);
        dialog.setMessage(getString(R.string.please_try_later));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A failed change closes the screen as cancelled rather than leaving it open to
                // retry.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }
}
