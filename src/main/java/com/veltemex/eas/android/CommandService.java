/*
 * Polls a server for commands over HTTPS on a background thread and runs a handler for each
 * command it receives. Most handlers ask the panel or REST API for fresh state and post the result
 * on EventBus. start() registers this singleton with EventBus and either starts the polling thread
 * or wakes the one already running. stop() sets a flag that ends the loop after the current poll.
 * While the network is down, the thread waits on the singleton's monitor until a NetworkConnected
 * event or a later start() calls notify().
 */
package com.veltemex.eas.android;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.diagnostic.EasLogLevel;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.diagnostic.LogUploader;
import com.veltemex.eas.android.event.GetPanelListEvent;
import com.veltemex.eas.android.panel.Panel;
import com.veltemex.eas.android.panel.PanelInCloud;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.provider.CameraMediaProvider;
import com.veltemex.eas.android.rest.AvatarDownloadEvent;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.GetAlarmStatus;
import com.veltemex.eas.android.rest.entity.GetArmModeResponse;
import com.veltemex.eas.android.rest.entity.GetDevicesResponse;
import com.veltemex.eas.android.rest.entity.GetFaultInfoResponse;
import com.veltemex.eas.android.rest.entity.GetPanelListResponse;
import com.veltemex.eas.android.rest.entity.GetUserInfoResponse;
import com.veltemex.eas.android.util.DownloadFileFromURL;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandService {
    public static final String TAG = CommandService.class.getSimpleName();
    /**
     * Created lazily by getInstance(); the synchronized method keeps two threads from each
     * creating an instance.
     */
    private static CommandService sInstance = null;
    /**
     * Used as both the connect and the read timeout in httpsGet; a read timeout there counts as a
     * heartbeat rather than an error.
     */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Written by start() and by the two network subscribers, and read by the polling thread; while
     * it is false the thread waits on this instance's monitor before each poll.
     */
    private boolean mNetworkConnected;

    private CommandService() {
    }

    public static synchronized CommandService getInstance() {
        if (sInstance == null) {
            sInstance = new CommandService();
        }
        return sInstance;
    }

    /**
     * Checked at the top of the loop and again right after each poll returns, so a stop() takes
     * effect only once the request in flight has finished.
     */
    boolean isStop = false;
    /**
     * Set true when the runnable begins and false when its loop exits; start() uses it to choose
     * between spawning a thread and waking the existing one.
     */
    boolean isRunning = false;

    public void start() {
        this.isStop = false;
        if(!EventBus.getDefault().isRegistered(this)) { // 确保只注册
            EventBus.getDefault().register(this);
            EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: EventBus register");
        } else {
            EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: EventBus is already register");
        }
        // Network state is sampled before the thread starts, so the loop knows whether to wait
        // before its first poll.
        if(!isRunning) {
            this.mNetworkConnected = Network.isNetworkConnected(EasApplication.sContext);
            EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: start() polling");
            Thread longPollingThread = new Thread(mRunnable);
            longPollingThread.start();
        } else {
            EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: isRunning == true");
            // The thread is already running: refresh the network flag under the monitor and notify
            // only when connected, which wakes a thread parked in wait().
            synchronized (this) {
                this.mNetworkConnected = Network.isNetworkConnected(EasApplication.sContext);
                if (this.mNetworkConnected) {
                    notify();
                }
            }
        }
    }

    public void stop() {
        // Only sets the flag; the thread is not interrupted, so it exits after its current poll or
        // sleep.
        this.isStop = true;

        EventBus.getDefault().unregister(this);
        EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: STOP EventBus register");
    }

    private Runnable mRunnable = new Runnable() {
        // Pause in ms after a poll that returned parsed JSON, so the next long poll goes out
        // almost at once.
        private static final int POLLING_INTERVAL_HEAD = 300;
        // Pause in ms after a poll that returned null (bad URL, I/O error, timeout or unparsable
        // body) before trying again.
        private static final int POLLING_INTERVAL_INVALID = 30 * 1000;

        public void run() {
            isRunning = true;
            while (!isStop) {
                // Checked without the lock for speed, then again under the lock: if a
                // NetworkConnected event set the flag in between, waiting would block until some
                // later notify.
                if(!mNetworkConnected) {
                    EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: mNetworkConnected == false");
                    synchronized(CommandService.this) {
                        try {
                            if (!mNetworkConnected) {
                                // Woken by notify() from the NetworkConnected subscriber or from
                                // start(); after waking, the loop goes straight on to the poll.
                                CommandService.this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Blocks for up to the timeout while the server holds the request open; null means
                // no usable command.
                JSONObject jsonObject = httpsGet(RestApiManager.getInstance().polling());

                EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: mRunnable start");

                // Rechecked after the blocking call, so a command that arrives after stop() is not
                // run.
                if (isStop) {
                    break;
                }

                // Dispatches on cmdName. getAlarmStatus and getArmMode share one refresh, and
                // panelSwitched is handled the same way as getPanelList.
                if (jsonObject != null) {           //if received long polling command
                    try {
                        // A body without cmdName throws here and goes to the catch below. For
                        // example, {"success":true} is ignored quietly.
                        String command = jsonObject.getString("cmdName");
                        if ("setLogLevel".equals(command)) {
                            handleSetLogLevel(jsonObject);
                        } else if ("uploadLog".equals(command)) {
                            handleUploadLog();
                        } else if ("getPanelCredential".equals(command)) {
                            handleGetPanelCredential();
                        } else if ("getAlarmStatus".equals(command)) {
                            refreshArmAlarmStatus();
                        } else if ("getArmMode".equals(command)) {
                            refreshArmAlarmStatus();
                        } else if ("getDevices".equals(command)) {
                            handleGetDevices();
                        } else if ("getCurrentMedia".equals(command)) {
                            handleGetCurrentMedia(jsonObject);
                        } else if ("logout".equals(command)) {
                            handleLogout();
                        } else if ("getUserInfo".equals(command)) {
                            getUserInfo();
                        } else if ("getControlDevices".equals(command)) {
                            // This inner try lets a command missing any of these fields still
                            // reach the device list refresh below.
                            try {
                                int deviceId = jsonObject.getInt("deviceId");
                                int momentary = jsonObject.getInt("momentary");
                                long startTime = jsonObject.getLong("startTime");
                                String switchStatus = jsonObject.getString("switch");
                                // Stored only for a momentary switch being turned on. For example,
                                // deviceId 7, startTime 1000, momentary 5 and switch "1" write key
                                // SWITCH_DEVICE_7 with value "1000-5".
                                if (momentary>0 && switchStatus.equals("1")) {
                                    String key = "SWITCH_DEVICE_" + deviceId;
                                    // stored as "<startTime>-<momentary>"
                                    String momentaryDeviceInfo = startTime + "-" + momentary;
                                    EasCfg.getEasCfg().writeString(key, momentaryDeviceInfo).apply();
                                }
                            } catch (JSONException e) {
                                //ignore
                            }
                            // The refresh runs whether or not the momentary fields parsed.
                            final DeviceManager deviceMgr = DeviceManager.getInstance();
                            deviceMgr.refreshControlDeviceList(EasApplication.sContext);
                        } else if ("getPanelList".equals(command)) {
                            handleGetPanelList();
                        } else if ("getFaultInfo".equals(command)) {
                            handleGetFaultInfo();
                        } else if ("panelSwitched".equals(command)){
                            handleGetPanelList();
                        } else {
                            EasLogger.i(TAG, "unknown long polling command: " + command);
                        }

                        // Posted after every dispatched command, unknown ones included. It is
                        // skipped when a handler such as handleSetLogLevel throws JSONException.
                        EventBus.getDefault().post(new Util.ServerConnectionEvent(true));

                    } catch (JSONException e) {
                        // optBoolean with default true means only a success value of false is
                        // logged as a failure. A body with no success field at all is logged as a
                        // parse failure.
                        if (jsonObject.has("success")) {
                            if (jsonObject.optBoolean("success", true)) {
                                //nothing to do
                            } else {
                                EasLogger.e(TAG, "polling response failure: " + jsonObject.toString() + "\n " + e.toString());
                            }
                        } else {
                            EasLogger.e(TAG, "polling response parse failure: " + jsonObject.toString() + "\n " + e.toString());
                        }
                    }
                }

                // A failed poll backs off for 30 s; a successful one waits only 300 ms.
                if (jsonObject == null) {
                    Util.sleep(POLLING_INTERVAL_INVALID);
                } else {
                    Util.sleep(POLLING_INTERVAL_HEAD);
                }
            }
            // Reset so that the next start() spawns a fresh thread.
            isRunning = false;
            EasLogger.i(TAG, ">>>>>>>>>>>>>>>>>>>TN_CHECK: isRunning = false");
        }
    };

    /**
     * Returns the whole response body parsed as JSON, or null on any failure. Lines are joined
     * without separators, which JSON parsing does not need.
     */
    private JSONObject httpsGet(String urlStr) {
        HttpsURLConnection connection = null;
        JSONObject jsonResponse = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            connection.connect();
            // For an error status, HttpURLConnection throws IOException from getInputStream, so
            // such replies take the IOException path below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            try {
                // An empty or non-JSON body returns null, which makes the loop use the long
                // back-off.
                jsonResponse = new JSONObject(stringBuilder.toString());
                EasLogger.i(TAG, "####### [Polling]" + jsonResponse.toString());
            } catch (JSONException e) {
                return null;
            }
        } catch (MalformedURLException e) {
            EasLogger.e(TAG, "MalformedURLException: " + e.toString());
            return null;
        } catch (SocketTimeoutException e) {
            EasLogger.i(TAG, "Long polling HEARTBEAT....");

            Util.pingServer();             //ping

            return null;
        } catch (IOException e) {
            EasLogger.e(TAG, "IOException: " + e.toString());
            Util.pingServer();             //ping

            return null;
        } finally {
            // Runs for the early returns in the catch blocks too, so every opened connection is
            // disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return jsonResponse;
    }

    private void handleGetCurrentMedia(final JSONObject json) {
        // The media request is posted to the main looper rather than run on the polling thread. A
        // missing deviceId then fails there and is only printed, not seen by the polling loop's
        // catch.
        Handler handler = new Handler(EasApplication.sContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraMediaProvider cameraMediaProvider = CameraMediaProvider.getInstance();
                    cameraMediaProvider.getCurrentMedia(json.getInt("deviceId"), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void handleGetPanelCredential() {
        Panel panel = PanelManager.getInstance().getAvailablePanel();
        // A null callback is passed, so nothing here handles the credential result.
        panel.getPanelCredential(null);
    }

    private void handleUploadLog() {
        LogUploader.getInstance().uploadLog();
    }

    /**
     * Two steps: alarm status is requested first. If either area is in alarm, that status is
     * posted and arm mode is not fetched. Otherwise arm mode is requested and posted. A null
     * result is logged as a network failure and a non-success reply with its error message.
     */
    private void refreshArmAlarmStatus() {
        Panel panel = PanelManager.getInstance().getAvailablePanel();

        panel.getAlarmStatus(new RestResult(GetAlarmStatus.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                GetAlarmStatus getAlarmStatus = (GetAlarmStatus) result;
                if (getAlarmStatus != null) {
                    if (getAlarmStatus.isSuccess()) {
                        if (PanelInCloud.isAlarm(getAlarmStatus.getArea1AlarmStatus()) || (PanelInCloud.isAlarm(getAlarmStatus.getArea2AlarmStatus()))) {
                            EventBus.getDefault().post(getAlarmStatus);
                        } else {
                            // Captures the effectively final panel from the enclosing method, so
                            // arm mode is asked of the same panel that reported the alarm status.
                            panel.getArmMode(new RestResult(GetArmModeResponse.class) {
                                @Override
                                public void postResult(Object result, Throwable e) {

                                    GetArmModeResponse getArmModeResponse = (GetArmModeResponse) result;
                                    if (getArmModeResponse != null) {
                                        if (getArmModeResponse.isSuccess()) {
                                            EventBus.getDefault().post(getArmModeResponse);
                                        } else {
                                            Util.logException(TAG, e, "getArmMode fails. err = "
                                                    + getArmModeResponse.getErrorMessageForLog());
                                        }
                                    } else {
                                        Util.logException(TAG, e, "getArmMode fails due to network failure.");
                                    }
                                }
                            });
                        }
                    } else {
                        Util.logException(TAG, e, "getAlarmStatus fails: err = " + getAlarmStatus.getErrorMessageForLog());
                    }
                } else {
                    Util.logException(TAG, e, "getAlarmStatus fails due to network failure");
                }
            }
        });
    }

    /**
     * Requests only the arm mode and posts it on success, without the alarm status step.
     */
    private void getArmMode() {
        Panel panel = PanelManager.getInstance().getAvailablePanel();

        panel.getArmMode(new RestResult(GetArmModeResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                GetArmModeResponse getArmModeResponse = (GetArmModeResponse) result;
                if (getArmModeResponse != null) {
                    if (getArmModeResponse.isSuccess()) {
                        EventBus.getDefault().post(getArmModeResponse);
                    } else {
                        Util.logException(TAG, e, "getArmMode fails. err = "
                                + getArmModeResponse.getErrorMessageForLog());
                    }
                } else {
                    Util.logException(TAG, e, "getArmMode fails due to network failure.");
                }
            }
        });
    }

    /**
     * Copies each key of the nested logLevel object into the map. For example,
     * {"logLevel":{"rest":3,"ui":1}} yields rest→3 and ui→1. A missing object or a non-integer
     * value throws before setLogLevel runs, so no level changes.
     */
    private void handleSetLogLevel(JSONObject jsonObject) throws JSONException {
        HashMap<String, Integer> logLevel = new HashMap<String, Integer>();
        JSONObject json = jsonObject.getJSONObject("logLevel");
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String modName = iterator.next();
            int level = json.getInt(modName);
            logLevel.put(modName, level);
        }
        EasLogLevel.setLogLevel(logLevel);
    }

    /**
     * Requests devices with filter 1 and then filter 2. setFilter tags each posted response so
     * subscribers can tell the two lists apart.
     */
    private void handleGetDevices() {
        Panel panel = PanelManager.getInstance().getAvailablePanel();

        panel.getDevices(1, new RestResult(GetDevicesResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                if (result != null) {
                    GetDevicesResponse getDevicesResponse = (GetDevicesResponse) result;
                    if (getDevicesResponse.isSuccess()) {
                        getDevicesResponse.setFilter(1);
                        EventBus.getDefault().post(getDevicesResponse);
                    } else {
                        EasLogger.e(TAG, "getDevices for filter failure. " + getDevicesResponse.toString());
                    }
                } else {
                    Util.logException(TAG, e, "getDevices failed");
                }

                // Chained inside the first callback, so the filter 2 request starts only after the
                // filter 1 request completes, whether or not it succeeded.
                panel.getDevices(2, new RestResult(GetDevicesResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable e) {
                        if (result != null) {
                            GetDevicesResponse getDevicesResponse = (GetDevicesResponse) result;
                            if (getDevicesResponse.isSuccess()) {
                                getDevicesResponse.setFilter(2);
                                EventBus.getDefault().post(getDevicesResponse);
                            } else {
                                EasLogger.e(TAG, "getDevices for home_automation failure. " + getDevicesResponse.toString());
                            }
                        } else {
                            Util.logException(TAG, e, "getDevices home_automation failed");
                        }
                    }
                });
            }
        });
    }

    private void handleLogout() {
        // Run on the UI thread because it starts an activity. NEW_TASK is needed when starting
        // from the application context, and CLEAR_TOP removes activities stacked above an existing
        // LoginActivity.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.logout();
                Intent intent = new Intent(EasApplication.getInstance(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EasApplication.getInstance().startActivity(intent);
            }
        });
    }

    private void handleGetPanelList() {
        PanelManager.getInstance().downloadPanelList(new RestResult(GetPanelListResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                // process result
                GetPanelListResponse getPanelListResponse = (GetPanelListResponse) result;
                // Only a successful download is posted, wrapped in GetPanelListEvent; failures are
                // dropped without logging.
                if (getPanelListResponse != null && getPanelListResponse.isSuccess()) {
                    GetPanelListEvent evt = new GetPanelListEvent();
                    evt.setData(getPanelListResponse);
                    EventBus.getDefault().post(evt);
                }
            }
        });
    }

    private void handleGetFaultInfo() {
        JSONObject params = new JSONObject();
        try {
            // The token is read under the key "access token", defaulting to an empty string; a
            // JSONException from put is ignored.
            params.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getFaultInfo(), params, new RestResult(GetFaultInfoResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                GetFaultInfoResponse getFaultInfoResponse = (GetFaultInfoResponse) result;
                if (getFaultInfoResponse != null) {
                    if (getFaultInfoResponse.isSuccess()) {
                        EventBus.getDefault().post(getFaultInfoResponse);
                    } else {
                        EasLogger.e(TAG, "handleGetFaultInfo fails: e = "
                                + getFaultInfoResponse.getErrorMessage());
                    }
                } else {
                    EasLogger.e(TAG, "handleGetFaultInfo fails due to network failure. " + e);
                }
            }
        });
    }

    private void getUserInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
        } catch (JSONException e) {
        }
        // On success, saves the profile fields and the current panel's name and serial number to
        // user config. It downloads the avatar only when the server URL changed, then posts the
        // response.
        final RestResult getUserInfoResult = new RestResult(GetUserInfoResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {

                GetUserInfoResponse getUserInfoResponse = (GetUserInfoResponse) result;
                if (result != null) {
                    if (getUserInfoResponse.isSuccess()) {
                        final EasCfg userCfg = EasCfg.getUserCfg();
                        if (userCfg != null) {
                            userCfg.writeString("nick_name", getUserInfoResponse.getNickName())
                                    .writeString("mobile", getUserInfoResponse.getMobile())
                                    .writeString("user_name", getUserInfoResponse.getUsername())
                                    .writeString("home_system", getUserInfoResponse.getCurrentPanel().getPanelName())
                                    .writeString("home_system_id", getUserInfoResponse.getCurrentPanel().getPanelSN())
                                    .apply();

                            final String avatarServerNew = getUserInfoResponse.getAvatar();
                            // Compared case-insensitively with the last URL that downloaded
                            // successfully, so an unchanged avatar is not fetched again.
                            if (!TextUtils.isEmpty(avatarServerNew) && !avatarServerNew.equalsIgnoreCase(userCfg.readString("avatar_server", ""))) {
                                // The local name keeps the URL's extension. For example, a URL
                                // ending in "a1.png" gives filesDir + "/avatar.png", so each new
                                // avatar overwrites the previous one.
                                final String avatarLocal = EasApplication.getInstance().getFilesDir() + "/avatar" + avatarServerNew.substring(avatarServerNew.lastIndexOf('.'));
                                DownloadFileFromURL downloader = new DownloadFileFromURL();
                                downloader.execute(avatarServerNew, avatarLocal, new DownloadFileFromURL.ResultListener() {
                                    @Override
                                    public void onComplete(boolean downloadOk) {
                                        if (downloadOk) {
                                            EasLogger.i(TAG, "avatar downloaded from server");
                                            userCfg.writeString("avatar", avatarLocal).apply();
                                            // avatar_server is written only after a successful
                                            // download, so a failed download is retried on the
                                            // next getUserInfo command.
                                            userCfg.writeString("avatar_server", avatarServerNew).apply();

                                            AvatarDownloadEvent avatarDownloadEvent = new AvatarDownloadEvent();
                                            avatarDownloadEvent.setAvatarPath(avatarLocal);
                                            EventBus.getDefault().post(avatarDownloadEvent);
                                        }
                                    }
                                });
                            }
                        } else {
                            EasLogger.e(TAG, "for some reason, userCfg is null! skip handling getUserInfo command");
                        }

                        // Posted on any successful reply, even when userCfg was null and nothing
                        // was saved.
                        EventBus.getDefault().post(getUserInfoResponse);
                    } else {
                        EasLogger.e(TAG, "getUserInfo failed - " + getUserInfoResponse.getErrorMessage());
                    }
                } else {
                    Util.logException(TAG, e, "getUserInfo failed - network failure");
                }
            }
        };
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getUserInfo(), params, getUserInfoResult);
    }

    /**
     * Only clears the flag; the polling thread sees it at the top of its next loop and then waits.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkDisconnected evt) {
        this.mNetworkConnected = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkConnected evt) {

        // The flag is set before notify so the waiting thread's recheck under the lock sees true.
        // notify() must be called while holding this monitor, or it throws
        // IllegalMonitorStateException.
        this.mNetworkConnected = true;
        synchronized (CommandService.this) {
            CommandService.this.notify();
        }
    }
}
