/*
 * Shows one user's profile, taken from the launching intent's extras. From it the user can edit
 * the nickname, user type, mobile number, password or invitation, and disarm PIN, and can change
 * the avatar, disassociate the user or delete the user. Field edits are done by child activities
 * whose results come back through onActivityResult and update the shared m* fields and their
 * views. A new avatar is picked or captured, then cropped to a square, scaled, rotated, saved to
 * one fixed file and uploaded from that file. On creation, queryPanelsByUser and, when needed,
 * getUserInfo run as REST calls that decide whether the disassociate button or the delete button
 * becomes visible.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MobileNumberSettingActivity;
import com.veltemex.eas.android.activity.NicknameSettingActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.PhotoPickerDialogFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetUserInfoResponse;
import com.veltemex.eas.android.rest.entity.QueryPanelsByUserResponse;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Upload;
import com.veltemex.eas.android.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker fragment's Callback, so the dialog opened by changeAvatar calls back into
 * onChooseClicked or onTakeClicked.
 */
public class UserInfoActivity extends BaseActivity implements PhotoPickerDialogFragment.Callback {

    private static final String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Request codes route child results in onActivityResult, so they must stay distinct; the
     * password and PIN codes have no case there, so those results change nothing on this screen.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 0x03;
    private final static int REQUEST_CODE_CHOOSE_PICTURE = 0x02;
    private static final int REQUEST_CODE_UPDATE_NICKNAME = 0x01;
    private static final int REQUEST_CODE_UPDATE_USER_TYPE = 0x04;
    private static final int REQUEST_CODE_UPDATE_MOBILE = 0x05;
    private static final int REQUEST_CODE_UPDATE_PASSWORD = 0x06;
    private static final int REQUEST_CODE_UPDATE_PIN = 0x07;

    /**
     * Edge length in pixels, used twice: as the sampling target when decoding a picked image, and
     * as the largest edge kept after the square crop in scaleBitmap.
     */
    private final static int RESOLUTION_AVATAR_THRESHOLD = 256;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitleTv;

    @BindView(R.id.avatar_iv)
    ImageView mAvatarIv;

    @BindView(R.id.imageView_spinner)
    ImageView mSpinner;

    @BindView(R.id.email_tv)
    TextView mEmailTv;

    @BindView(R.id.nickname_tv)
    TextView mNicknameTv;

    @BindView(R.id.disarm_pin_container)
    View mDisarmPinContainer;

    @BindView(R.id.change_disarm_pin_tv2)
    TextView mDisarmPinHelp;

    @BindView(R.id.role_tv)
    TextView mUserRoleTv;

    @BindView(R.id.user_type_container)
    View mUserTypeContainer;

    @BindView(R.id.user_type_value_tv)
    TextView mUserTypeValueTv;

    @BindView(R.id.user_type_tv2)
    TextView mUserTypeHelp;

    @BindView(R.id.user_nickname_type_tv)
    TextView mNicknameValueTv;

    @BindView(R.id.user_nickname_container)
    View mNicknameContainer;

    @BindView(R.id.user_nickname_tv2)
    TextView mNicknameHelp;

    @BindView(R.id.password_container)
    View mPasswordContainer;

    @BindView(R.id.password_tv)
    TextView mPasswordText;

    @BindView(R.id.password_tv2)
    TextView mPasswordHelp;

    @BindView(R.id.mobile_container)
    View mMobileNumberContainer;

    @BindView(R.id.mobile_number_tv2)
    TextView mMobileNumberHelp;

    @BindView(R.id.mobile_number_value_tv)
    TextView mMobileTv;

    @BindView(R.id.btn_help)
    ImageView mHelpImage;

    @BindView(R.id.btn_disassociate_user)
    CenteredDrawableButton mDisassociateButton;

    @BindView(R.id.btn_delete_user)
    CenteredDrawableButton mDeleteButton;

    /**
     * Tracks whether the help texts are visible; showHelp compares against it to skip a redundant
     * toggle.
     */
    boolean mIsHelpShown = false;

