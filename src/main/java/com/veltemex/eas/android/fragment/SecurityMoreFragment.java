/*
 * Shows the security screen's sensor devices, either in one three-column grid or, when a refresh
 * returns two or more areas, as a titled grid per area. Device lists arrive through
 * DeviceManager's refresh callback or as a GetDevicesResponse on the EventBus, and both paths end
 * in updateSensorsList, which switches between the single grid and the per-area LinearLayout.
 * Tapping a tile whose camera image is visible opens an IP camera activity or a camera dialog.
 * Long-pressing a tile opens EditDeviceActivity over a blurred snapshot of the screen. EventBus
 * registration and the DeviceManager callback last from onStart to onStop, and a timer that cycles
 * sensor status runs from onResume to onPause.
 */
package com.veltemex.eas.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.renderscript.RenderScript;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.AvatarDownloadManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.EditDeviceActivity;
import com.veltemex.eas.android.activity.IpCameraActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.entity.Device;
import com.veltemex.eas.android.rest.entity.GetDevicesResponse;
import com.veltemex.eas.android.rest.entity.GetDevicesResponse.AreaDevice;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.FragmentLifecycle;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.ui.adapter.SensorAdapter;
import com.veltemex.eas.android.util.AntiShakeUtils;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Through FragmentLifecycle, onResumeFragment refreshes devices and the title bar, and
 * onPauseFragment does nothing.
 */
public class SecurityMoreFragment extends Fragment implements FragmentLifecycle, DeviceManager.DeviceRefreshCallback {

    private static final String TAG = SecurityMoreFragment.class.getSimpleName();

    private View mRootView;
    @BindView(R.id.toolbar_title)
    TextView mTitleBarText;
    @BindView(R.id.backContainer)
    View mBackContainer;
    /**
     * Used only when there is a single area; it is hidden while the per-area layout is shown.
     */
    private GridView mGridView;
    @OnClick(R.id.title_text_container)
    public void onTitleTextClicked() {
        ((MainActivity)getActivity()).showPanelList(mRootView);
    }

