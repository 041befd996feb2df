/*
 * Runs a polling loop on the JobIntentService worker thread that tracks the panel found on Wi-Fi.
 * onHandleWork waits while Wi-Fi is down and then calls Finder.search. When the result differs
 * from the stored one, it copies the result into mPanelInfo and sends an app-local broadcast with
 * the MAC and IP. Each pass also posts a LanAvailableEvent on EventBus and sleeps 60 s if a panel
 * was found, or 3 s if not. A client binding with BROADCAST_ACTION gets a binder that reads
 * mPanelInfo or sets the stop flag, and a network event from EventBus ends the Wi-Fi wait.
 */
package com.veltemex.eas.android.panel;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.util.Network;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanFinderService extends JobIntentService {
    /**
     * Serves both as the broadcast action and as the action a client binds with to get
     * PanelFinderBinder.
     */
    public static final String BROADCAST_ACTION = "com.veltemex.eas.android.PANEL";
    public static final String PARAM_MAC = "mac_address";
    public static final String PARAM_IP = "ip_address";
    private PanelFinderBinder mBinder = new PanelFinderBinder();

    private static final String TAG = LanFinderService.class.getSimpleName();
    private Finder mFinder;
    /**
     * Set true by PanelFinderBinder.stop. The loop checks it once per pass, so stopping can take a
     * full search plus a sleep.
     */
    boolean mIsStop;
    /**
     * Updated in place rather than replaced, so a LanPanelInfo handed out by the binder reflects
     * later changes.
     */
    private LanPanelInfo mPanelInfo;

    private static final int POLL_INTERVAL_SHORT = 3 * 1000; // 3 sec
    private static final int POLL_INTERVAL_LONG = 60 * 1000; // 60 sec

    @Override
    public void onCreate() {
        super.onCreate();
        mFinder = Finder.getInstance();
        mIsStop = false;
        mPanelInfo = new LanPanelInfo();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        while (!mIsStop) {

            // Holds the monitor on this, the one onNetworkConnectedResponse notifies on, so no
            // notify can slip in between the Wi-Fi check and the wait.
            synchronized (this) {
                // Check if WIFI is connected
                if (!Network.isWifiConnected(this)) {
                    try {
                        // wait until Wi-Fi comes on
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LanPanelInfo panelInfo = mFinder.search();
            // Uses LanPanelInfo.equals(LanPanelInfo), under which any two invalid results are
            // equal. Repeated misses therefore send no broadcast; only a change of MAC, IP or
            // validity does.
            if (!panelInfo.equals(mPanelInfo)) {
                // broadcast panel info
                String mac = panelInfo.getMac();
                String ip = panelInfo.getIp();
                EasLogger.i(TAG, "panelInfo changed! new=" + panelInfo.toString() + ", old=" + mPanelInfo.toString());
                mPanelInfo.setIp(ip);
                mPanelInfo.setMac(mac);

                Intent broadcastIntent = new Intent(BROADCAST_ACTION);
                // Limiting the intent to this package keeps other apps from receiving the MAC and
                // IP.
                broadcastIntent.setPackage(getBaseContext().getPackageName());
                broadcastIntent.putExtra(PARAM_MAC, mPanelInfo.getMac());
                broadcastIntent.putExtra(PARAM_IP, mPanelInfo.getIp());
                sendBroadcast(broadcastIntent);
            }
            try {
                // The event is posted on every pass, even when nothing changed.
                if (panelInfo.isValid()) {
                    EventBus.getDefault().post(new LanAvailableEvent(true));
                    Thread.sleep(POLL_INTERVAL_LONG);
                } else {
                    EventBus.getDefault().post(new LanAvailableEvent(false));
                    Thread.sleep(POLL_INTERVAL_SHORT);
                }
            } catch (InterruptedException e) {
            }
        }
        // Reached only after a stop; the shared info is emptied before the service stops itself.
        mPanelInfo.clear();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // PanelManager binds with BROADCAST_ACTION; the job scheduler needs the job engine.
        return BROADCAST_ACTION.equals(intent.getAction()) ? mBinder : super.onBind(intent);
    }

    class PanelFinderBinder extends Binder {
        public LanPanelInfo getPanelInfo() {
            return mPanelInfo;
        }

        public void stop() {
            mIsStop = true;
        }
    }

    /**
     * Runs on the main thread and takes the same monitor as onHandleWork, so the notify call is
     * legal and wakes the waiting worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkConnected event) {
        // check the Wi-Fi is on
        if (Network.isWifiConnected(this)) {
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Posted on each pass of the loop; available is true when that pass found the saved panel.
     */
    public static class LanAvailableEvent {
        public boolean available;
        public LanAvailableEvent(boolean available) {
            this.available = available;
        }
    }
}
