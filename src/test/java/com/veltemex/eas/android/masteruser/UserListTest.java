package com.veltemex.eas.android.masteruser;

import static com.veltemex.eas.android.masteruser.Users.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.PasswordSettingVerifyOldActivity;
import com.veltemex.eas.android.activity.masteruser.AttachOldUserActivity;
import com.veltemex.eas.android.activity.masteruser.NewUserInviteMobileActivity;
import com.veltemex.eas.android.activity.masteruser.NewUserNameActivity;
import com.veltemex.eas.android.activity.masteruser.NewUserPinActivity;
import com.veltemex.eas.android.activity.masteruser.ResultActivity;
import com.veltemex.eas.android.activity.masteruser.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.CloudState;

/** The user list and adding users. */
@RunWith(AppTestRunner.class)
public class UserListTest {

    @Before
    public void logInAsMaster() throws Exception {
        logIn(MASTER, "Master123!");
    }

    @Test
    public void theListShowsEachAreasUsersPendingInvitationsAndTheAddCell() {
        // Added without an e-mail, this user shows the pending-invitation badge in the grid.
        addUser("Anna", null, "+64215550111", 6, 1);
        // Settings' Users row asks for the password first.
        Intent users = new Intent(RuntimeEnvironment.getApplication(), PasswordSettingVerifyOldActivity.class)
                .putExtra(PasswordSettingVerifyOldActivity.VERIFY_PASSWORD_PURPOSE, PasswordSettingVerifyOldActivity.VIEW_USER_LIST);
        PasswordSettingVerifyOldActivity verify = Robolectric.buildActivity(PasswordSettingVerifyOldActivity.class, users).setup().get();
        ((EditText) verify.findViewById(R.id.password_edit)).setText("Master123!");
        verify.findViewById(R.id.btn_next).performClick();
        // The check screen starts the list only after a delay, so time is advanced and the test
        // waits for a started activity.
        advance(500);
        Wait.until(() -> org.robolectric.Shadows.shadowOf(verify).peekNextStartedActivity() != null);
        Intent listIntent = next(verify);
        assertStarts(UserListActivity.class, listIntent);

        UserListActivity list = openUserList(listIntent).get();

        // Grids follow the area order; each count includes the trailing add cell.
        assertEquals("House", areaTitle(list, 0));
        assertEquals("Garage", areaTitle(list, 1));
        GridView house = grid(list, 0);
        // First area: the master, the pending user and the add cell.
        assertEquals(3, house.getAdapter().getCount());
        assertEquals("Master", cellName(house, 0));
        assertEquals("Anna", cellName(house, 1));
        assertEquals(View.GONE, cell(house, 0).findViewById(R.id.invitation_pending).getVisibility());
        assertEquals(View.VISIBLE, cell(house, 1).findViewById(R.id.invitation_pending).getVisibility());
        assertEquals(View.VISIBLE, cell(house, 2).findViewById(R.id.add_user_btn).getVisibility());
        assertEquals(2, grid(list, 1).getAdapter().getCount());
    }