    /**
     * Holds an area-name TextView and a GridView for each area, and is rebuilt from scratch on
     * every multi-area refresh.
     */
    private LinearLayout mLinerLayout;
    private ScrollView mScrollView;
    private SensorAdapter mSensorsAdapter;
    /**
     * Devices of the single area, indexed by mGridView positions. Only the single-area branch of
     * updateSensorsList sets it, so the per-area grids read their items from their own adapters
     * instead.
     */
    private List<Device> mSensors;
    private HelpFragment mHelpDialog;
    private HelpWebView mHelpWebView;
    private CenteredDrawableButton mEventButton;
    private EventHistoryFragment mEventHistoryFragment;
    CameraFragment mCameraDialog;
    /**
     * Null while no status cycling is running; each onResume creates a new timer.
     */
    private Timer mSensorStatusTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_security_more, container, false);
        // Must run before mTitleBarText is used: the binding fills mTitleBarText and
        // mBackContainer and wires the title and help clicks.
        ButterKnife.bind(this, mRootView);

        mTitleBarText.setText(getString(R.string.security_title));
        mBackContainer.setVisibility(View.INVISIBLE);
        mLinerLayout = (LinearLayout)mRootView.findViewById(R.id.filtered_devices);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_devices);
        mGridView.setVerticalScrollBarEnabled(false);
        mScrollView = (ScrollView)mRootView.findViewById(R.id.scroll_security_more);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                if ( AntiShakeUtils.isInvalidClick(v))
                    return;

                // Any EasBlurDialogFragment already in the fragment manager blocks the tap, so
                // dialogs never stack.
                if ( dialogStarted())
                    return;

                // mSensors is null until the first single-area refresh and can be shorter than the
                // grid. For example, with size 3 and position 3, 3 < 4 is true and the tap is
                // rejected.
                if (mSensors == null || mSensors.size() < position + 1) {
                    EasLogger.e(TAG, "Could not get selected sensor");
                    return;
                }
                Device device = mSensors.get(position);
                // Only tiles where the adapter left the camera image visible react to a tap; any
                // other tile does nothing.
                if (v.findViewById(R.id.image_camera).getVisibility() != View.GONE){
                    showCameraView(device);
                }
            }
        });
        mGridView.setLongClickable(true);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returns true even when rejected, so the long press is consumed either way.
                if (AntiShakeUtils.isInvalidClick(v) || mSensors == null || mSensors.size() < position + 1) {
                    EasLogger.e(TAG, "Long click on item but could not get selected sensor");
                    return true;
                }
                Device device = mSensors.get(position);
                // The root view is snapshotted and blurred at 25.0f into a static field that
                // EditDeviceActivity shows as its background; it has to be set before
                // startActivity.
                EditDeviceActivity.sBackgroundBitmap= new RSBlurProcessor(RenderScript.create(getContext())).blur
                        ( Util.getBitmapFromView(SecurityMoreFragment.this.mRootView), 25.0f, 1);
                MainActivity activity = (MainActivity)getContext();
                // The per-area long-press handler builds the same extras under the same keys, so a
                // change to one must be made to the other.
                Intent ideidc1 = new Intent(getContext(), EditDeviceActivity.class);
                ideidc1.putExtra("edit.device.device_name", device.getName());
                ideidc1.putExtra("edit.device.device_id_number", device.getDeviceId());
                ideidc1.putExtra("edit.device.device_id_string", device.getDeviceId1());
                ideidc1.putExtra("edit.device.icon", device.getIcon1());
                ideidc1.putExtra("edit.device.bypass_value", device.getBypass());
                ideidc1.putExtra("KEY_IS_IP_CAMERA", device.getIsIPCamera());
                ideidc1.putExtra("KEY_SIGNAL_STATUS", device.getSignal());
                ideidc1.putExtra("KEY_BATTERY_STATUS", device.getBattery());
                getContext().startActivity(ideidc1);
                // Called after startActivity so the slide-up animation replaces the default
                // transition.
                activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);
                return true;
            }
        });

        mEventButton = (CenteredDrawableButton)mRootView.findViewById(R.id.btn_event_history);
        mEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventHistory();
            }
        });

        TextView separatorTitle = mRootView.findViewById(R.id.separator_sensors).findViewById(R.id.title);
        separatorTitle.setText(R.string.title_sensors);
        TextView actionsTitle = mRootView.findViewById(R.id.separator_actions).findViewById(R.id.title);
        actionsTitle.setText(R.string.title_actions);

        // Creates the help web view and starts loading its page now, so the page is already
        // loading when help is tapped.
        getHelpWebView();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //cal the item size in gridview
        int screenWidthPx = Util.getScreenSize(getActivity()).x;
        int screenWidthDp = Util.px2dip(getActivity(), screenWidthPx);

        final int columnNumber = 3;
        int padding = 10;//in dp,left and right
        int verticalSpace = 10;//in dp, between every two columns
        // Worked example for a 360 dp wide screen: 360 − 20 − 20 = 320, 320 / 3 = 106 by integer
        // division, and 106 + 0.5f = 106.5 is cast back to 106 dp.
        int itemWidth = (int)(((screenWidthDp - padding * 2 - verticalSpace * (columnNumber - 1)) / columnNumber) + 0.5f);
        itemWidth = Util.dip2px(getActivity(), itemWidth);
        mGridView.setColumnWidth(itemWidth);
        // Keeps a 108:150 width-to-height ratio; for example, 318 px × 150 / 108 = 441 px after
        // integer division.
        int columnHeight = itemWidth * 150 / 108;
        // mSensorsAdapter stays null until this runs, and updateSensorsList and the status timer
        // both depend on it.
        mSensorsAdapter = new SensorAdapter(getActivity(), itemWidth, columnHeight );
        mGridView.setAdapter(mSensorsAdapter);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);

        // Cleared to null in onStop, so onRefreshDone is only delivered while the fragment is
        // started.
        DeviceManager.getInstance().setDeviceCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        DeviceManager.getInstance().setDeviceCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When opened from a notification, event history is shown first and the device refresh
        // waits 3000 ms; otherwise the refresh starts at once.
        if (isFromNotification()) {
            showEventHistory();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceManager.getInstance().refreshDeviceList(getContext());
                }
            }, 3000);
        } else {
            DeviceManager.getInstance().refreshDeviceList(getContext());
        }

        //Set title bar
        MainActivity activity = (MainActivity)getActivity();
        activity.updateTitleBar(mRootView.findViewById(R.id.toolbar));

        // Started on every resume and stopped in onPause, so only one timer exists at a time.
        startSensorStatusUpdate();
    }

    @Override
    public void onPause() {
        // Stops the timer before the fragment pauses, so no further adapter updates are posted
        // afterwards.
        stopSensorStatusUpdate();
        super.onPause();
    }

    @Override
    public void onResumeFragment() {
        DeviceManager.getInstance().refreshDeviceList(getContext());

        // This can be called before onCreateView, while mRootView is still null, so the title bar
        // update is skipped then.
        if(mRootView != null) {
            MainActivity activity = (MainActivity)getActivity();
            activity.updateTitleBar(mRootView.findViewById(R.id.toolbar));
        }
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onRefreshDone(List<AreaDevice> areas) {
        updateSensorsList(areas);
    }

    private boolean isFromNotification() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key's presence alone marks a notification launch; its value is not read.
            if (arguments.containsKey("collapse_key")){
                // check through the intent value to see if this is from notification click
                return true;
            }
        }

        return false;
    }

    /**
     * Clearing the arguments after event history is shown makes isFromNotification false on later
     * resumes, so the notification path runs only once.
     */
    private void clearArgumentData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.clear();
        }
    }

    public void leave() {
        if (mScrollView != null) {
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Created once and reused for every help dialog.
     */
    private HelpWebView getHelpWebView(){
        if (mHelpWebView == null){
            mHelpWebView = HelpFragment.createHelpWebView(getActivity());
            mHelpWebView.loadUrl(HelpFragment.SECURITY_MORE_HELP);
        }

        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        if (mHelpDialog == null) {
            mHelpDialog = new HelpFragment();
        }
        // When the dialog is not visible, it gets the shared web view and is shown 50 ms later.
        if (!mHelpDialog.isVisible()) {
            mHelpDialog.setWebView(getHelpWebView());

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // If another blur dialog appeared during the delay, the help dialog is
                    // dropped, and the next tap creates a new one.
                    if (dialogStarted()) {
                        mHelpDialog = null;
                        return;
                    }
                    mHelpDialog.show(SecurityMoreFragment.this.getFragmentManager(), "SecurityMoreHelpFragment");
                }
            };
            Util.runOnUiThread(r, 50);
        }
    }

    private void showCameraView(Device device) {
        // An IsIPCamera value of 1 opens IpCameraActivity over a blurred snapshot; any other value
        // opens a CameraFragment dialog.
        if(device.getIsIPCamera() == 1){
            IpCameraActivity.sBackgroundBitmap= new RSBlurProcessor(RenderScript.create(getContext())).blur
                    ( Util.getBitmapFromView(SecurityMoreFragment.this.mRootView), 25.0f, 1);
            Intent intent = new Intent(getActivity(), IpCameraActivity.class);
            intent.putExtra("Device ID", device.getDeviceId());
            intent.putExtra("Device Name", device.getName());
            startActivity(intent);
            MainActivity activity = (MainActivity)getContext();
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);
        }else {
            // Ignores the tap while a camera dialog is already visible.
            if (mCameraDialog != null && mCameraDialog.isVisible()) {
                return;
            }
            // Removes "share_timestamp" from the user config before each new camera dialog is
            // opened.
            EasCfg.getUserCfg().remove("share_timestamp").apply();
            mCameraDialog = new CameraFragment();
            Bundle arg = new Bundle();
            arg.putInt("Device ID", device.getDeviceId());
            arg.putString("Device Name", device.getName());
            mCameraDialog.setArguments(arg);
            mCameraDialog.show(getFragmentManager(), "CameraFragment");
        }
    }

    public void showEventHistory() {
        if (mEventHistoryFragment != null && mEventHistoryFragment.isVisible()) {
            return;
        }

        mEventHistoryFragment = new EventHistoryFragment();
        // Notification path: uses a fixed background with no blur and copies this fragment's
        // arguments plus an exit-only animation. It then clears the arguments, and it skips the
        // dialogStarted check used on the normal path.
        if (isFromNotification()) {
            mEventHistoryFragment.setBackgroundResourceId(R.drawable.event_history_background);
            mEventHistoryFragment.enableBlur(false);

            Bundle bundle = new Bundle(getArguments());
            bundle.putInt("animation_id", R.style.DialogAnimationExitOnly);
            mEventHistoryFragment.setArguments(bundle);

            clearArgumentData();
        } else {
            if (dialogStarted()) {
                mEventHistoryFragment = null;
                return;
            }
        }

        mEventHistoryFragment.show(getFragmentManager(), "EventHistoryFragment");
    }

    /**
     * With zero areas nothing changes. Two or more areas rebuild the per-area layout, and exactly
     * one area refills the single grid.
     */
    private void updateSensorsList(List<AreaDevice> areaDevices) {
        if (areaDevices.size() >= 2){
            mGridView.setVisibility(View.GONE);
            // Clears the old views so that repeated refreshes do not append duplicate areas.
            mLinerLayout.removeAllViews();
            mLinerLayout.setVisibility(View.VISIBLE);
            updateLayoutWithMultiArea(areaDevices);

        }else if (areaDevices.size() == 1){
            AreaDevice areaDevice = areaDevices.get(0);
            mGridView.setVisibility(View.VISIBLE);
            mLinerLayout.setVisibility(View.GONE);
            // Only this branch replaces mSensors and downloads remote icons.
            mSensors = areaDevice.getDevices();
            downloadDeviceIcon(mSensors);
            mSensorsAdapter.updateSensors(mSensors);
            mSensorsAdapter.notifyDataSetChanged();
        }
    }

    private void updateLayoutWithMultiArea(List<AreaDevice> areaDevices ){
        for(int i = 0; i < areaDevices.size(); i++){
            AreaDevice deviceListItem = areaDevices.get(i);

            TextView areaNameTextView = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            areaNameTextView.setLayoutParams(params);
            areaNameTextView.setText(deviceListItem.getAreaName());
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) areaNameTextView.getLayoutParams();
            int paddingLeft = 30;
            int paddingRight = 30;
            // The first area title gets no top margin and each later one gets 50. These margins
            // are passed as raw pixels.
            int paddingTop = i == 0 ? 0 : 50;
            int paddingBottom = 15;
            linearParams.setMargins(paddingLeft,paddingTop,paddingRight,paddingBottom);
            areaNameTextView.setLayoutParams(linearParams);
            areaNameTextView.setTextSize(16);
            mLinerLayout.addView(areaNameTextView);

            GridView gridview = new GridView(getActivity());
            LinearLayout.LayoutParams gridviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Recomputes the same item size as onActivityCreated, once for each area.
            int screenWidthPx = Util.getScreenSize(getActivity()).x;
            int screenWidthDp = Util.px2dip(getActivity(), screenWidthPx);

            final int columnNumber = 3;
            int padding = 10;//in dp,left and right
            int verticalSpace = 10;//in dp, between every two columns
            int itemWidth = (int)(((screenWidthDp - padding * 2 - verticalSpace * (columnNumber - 1)) / columnNumber) + 0.5f);
            itemWidth = Util.dip2px(getActivity(), itemWidth);
            int columnHeight = itemWidth * 150 / 108;

            // Worked example: 7 devices give ceil(7 / 3) = 3 rows, so the height is 3 ×
            // columnHeight + 10 × 2. The height is set explicitly so every row is laid out inside
            // the outer ScrollView.
            int rowNumbers = (int)Math.ceil((double)deviceListItem.getDevices().size() / columnNumber);
            int height = rowNumbers*columnHeight + verticalSpace*(rowNumbers > 1 ? rowNumbers-1 : 0);
            gridviewParams.height = height;
            gridview.setLayoutParams( gridviewParams);
            gridview.setGravity(Gravity.CENTER);
            gridview.setNumColumns(columnNumber);
            gridview.setVerticalSpacing(10);
            gridview.setHorizontalSpacing(10);
            gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            gridview.setVerticalScrollBarEnabled(false);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                    if ( AntiShakeUtils.isInvalidClick(v))
                        return;

                    if ( dialogStarted())
                        return;

                    // Reads the device from this grid's own adapter, because mSensors does not
                    // track per-area lists.
                    Device device = (Device)(parent.getAdapter().getItem(position));
                    if ( device == null) {
                        return;
                    }

                    if (v.findViewById(R.id.image_camera).getVisibility() != View.GONE){
                        showCameraView(device);
                    }

                }
            });

            gridview.setLongClickable(true);
            gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    Device device = (Device)(parent.getAdapter().getItem(position));
                    if ( AntiShakeUtils.isInvalidClick(v) || ( device == null)) {
                        EasLogger.e(TAG, "Long click on item but could not get selected sensor");
                        return true;
                    }

                    EditDeviceActivity.sBackgroundBitmap = new RSBlurProcessor(RenderScript.create(getContext())).blur
                            (Util.getBitmapFromView(SecurityMoreFragment.this.mRootView), 25.0f, 1);
                    MainActivity activity = (MainActivity) getContext();
                    Intent ideidc1 = new Intent(getContext(), EditDeviceActivity.class);
                    ideidc1.putExtra("edit.device.device_name", device.getName());
                    ideidc1.putExtra("edit.device.device_id_number", device.getDeviceId());
                    ideidc1.putExtra("edit.device.device_id_string", device.getDeviceId1());
                    ideidc1.putExtra("edit.device.icon", device.getIcon1());
                    ideidc1.putExtra("edit.device.bypass_value", device.getBypass());
                    ideidc1.putExtra("KEY_IS_IP_CAMERA", device.getIsIPCamera());
                    ideidc1.putExtra("KEY_SIGNAL_STATUS", device.getSignal());
                    ideidc1.putExtra("KEY_BATTERY_STATUS", device.getBattery());
                    getContext().startActivity(ideidc1);
                    activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);
                    return true;
                }
            });
            gridview.setColumnWidth(itemWidth);
            SensorAdapter adapter = new SensorAdapter(getActivity(), itemWidth, columnHeight);
            gridview.setAdapter(adapter);
            // Per-area lists go straight to their adapter, without downloadDeviceIcon.
            adapter.updateSensors(deviceListItem.getDevices());
            mLinerLayout.addView(gridview);

        }

    }

    /**
     * Starts a download for each icon that begins with "http", ignoring case. When a download
     * succeeds, every device in the list whose icon equals the URL gets the local path, so devices
     * sharing one URL are all updated. The adapter is refreshed only if something changed.
     */
    private void downloadDeviceIcon(final List<Device> listDevices){
        if (listDevices == null) {
            return;
        }

        for (Device device : listDevices) {
            String icon = device.getIcon1();
            if (!TextUtils.isEmpty(icon)) {
                if (icon.toLowerCase().startsWith("http")) {
                    DeviceManager.getInstance().getIconDownloadManager().downloadAvatar(icon, new AvatarDownloadManager.DownloadCallback() {
                        @Override
                        public void downloadFinish(boolean isSucc, String url, String localPath) {
                            if (isSucc) {
                                boolean special = false;
                                // The list passed in is mSensors, the same list handed to the
                                // adapter, so changing icons in place shows up after
                                // notifyDataSetChanged.
                                for (Device device : listDevices) {
                                    if (url.equals(device.getIcon1())) {
                                        device.setIcon1(localPath);
                                        special = true;
                                    }
                                }
                                if (special) {
                                    mSensorsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onDevicesUpdated(GetDevicesResponse response) {
        if (response == null)
            return;

        // Only successful responses with filter 1 update the screen; all other responses are
        // ignored.
        if (response.isSuccess()) {
            if (response.getFilter() == 1) {
                reconcileIcons(response.getAllDevices());
                List<AreaDevice> areaDevices = response.getAreas(72);//filter the sensor
                updateSensorsList(areaDevices);
            }
        }
    }

    /**
     * Points each device's icon at a cached file when device_icons holds a file with the same name
     * as the icon's last path segment. For example, an icon ending in /abc.png becomes
     * <cacheDir>/device_icons/abc.png if abc.png is cached.
     */
    private void reconcileIcons(List<Device> devices){
        //Load the device_icons files
        File cacheDir = new File(getContext().getCacheDir().getAbsolutePath()+"/device_icons");
        // cacheDir.list() returns null when the directory is missing, which is treated as an
        // empty cache.
        String[] iconFiles = cacheDir.list();
        // Copies the names into a list so that contains() can be used for matching.
        List<String> deviceIconFiles = iconFiles == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(iconFiles));

        //reconcile icons
        List<String> updatedList = new ArrayList<>();
        if(devices != null){
            for(Device device : devices){
                String icon1 = device.getIcon1();
                String iconFileName = new File(icon1).getName();
                if(deviceIconFiles.contains(iconFileName)) {
                    if (!updatedList.contains(iconFileName)) {
                        updatedList.add(iconFileName);
                    }
                    device.setIcon1(cacheDir.getAbsolutePath()+"/"+iconFileName);
                }
            }
        }
    }

    /**
     * Acts as the gate that lets only one blur-style dialog be open at a time; it is true if any
     * fragment in the manager is an EasBlurDialogFragment.
     */
    private boolean dialogStarted(){
        List<Fragment> list = getFragmentManager().getFragments();
        for(Fragment fragment  :list)
        {
            if ( fragment instanceof EasBlurDialogFragment)
                return true;
        }

        return false;
    }

    /**
     * Delivered on the main thread; a regained network connection triggers a new device refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkConnected event)
    {
        DeviceManager.getInstance().refreshDeviceList(getContext());
    }

    /**
     * Fires every 3000 ms after a 3000 ms initial delay, on the timer's own thread. It posts to
     * the UI thread because the adapter updates views. Only mSensorsAdapter cycles status; the
     * per-area adapters do not.
     */
    private void startSensorStatusUpdate() {
        mSensorStatusTimer = new Timer("FaultInfoTimer");
        mSensorStatusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSensorsAdapter.showNextSensorStatus();
                        mSensorsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 3000L, 3000L);
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is set to null and the next start
     * creates a new timer.
     */
    private void stopSensorStatusUpdate() {
        if (mSensorStatusTimer != null) {
            mSensorStatusTimer.cancel();
            mSensorStatusTimer = null;
        }
    }

}
