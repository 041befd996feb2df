/*
 * Keeps the app's device, control-device and scene lists in one lazily created singleton and hands
 * each fresh list to a registered callback. The device and control-device lists come from REST
 * calls on the panel returned by PanelManager. Their result handlers store the list, run
 * reconcileIcons to point icon paths at files already in the cache and prune unused ones, then
 * notify the matching callback. The scene list is built locally. Callers register callbacks
 * through the setters before refreshing; a refresh that completes while no callback is set still
 * stores its list.
 */
package com.veltemex.eas.android.device;

import android.content.Context;

import com.veltemex.eas.android.AvatarDownloadManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.panel.PanelCommandManager;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.rest.entity.Device;
import com.veltemex.eas.android.rest.entity.GetControlDevicesResponse;
import com.veltemex.eas.android.rest.entity.GetDevicesResponse;
import com.veltemex.eas.android.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();

    public static final String DEVICE_ICON_FOLDER = "device_icons";

    private static final int TYPE_LIGHTS = 1;
    private static final int TYPE_PLUGS = 2;
    private static final int TYPE_CLIMATE = 3;
    private static final int TYPE_LOCKS = 4;

    private static DeviceManager sInstance = null;

    /**
     * Built with DEVICE_ICON_FOLDER, the same cache subfolder name that reconcileIcons scans, and
     * handed out through getIconDownloadManager.
     */
    private AvatarDownloadManager mIconDownloadManager = new AvatarDownloadManager(DEVICE_ICON_FOLDER);
    private DeviceRefreshCallback mAreaDeviceRefreshCb;
    private ControlDeviceRefreshCallback mControlDeviceRefreshCb;
    private ControlSceneRefreshCallback mControlSceneRefreshCb;

    /**
     * Each list is null until its first successful refresh; reconcileIcons reads null as not yet
     * loaded.
     */
    private List<GetDevicesResponse.AreaDevice> mAreaDeviceList;
    private List<ControlDeviceSpec> mControlDeviceList;
    private List<ControlDeviceSpec> mControlSceneList;

    /**
     * Synchronized so that concurrent first calls create only one instance; the static field then
     * keeps it for the life of the process.
     */
    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    private DeviceManager() {
        // Set once here, so every caller of getIconDownloadManager gets a manager with
        // needCallback turned on.
        mIconDownloadManager.needCallback(true);
    }

    /**
     * Builds four fixed scenes in memory with no network call, each starting untriggered. Each
     * call replaces the stored list with a new one, and the scene callback, if set, receives it
     * before this method returns.
     */
    public void refreshControlSceneList(Context context) {
        EasLogger.i(TAG, "refreshControlSceneList");
        List<ControlDeviceSpec> sceneList = new ArrayList<>();
        ControlDeviceSpec scene = new ControlDeviceSpec();
        scene.setName("Night-time Television");
        scene.setStatus(R.drawable.scene_red);
        scene.setStatusHighlight(R.drawable.bg_red_highlight);
        scene.setIconStatus(R.drawable.ic_scene_television);
        scene.setIcon("tv1");
        scene.setTrigger(false);
        sceneList.add(scene);

        ControlDeviceSpec scene1 = new ControlDeviceSpec();
        scene1.setName("Bedtime");
        scene1.setStatus(R.drawable.scene_pink);
        scene1.setStatusHighlight(R.drawable.bg_pink_highlight);
        scene1.setIconStatus(R.drawable.ic_scene_bedtime);
        scene1.setIcon("moon1");
        scene1.setTrigger(false);
        sceneList.add(scene1);

        ControlDeviceSpec scene2 = new ControlDeviceSpec();
        scene2.setName("Home from School");
        scene2.setStatus(R.drawable.scene_purple);
        scene2.setStatusHighlight(R.drawable.bg_purple_highlight);
        scene2.setIconStatus(R.drawable.ic_scene_home_from_school);
        scene2.setIcon("backpack1");
        scene2.setTrigger(false);
        sceneList.add(scene2);

        ControlDeviceSpec scene3 = new ControlDeviceSpec();
        scene3.setName("Saturday Morning Chill");
        scene3.setStatus(R.drawable.scene_indigo);
        scene3.setStatusHighlight(R.drawable.bg_indigo_highlight);
        scene3.setIconStatus(R.drawable.ic_scene_coffee);
        scene3.setIcon("mug1");
        scene3.setTrigger(false);
        sceneList.add(scene3);

        mControlSceneList = sceneList;
        if (mControlSceneRefreshCb != null) {
            mControlSceneRefreshCb.onSceneRefreshDone(mControlSceneList);
        }
    }

    public void refreshControlDeviceList(Context context) {
        // Asynchronous: the list is stored and passed on only inside postResult. A null object
        // means the request failed with error; a response that reports no success is logged and
        // the previous list is kept.
        PanelManager.getInstance().getAvailablePanel().getControlDevices(new RestResult(GetControlDevicesResponse.class) {
            @Override
            public void postResult(Object object, Throwable error) {
                if (object != null) {
                    GetControlDevicesResponse resp = (GetControlDevicesResponse) object;
                    if (resp.isSuccess()) {
                        mControlDeviceList = resp.getAllDevices();
                        // Runs before the callback, so listeners receive icon paths already
                        // rewritten to cached local files where one exists.
                        reconcileIcons(context);
                        // Goes through generateControlDeviceViews, which withholds the callback
                        // while a panel command is busy; the list stored above is kept either way.
                        generateControlDeviceViews(mControlDeviceList);
                    } else {
                        EasLogger.e(TAG, "getDevices for sensor failure. " + resp.toString());
                    }
                } else {
                    Util.logException(TAG, error, "getDevices sensor failed");
                }
            }
        });
    }

    public void refreshDeviceList(Context context) {
        // Defaults to area 1.
        refreshDeviceList(1, context);
    }

    public void refreshDeviceList(int area, Context context) {
        PanelManager.getInstance().getAvailablePanel().getDevices(area, new RestResult(GetDevicesResponse.class) {
            @Override
            public void postResult(Object object, Throwable error) {
                if (object != null) {
                    GetDevicesResponse resp = (GetDevicesResponse) object;
                    if (resp.isSuccess()) {
                        // Replaces the whole area list; the earlier one is dropped, not merged.
                        mAreaDeviceList = resp.getAreas(72);
                        reconcileIcons(context);
                        if (mAreaDeviceRefreshCb != null)
                            mAreaDeviceRefreshCb.onRefreshDone(mAreaDeviceList);
                    } else {
                        EasLogger.e(TAG, "getDevices for sensor failure. " + resp.toString());
                    }
                } else {
                    Util.logException(TAG, error, "getDevices sensor failed");
                }
            }
        });
    }

    public void stopRefresh() {
    }

    // all device list reconcile icon url to local file path
    private void reconcileIcons(Context context) {
        if (context == null) {
            return;
        }
        // Icons are matched by file name only, against the flat listing of this cache subfolder.
        // If the folder does not exist, list() returns null, so no icon is rewritten and nothing
        // is deleted.
        File dir = new File(context.getCacheDir().getAbsolutePath() + "/" + DEVICE_ICON_FOLDER);
        List<String> existingDevices;
        if (dir.list() != null) {
            existingDevices = new LinkedList<>(Arrays.asList(Objects.requireNonNull(dir.list())));
        } else {
            existingDevices = new ArrayList<>();
        }
        List<String> validDevices = new ArrayList<>();

        if (mControlDeviceList != null) { // check control device icon
            for (ControlDeviceSpec device : mControlDeviceList) {
                String icon = device.getIcon();
                // Only the last path segment is compared, so a remote path and an already
                // rewritten local path give the same name; running this again on rewritten icons
                // leaves them unchanged.
                File file = new File(icon);
                String devName = file.getName();
                // Example: an icon ending in /img/lamp.png, with lamp.png in the cache, becomes
                // <cacheDir>/device_icons/lamp.png and lamp.png is marked in use; with no cached
                // file the icon is left as it was.
                if (existingDevices.contains(devName)) {
                    // Keeps validDevices free of duplicates when several devices share one icon.
                    if (!validDevices.contains(devName)) {
                        validDevices.add(devName);
                    }
                    icon = dir.getAbsolutePath() + "/" + devName;
                    device.setIcon(icon);
                }
            }
        }

        if (mAreaDeviceList != null) { // check sensor device icon
            for (GetDevicesResponse.AreaDevice areaDevice : mAreaDeviceList) {
                // Sensor devices carry their icon in icon1, which is handled the same way as the
                // control-device icons above.
                for (Device device : areaDevice.getDevices()) {
                    String icon1 = device.getIcon1();
                    File file = new File(icon1);
                    String devName = file.getName();
                    if (existingDevices.contains(devName)) {
                        if (!validDevices.contains(devName)) {
                            validDevices.add(devName);
                        }
                        icon1 = dir.getAbsolutePath() + "/" + devName;
                        device.setIcon1(icon1);
                    }
                }
            }
        }
        // Pruning waits until both lists are loaded, so a file used only by the list not yet
        // fetched is not counted as unused.
        if (mAreaDeviceList == null || mControlDeviceList == null) {
            return;
        }
        existingDevices.removeAll(validDevices);
        // Up to four unused files are kept. Example: seven cached files with two in use leave five
        // unused, which is over four, so one is deleted; with four unused nothing is deleted.
        if (existingDevices.size() > 4) {
            for (File file : dir.listFiles()) {
                if (existingDevices.contains(file.getName())) {
                    if (file.delete()) {
                        EasLogger.i(TAG, "delete useless icon: " + file.getAbsolutePath());
                        // Files are visited in listFiles order; if a delete fails, the loop moves
                        // on to the next unused file.
                        return; // only delete one each time
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications of this kind.
     */
    public void setControlDeviceCallback(ControlDeviceRefreshCallback callback) {
        mControlDeviceRefreshCb = callback;
    }

    public void setControlSceneCallback(ControlSceneRefreshCallback callback) {
        mControlSceneRefreshCb = callback;
    }

    public void setDeviceCallback(DeviceRefreshCallback callback) {
        mAreaDeviceRefreshCb = callback;
    }

    private void generateControlDeviceViews(List<ControlDeviceSpec> deviceSpecList) {
        // While PanelCommandManager reports busy, listeners are not told about this refresh; they
        // see the list only on a later refresh that finds it idle.
        if (PanelCommandManager.getInstance().isBusy()) {
            return;
        }
        if (mControlDeviceRefreshCb != null) {
            mControlDeviceRefreshCb.onRefreshDone(deviceSpecList);
        }
    }

    public AvatarDownloadManager getIconDownloadManager() {
        return mIconDownloadManager;
    }

    /**
     * Receives the area list from refreshDeviceList after its icons are reconciled.
     */
    public interface DeviceRefreshCallback {
        void onRefreshDone(List<GetDevicesResponse.AreaDevice> deviceList);
    }

    /**
     * Receives the control-device list unless a panel command was busy at that moment.
     */
    public interface ControlDeviceRefreshCallback {
        void onRefreshDone(List<ControlDeviceSpec> deviceList);
    }

    public interface ControlSceneRefreshCallback {
        void onSceneRefreshDone(List<ControlDeviceSpec> sceneList);
    }
}
