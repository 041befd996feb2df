package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.veltemex.eas.android.DeviceIconManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.adapter.ChooseIconAdapter;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Icon chooser for a device ("deviceId" extra) or a scene ("key_is_scene" extra). The catalogue can
 * be narrowed by tag. A device icon is saved on the server first; the chosen name (without
 * ".png") goes back to the caller under "icon_name" with RESULT_OK.
 */
public class ChooseIconActivity extends BaseActivity {

    private static final String TAG = "ChooseIconActivity";

    private ChooseIconAdapter mAdapter;
    private EditText mSearchEdit;
    private boolean isScene;
    private int mDeviceId;
    /**
     * Set while the device icon update is in flight, so only one request runs at a time.
     */
    private boolean isBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_icon);

        Intent intent = getIntent();
        if (intent != null) {
            isScene = intent.getBooleanExtra("key_is_scene", false);
            // -1 when the extra is missing; that value is sent to the server as is.
            mDeviceId = intent.getIntExtra("deviceId", -1);
        }

        findViewById(R.id.backContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mAdapter = new ChooseIconAdapter(this);
        // The manager keeps the last search between screens, so start from the full catalogue.
        mAdapter.reset();

        GridView gridView = findViewById(R.id.gridview_icons);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String iconName = mAdapter.getIconName(position);
                // Cells without a name are ignored.
                if (!TextUtils.isEmpty(iconName)) {
                    iconChosen(iconName);
                }
            }
        });

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke with the trimmed text.
                search(s.toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. Downloads that finish while paused are picked up by the
        // redraw below.
        registerEventBus();
        // Icons may have arrived while another screen was in front.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
        // isBusy stays set until the request's callback runs, even after the progress is gone.
        ProgressFragment.dismissProgress();
    }

    private void search(String key) {
        DeviceIconManager.getInstance().search(key);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posted once per downloaded icon and once when a new tag index arrives. The search is run
     * again so a new index takes effect, then the grid redraws with the icons now on disk.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIconDownloaded(DeviceIconManager.DeviceIconDownloadEvent event) {
        search(mSearchEdit.getText().toString().trim());
    }

    private void iconChosen(final String iconName) {
        // A scene icon is not saved here; the caller gets it at once.
        if (isScene) {
            returnIcon(iconName);
            return;
        }
        if (isBusy) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The config key contains a space. An empty token is sent when none is stored.
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("deviceId", mDeviceId);
            jsonObject.put("iconName", iconName);
        } catch (JSONException e) {
        }

        // Cleared first thing in the callback, whatever the outcome.
        isBusy = true;
        ProgressFragment.showProgress(this, "");
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().updateDeviceIcon(),
                jsonObject, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable e) {
                        isBusy = false;
                        ProgressFragment.dismissProgress();
                        // A null result means no response arrived; e then holds the cause.
                        CommonResponse resp = (CommonResponse) result;
                        if (resp != null) {
                            if (resp.isSuccess()) {
                                // The caller receives the icon only after the server accepts it.
                                returnIcon(iconName);
                            } else {
                                EasLogger.e(TAG, "updateDeviceIcon failed. " + resp.getErrorMessage());
                                ToastUtil.showToast(resp.getErrorMessage());
                            }
                        } else {
                            Util.logException(TAG, e, "updateDeviceIcon fails due to network failure");
                            ToastUtil.showToast(getString(R.string.network_error));
                        }
                    }
                });
    }

    private void returnIcon(String iconName) {
        Intent data = new Intent();
        data.putExtra("icon_name", iconName);
        setResult(RESULT_OK, data);
        finish();
    }
}