    @Test
    public void aUserOfBothAreasGetsTheAvatarInBothGridsAndNoUserCellIsEmpty() {
        state().picture("avatar/1-photo.png", 0x3366CC);
        state().user(1).avatar = "https://api.panelhost.example/avatar/1-photo.png";
        addUser("Anna", "anna@home.example", "+64215550111", 6, 1, 2);
        UserListActivity list = openUserList().get();

        for (int area = 0; area < 2; area++) {
            GridView grid = grid(list, area);
            // Waiting for cell 0's spinner to go gives the avatar download time to finish.
            Wait.until(() -> cell(grid, 0).findViewById(R.id.spinner_view).getVisibility() == View.GONE);
            // The loop stops before the last cell, the add button, which has no avatar; the user's
            // name is the failure message.
            for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
                assertNotNull(cellName(grid, i), ((ImageView) cell(grid, i).findViewById(R.id.avatar_view)).getDrawable());
            }
        }
    }

    @Test
    public void aStandardUserIsRefusedTheList() throws Exception {
        addUser("Anna", "anna@home.example", "+64215550111", 6, 1);
        logIn("anna@home.example", "Secret123!");
        Robolectric.buildActivity(UserListActivity.class).setup();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Logged in as the added user, opening the list gives only this toast.
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteByMobileCreatesAPendingUserShownInTheList() {
        ActivityController<UserListActivity> list = openUserList();
        GridView house = grid(list.get(), 0);
        // Tapping the last cell, the add button, starts the invite screen, with areaNo 1 for the
        // first grid.
        Intent add = tap(list.get(), house, house.getAdapter().getCount() - 1);
        assertStarts(NewUserInviteMobileActivity.class, add);
        assertEquals(1, add.getIntExtra("areaNo", -1));

        NewUserInviteMobileActivity invite = Robolectric.buildActivity(NewUserInviteMobileActivity.class, add).setup().get();
        View next = invite.findViewById(R.id.btn_next);
        ((EditText) invite.findViewById(R.id.mobile_number_edit)).setText("2155");
        // Four digits keep Next disabled; a nine-digit number enables it.
        assertFalse(next.isEnabled());
        ((EditText) invite.findViewById(R.id.mobile_number_edit)).setText("215550199");
        assertTrue(next.isEnabled());
        // A full number triggers a v2/queryUserByMobile lookup; for an unknown number the button
        // keeps the plain Next label.
        Wait.until(() -> state().calls.contains("v2/queryUserByMobile"));
        Wait.settle(200);
        assertEquals(invite.getString(R.string.next), text(invite, R.id.btn_next));

        next.performClick();
        advance(800);
        // The next screen starts after a delay, hence the time advance and the wait for a started
        // activity.
        Wait.until(() -> org.robolectric.Shadows.shadowOf(invite).peekNextStartedActivity() != null);
        Intent name = next(invite);
        assertStarts(NewUserNameActivity.class, name);
        NewUserNameActivity nameScreen = Robolectric.buildActivity(NewUserNameActivity.class, name).setup().get();
        ((EditText) nameScreen.findViewById(R.id.editor)).setText("Bob");
        nameScreen.findViewById(R.id.btn_next).performClick();

        Intent resultIntent = next(nameScreen);
        assertStarts(ResultActivity.class, resultIntent);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Wait.until(() -> text(result, R.id.subtitle).startsWith("The invitation has been sent"));
        CloudState.User bob = state().users.get(state().users.size() - 1);
        assertEquals("Bob", bob.nickName);
        assertEquals("64215550199", bob.mobile);
        assertEquals(1, bob.userStatus);
        assertEquals("[1]", state().panel(1001).user(bob.userId).areaNos.toString());
        // The SMS goes to the number as stored, without a plus sign.
        assertTrue(state().messages.contains("sms 64215550199 invitation"));

        advance(2000);
        Intent back = next(result);
        assertStarts(UserListActivity.class, back);
        // After 2000 ms the result screen starts the list again; that intent is delivered to the
        // existing list through pause, newIntent and resume, which must reload to three cells.
        list.pause().newIntent(back).resume();
        Wait.until(() -> grid(list.get(), 0).getAdapter().getCount() == 3);
        GridView updated = grid(list.get(), 0);
        int bobCell = positionOf(updated, "Bob");
        assertEquals(View.VISIBLE, cell(updated, bobCell).findViewById(R.id.invitation_pending).getVisibility());
    }

    /** Opens the invite screen from the add cell of an area's grid. */
    private static NewUserInviteMobileActivity openInvite(int areaIndex) {
        // Builds a new list activity on every call.
        ActivityController<UserListActivity> list = openUserList();
        GridView grid = grid(list.get(), areaIndex);
        Intent add = tap(list.get(), grid, grid.getAdapter().getCount() - 1);
        return Robolectric.buildActivity(NewUserInviteMobileActivity.class, add).setup().get();
    }

    @Test
    public void aKnownNumberIsAttachedToTheArea() {
        CloudState.User carol = new CloudState.User();
        carol.userId = 9;
        carol.nickName = "Carol";
        carol.username = "carol@else.example";
        carol.mobile = "+64219876543";
        carol.userRole = 6;
        state().users.add(carol);

        NewUserInviteMobileActivity invite = openInvite(1);
        ((EditText) invite.findViewById(R.id.mobile_number_edit)).setText("219876543");
        String attach = invite.getString(R.string.attach_user_to_this_panel, "Carol");
        Wait.until(() -> text(invite, R.id.btn_next).equals(attach));
        invite.findViewById(R.id.btn_next).performClick();
        advance(800);
        Wait.until(() -> org.robolectric.Shadows.shadowOf(invite).peekNextStartedActivity() != null);
        Intent attachIntent = next(invite);
        assertStarts(AttachOldUserActivity.class, attachIntent);

        AttachOldUserActivity confirm = Robolectric.buildActivity(AttachOldUserActivity.class, attachIntent).setup().get();
        assertEquals(attach, text(confirm, R.id.btn_next));
        confirm.findViewById(R.id.btn_next).performClick();
        Intent resultIntent = next(confirm);
        assertEquals(ResultActivity.PURPOSE_ASSOCIATE_OLD_USER, resultIntent.getIntExtra("purpose", 0));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Wait.until(() -> text(result, R.id.subtitle).equals(result.getString(R.string.attach_old_user_ok, "Carol")));
        // Attached from the second grid, the user ends up in area 2 with panel role 6.
        assertEquals("[2]", state().panel(1001).user(9).areaNos.toString());
        assertEquals(6, state().panel(1001).user(9).userRoleOnPanel);

        // Attaching the same account to the same area again is refused and the screen closes.
        ResultActivity again = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Wait.until(again::isFinishing);
        assertEquals("user already exists on this panel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPinOnlyUserNeedsTheSamePinTwiceAndAFreePin() {
        NewUserInviteMobileActivity invite = openInvite(0);
        // The setup button skips the mobile entry and starts the name screen with purpose 2.
        invite.findViewById(R.id.btn_setup).performClick();
        Intent nameIntent = next(invite);
        assertEquals(2, nameIntent.getIntExtra("purpose", 0));
        NewUserNameActivity name = Robolectric.buildActivity(NewUserNameActivity.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.editor)).setText("Dave");
        name.findViewById(R.id.btn_next).performClick();

        ActivityController<NewUserPinActivity> pinScreen = Robolectric.buildActivity(NewUserPinActivity.class, next(name)).setup();
        NewUserPinActivity pin = pinScreen.get();
        typePin(pin, "1111");
        typePin(pin, "2222");
        // Two different entries show the not-match error.
        assertEquals(pin.getString(R.string.new_pin_not_match), text(pin, R.id.error_note));
        assertTrue(pin.findViewById(R.id.error_note).isShown());

        // The master's PIN is taken.
        typePin(pin, "1234");
        typePin(pin, "1234");
        ResultActivity taken = Robolectric.buildActivity(ResultActivity.class, next(pin)).setup().get();
        Wait.until(taken::isFinishing);
        assertEquals(taken.getString(R.string.setup_error_invalid_pin_code), ShadowToast.getTextOfLatestToast());
        // The PIN screen is paused and resumed, as when coming back from the refused result,
        // before the next PIN is typed.
        pinScreen.pause().resume();

        typePin(pin, "5678");
        typePin(pin, "5678");
        Intent resultIntent = next(pin);
        // The chosen PIN reaches the result screen as the "pin" extra, and the user is created
        // only once that screen runs.
        assertEquals("5678", resultIntent.getStringExtra("pin"));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Wait.until(() -> text(result, R.id.subtitle).equals(result.getString(R.string.account_created, "Dave")));
        CloudState.User dave = state().users.get(state().users.size() - 1);
        assertEquals("Dave", dave.nickName);
        assertEquals(7, state().panel(1001).user(dave.userId).userRoleOnPanel);
        assertEquals("5678", state().panel(1001).user(dave.userId).pin);
        assertEquals("[1]", state().panel(1001).user(dave.userId).areaNos.toString());
        advance(2000);
        // After 2000 ms the result screen returns to the user list.
        assertStarts(UserListActivity.class, next(result));
    }
}
