/*
 * Builds the settings page, fills it from the stored user config in showUserInfo, and on each
 * refresh asks the server with getUserInfo, stores the answer, downloads a changed avatar and
 * redraws. While the fragment is started, EventBus also delivers user info and avatar-download
 * events from other senders. Changing the avatar runs through PhotoPickerDialogFragment, the
 * camera or gallery result, a square crop written to new_avatar.jpg, and an Upload call.
 * mIsAvatarBusy keeps the stored avatar from replacing the preview until the upload ends. Row
 * clicks reach onClick and open the settings activities, several of them behind
 * PasswordSettingVerifyOldActivity.
 */
package com.veltemex.eas.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltemex.eas.android.BuildConfig;
import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.activity.DisarmSecuritySettingActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.NicknameSettingActivity;
import com.veltemex.eas.android.activity.NotificationsSettingActivity;
import com.veltemex.eas.android.activity.OpenSourceLicenseActivity;
import com.veltemex.eas.android.activity.PasswordSettingVerifyOldActivity;
import com.veltemex.eas.android.activity.PinCodeSettingActivity;
import com.veltemex.eas.android.activity.SwitchEnvironmentActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.AvatarDownloadEvent;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.GetUserInfoResponse;
import com.veltemex.eas.android.ui.FragmentLifecycle;
import com.veltemex.eas.android.util.DownloadFileFromURL;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Upload;
import com.veltemex.eas.android.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings page of MainActivity: the user's own profile (avatar, role, nickname, e-mail, mobile)
 * and the rows that open the settings screens. Values come from the user config and are refreshed
 * from getUserInfo whenever the page is shown.
 */
public class SettingsFragment extends Fragment implements FragmentLifecycle, PhotoPickerDialogFragment.Callback {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Both request codes are checked in onActivityResult; results with any other code are passed
     * over.
     */
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 0x02;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x03;

    /**
     * Edge length in pixels of the uploaded square avatar, as on the edit-user screen.
     */
    private static final int RESOLUTION_AVATAR_THRESHOLD = 256;

    // Views bound by SettingsFragment_ViewBinding.
    View mAutoLoginView;
    View mDisarmLevelView;
    View mChangePinCodeView;
    View mNotificationsView;
    View mUserNicknameView;
    View mPasswordView;
    View mMobileNumberView;
    View mAboutView;
    SwitchCompat mAutoLoginSwitch;
    TextView mUserRole;
    TextView mNickName;
    ImageView mAvatar;
    ImageView mSpinner;
    TextView mEmailTv;
    TextView mSecurityTitle;
    TextView mDisarmSecurityLevelValueTv;
    TextView mUserNicknameValueTv;
    TextView mAutoLoginTextView2;
    TextView mDisarmLevelTextView2;
    TextView mChangePinTextView2;
    TextView mNotificationsTextView2;
    TextView mUserNicknameTextView2;
    TextView mUsersTextView2;
    TextView mUserQuantityView;
    TextView mPasswordTextView2;
    TextView mMobileNumberTextView2;
    TextView mAboutTextView2;
    TextView mMobileNumberValueTextView;
    ViewGroup mAutoLoginTvContainer;
    ViewGroup mDisarmLevelTvContainer;
    ViewGroup mChangePinTvContainer;
    ViewGroup mNotificationsContainer;
    ViewGroup mUserNicknameContainer;
    View mSystemGroup;
    ImageView mTopLineSwitchEnvironment;
    ImageView mBottomLineSwitchEnvironment;
    View mPaddingSwitchEnvironment;
    View mSwitchEnvironment;
    TextView mCurrentEnvironment;
    View mHelpButton;
    ImageView mHelpImage;
    View mBackContainer;
    TextView mTitleBarText;

