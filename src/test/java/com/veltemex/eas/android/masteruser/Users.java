package com.veltemex.eas.android.masteruser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.masteruser.UserListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the user management tests. */
final class Users {
    /**
     * The seed master's username.
     */
    static final String MASTER = "master@home.example";

    private Users() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    static void logIn(String username, String password) throws Exception {
        Session.logIn(username, password);
    }

    /** A user of the seed panel: role 6 with a mobile (pending or not), or PIN-only (role 7). */
    static CloudState.User addUser(String nickName, String username, String mobile, int role, int... areaNos) {
        CloudState.User user = new CloudState.User();
        // The new id is one above the largest existing one, so ids never collide: for ids 1 and 3
        // it gives 4.
        for (CloudState.User other : state().users) {
            user.userId = Math.max(user.userId, other.userId + 1);
        }
        user.nickName = nickName;
        user.username = username;
        // Only users with a username get a password.
        user.password = username == null ? null : "Secret123!";
        user.mobile = mobile;
        user.userRole = role;
        // A user with no username but with a mobile gets status 1, which the list shows as a
        // pending invitation; every other user gets 0.
        user.userStatus = username == null && mobile != null ? 1 : 0;
        user.selectedPanelId = 1001;
        state().users.add(user);
        CloudState.PanelUser onPanel = new CloudState.PanelUser();
        onPanel.userId = user.userId;
        // The account role is also used as the role on the panel.
        onPanel.userRoleOnPanel = role;
        for (int areaNo : areaNos) {
            onPanel.areaNos.add(areaNo);
        }
        state().panel(1001).users.add(onPanel);
        return user;
    }

    static ActivityController<UserListActivity> openUserList() {
        return openUserList(null);
    }

    static ActivityController<UserListActivity> openUserList(Intent intent) {
        ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class, intent).setup();
        // The list has loaded once the per-area layout has children, or once the single grid holds
        // more than the add cell.
        Wait.until(() -> ((LinearLayout) list.get().findViewById(R.id.filtered_users)).getChildCount() > 0
                || ((GridView) list.get().findViewById(R.id.gridview_users)).getAdapter().getCount() > 1);
        return list;
    }

    /** The grid of an area: the seed panel has two areas, so each has a title and a grid. */
    static GridView grid(Activity list, int areaIndex) {
        LinearLayout areas = list.findViewById(R.id.filtered_users);
        // Titles and grids alternate, so area i's title is child 2i and its grid is child 2i+1:
        // area index 1 uses children 2 and 3.
        return (GridView) areas.getChildAt(areaIndex * 2 + 1);
    }

    static String areaTitle(Activity list, int areaIndex) {
        LinearLayout areas = list.findViewById(R.id.filtered_users);
        return ((TextView) areas.getChildAt(areaIndex * 2)).getText().toString();
    }

    /** The cell the grid's adapter shows at a position. */
    static View cell(GridView grid, int position) {
        // Passing a null convertView builds a fresh view, not the one on screen, so checks read
        // the adapter's binding.
        return grid.getAdapter().getView(position, null, grid);
    }

    static String cellName(GridView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.text_username)).getText().toString();
    }

    static int positionOf(GridView grid, String nickName) {
        // The add cell in the last position is skipped, and -1 means no user has that nickname.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            if (cellName(grid, i).equals(nickName)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a cell and returns the screen it starts. */
    static Intent tap(Activity list, GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, 0);
        // Taking the started intent consumes it, and the result is null if the tap started
        // nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the main looper past delayed steps (ResultActivity's 2 s outcome, 800 ms Next). */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void typePin(Activity activity, String pin) {
        int[] keys = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (char c : pin.toCharArray()) {
            // Only digits are allowed, because any other character indexes outside keys.
            activity.findViewById(keys[c - '0']).performClick();
            // ButterKnife's click listener takes the next click only after a posted reset.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // CenteredDrawableButton shows its text in its one child.
        TextView textView = (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
        return textView.getText().toString();
    }
}
