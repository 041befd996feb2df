package com.veltemex.eas.android.masteruser;

import static com.veltemex.eas.android.masteruser.Users.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MobileNumberSettingActivity;
import com.veltemex.eas.android.activity.NicknameSettingActivity;
import com.veltemex.eas.android.activity.masteruser.ResendInvitationActivity;
import com.veltemex.eas.android.activity.masteruser.ResetPasswordGuideActivity;
import com.veltemex.eas.android.activity.masteruser.ResultActivity;
import com.veltemex.eas.android.activity.masteruser.UserInfoActivity;
import com.veltemex.eas.android.activity.masteruser.UserListActivity;
import com.veltemex.eas.android.activity.masteruser.UserResetPinActivity;
import com.veltemex.eas.android.activity.masteruser.UserTypeActivity;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.CloudState;

/** Editing, resetting and removing another user from the user list. */
@RunWith(AppTestRunner.class)
public class UserEditTest {

    private CloudState.User erin;

    @Before
    public void logInAsMaster() throws Exception {
        logIn(MASTER, "Master123!");
        erin = addUser("Erin", "erin@home.example", "+64215550122", 6, 1);
    }

    /** Taps a user's cell in an area's grid and opens UserInfoActivity as the list does. */
    private static UserInfoActivity openUser(String nickName, int areaIndex) {
        UserListActivity list = openUserList().get();
        GridView grid = grid(list, areaIndex);
        Intent intent = tap(list, grid, positionOf(grid, nickName));
        assertStarts(UserInfoActivity.class, intent);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // The screen counts as loaded once either button shows; which one shows depends on how
        // many areas the user belongs to, as the delete test checks.
        Wait.until(() -> info.findViewById(R.id.btn_delete_user).getVisibility() == View.VISIBLE
                || info.findViewById(R.id.btn_disassociate_user).getVisibility() == View.VISIBLE);
        return info;
    }