    private View mRootView;
    private Unbinder mUnbinder;
    /**
     * Toggled by help_container and reset to hidden whenever the page is left.
     */
    private boolean mIsHelpShown;
    /**
     * Role on the current panel; starts from the stored role until getUserInfo answers.
     */
    private int mUserRoleOnPanel = UserRole.ROLE_NONE;
    /**
     * True from the moment an upload starts until it succeeds or fails. While set, changeAvatar is
     * ignored and no stored avatar is drawn over the preview.
     */
    private boolean mIsAvatarBusy;
    private RestApiCaller.Cancellable mGetUserInfoCancellable;
    /**
     * A staging file: each upload overwrites it, and after a successful upload it is renamed to
     * avatar.jpg.
     */
    private File mNewAvatarFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);

        mBackContainer.setVisibility(View.INVISIBLE);
        mTitleBarText.setText(getString(R.string.settings_title));

        mNewAvatarFile = new File(requireContext().getFilesDir().getAbsolutePath() + "/new_avatar.jpg");

        // The environment row is for test builds, or to switch back once another server is chosen.
        boolean showEnvironment = BuildConfig.DEBUG || !"release".equals(Util.getBuildType());
        int envVisibility = showEnvironment ? View.VISIBLE : View.GONE;
        mSwitchEnvironment.setVisibility(envVisibility);
        mTopLineSwitchEnvironment.setVisibility(envVisibility);
        mBottomLineSwitchEnvironment.setVisibility(envVisibility);
        mPaddingSwitchEnvironment.setVisibility(envVisibility);

        // The per-row explanations start hidden.
        showHelp(false);
        showUserInfo();

        // Attached after the initial state so that loading it does not write the config again.
        mAutoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EasCfg userCfg = EasCfg.getUserCfg();
                if (userCfg != null) {
                    userCfg.writeBoolean("auto_login", isChecked).apply();
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled so that a late answer does not reach views that are about to be unbound.
        Util.cancelOngoingRestCall(mGetUserInfoCancellable);
        mGetUserInfoCancellable = null;
        // unbind nulls the view fields. The null mRootView that follows is the guard later page
        // callbacks check before touching views.
        mUnbinder.unbind();
        mRootView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started and unregistered in onStop; EventBus rejects registering
        // the same subscriber twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onResumeFragment() {
        // The pager may call this before the view exists or after it is destroyed.
        if (mRootView != null) {
            refresh();
        }
    }

    @Override
    public void onPauseFragment() {
        if (mRootView != null) {
            // Collapses the help when the user leaves this page.
            showHelp(false);
        }
    }

    /**
     * Called by MainActivity when the panel list changes: the role and counts depend on the
     * current panel.
     */
    public void initUserInfo() {
        if (mRootView != null) {
            showUserInfo();
            requestUserInfo();
        }
    }

    private void refresh() {
        ((MainActivity) getActivity()).updateTitleBar(mRootView.findViewById(R.id.toolbar));
        showUserInfo();
        requestUserInfo();
    }

    /**
     * Fills the page from the stored values.
     */
    private void showUserInfo() {
        EasCfg userCfg = EasCfg.getUserCfg();
        if (userCfg == null || mRootView == null) {
            return;
        }

        // Defaults to on when nothing is stored. On later refreshes the listener is attached, but
        // it only fires on a change, and then it writes back the value just read.
        mAutoLoginSwitch.setChecked(userCfg.readBoolean("auto_login", true));

        String nickname = userCfg.readString("nick_name", "");
        mNickName.setText(nickname);
        mUserNicknameValueTv.setText(nickname);

        // When the user config has no name, the app-wide config's "user_name" is shown instead.
        String email = userCfg.readString("user_name", "");
        if (TextUtils.isEmpty(email)) {
            email = EasCfg.getEasCfg().readString("user_name", "");
        }
        mEmailTv.setText(email);

        String mobile = userCfg.readString("mobile", "");
        // An empty mobile stays empty instead of being passed to the formatter.
        mMobileNumberValueTextView.setText(TextUtils.isEmpty(mobile) ? "" : Util.formatPhoneNumber(mobile));

        // The stored role is only a fallback: once getUserInfo has set the role on the panel,
        // later calls keep that value.
        if (mUserRoleOnPanel == UserRole.ROLE_NONE) {
            mUserRoleOnPanel = userCfg.readInt("user_role", UserRole.ROLE_NONE);
        }
        mUserRole.setText(UserRole.toText(requireContext(), mUserRoleOnPanel));
        // Only a master user manages the users of the panel.
        mRootView.findViewById(R.id.container_users).setVisibility(
                mUserRoleOnPanel == UserRole.ROLE_MASTER_USER ? View.VISIBLE : View.GONE);
        // The count shown on the users row; 0 when none has been stored.
        mUserQuantityView.setText(String.valueOf(userCfg.readInt("user_quantity", 0)));

        // With no stored value, 2 is used, so the row shows PIN code.
        mDisarmSecurityLevelValueTv.setText(getAuthTypeText(userCfg.readInt("auth_type", 2)));

        String homeSystem = userCfg.readString("home_system", "");
        mSecurityTitle.setText(TextUtils.isEmpty(homeSystem) ? getString(R.string.security_title)
                : getString(R.string.settings_home_system, homeSystem));

        mCurrentEnvironment.setText(Util.getBuildType());

        // During an upload the dimmed preview stays in place of the stored image.
        if (!mIsAvatarBusy) {
            showAvatar();
        }
    }

    /**
     * 1 none, 2 PIN, 3 fingerprint, as stored under "auth_type".
     */
    private String getAuthTypeText(int authType) {
        switch (authType) {
            case 1:
                return getString(R.string.login_setup_no_authentication);
            case 2:
                return getString(R.string.pin_code);
            case 3:
                return getString(R.string.fingerprint);
        }
        // Any other stored value shows an empty text.
        return "";
    }

    private void showAvatar() {
        String avatarPath = EasCfg.getUserCfg() != null ? EasCfg.getUserCfg().readString("avatar", "") : "";
        // A missing or unreadable file makes decodeFile return null, and the default avatar is
        // shown.
        Bitmap avatar = TextUtils.isEmpty(avatarPath) ? null : BitmapFactory.decodeFile(avatarPath);
        if (avatar != null) {
            mAvatar.setImageBitmap(avatar);
        } else {
            mAvatar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.default_user_avatar_circle, null));
        }
    }

    private void requestUserInfo() {
        EasCfg userCfg = EasCfg.getUserCfg();
        if (userCfg == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", userCfg.readString("access token", ""));
        } catch (JSONException e) {
        }
        // Only one getUserInfo request is kept; an earlier one still pending is cancelled.
        Util.cancelOngoingRestCall(mGetUserInfoCancellable);
        mGetUserInfoCancellable = RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getUserInfo(), jsonObject,
                new RestResult(GetUserInfoResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable throwable) {
                        mGetUserInfoCancellable = null;
                        if (result != null) {
                            GetUserInfoResponse resp = (GetUserInfoResponse) result;
                            if (resp.isSuccess()) {
                                // Saved first so that downloadAvatar compares against fresh values
                                // and showUserInfo, called from updateUserInfo, reads the new
                                // fields.
                                saveUserInfo(resp);
                                downloadAvatar(resp.getAvatar());
                                updateUserInfo(resp);
                            } else {
                                EasLogger.e(TAG, "getUserInfo failure. resp = " + resp.toString());
                            }
                        } else {
                            // Failures are only logged; the page keeps showing the stored values.
                            Util.logException(TAG, throwable, "getUserInfo network failure");
                        }
                    }
                });
    }

    /**
     * User info fetched by the polling service; it has already stored the profile fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(GetUserInfoResponse resp) {
        // No avatar download here, unlike requestUserInfo. showUserInfo itself returns early when
        // there is no view.
        if (resp != null && resp.isSuccess()) {
            saveUserInfo(resp);
            updateUserInfo(resp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarDownloaded(AvatarDownloadEvent event) {
        // Skipped during an upload so the preview is not replaced.
        if (mRootView != null && !mIsAvatarBusy) {
            showAvatar();
        }
    }

    /**
     * Stores the profile under the keys the rest of the app reads.
     */
    private void saveUserInfo(GetUserInfoResponse resp) {
        EasCfg userCfg = EasCfg.getUserCfg();
        if (userCfg == null) {
            return;
        }
        // The three numbers are written every time. Each string below is written only when
        // present, so a missing field keeps its stored value.
        userCfg.writeInt("user_id", resp.getUserId())
                .writeInt("user_role", resp.getUserRole())
                .writeInt("user_quantity", resp.getUserCount());
        if (resp.getNickName() != null) {
            userCfg.writeString("nick_name", resp.getNickName());
        }
        if (resp.getMobile() != null) {
            userCfg.writeString("mobile", resp.getMobile());
        }
        if (resp.getUsername() != null) {
            userCfg.writeString("user_name", resp.getUsername());
        }
        if (resp.getCurrentPanel() != null) {
            if (resp.getCurrentPanel().getPanelName() != null) {
                userCfg.writeString("home_system", resp.getCurrentPanel().getPanelName());
            }
            if (resp.getCurrentPanel().getPanelSN() != null) {
                userCfg.writeString("home_system_id", resp.getCurrentPanel().getPanelSN());
            }
        }
        // Only a real setting is stored: NotificationsSettingActivity treats a stored empty
        // string as a setting with every switch off.
        String notificationSettings = resp.getNotificationSettingString();
        if (!TextUtils.isEmpty(notificationSettings)) {
            userCfg.writeString("user_notification_settings", notificationSettings);
        }
        // One apply commits every write above.
        userCfg.apply();
    }

    private void updateUserInfo(GetUserInfoResponse resp) {
        // The role on the panel is kept in memory only; saveUserInfo stores getUserRole under
        // "user_role", not this value.
        mUserRoleOnPanel = resp.getUserRoleOnPanel();
        showUserInfo();
    }

    /**
     * Downloads the server's avatar when it differs from the last one stored, as the polling
     * service does for its getUserInfo command.
     */
    private void downloadAvatar(final String avatarServerNew) {
        final EasCfg userCfg = EasCfg.getUserCfg();
        // Nothing is done when there is no URL or it matches the last downloaded one, ignoring
        // case.
        if (userCfg == null || TextUtils.isEmpty(avatarServerNew)
                || avatarServerNew.equalsIgnoreCase(userCfg.readString("avatar_server", ""))) {
            return;
        }
        int dot = avatarServerNew.lastIndexOf('.');
        // The extension is kept only if its dot comes after the last slash: a URL ending in
        // /img/p.png gives avatar.png, while one ending in /v1.2/p gives plain avatar.
        String extension = dot > avatarServerNew.lastIndexOf('/') ? avatarServerNew.substring(dot) : "";
        final String avatarLocal = EasApplication.getInstance().getFilesDir() + "/avatar" + extension;
        new DownloadFileFromURL().execute(avatarServerNew, avatarLocal, new DownloadFileFromURL.ResultListener() {
            @Override
            public void onComplete(boolean downloadOk) {
                if (downloadOk) {
                    // The local path is stored before the server URL, so the URL counts as
                    // downloaded only once the file path is recorded.
                    userCfg.writeString("avatar", avatarLocal).apply();
                    userCfg.writeString("avatar_server", avatarServerNew).apply();
                    // The download may finish after the view has been destroyed or while an upload
                    // is in progress.
                    if (mRootView != null && !mIsAvatarBusy) {
                        showAvatar();
                    }
                }
            }
        });
    }

    /**
     * Row clicks from SettingsFragment_ViewBinding.
     */
    void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.container1:
                // Toggling fires the switch listener, which writes "auto_login".
                mAutoLoginSwitch.setChecked(!mAutoLoginSwitch.isChecked());
                break;
            case R.id.container2:
                startActivity(new Intent(getActivity(), DisarmSecuritySettingActivity.class));
                break;
            case R.id.container3:
                // The password check comes first; the PIN is then set anew for this user id.
                intent = new Intent(getActivity(), PasswordSettingVerifyOldActivity.class);
                intent.putExtra(PasswordSettingVerifyOldActivity.VERIFY_PASSWORD_PURPOSE, PasswordSettingVerifyOldActivity.CHANGE_PIN_CODE);
                intent.putExtra(PinCodeSettingActivity.RESET_USER_PIN, true);
                startActivity(intent);
                break;
            case R.id.container4:
                startActivity(new Intent(getActivity(), NotificationsSettingActivity.class));
                break;
            case R.id.container5:
                intent = new Intent(getActivity(), NicknameSettingActivity.class);
                intent.putExtra(NicknameSettingActivity.CHANGE_NICKNAME_PURPOSE, NicknameSettingActivity.PURPOSE_FOR_ME);
                startActivity(intent);
                break;
            case R.id.container6:
                startVerifyPassword(PasswordSettingVerifyOldActivity.CHANGE_PASSWORD);
                break;
            case R.id.container7:
                startVerifyPassword(PasswordSettingVerifyOldActivity.CHANGE_MOBILE_NUMBER);
                break;
            case R.id.container8:
                intent = new Intent(getActivity(), OpenSourceLicenseActivity.class);
                intent.putExtra(OpenSourceLicenseActivity.WEB_VIEW_TYPE, OpenSourceLicenseActivity.WebViewType.SourceLicense.ordinal());
                startActivity(intent);
                break;
            // This row is visible only to a master user, as showUserInfo decides.
            case R.id.container_users:
                startVerifyPassword(PasswordSettingVerifyOldActivity.VIEW_USER_LIST);
                break;
            case R.id.avatar_iv:
            case R.id.textView_edit_photo:
                changeAvatar();
                break;
            case R.id.help_container:
                showHelp(!mIsHelpShown);
                break;
            case R.id.title_text_container:
                ((MainActivity) getActivity()).showPanelList(mRootView);
                break;
            default:
                break;
        }
    }

    void switchEnvClicked() {
        startActivity(new Intent(getActivity(), SwitchEnvironmentActivity.class));
    }

    private void startVerifyPassword(int purpose) {
        Intent intent = new Intent(getActivity(), PasswordSettingVerifyOldActivity.class);
        intent.putExtra(PasswordSettingVerifyOldActivity.VERIFY_PASSWORD_PURPOSE, purpose);
        startActivity(intent);
    }

    /**
     * Shows or hides the explanation under every row.
     */
    private void showHelp(boolean isShow) {
        mIsHelpShown = isShow;
        int visibility = isShow ? View.VISIBLE : View.GONE;
        mAutoLoginTextView2.setVisibility(visibility);
        mDisarmLevelTextView2.setVisibility(visibility);
        mChangePinTextView2.setVisibility(visibility);
        mNotificationsTextView2.setVisibility(visibility);
        mUserNicknameTextView2.setVisibility(visibility);
        mUsersTextView2.setVisibility(visibility);
        mPasswordTextView2.setVisibility(visibility);
        mMobileNumberTextView2.setVisibility(visibility);
        mAboutTextView2.setVisibility(visibility);
        mHelpImage.setImageResource(isShow ? R.drawable.help_white_down : R.drawable.help);
    }

    private void changeAvatar() {
        // Ignored while an upload is running, so only one upload is in progress at a time.
        if (mIsAvatarBusy) {
            return;
        }
        PhotoPickerDialogFragment fragment = new PhotoPickerDialogFragment();
        fragment.show(getChildFragmentManager(), fragment.getTag());
        // The callback is set after show; the dialog only calls it when the user taps a choice.
        fragment.setCallback(this);
    }

    @Override
    public void onChooseClicked() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);
        } catch (ActivityNotFoundException e) {
            EasLogger.e(TAG, "no gallery app: " + e.getMessage());
        }
    }

    @Override
    public void onTakeClicked() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            EasLogger.e(TAG, "no camera app: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request are left alone.
        if (requestCode != REQUEST_CODE_TAKE_PHOTO && requestCode != REQUEST_CODE_CHOOSE_PICTURE) {
            return;
        }
        // The picker wrote "share_timestamp" so that leaving for the camera or gallery does not
        // log out; it ends here.
        Util.checkShareTimeout();
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        Bitmap bitmap = null;
        int angle = 0;
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The camera returns only a thumbnail in the "data" extra.
            if (data.getExtras() != null) {
                // A thumbnail-sized bitmap; the angle stays 0 because no MediaStore row is read
                // for it.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        } else {
            Uri imageFileUri = data.getData();
            try {
                // Asks Util for a bitmap sampled for a 256 by 256 target; the exact crop and scale
                // happen in uploadAvatar.
                bitmap = Util.decodeSampledBitmapFromUri(requireContext().getApplicationContext(), imageFileUri,
                        RESOLUTION_AVATAR_THRESHOLD, RESOLUTION_AVATAR_THRESHOLD);
                // The orientation is read separately and applied after cropping and scaling.
                angle = getOrientation(imageFileUri);
            } catch (IOException e) {
                EasLogger.e(TAG, "cannot decode picked image: " + e.getMessage());
            }
        }
        // A null bitmap, from a missing extra or a decode failure, makes uploadAvatar return
        // without uploading.
        uploadAvatar(bitmap, angle);
    }

    /**
     * MediaStore orientation of a picked image, 0 when unknown.
     */
    private int getOrientation(Uri photoUri) {
        Cursor cursor = requireContext().getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // An empty cursor gives 0; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Crops to a centred square of at most RESOLUTION_AVATAR_THRESHOLD, uploads it and keeps it
     * as the local avatar once the server has it.
     */
    private void uploadAvatar(Bitmap bitmap, int angle) {
        if (bitmap == null) {
            return;
        }
        // Crops a centred square. For example, 640x480 gives edge 480 at x offset (640 - 480) / 2
        // = 80, then it is scaled to 256x256; a 200x300 image gives edge 200 at y offset 50 and
        // stays 200.
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        if (edge > RESOLUTION_AVATAR_THRESHOLD) {
            bitmap = Bitmap.createScaledBitmap(bitmap, RESOLUTION_AVATAR_THRESHOLD, RESOLUTION_AVATAR_THRESHOLD, false);
        }
        // Only right angles are applied. Rotating a square keeps its size, so this comes after
        // scaling.
        if (angle == 90 || angle == 180 || angle == 270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        try {
            // The previous staging file is removed first; the result of delete is not checked.
            mNewAvatarFile.delete();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mNewAvatarFile));
            // JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            EasLogger.e(TAG, "cannot save avatar: " + e.getMessage());
            return;
        }

        // The flag is set only once the file is written.
        mIsAvatarBusy = true;
        mAvatar.setImageBitmap(bitmap);
        final Drawable drawable = mAvatar.getDrawable();
        // Gray multiply dims the preview until the upload ends; the same drawable is kept so the
        // listener can clear exactly this filter.
        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        mSpinner.setImageResource(R.drawable.spinner_green);
        mSpinner.setVisibility(View.VISIBLE);
        mSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_spinner));

        Upload.getInstance().upload(RestApiManager.getInstance().uploadAvatar(), mNewAvatarFile.getAbsolutePath(), new Upload.ProgressListener() {
            @Override
            public void onProgressUpdate(Upload.UploadStatus status, String... msgs) {
                // Intermediate statuses are ignored; only success or failure ends the upload.
                if (status != Upload.UploadStatus.Success && status != Upload.UploadStatus.Failure) {
                    return;
                }
                // Cleared even if the view is gone, so a later changeAvatar is accepted.
                mIsAvatarBusy = false;
                drawable.clearColorFilter();
                if (status == Upload.UploadStatus.Success) {
                    File avatarFile = new File(EasApplication.getInstance().getFilesDir(), "avatar.jpg");
                    // The old avatar.jpg is removed before the staging file takes its name.
                    avatarFile.delete();
                    EasCfg userCfg = EasCfg.getUserCfg();
                    // If the rename fails, the stored path stays unchanged, and the old avatar
                    // shows again below.
                    if (mNewAvatarFile.renameTo(avatarFile) && userCfg != null) {
                        userCfg.writeString("avatar", avatarFile.getAbsolutePath()).apply();
                    }
                } else {
                    EasLogger.e(TAG, "uploadAvatar failure");
                    // The application context is used because the fragment may no longer be
                    // attached.
                    ToastUtil.showToast(EasApplication.getInstance().getString(R.string.network_error));
                }
                // The view may have been destroyed while the upload ran.
                if (mRootView != null) {
                    mSpinner.clearAnimation();
                    mSpinner.setVisibility(View.GONE);
                    showAvatar();
                }
            }
        });
    }
}
