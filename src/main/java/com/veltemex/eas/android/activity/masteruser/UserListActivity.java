/*
 * Fetches the current panel's users with getUserList on every onResume and lays them out in cells
 * sized from the screen width. Zero or one area goes into the fixed mGridView. Two or more areas
 * each get a title and a new DeviceGridView added to mLinerLayout. Avatars with an http URL are
 * downloaded through one static AvatarDownloadManager; each finished download swaps the URL for a
 * local path on the matching User objects and refreshes the affected adapters. Cell clicks go
 * through UserClickListener, which passes its grid's area number on. mGetUserListCancellable
 * tracks the pending request: it is cancelled before a new call starts and again in onStop.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltemex.eas.android.AvatarDownloadManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.GetUserListResponse;
import com.veltemex.eas.android.rest.entity.User;
import com.veltemex.eas.android.ui.DeviceGridView;
import com.veltemex.eas.android.ui.adapter.UsersAdapter;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users of the current panel in a grid, one titled grid per area when the panel has two or more.
 * The last cell of each grid adds a user; a user cell opens the edit screen. The list is fetched
 * again every time the screen is shown, including after ResultActivity returns here with
 * "add_user_result".
 */
public class UserListActivity extends BaseActivity {

    private static final String TAG = UserListActivity.class.getSimpleName();

    /**
     * Used both in the cell-width formula in onCreate and as the column count of every per-area
     * grid.
     */
    private static final int COLUMN_NUMBER = 3;
    private static final int PADDING_DP = 10;
    private static final int SPACING_DP = 10;

    // Views bound by UserListActivity_ViewBinding.
    DeviceGridView mGridView;
    LinearLayout mLinerLayout;
    ScrollView mScrollView;
    TextView mToolBarText;

    /**
     * One downloader for every user list screen; each one has its own thread pool.
     */
    private static AvatarDownloadManager sAvatarDownloadManager;

    private UsersAdapter mUsersAdapter;
    private int mItemWidth;
    private int mItemHeight;
    private RestApiCaller.Cancellable mGetUserListCancellable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ButterKnife.bind(this);

        mToolBarText.setText(getString(R.string.edit_users_title));

        // Three columns with 10dp padding and spacing, cells in the 108:150 ratio of the sensor grid.
        int screenWidthDp = Util.px2dip(this, Util.getScreenSize(this).x);
        // Integer division in dp; for example, on a 360dp-wide screen, (360 - 20 - 20) / 3 = 106dp
        // per cell.
        int itemWidthDp = (screenWidthDp - PADDING_DP * 2 - SPACING_DP * (COLUMN_NUMBER - 1)) / COLUMN_NUMBER;
        mItemWidth = Util.dip2px(this, itemWidthDp);
        // Multiplying before dividing keeps the precision: a 212px cell gives 212 * 150 / 108 =
        // 294px tall.
        mItemHeight = mItemWidth * 150 / 108;

        mGridView.setColumnWidth(mItemWidth);
        mGridView.setVerticalScrollBarEnabled(false);
        mUsersAdapter = new UsersAdapter(this, mItemWidth, mItemHeight);
        mGridView.setAdapter(mUsersAdapter);
        // -1 marks the fixed single grid, so its clicks send no areaNo extra.
        mGridView.setOnItemClickListener(new UserClickListener(-1));