    /**
     * These fields start as copies of the intent extras and are overwritten when a child activity
     * returns a new nickname, role or mobile number; later intents and REST bodies read them.
     */
    private String mNickname;
    private int mUserRole;
    private int mUserId;
    /**
     * Defaults to -1 when the extra is absent, and doDisassociateUser then leaves areaNo out of
     * the request.
     */
    private int mAreaNo;
    private String mEmail;
    private String mMobileNumber;
    private int mUserStatus;
    private int mUserRoleOnPanel;

    /**
     * One fixed file in the app's private files directory: saveBitmapFile overwrites it on every
     * avatar change, and the upload reads it back by path.
     */
    private File mNewAvatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before initViewWithValues and initHelp touch them.
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        initViewWithValues();
        initHelp();

        mNewAvatarFile = new File(getFilesDir().getAbsolutePath() + "/edit_user_avatar.jpg");

        // Runs last because it needs mUserId from initViewWithValues and reveals one of the
        // buttons hidden there.
        queryPanelsByUser();
    }

    /**
     * Copies the extras into fields and fills the views; when the intent is null, nothing is read
     * and the fields keep their Java defaults.
     */
    private void initViewWithValues() {
        mToolbarTitleTv.setText(getString(R.string.edit_user_title));

        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getIntExtra("userId", -1);
            mNickname = intent.getStringExtra("nickname");
            mUserStatus = intent.getIntExtra("userStatus", 0);
            mUserRoleOnPanel = intent.getIntExtra("userRoleOnPanel", 0);
            mUserRole = intent.getIntExtra("userRole", 0);
            mAreaNo = intent.getIntExtra("areaNo", -1);

            mNicknameTv.setText(mNickname);
            mNicknameValueTv.setText(mNickname);
            setUserRole(mUserRoleOnPanel);

            // Both actions start hidden; the panel and user-info queries started in onCreate
            // reveal at most one of them.
            mDisassociateButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);

            // For panel role 7 the mobile, password and type rows are hidden with their
            // separators, and neither "mobile" nor "username" is read, so mEmail stays null; the
            // self-removal check in the delete and disassociate callbacks then never matches, and
            // the screen just finishes.
            if (mUserRoleOnPanel == 7) {
                mMobileNumberContainer.setVisibility(View.GONE);
                mPasswordContainer.setVisibility(View.GONE);
                mUserTypeContainer.setVisibility(View.GONE);

                findViewById(R.id.mobile_separator).setVisibility(View.GONE);
                findViewById(R.id.password_separator).setVisibility(View.GONE);
                findViewById(R.id.user_type_separator).setVisibility(View.GONE);
            } else {
                mMobileNumber = intent.getStringExtra("mobile");
                if (!TextUtils.isEmpty(mMobileNumber)) {
                    mMobileTv.setText(Util.formatPhoneNumber(mMobileNumber));
                }

                mEmail = intent.getStringExtra("username");
                mEmailTv.setText(mEmail);
            }

            // An avatar value starting with "http" is not fetched and the default drawable is
            // shown; any other non-empty value is decoded as a local file path.
            String avatarPath = intent.getStringExtra("avatar");
            if (!TextUtils.isEmpty(avatarPath)) {
                if (avatarPath.startsWith("http")) {
                    useDefaultAvatar();
                    avatarPath.contains("default");
                } else {
                    mAvatarIv.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
                }
            } else {
                useDefaultAvatar();
            }

            // Status 1 relabels the password row as resend invitation, matching the branch that
            // changePassword takes for the same status.
            if (mUserStatus == 1) {
                mPasswordText.setText(R.string.master_user_resend_invitation);
            } else {
                mPasswordText.setText(R.string.master_user_reset_password);
            }
        }
    }

    /**
     * Only roles 5 and 6 get their text from UserRole.toText; every other role blanks both labels
     * and makes them INVISIBLE, which keeps their layout space, unlike GONE.
     */
    private void setUserRole(int userRole) {
        if (userRole == 5 || userRole == 6) {
            mUserRoleTv.setVisibility(View.VISIBLE);
            mUserTypeValueTv.setVisibility(View.VISIBLE);
            mUserRoleTv.setText(UserRole.toText(getApplicationContext(), userRole));
            mUserTypeValueTv.setText(UserRole.toText(getApplicationContext(), userRole));
        } else {
            mUserRoleTv.setVisibility(View.INVISIBLE);
            mUserTypeValueTv.setVisibility(View.INVISIBLE);
            mUserRoleTv.setText("");
            mUserTypeValueTv.setText("");
        }
    }

    private void useDefaultAvatar() {
        Drawable dr = ResourcesCompat.getDrawable(getResources(), R.drawable.default_user_avatar_circle, null);
        mAvatarIv.setImageDrawable(dr);
    }

    @OnClick(R.id.btn_help)
    void helpPressed() {
        showHelp(!mIsHelpShown);
    }

    @OnClick(R.id.topbar_back_btn)
    void backPressed() {
        onBackPressed();
    }

    /**
     * show only commits the fragment transaction, so setting the callback right after it still
     * comes before any tap inside the dialog.
     */
    @OnClick({R.id.avatar_iv, R.id.btn_update_avatar})
    void changeAvatar() {
        PhotoPickerDialogFragment fragment = new PhotoPickerDialogFragment();
        fragment.show(getSupportFragmentManager(), fragment.getTag());
        fragment.setCallback(this);
    }

    /**
     * Must leave every help text hidden to match mIsHelpShown being false, or the first help press
     * would look like it does nothing.
     */
    private void initHelp() {
        mIsHelpShown = false;
        mDisarmPinHelp.setVisibility(View.GONE);
        mUserTypeHelp.setVisibility(View.GONE);
        mNicknameHelp.setVisibility(View.GONE);
        mPasswordHelp.setVisibility(View.GONE);
        mMobileNumberHelp.setVisibility(View.GONE);
    }

    /**
     * Returning early when the state already matches keeps the icon and the five help texts in
     * step with mIsHelpShown.
     */
    private void showHelp(boolean isShow) {
        if (mIsHelpShown == isShow) {
            return;
        }
        mIsHelpShown = isShow;

        if (isShow) {
            mDisarmPinHelp.setVisibility(View.VISIBLE);
            mUserTypeHelp.setVisibility(View.VISIBLE);
            mNicknameHelp.setVisibility(View.VISIBLE);
            mPasswordHelp.setVisibility(View.VISIBLE);
            mMobileNumberHelp.setVisibility(View.VISIBLE);
            mHelpImage.setImageResource(R.drawable.help_white_down);
        } else {
            mDisarmPinHelp.setVisibility(View.GONE);
            mUserTypeHelp.setVisibility(View.GONE);
            mNicknameHelp.setVisibility(View.GONE);
            mPasswordHelp.setVisibility(View.GONE);
            mMobileNumberHelp.setVisibility(View.GONE);
            mHelpImage.setImageResource(R.drawable.help);
        }
    }

    /**
     * Only the positive button runs doDisassociateUser; the negative button has a null listener,
     * so it just dismisses the dialog.
     */
    @OnClick(R.id.btn_disassociate_user)
    void disassociateUser() {
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(UserInfoActivity.this);
        dialog.setTitle(getString(R.string.disassociate_user_title, mNickname));
        dialog.setMessage(getString(R.string.disassociate_user_text, mNickname));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.disassociate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDisassociateUser();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Same confirmation pattern as disassociateUser, with doDeleteUser run only from the positive
     * button.
     */
    @OnClick(R.id.btn_delete_user)
    void deleteUser() {
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(UserInfoActivity.this);
        dialog.setTitle(getString(R.string.delete_user_title, mNickname));
        dialog.setMessage(getString(R.string.delete_user_text, mNickname));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteUser();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * The area number goes along with the user id; the PIN result code has no case in
     * onActivityResult, so nothing here is refreshed afterwards.
     */
    @OnClick(R.id.disarm_pin_container)
    void changeDisarmPin() {
        Intent intent = new Intent(UserInfoActivity.this, UserResetPinActivity.class);
        intent.putExtra("nickname", mNickname);
        intent.putExtra("userId", mUserId);
        intent.putExtra("areaNo", mAreaNo);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIN);
    }

    @OnClick(R.id.user_type_container)
    void changeUserType() {
        Intent intent = new Intent(UserInfoActivity.this, UserTypeActivity.class);
        intent.putExtra("userRole", mUserRoleOnPanel);
        intent.putExtra("userId", mUserId);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_USER_TYPE);
    }

    /**
     * The invitation branch reuses REQUEST_CODE_UPDATE_MOBILE, so a "mobile" extra returned from
     * that screen refreshes the mobile row like a normal mobile edit.
     */
    @OnClick(R.id.password_container)
    void changePassword() {
        if (mUserStatus == 1) { // not activated case
            Intent intent = new Intent(UserInfoActivity.this, ResendInvitationActivity.class);
            intent.putExtra("mobile", mMobileNumber);
            intent.putExtra("nickname", mNickname);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_MOBILE);
        } else {
            Intent intent = new Intent(UserInfoActivity.this, ResetPasswordGuideActivity.class);
            intent.putExtra("username", mEmail);
            intent.putExtra("nickname", mNickname);
            intent.putExtra("userId", mUserId);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_PASSWORD);
        }
    }

    @OnClick(R.id.mobile_container)
    void changeMobile() {
        Intent intent = new Intent(UserInfoActivity.this, MobileNumberSettingActivity.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("mobile", mMobileNumber);
        intent.putExtra("nickname", mNickname);
        intent.putExtra("update_mobile", 2);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_MOBILE);
    }

    @OnClick(R.id.user_nickname_container)
    void changeNickname() {
        Intent intent = new Intent(this, NicknameSettingActivity.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("username", mEmail);
        intent.putExtra("nickname", mNickname);
        intent.putExtra("change_nickname_purpose", 1);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_NICKNAME);
    }

    /**
     * Asks any gallery app for an image; the chosen content URI comes back in the
     * REQUEST_CODE_CHOOSE_PICTURE case, and if no app can handle the intent the exception is only
     * printed.
     */
    @Override
    public void onChooseClicked() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no EXTRA_OUTPUT set, the camera app returns a small thumbnail Bitmap in the "data"
     * extra, which the REQUEST_CODE_TAKE_PHOTO case reads.
     */
    @Override
    public void onTakeClicked() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child results are ignored completely, including the photo cases.
        if (resultCode != RESULT_OK) {
            return;
        }

        // bitmap stays null for every non-photo case, so the uploadBitmap call at the end returns
        // immediately for profile edits and for unhandled codes.
        Bitmap bitmap = null;
        int angle = 0;
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_NICKNAME:
                // The nickname is only replaced when the result carries extras, so a bare
                // RESULT_OK keeps the old name.
                if (data != null && data.getExtras() != null) {
                    mNickname = data.getStringExtra("nickname");
                    mNicknameTv.setText(mNickname);
                    mNicknameValueTv.setText(mNickname);
                }
                break;
            case REQUEST_CODE_UPDATE_USER_TYPE:
                if (data != null) {
                    // A missing extra yields 0, which setUserRole treats like any role other than
                    // 5 or 6 and hides the labels.
                    mUserRoleOnPanel = data.getIntExtra("userRole", 0);
                    setUserRole(mUserRoleOnPanel);
                }
                break;
            case REQUEST_CODE_UPDATE_MOBILE:
                if (data != null) {
                    mMobileNumber = data.getStringExtra("mobile");
                    mMobileTv.setText(Util.formatPhoneNumber(mMobileNumber));
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                if (data == null) {
                    return;
                }
                Util.checkShareTimeout();

                Bundle bundle = data.getExtras();
                // The camera thumbnail needs no orientation lookup, so angle stays 0 and
                // modifyOrientation leaves it unrotated.
                bitmap = (Bitmap) bundle.get("data");
                break;
            case REQUEST_CODE_CHOOSE_PICTURE:
                if (data == null) {
                    return;
                }
                Util.checkShareTimeout();

                Uri imageFileUri = data.getData();
                try {
                    // The decode is sampled toward 256x256; if it throws IOException, bitmap stays
                    // null and no upload happens. getOrientation can return -1, which
                    // modifyOrientation treats as no rotation.
                    bitmap = Util.decodeSampledBitmapFromUri(getApplicationContext(), imageFileUri, RESOLUTION_AVATAR_THRESHOLD, RESOLUTION_AVATAR_THRESHOLD);
                    angle = getOrientation(getApplicationContext(), imageFileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

        uploadBitmap(bitmap, angle);
    }

    /**
     * Pipeline: square crop and downscale, then rotate, then write mNewAvatarFile, then preview
     * locally while the upload runs. Saving must come before the upload because the upload reads
     * the file by path, not the Bitmap.
     */
    private void uploadBitmap(Bitmap bitmap, int angle) {
        if (bitmap == null) {
            return;
        }
        // Cropping happens before rotating, so the bitmap is already square and a 90 or 270 degree
        // turn keeps its size.
        bitmap = scaleBitmap(bitmap);
        bitmap = modifyOrientation(bitmap, angle);
        if (bitmap != null) {
            saveBitmapFile(bitmap);
            mAvatarIv.setImageBitmap(bitmap);

            mSpinner.setImageResource(R.drawable.spinner_green);
            Animation an = AnimationUtils.loadAnimation(this, R.anim.progress_spinner);
            mSpinner.setVisibility(View.VISIBLE);
            mSpinner.startAnimation(an);
            // The drawable is captured final for the listener; the gray MULTIPLY filter dims the
            // preview until the upload reports a terminal status.
            final Drawable drawable = mAvatarIv.getDrawable();
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            // The user id is added to the upload URL from RestApiManager as an extra query
            // parameter joined with '&'.
            String url = RestApiManager.getInstance().uploadAvatar() +
                    "&userId=" + mUserId;
            Upload.getInstance().upload(url, mNewAvatarFile.getAbsolutePath(), new Upload.ProgressListener() {
                @Override
                public void onProgressUpdate(Upload.UploadStatus status, String... msgs) {
                    // Both Success and Failure stop the spinner and undim the preview; other
                    // statuses leave the progress display running.
                    if (status == Upload.UploadStatus.Success || status == Upload.UploadStatus.Failure) {
                        mSpinner.clearAnimation();
                        mSpinner.setVisibility(View.GONE);
                        drawable.clearColorFilter();
                    }
                    if (status == Upload.UploadStatus.Failure) {
                        mSpinner.clearAnimation();
                        mSpinner.setVisibility(View.GONE);
                        drawable.clearColorFilter();

                        // On failure the preview goes back to the intent's original avatar.
                        // decodeFile returns null for an http URL or an undecodable path, so the
                        // default drawable is shown instead.
                        Intent intent = getIntent();
                        if (intent != null) {
                            String avatarPath = intent.getStringExtra("avatar");
                            Bitmap avatar = BitmapFactory.decodeFile(avatarPath);
                            if (null != avatar) {
                                mAvatarIv.setImageBitmap(avatar);
                            } else {
                                useDefaultAvatar();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes and rewrites the fixed avatar file as a quality-100 JPEG. An IOException is only
     * printed, and uploadBitmap still goes on to the upload.
     */
    public void saveBitmapFile(Bitmap bitmap) {
        try {
            mNewAvatarFile.delete();

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mNewAvatarFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Center-crops to a square, then shrinks to 256. For 400x300: maxEdge=300 and dx=50, so
     * columns 50 to 349 are kept, giving 300x300, which is wider than 256 and is scaled to
     * 256x256. For 200x300: dy=50 gives 200x200, which is kept as is. A square input skips the
     * crop.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();

        int maxEdge = Math.min(targetWidth, targetHeight);

        int dx = 0;
        int dy = 0;
        if (targetWidth >= targetHeight) {
            dx = (targetWidth - targetHeight) / 2;  // x position to start cut
        } else {
            dy = (targetHeight - targetWidth) / 2;  // y position to start cut
        }

        if (dx != 0 || dy != 0) {
            bitmap = Bitmap.createBitmap(bitmap, dx, dy, maxEdge, maxEdge);
        }

        if (bitmap.getWidth() > RESOLUTION_AVATAR_THRESHOLD) {
            // filter=false uses nearest-neighbour sampling, which is cheap at avatar size.
            bitmap = Bitmap.createScaledBitmap(bitmap, RESOLUTION_AVATAR_THRESHOLD, RESOLUTION_AVATAR_THRESHOLD, false);
        }

        return bitmap;
    }

    /**
     * Reads the MediaStore ORIENTATION column for the picked URI; it returns -1 when the query
     * gives no cursor or not exactly one row, and otherwise the stored degrees.
     */
    private int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        int degree = cursor.getInt(0);

        return degree;
    }

    /**
     * Only 90, 180 and 270 rotate; 0, -1 and any other value return the input bitmap unchanged.
     */
    private Bitmap modifyOrientation(Bitmap bitmap, int angle) {
        if (angle == 90) {
            return rotate(bitmap, 90);
        } else if (angle == 180) {
            return rotate(bitmap, 180);
        } else if (angle == 270) {
            return rotate(bitmap, 270);
        }
        return bitmap;
    }

    /**
     * createBitmap with the rotation matrix returns a new bitmap, with filter true for smooth
     * edges; width and height swap for quarter turns.
     */
    private Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Posts the access token, the user id and, when known, the area number. A JSONException is
     * ignored, and the request goes out with whatever fields were added.
     */
    private void doDisassociateUser() {
        final String accessToken = EasCfg.getUserCfg().readString("access token", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("accessToken", accessToken);
            jo.put("userId", mUserId);

            // -1 is the default used when the launching intent had no "areaNo" extra.
            if (mAreaNo != -1) {
                jo.put("areaNo", mAreaNo);
            }
        } catch (JSONException e) {
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().disassociateUser(),
                jo,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(final Object responseObject, Throwable e) {
                        final CommonResponse resp = (CommonResponse) responseObject;
                        // A null response is reported as a network error; a non-success response
                        // shows the server's error message.
                        if (resp != null) {
                            if (resp.isSuccess()) {
                                EasLogger.i(TAG, "disassociate user ok. userId = " + mUserId);

                                final EasCfg easCfg = EasCfg.getEasCfg();
                                String loggedInUserName = easCfg.readString("user_name", "");
                                // The logged-in name comes from the EasCfg store, while the token
                                // comes from the user config. When the removed user is the current
                                // user, the app logs out and opens login; otherwise the screen
                                // simply finishes.
                                if (loggedInUserName.equals(mEmail)) {
                                    // remove user himself
                                    EasLogger.i(TAG, "user disassociates himself. " + loggedInUserName);
                                    Util.logout();
                                    final Intent intent = new Intent(EasApplication.getInstance(), LoginActivity.class);
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context rather than this activity; CLEAR_TOP
                                    // drops the screens above an existing login instance.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    EasApplication.getInstance().startActivity(intent);
                                } else {
                                    // remove others
                                    finish();
                                }
                            } else {
                                EasLogger.e(TAG, "disassociateUser failure. error = " + resp.getErrorMessage());
                                ToastUtil.showToast(resp.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, e, "disassociateUser failed due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Same flow as doDisassociateUser, but the body never includes areaNo, and success removes the
     * user rather than unlinking them.
     */
    private void doDeleteUser() {
        final String accessToken = EasCfg.getUserCfg().readString("access token", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("accessToken", accessToken);
            jo.put("userId", mUserId);
        } catch (JSONException e) {
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().deleteUser(),
                jo,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(final Object responseObject, Throwable e) {
                        final CommonResponse resp = (CommonResponse) responseObject;
                        if (resp != null) {
                            if (resp.isSuccess()) {
                                EasLogger.i(TAG, "delete user ok. userId = " + mUserId);

                                final EasCfg easCfg = EasCfg.getEasCfg();
                                String loggedInUserName = easCfg.readString("user_name", "");
                                if (loggedInUserName.equals(mEmail)) {
                                    // remove user himself
                                    EasLogger.i(TAG, "user deletes himself. " + loggedInUserName);
                                    Util.logout();
                                    final Intent intent = new Intent(EasApplication.getInstance(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    EasApplication.getInstance().startActivity(intent);
                                } else {
                                    // remove others
                                    finish();
                                }
                            } else {
                                EasLogger.e(TAG, "deleteUser failure. error = " + resp.getErrorMessage());
                                ToastUtil.showToast(resp.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, e, "deleteUser failed due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Fetches the target user's panels to decide which removal action to offer. Disassociate is
     * shown directly when the user has more than one panel and the logged-in role, read with
     * default -99, is 5, or when the target's panel role is 1 through 4. Otherwise getUserInfo
     * decides.
     */
    private void queryPanelsByUser() {
        final String accessToken = EasCfg.getUserCfg().readString("access token", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("accessToken", accessToken);
            jo.put("userId", mUserId);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().queryPanelsByUser(),
                jo,
                new RestResult(QueryPanelsByUserResponse.class) {
                    @Override
                    public void postResult(Object responseObject, Throwable e) {
                        QueryPanelsByUserResponse response = (QueryPanelsByUserResponse) responseObject;
                        if (response != null) {
                            int role = EasCfg.getUserCfg().readInt("user_role", -99);
                            List<?> panelUserInfoList = response.getPanels();
                            // Example: target role 6 on three panels. A logged-in role of 5 shows
                            // disassociate at once; a logged-in role of 6 falls through to
                            // getUserInfo.
                            if ((panelUserInfoList.size() > 1 && role == 5) ||
                                    mUserRoleOnPanel == 1 || mUserRoleOnPanel == 2 || mUserRoleOnPanel == 3 || mUserRoleOnPanel == 4) {
                                mDisassociateButton.setVisibility(View.VISIBLE);
                            } else {
                                // let the user's current panel areas decide between disassociate and delete
                                getUserInfo();
                            }

                            // The error message is toasted after the button decision has already
                            // been made from the returned panel list.
                            if (!response.isSuccess()) {
                                EasLogger.e(TAG, "queryPanelsByUser failure. error = " + response.getErrorMessage());
                                ToastUtil.showToast(response.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, e, "queryPanelsByUser failed due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Offers disassociate only when the target's current panel lists exactly two areas; any other
     * count, a null list, a missing panel or any failure shows delete.
     */
    private void getUserInfo() {
        final String accessToken = EasCfg.getUserCfg().readString("access token", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("accessToken", accessToken);
            jo.put("userId", mUserId);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().getUserInfo(),
                jo,
                new RestResult(GetUserInfoResponse.class) {
                    @Override
                    public void postResult(Object responseObject, Throwable e) {
                        if (responseObject != null) {
                            GetUserInfoResponse resp = (GetUserInfoResponse) responseObject;
                            if (resp.isSuccess()) {
                                GetUserInfoResponse.UserPanel panel = resp.getCurrentPanel();
                                if (panel != null) {
                                    List<?> areaList = panel.getAreas();
                                    if (areaList == null) {
                                        areaList = new ArrayList<>();
                                    }
                                    // Example: 1 area shows delete, 2 areas show disassociate, 3
                                    // areas show delete; a null list counts as 0 and shows delete.
                                    if (areaList.size() == 2) {
                                        mDisassociateButton.setVisibility(View.VISIBLE);
                                    } else {
                                        mDeleteButton.setVisibility(View.VISIBLE);
                                    }
                                    // Returning here keeps the fallback below from also showing
                                    // the delete button once one button has been chosen.
                                    return;
                                }
                            } else {
                                EasLogger.e(TAG, "getUserInfo Failed -- resp = " + resp.toString());
                            }
                        } else {
                            EasLogger.e(TAG, "getUserInfo Failed -- network failure");
                        }

                        // Reached on a null response, a non-success response or a missing current
                        // panel, so some removal action is always offered.
                        mDeleteButton.setVisibility(View.VISIBLE);
                    }
                });
    }
}
