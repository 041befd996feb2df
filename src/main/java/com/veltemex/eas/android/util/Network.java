package com.veltemex.eas.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.diagnostic.LogUploader;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is used to check current network is only available or not, you could
 * call {@link #isNetworkConnected(Context)} to acquire whether network is ok or not.
 */
public class Network {

    private static final String TAG = "Network";

    public Network() {
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                boolean res = mNetworkInfo.isConnectedOrConnecting();
                EasLogger.i(TAG, "NetworkInfo.isConnectedOrConnecting = " + res);
                return res;
            } else {
                EasLogger.w(TAG, "isNetworkConnected() NetworkInfo is null");
            }
        } else {
            EasLogger.w(TAG, "isNetworkConnected() Context is null");
        }
        return false;
    }

    /**
     * Determine whether the network has wifi or not.
     *
     * @param context
     * @return true for the wifi is connected
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }

    /**
     * Determine whether the network has mobile connection or not.
     *
     * @param context
     * @return true for the mobile is connected
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

    /**
     * Get current connecting channel, mobile or wifi for example.
     *
     * @param context
     * @return int return ConnectityManager.getType(), or -1 if no network is available
     */
    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Also requires isAvailable(), so a network that exists but is unavailable returns -1.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }

        return -1;
    }

    /**
     * 1 if CONNECTED WIFI <br>
     * 2 if CONNECTED UMTS (not roaming)<br>
     * 3 if CONNECTED other mobile<br>
     * 0 if DISCONNECTED or other connection type<br>
     */
    public static int getAPNType(Context context) {
        int type = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return type;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            type = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subnetworkType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Only UMTS when not roaming gives 2; any other mobile subtype, or roaming, gives 3.
            type = subnetworkType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !telephonyManager.isNetworkRoaming() ? 2 : 3;
        }
        return type;
    }

    /**
     * Check to see if internet can be accessed by pinging www.baidu.com (or the common setting
     * "internet_check_host"), falling back to www.google.com.
     * @param context
     * @return true if internet can be accessed
     */
    public static boolean canAccessInternet(Context context) {
        if (!isNetworkConnected(context)) {
            EasLogger.w(TAG, "isNetworkConnected returns false");
            return false;
        }
        Runtime runtime = Runtime.getRuntime();
        String testDomain = EasCfg.getEasCfg().readString("internet_check_host", "www.baidu.com");
        String result = null; //Net Work Returned Code.
        // The loop runs at most twice. The finally block returns false after the second host
        // fails, and otherwise switches to the second host.
        while (true) {
            try {
                Process process = runtime.exec("ping -c 3 " + testDomain);
                int status = process.waitFor();
                if (status == 0) {
                    result = "success";
                    return true;
                } else {
                    result = "failed";
                }
            } catch (IOException e) {
                result = "IOException(" + e.toString() + ")";
            } catch (InterruptedException e) {
                result = "InterruptedException(" + e.toString() + ")";

            } finally {
                // Runs even on success, so a successful check is logged at error level with result
                // "success".
                EasLogger.e(TAG, "canAccessInternet() fails. result = " + result);
                if (testDomain.equalsIgnoreCase("www.google.com") && !"success".equals(result)) {
                    return false;
                } else {
                    testDomain = "www.google.com";
                }
            }
        }
    }

    /**
     * Posts NetworkDisconnected on every broadcast without a connection. NetworkConnected is
     * posted only on the first connected broadcast after a disconnect, and dailyUpload runs on
     * every connected one.
     */
    public static class NetworkReceiver extends BroadcastReceiver {

        /**
         * This state lives in the receiver instance, so a newly created receiver starts out as
         * connected.
         */
        private boolean mDisconnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkConnected = isNetworkConnected(context);
            if (isNetworkConnected) {
                LogUploader.getInstance().dailyUpload();
                if (mDisconnected) {
                    mDisconnected = false;
                    EventBus.getDefault().post(new NetworkConnected());
                }
            } else {
                mDisconnected = true;
                EventBus.getDefault().post(new NetworkDisconnected());
            }
        }

        public class NetworkConnected {
        }

        public class NetworkDisconnected {
        }

    }

}
