/*
 * Runs one account operation against the server while showing a spinner, then shows the outcome
 * and closes. onCreate reads a purpose code from the intent, together with only the extras that
 * purpose uses. startSending picks the subtitle and the request method, and each request's
 * callback either calls showSuccess or shows a toast and finishes. After a two-second delay,
 * showSuccess either returns to UserListActivity, for creating or attaching users, or sets
 * RESULT_OK and finishes, which lets callers such as ResetPasswordGuideActivity close as well.
 * mNetworkHandler holds the request in flight so that onStop can cancel it.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {
    private static final String TAG = "ResultActivity";

    /**
     * The intent extra key that callers use to pick one of the PURPOSE_ codes below; when the
     * extra is missing, the purpose reads as -1.
     */
    public static final String PURPOSE_KEY = "purpose";
    public static final int PURPOSE_INVALID = 0;
    public static final int PURPOSE_INVITE_MOBILE = 1;
    public static final int PURPOSE_INVITE_PIN = 2;
    public static final int PURPOSE_RESET_PASSWORD = 3;
    public static final int PURPOSE_RESET_PIN = 4;
    public static final int PURPOSE_ASSOCIATE_OLD_USER = 5;
    /**
     * No branch in onCreate matches PURPOSE_INVALID, so it takes the unknown-purpose path: a
     * toast, a log entry and finish.
     */
    public static final int PURPOSE_RESEND_INVITATION = 6;

    @BindView(R.id.subtitle)
    TextView mSubtitle;

    @BindView(R.id.icon)
    ImageView mImage;

    @BindView(R.id.loading_icon_background)
    ImageView mImageBkg;

    @BindView(R.id.backContainer)
    View mBackButton;

    @BindView(R.id.help_container)
    View mHelpButton;

    @BindView(R.id.toolbar_title)
    TextView mToolBarTitle;

    /**
     * Set once in onCreate, then read by startSending, showSuccess and createUser to choose the
     * strings, the payload fields and the way the screen exits.
     */
    private int mPurpose;

    private int mUserId;
    private String mNickName;
    private String mMobileNumber;
    private String mPinCode;

    /**
     * Set by createUser, sendResetPasswordEmail and sendInvitation, and cleared again in their
     * callbacks.
     */
    private RestApiCaller.Cancellable mNetworkHandler;
    private String mEmail;
    /**
     * -1 means no area was given; createUser then leaves areaNo out of the request.
     */
    private int mAreaNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_and_finish);
        ButterKnife.bind(this);
        // The back and help controls are hidden, and onBackPressed is empty, so the user cannot
        // leave while a request is running.
        mHelpButton.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        if(intent != null) {
            mAreaNo = intent.getIntExtra("areaNo", -1);
            // Each branch reads only the extras its request needs. For example, PURPOSE_RESET_PIN
            // reads userId, nickname and pin, and leaves mMobileNumber and mEmail null.
            mPurpose = intent.getIntExtra(PURPOSE_KEY, -1);
            // Invite-by-mobile and associate-old-user read the same extras and show the same
            // title; they differ later only in their subtitles.
            if(mPurpose == PURPOSE_INVITE_MOBILE || mPurpose == PURPOSE_ASSOCIATE_OLD_USER) {
                mMobileNumber = intent.getStringExtra("mobile");
                mNickName = intent.getStringExtra("nickname");
                mToolBarTitle.setText(getString(R.string.new_user_setup_title));
            }
            else if(mPurpose == PURPOSE_INVITE_PIN) {
                mNickName = intent.getStringExtra("nickname");
                mPinCode = intent.getStringExtra("pin");

                mToolBarTitle.setText(getString(R.string.new_user_setup_title));
            } else if(mPurpose == PURPOSE_RESET_PASSWORD) {
                mUserId = intent.getIntExtra("userId", -1);
                mNickName = intent.getStringExtra("nickname");
                mEmail = intent.getStringExtra("username");

                mToolBarTitle.setText(getString(R.string.reset_password));
            } else if(mPurpose == PURPOSE_RESET_PIN) {
                mUserId = intent.getIntExtra("userId", -1);
                mNickName = intent.getStringExtra("nickname");
                mPinCode = intent.getStringExtra("pin");
                mToolBarTitle.setText(getString(R.string.change_other_user_pin_title));
            } else if(mPurpose == PURPOSE_RESEND_INVITATION) {
                // Resend reads only the mobile number. No nickname is read, which is why the
                // subtitles for this purpose show the number instead.
                mMobileNumber = intent.getStringExtra("mobile");
                mToolBarTitle.setText(getString(R.string.resend_invitation));
            } else {
                ToastUtil.showToast("unknown error");
                EasLogger.e(TAG, "entering ResultActivity fails. unknown purpose = " + mPurpose);
                finish();
            }
        } else {
            ToastUtil.showToast("unknown error");
            EasLogger.e(TAG, "entering ResultActivity fails. intent is null");
            finish();
        }

        // For an unknown purpose, the default case in startSending sends nothing.
        startSending();
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.checkAutoLogin();

        // Cancels the stored request, if there is one, when the screen stops.
        if(mNetworkHandler != null) {
            mNetworkHandler.cancel();
        }
    }

    @Override
    public void onBackPressed() {}

    private void startSending()
    {
        // The spinner starts before the request so that it covers the whole wait; stopLoading,
        // called from showSuccess, ends it.
        showLoading();

        // Three purposes share createUser, which shapes its payload by mPurpose; each of the other
        // purposes has its own request method.
        switch(mPurpose)
        {
            case PURPOSE_INVITE_MOBILE:
                mSubtitle.setText(getString(R.string.sending_sms_invitation, mNickName));
                createUser();
                break;
            case PURPOSE_INVITE_PIN:
                mSubtitle.setText(getString(R.string.creating_account, mNickName));
                createUser();
                break;
            case PURPOSE_RESET_PASSWORD:
                mSubtitle.setText(getString(R.string.sending_password_reset_link, mNickName));
                sendResetPasswordEmail();
                break;
            case PURPOSE_RESET_PIN:
                mSubtitle.setText(getString(R.string.changing_other_user_pin, mNickName));
                changePin();
                break;
            case PURPOSE_ASSOCIATE_OLD_USER:
                mSubtitle.setText(getString(R.string.attaching_user_to_panel, mNickName));
                createUser();
                break;
            case PURPOSE_RESEND_INVITATION:
                mSubtitle.setText(getString(R.string.sending_invitation_link, mMobileNumber));
                sendInvitation();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only from a request callback after the server reports success. It swaps the spinner for
     * a tick icon and writes a purpose-specific message. It then schedules the exit 2000 ms later
     * through Util.runOnUiThread, so the message stays on screen for that long.
     */
    private void showSuccess() {
        stopLoading();
        mImage.setImageResource(R.drawable.tick_med_blue);
        mImageBkg.setVisibility(View.INVISIBLE);

        switch (mPurpose) {
            case PURPOSE_INVITE_MOBILE:
                // The message includes the formatted mobile number and is rendered as HTML.
                mSubtitle.setText(Html.fromHtml(getString(R.string.sending_sms_invitation_ok, Util.formatPhoneNumber(mMobileNumber))));
                // show 2 seconds and go back to user list
                Util.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ResultActivity.this, UserListActivity.class);
                        // CLEAR_TOP brings an existing UserListActivity forward and removes the
                        // activities above it, including this one. RESULT_OK is passed under
                        // add_user_result.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("add_user_result", RESULT_OK);
                        startActivity(intent);
                    }
                }, 2_000);
                break;
            case PURPOSE_INVITE_PIN:
                mSubtitle.setText(getString(R.string.account_created, mNickName));
                // show 2 seconds and go back to user list
                Util.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ResultActivity.this, UserListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("add_user_result", RESULT_OK);
                        startActivity(intent);
                    }
                }, 2_000);
                break;
            case PURPOSE_ASSOCIATE_OLD_USER:
                mSubtitle.setText(getString(R.string.attach_old_user_ok, mNickName));
                Util.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ResultActivity.this, UserListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("add_user_result", RESULT_OK);
                        startActivity(intent);
                    }
                }, 2_000);
                break;
            // This case and the two after it return to their caller rather than to the user list.
            // For a password reset, ResetPasswordGuideActivity receives RESULT_OK and closes as
            // well.
            case PURPOSE_RESET_PASSWORD:
                mSubtitle.setText(Html.fromHtml(getString(R.string.send_password_reset_link_ok, mEmail)));
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 2_000);
                break;
            case PURPOSE_RESET_PIN:
                mSubtitle.setText(getString(R.string.change_other_user_pin_ok, mNickName));
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 2_000);
                break;
            case PURPOSE_RESEND_INVITATION:
                // The resend message uses the mobile number and is rendered as HTML.
                mSubtitle.setText(Html.fromHtml(getString(R.string.send_invitation_link_ok, mMobileNumber)));
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 2_000);
                break;
        }
    }

    /**
     * Shows a rotating spinner icon with its background, which stay until stopLoading runs.
     */
    private void showLoading()
    {
        mImage.setImageResource(R.drawable.spinner_green);

        // Animate
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_spinner);
        mImage.startAnimation(rotation);
        mImageBkg.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the rotation and hides the background; showSuccess then replaces the icon with the
     * tick.
     */
    private void stopLoading() {
        // Stop animation
        mImage.clearAnimation();
        mImageBkg.setVisibility(View.INVISIBLE);
    }

    //////////////////////////////
    // network handlers
    private void createUser() {
        // Builds the JSON body. Nickname is always sent, mobile only for invite-by-mobile and
        // associate, pin only for invite-by-PIN, and areaNo only when it is set, followed by the
        // stored access token, which defaults to empty. Example: PURPOSE_INVITE_PIN with areaNo -1
        // sends nickname, pin and accessToken.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", mNickName);
            if (mPurpose == PURPOSE_ASSOCIATE_OLD_USER || mPurpose == PURPOSE_INVITE_MOBILE) {
                jsonObject.put("mobile", mMobileNumber);
            } else if (mPurpose == PURPOSE_INVITE_PIN) {
                jsonObject.put("pin", mPinCode);
            }
            if(mAreaNo != -1) {
                jsonObject.put("areaNo", mAreaNo);
            }

            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", accessToken);
        } catch (JSONException ignored) {}

        // The returned Cancellable is kept so that onStop can cancel this request.
        mNetworkHandler = RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().createUser(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        CommonResponse ret = (CommonResponse) result;
                        // A null result is treated as a network failure, reported with the generic
                        // network-error toast. A non-null result whose isSuccess is false is a
                        // refusal that carries the server's message.
                        if (ret != null) {
                            if (ret.isSuccess()) {
                                showSuccess();
                            } else {
                                EasLogger.e(TAG, "createUser fails:" + ret.getErrorMessage());
                                String errorMessage = ret.getErrorMessage();
                                // Any error message containing "pin code", in any letter case, is
                                // shown as the localized invalid-PIN text; all other server
                                // messages are shown as they are.
                                if (errorMessage.toLowerCase().contains("pin code")) {
                                    ToastUtil.showToast(getString(R.string.setup_error_invalid_pin_code));
                                } else {
                                    ToastUtil.showToast(ret.getErrorMessage());
                                }
                                finish();
                            }
                        } else {
                            Util.logException(TAG, error, "createUser fails due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                            finish();
                        }

                        // Cleared after every outcome, so that onStop does not try to cancel a
                        // call that has already finished.
                        mNetworkHandler = null;
                    }
                });
    }

    /**
     * Sends userId and the access token. On success, showSuccess later returns RESULT_OK to the
     * caller; on failure the screen finishes without setting a result.
     */
    private void sendResetPasswordEmail() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", mUserId);
            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", accessToken);
        } catch (JSONException ignored) {}

        mNetworkHandler = RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().sendResetPasswordEmail(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        CommonResponse ret = (CommonResponse) result;
                        if(ret != null) {
                            if (ret.isSuccess()) {
                                showSuccess();
                            } else {
                                // Logs the whole response object rather than only its error
                                // message.
                                EasLogger.e(TAG, "sendResetPasswordEmail failure. error = " + ret.toString());
                                ToastUtil.showToast(ret.getErrorMessage());
                                finish();
                            }
                        } else {
                            Util.logException(TAG, error, "sendResetPasswordEmail failure due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                            finish();
                        }

                        mNetworkHandler = null;
                    }
                }
        );
    }

    /**
     * Sends userId, the access token and the new PIN as newPin. This call is not stored in
     * mNetworkHandler.
     */
    private void changePin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mUserId);

            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", accessToken);

            jsonObject.put("newPin", mPinCode);
        } catch (JSONException ignored) {}

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().resetUserPin(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        CommonResponse ret = (CommonResponse) result;
                        if (ret != null) {
                            if (ret.isSuccess()) {
                                showSuccess();
                            } else {
                                // Whatever the server's message, the user sees the invalid-PIN
                                // toast. RESULT_OK is set before finish, so the caller receives
                                // the same result code as on success.
                                EasLogger.e(TAG, "change disarm PIN for " + mUserId + "failed due to - " + ret.getErrorMessage());
                                ToastUtil.showToast(getString(R.string.setup_error_invalid_pin_code));
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // On network failure, this path only logs the error and finishes; it
                            // shows no toast and sets no result.
                            Util.logException(TAG, error, "change disarm PIN for " + mUserId + " failed due to network error");
                            finish();
                        }
                    }
                });
    }

    /**
     * Resends the invitation to mMobileNumber. Its success and error handling match
     * sendResetPasswordEmail: the server's message or a network-error toast, then finish.
     */
    private void sendInvitation() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobile", mMobileNumber);
            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", accessToken);
        } catch (JSONException ignored) {}

        mNetworkHandler = RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().sendInvitation(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        CommonResponse ret = (CommonResponse) result;
                        if(ret != null) {
                            if (ret.isSuccess()) {
                                showSuccess();
                            } else {
                                EasLogger.e(TAG, "sendInvitation failure. error = " + ret.toString());
                                ToastUtil.showToast(ret.getErrorMessage());
                                finish();
                            }
                        } else {
                            Util.logException(TAG, error, "sendInvitation failure due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                            finish();
                        }

                        mNetworkHandler = null;
                    }
                }
        );
    }
}