    /** Starts a child screen by clicking a row, and hands its result back when it finishes. */
    private static <T extends Activity> T open(Activity parent, int row, Class<T> screen) {
        // The click starts the child for a result; the short settle lets the start happen before
        // the intent is peeked.
        parent.findViewById(row).performClick();
        Wait.settle(50);
        // Peeking leaves the intent queued, so returnResult can later take it with getNext.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertStarts(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        // Passing the intent that was started lets Robolectric match the result to its request
        // code.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog; used after the delete and disassociate
        // clicks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editNicknameMobileUserTypeAndAvatar() {
        UserInfoActivity info = openUser("Erin", 0);
        assertTrue(state().calls.contains("v2/queryPanelsByUser"));
        assertTrue(state().calls.contains("v2/getUserInfo"));
        assertEquals("erin@home.example", text(info, R.id.email_tv));
        assertEquals(UserRole.toText(info, 6), text(info, R.id.role_tv));
        info.findViewById(R.id.btn_help).performClick();
        // The help button reveals a second view describing the role.
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_type_tv2).getVisibility());
        Wait.settle(50);

        NicknameSettingActivity nickname = open(info, R.id.user_nickname_container, NicknameSettingActivity.class);
        ((EditText) nickname.findViewById(R.id.nickname_edit)).setText("Erin B");
        // Leaving through the back container submits the nickname; the wait for isFinishing makes
        // sure the screen is done before its result is passed back.
        nickname.findViewById(R.id.backContainer).performClick();
        Wait.until(nickname::isFinishing);
        returnResult(info, nickname);
        assertEquals("Erin B", erin.nickName);
        assertEquals("Erin B", text(info, R.id.nickname_tv));
        Wait.settle(50);

        MobileNumberSettingActivity mobile = open(info, R.id.mobile_container, MobileNumberSettingActivity.class);
        ((EditText) mobile.findViewById(R.id.mobile_number_edit)).setText("215550133");
        mobile.findViewById(R.id.backContainer).performClick();
        Wait.until(mobile::isFinishing);
        returnResult(info, mobile);
        // The number is typed without a country code and stored as 64 followed by it, with no plus
        // sign.
        assertEquals("64215550133", erin.mobile);
        Wait.settle(50);

        UserTypeActivity type = open(info, R.id.user_type_container, UserTypeActivity.class);
        // Picking the no_auth option sets the panel role to 5, which the info screen shows after
        // the result comes back.
        type.findViewById(R.id.container_no_auth).performClick();
        Wait.settle(50);
        type.findViewById(R.id.backContainer).performClick();
        Wait.until(type::isFinishing);
        returnResult(info, type);
        assertEquals(5, state().panel(1001).user(erin.userId).userRoleOnPanel);
        assertEquals(UserRole.toText(info, 5), text(info, R.id.role_tv));
        Wait.settle(50);

        // Avatar: the camera's thumbnail is cropped, saved and uploaded for this user.
        Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        info.onTakeClicked();
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, camera);
        Wait.until(() -> !erin.avatar.contains("default"));
    }

    @Test
    public void resetAnotherUsersPin() {
        UserInfoActivity info = openUser("Erin", 0);
        UserResetPinActivity pin = open(info, R.id.disarm_pin_container, UserResetPinActivity.class);
        // The same PIN is typed twice, as entry and then confirmation.
        typePin(pin, "4321");
        typePin(pin, "4321");
        Intent resultIntent = next(pin);
        assertEquals(ResultActivity.PURPOSE_RESET_PIN, resultIntent.getIntExtra("purpose", 0));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        // The subtitle shows the success text formatted with the user's nickname.
        Wait.until(() -> text(result, R.id.subtitle).equals(result.getString(R.string.change_other_user_pin_ok, "Erin")));
        assertEquals("4321", state().panel(1001).user(erin.userId).pin);
        // After 2000 ms the result screen closes itself.
        advance(2000);
        assertTrue(result.isFinishing());

        // The master's PIN cannot be given to another user.
        ResultActivity taken = Robolectric.buildActivity(ResultActivity.class,
                new Intent(resultIntent).putExtra("pin", "1234")).setup().get();
        Wait.until(taken::isFinishing);
        assertEquals(taken.getString(R.string.setup_error_invalid_pin_code), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", state().panel(1001).user(erin.userId).pin);
    }

    @Test
    public void sendAPasswordResetLinkOrResendAPendingInvitation() {
        UserInfoActivity info = openUser("Erin", 0);
        // A user with an e-mail gets a reset row; a user added without one gets a
        // resend-invitation row, as checked below.
        assertEquals(info.getString(R.string.master_user_reset_password), text(info, R.id.password_tv));
        ResetPasswordGuideActivity guide = open(info, R.id.password_container, ResetPasswordGuideActivity.class);
        guide.findViewById(R.id.btn_next).performClick();
        Intent resetIntent = next(guide);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resetIntent).setup().get();
        Wait.until(() -> state().messages.contains("email erin@home.example password reset link"));
        Wait.until(() -> text(result, R.id.subtitle).startsWith("A password reset link has been sent"));

        // Added with a null e-mail, this user is reached by SMS.
        addUser("Fay", null, "+64215550144", 6, 1);
        UserInfoActivity pending = openUser("Fay", 0);
        assertEquals(pending.getString(R.string.master_user_resend_invitation), text(pending, R.id.password_tv));
        ResendInvitationActivity resend = open(pending, R.id.password_container, ResendInvitationActivity.class);
        resend.findViewById(R.id.btn_next).performClick();
        ResultActivity sent = Robolectric.buildActivity(ResultActivity.class, next(resend)).setup().get();
        Wait.until(() -> text(sent, R.id.subtitle).startsWith("An invitation link has been sent"));
        assertTrue(state().messages.contains("sms +64215550144 invitation"));

        // Refused (the session is gone), the screen ends instead of spinning on.
        state().sessions.clear();
        // The same reset intent is reused, so only the cleared sessions differ from the earlier
        // successful run.
        ResultActivity refused = Robolectric.buildActivity(ResultActivity.class, resetIntent).setup().get();
        Wait.until(refused::isFinishing);
    }

    @Test
    public void deleteAOneAreaUserOrDisassociateATwoAreaUser() {
        UserInfoActivity info = openUser("Erin", 0);
        // A user of one area gets only the delete button; disassociate stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.btn_disassociate_user).getVisibility());
        info.findViewById(R.id.btn_delete_user).performClick();
        confirm();
        Wait.until(info::isFinishing);
        // Deletion removes the user from both the global user list and the panel.
        assertNull(state().user(erin.userId));
        assertNull(state().panel(1001).user(erin.userId));

        // This user belongs to areas 1 and 2 and is opened from the second grid; disassociating
        // drops only that area, leaving [1].
        CloudState.User gus = addUser("Gus", "gus@home.example", "+64215550155", 6, 1, 2);
        UserInfoActivity both = openUser("Gus", 1);
        assertEquals(View.GONE, both.findViewById(R.id.btn_delete_user).getVisibility());
        both.findViewById(R.id.btn_disassociate_user).performClick();
        confirm();
        Wait.until(both::isFinishing);
        assertEquals("[1]", state().panel(1001).user(gus.userId).areaNos.toString());
    }

    @Test
    public void removingOneselfEndsTheSessionAndShowsTheLoginForm() {
        // The master is opened from its own cell; it belongs to two areas, so disassociate is
        // offered.
        UserInfoActivity self = openUser("Master", 0);
        self.findViewById(R.id.btn_disassociate_user).performClick();
        confirm();
        // With a default of true, a missing key would count as still logged in, so the wait needs
        // the flag actually set to false.
        Wait.until(() -> !EasCfg.getEasCfg().readBoolean("logined", true));
        assertEquals("[2]", state().panel(1001).user(1).areaNos.toString());
        assertEquals("", EasCfg.getUserCfg().readString("access token", ""));
        // The login screen is started from the application context, not from the info screen.
        Intent login = shadowOf(EasApplication.getInstance()).getNextStartedActivity();
        assertStarts(LoginActivity.class, login);
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(form.isFinishing());
        // The login form stays open and starts no further screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
