package com.veltemex.eas.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.event.GetPanelListEvent;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CloudPanelInfo;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetPanelListResponse;
import com.veltemex.eas.android.ui.adapter.PanelListAdapter;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's panels over a blurred snapshot of the calling screen. Choosing a panel other
 * than the active one switches to it on the server, then the refreshed list is posted so the open
 * screens reload for the new panel.
 */
public class PanelListActivity extends BaseActivity implements PanelCardViewInterface {

    private static final String TAG = "PanelListActivity";

    /**
     * Set by the caller before launch and cleared in finish(), like IpCameraActivity's.
     */
    public static Bitmap sBackgroundBitmap;

    private ListView mListView;
    private PanelListAdapter mAdapter;
    /**
     * Set while a switch is in flight, so a second tap does not start another one.
     */
    private boolean isSwitching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_list);

        View rootView = findViewById(R.id.root_view);
        // Without a snapshot, the layout's own background stays.
        if (sBackgroundBitmap != null) {
            rootView.setBackground(new BitmapDrawable(getResources(), sBackgroundBitmap));
        }
        // A tap outside the cards closes the list.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.panel_list);
        mAdapter = new PanelListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        // Online cards have no touch handler of their own, so their taps arrive here; offline cards
        // report taps through onclickAdapter directly.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudPanelInfo panel = (CloudPanelInfo) mAdapter.getItem(position);
                if (panel != null) {
                    onclickAdapter(panel);
                }
            }
        });

        // The stored list shows at once, and the download below replaces it. A null or invalid
        // parse leaves the list empty.
        showPanelList(GetPanelListResponse.fromJson(EasCfg.getUserCfg().readString("panel_list", "")));
        downloadPanelList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProgressFragment.dismissProgress();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish() to set the closing animation.
        overridePendingTransition(R.anim.no_change_y, android.R.anim.fade_out);
        // Cleared so the static field stops holding the bitmap after the screen closes.
        sBackgroundBitmap = null;
    }

    private void showPanelList(GetPanelListResponse response) {
        if (response != null && response.isValid()) {
            mAdapter.setData(response);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the cards from the server; PanelManager stores the new list itself.
     */
    private void downloadPanelList() {
        PanelManager.getInstance().downloadPanelList(new RestResult(GetPanelListResponse.class) {
            @Override
            public void postResult(Object result, Throwable error) {
                GetPanelListResponse response = (GetPanelListResponse) result;
                // Skipped once the screen is finishing, so a late reply does not touch the
                // adapter.
                if (response != null && response.isSuccess() && !isFinishing()) {
                    showPanelList(response);
                }
            }
        });
    }

    @Override
    public void onclickAdapter(final CloudPanelInfo secPanel) {
        // Ignores taps while a switch is running.
        if (isSwitching || secPanel == null) {
            return;
        }
        final int panelId = secPanel.getPanelId();
        // The active panel needs no switch.
        if (panelId == EasCfg.getUserCfg().readInt("active_panel", -1)) {
            finish();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("panelId", panelId);
        } catch (JSONException e) {
        }

        isSwitching = true;
        ProgressFragment.showProgress(this, "");
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().switchPanel(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object response, Throwable error) {
                        CommonResponse result = (CommonResponse) response;
                        if (result != null && result.isSuccess()) {
                            EasLogger.i(TAG, "switchPanel ok. panelId = " + panelId);
                            // Stored only after the server confirms the switch.
                            EasCfg.getUserCfg().writeInt("active_panel", panelId).apply();
                            // Returns without clearing isSwitching or the progress.
                            // refreshAfterSwitch clears both when its download ends.
                            refreshAfterSwitch();
                            return;
                        }
                        if (result != null) {
                            EasLogger.e(TAG, "switchPanel fails. error = " + result.getErrorMessage());
                            ToastUtil.showToast(getString(R.string.switch_panel_fails));
                        } else {
                            Util.logException(TAG, error, "switchPanel fails due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                        // Reached only on failure, so the user can try again.
                        isSwitching = false;
                        ProgressFragment.dismissProgress();
                    }
                });
    }

    /**
     * Reloads the panel list for the new panel and posts it to the open screens. When the download
     * fails the stored list is posted, so the screens still reload for the new active panel.
     */
    private void refreshAfterSwitch() {
        PanelManager.getInstance().downloadPanelList(new RestResult(GetPanelListResponse.class) {
            @Override
            public void postResult(Object result, Throwable error) {
                GetPanelListResponse response = (GetPanelListResponse) result;
                if (response == null || !response.isSuccess()) {
                    // Falls back to the list PanelManager last stored.
                    response = GetPanelListResponse.fromJson(EasCfg.getUserCfg().readString("panel_list", ""));
                }
                GetPanelListEvent evt = new GetPanelListEvent();
                evt.setData(response);
                // Posted before this screen finishes, so subscribers get the list for the new
                // panel.
                EventBus.getDefault().post(evt);

                isSwitching = false;
                ProgressFragment.dismissProgress();
                finish();
            }
        });
    }

    /**
     * The server offers no call that removes a panel from the account, so the swipe-to-delete
     * button only logs.
     */
    @Override
    public void deleteItem(CloudPanelInfo secPanel) {
        EasLogger.w(TAG, "deleting a panel is not supported. panel = " + (secPanel != null ? secPanel.getPanelId() : -1));
    }
}