        // Only the first instance creates the downloader; later instances reuse it, together with
        // its callback setting.
        if (sAvatarDownloadManager == null) {
            sAvatarDownloadManager = new AvatarDownloadManager("user_avatars");
            sAvatarDownloadManager.needCallback(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ResultActivity comes back here after adding a user; onResume then fetches the new list.
        setIntent(intent);
        // The extra is only logged; the list itself is refreshed by onResume, which follows.
        EasLogger.i(TAG, "add_user_result = " + intent.getIntExtra("add_user_result", RESULT_CANCELED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so edits made on the user screens show up without
        // any result handling.
        getUserList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only hides the progress dialog; a request that is still running is cancelled later, in
        // onStop.
        ProgressFragment.dismissProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkAutoLogin();
        // Cancelling here keeps a late answer from updating a screen that is no longer visible;
        // onResume starts a new request.
        Util.cancelOngoingRestCall(mGetUserListCancellable);
        mGetUserListCancellable = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Exit slides out to the right with no enter animation. It applies to every finish, onBack
        // included.
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    void onBack() {
        finish();
    }

    private void getUserList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty token is sent when none is stored. put only throws for a null key or a
            // non-finite number, neither of which can occur here, so the catch is empty.
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
        } catch (JSONException e) {
        }
        // Only the latest request may update the grid; an earlier one still pending is dropped.
        Util.cancelOngoingRestCall(mGetUserListCancellable);
        ProgressFragment.showProgress(this, "");
        mGetUserListCancellable = RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getUserList(), jsonObject,
                new RestResult(GetUserListResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable throwable) {
                        // Cleared first so that a later cancel does not target a call that has
                        // already finished.
                        mGetUserListCancellable = null;
                        ProgressFragment.dismissProgress();
                        // A null result means the call itself failed; the throwable is logged and
                        // a generic network error toast is shown.
                        if (result != null) {
                            GetUserListResponse resp = (GetUserListResponse) result;
                            if (resp.isSuccess()) {
                                updateUserList(resp.getAreas());
                            } else {
                                EasLogger.e(TAG, "getUserList failure. resp = " + resp.toString());
                                ToastUtil.showToast(resp.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, throwable, "getUserList network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * One area fills the fixed grid; two or more get a title and a grid each. With no area the
     * fixed grid shows only the add cell.
     */
    private void updateUserList(List<GetUserListResponse.AreasUserList> areas) {
        // Two or more areas use titled grids. Null, zero or one area uses the fixed grid.
        if (areas != null && areas.size() >= 2) {
            mGridView.setVisibility(View.GONE);
            // Cleared first so that a repeated fetch on resume does not append a second copy of
            // every area grid.
            mLinerLayout.removeAllViews();
            mLinerLayout.setVisibility(View.VISIBLE);
            List<User> users = new ArrayList<>();
            List<UsersAdapter> adapters = new ArrayList<>();
            for (int i = 0; i < areas.size(); i++) {
                // The first title gets no top margin. Users from every area are gathered into one
                // list for the avatar downloads.
                adapters.add(addAreaGrid(areas.get(i), i == 0));
                if (areas.get(i).getUsers() != null) {
                    users.addAll(areas.get(i).getUsers());
                }
            }
            // A user of several areas stands in several grids: one download serves them all.
            downloadAvatars(users, adapters);
        } else {
            // Removes area grids left over from an earlier answer that had several areas.
            mLinerLayout.removeAllViews();
            mLinerLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            // With zero areas, or a null list, setData gets null and downloadAvatars returns at
            // once.
            List<User> users = (areas != null && areas.size() == 1) ? areas.get(0).getUsers() : null;
            mUsersAdapter.setData(users);
            downloadAvatars(users, Collections.singletonList(mUsersAdapter));
        }
    }

    private UsersAdapter addAreaGrid(GetUserListResponse.AreasUserList area, boolean isFirst) {
        TextView areaNameTextView = new TextView(this);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10dp left and right to match the grid padding, 20dp above every title but the first, and
        // 6dp between a title and its grid.
        titleParams.setMargins(Util.dip2px(this, PADDING_DP), isFirst ? 0 : Util.dip2px(this, 20), Util.dip2px(this, PADDING_DP), Util.dip2px(this, 6));
        areaNameTextView.setLayoutParams(titleParams);
        areaNameTextView.setText(area.getAreaName());
        areaNameTextView.setTextSize(16);
        mLinerLayout.addView(areaNameTextView);

        DeviceGridView gridView = new DeviceGridView(this);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(COLUMN_NUMBER);
        gridView.setColumnWidth(mItemWidth);
        int spacing = Util.dip2px(this, SPACING_DP);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        // The cells keep mItemWidth; any spare width is spread evenly as spacing between the
        // columns.
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setVerticalScrollBarEnabled(false);
        UsersAdapter adapter = new UsersAdapter(this, mItemWidth, mItemHeight);
        gridView.setAdapter(adapter);
        // The listener carries this grid's area number, so a click here adds the matching areaNo
        // extra.
        gridView.setOnItemClickListener(new UserClickListener(area.getAreaNo()));
        adapter.setData(area.getUsers());
        mLinerLayout.addView(gridView);
        return adapter;
    }

    /**
     * Replaces server avatar URLs by downloaded files, one download per URL; the adapters show a
     * spinner until then.
     */
    private void downloadAvatars(final List<User> users, final List<UsersAdapter> adapters) {
        if (users == null) {
            return;
        }
        // The set removes duplicate URLs but keeps first-seen order, so an avatar shared across
        // users or areas is downloaded once.
        Set<String> avatars = new LinkedHashSet<>();
        for (User user : users) {
            String avatar = user.getAvatar();
            // Only remote URLs that do not contain "default" are fetched. An avatar already
            // replaced by a local path fails the http test, so it is not downloaded again.
            if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http") && !avatar.contains("default")) {
                avatars.add(avatar);
            }
        }
        for (String avatar : avatars) {
            sAvatarDownloadManager.downloadAvatar(avatar, new AvatarDownloadManager.DownloadCallback() {
                @Override
                public void downloadFinish(boolean ok, String url, String localPath) {
                    // A failed download leaves the URL in place; the cells keep whatever they
                    // showed before.
                    if (!ok) {
                        return;
                    }
                    // Every User with this URL is updated, including separate User objects for one
                    // person listed in several areas.
                    for (User u : users) {
                        if (url.equals(u.getAvatar())) {
                            u.setAvatar(localPath);
                        }
                    }
                    // Every adapter is notified because the changed user may appear in any of the
                    // grids.
                    for (UsersAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Opens the edit screen for a user cell, or the invite flow for the add cell. areaNo is -1
     * for a panel shown as a single grid.
     */
    private class UserClickListener implements AdapterView.OnItemClickListener {
        private final int mAreaNo;

        UserClickListener(int areaNo) {
            mAreaNo = areaNo;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns null for the add cell, which sends the tap to the invite flow
            // instead.
            User user = (User) parent.getAdapter().getItem(position);
            Intent intent;
            if (user == null) {
                intent = new Intent(UserListActivity.this, NewUserInviteMobileActivity.class);
            } else {
                intent = new Intent(UserListActivity.this, UserInfoActivity.class);
                // These are the extras UserInfoActivity receives. avatar may already hold a local
                // path if the download finished before the tap.
                intent.putExtra("userId", user.getUserId());
                intent.putExtra("nickname", user.getNickName());
                intent.putExtra("userStatus", user.getUserStatus());
                intent.putExtra("userRoleOnPanel", user.getUserRoleOnPanel());
                intent.putExtra("userRole", user.getUserRole());
                intent.putExtra("mobile", user.getMobile());
                intent.putExtra("username", user.getUsername());
                intent.putExtra("avatar", user.getAvatar());
            }
            // Sent only from a per-area grid, for both the edit screen and the invite flow.
            if (mAreaNo != -1) {
                intent.putExtra("areaNo", mAreaNo);
            }
            startActivity(intent);
        }
    }
}
