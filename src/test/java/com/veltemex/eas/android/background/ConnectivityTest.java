/*
 * Checks the status shown when the network or the server is lost and when it returns. Test one
 * drops the active network and sends CONNECTIVITY_ACTION, then restores it. Tests two and three
 * set state().offline so the held long poll fails. The ping then tells the cases apart: a
 * reachable configured host means no cloud, while a failed ping with the panel reported on the LAN
 * shows the offline fault banner. Recovery is seen as fresh reads counted before the change.
 */
package com.veltemex.eas.android.background;

import static com.veltemex.eas.android.background.Background.count;
import static com.veltemex.eas.android.background.Background.state;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.panel.LanFinderService;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ConnectivityTest {

    @Test
    public void losingTheNetworkShowsNoInternetUntilItComesBack() throws Exception {
        // One area, so the page shows one status text.
        state().panel(1001).user(1).areaNos.remove(Integer.valueOf(2));
        MainActivity main = Background.openMain();
        EasApplication app = EasApplication.getInstance();
        String noInternet = app.getString(R.string.system_no_internet);
        TextView status = main.findViewById(R.id.statusTextView);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored afterwards.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network, the broadcast alone switches the status to no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> noInternet.equals(status.getText().toString()));

        // Counted before restoring, so the wait needs a fresh arm-mode read after the network
        // returns.
        int reads = count("v2/getArmMode");
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> count("v2/getArmMode") > reads);
        // The status goes back to the disarmed text read from the server.
        Wait.until(() -> app.getString(R.string.status_disarmed).equals(status.getText().toString()));
    }

    @Test
    public void anUnreachableServerWithTheInternetUpShowsNoServer() throws Exception {
        state().panel(1001).user(1).areaNos.remove(Integer.valueOf(2));
        // The internet check pings the stand-in's address (from its hosts file), not a public host.
        EasCfg.getEasCfg().writeString("internet_check_host",
                InetAddress.getByName("api.panelhost.example").getHostAddress()).apply();
        MainActivity main = Background.openMain();
        Wait.until(() -> Background.terminal().polls > 0);
        TextView status = main.findViewById(R.id.statusTextView);

        // The stand-in stops answering (offline): the held poll fails, the ping answers.
        state().offline = true;
        Wait.until(() -> main.getString(R.string.system_no_cloud).equals(status.getText().toString()));
        // The offline area shows the no-cloud prompt.
        assertEquals(main.getString(R.string.no_cloud_prompt), ((TextView) main.findViewById(R.id.offlineText)).getText().toString());
    }

    @Test
    public void unreachableServerShowsTheOfflineBannerWhileThePanelIsOnTheLan() throws Exception {
        MainActivity main = Background.openMain();
        EasApplication app = EasApplication.getInstance();
        // The finder has reported the panel on the home network.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Wait.until(() -> !jobs.getAllPendingJobs().isEmpty());
        // Limited to this package, with the MAC and IP of the panel found on the LAN.
        app.sendBroadcast(new Intent(LanFinderService.BROADCAST_ACTION).setPackage(app.getPackageName())
                .putExtra(LanFinderService.PARAM_MAC, "AA:BB:CC:DD:EE:01").putExtra(LanFinderService.PARAM_IP, "192.0.2.10"));
        Wait.until(() -> Background.terminal().polls > 0);
        View banner = main.findViewById(R.id.fault_banner);
        TextView subHeader = banner.findViewById(R.id.textView_sub_header);

        // The held poll fails, the app pings, the ping fails too.
        state().offline = true;
        // Both the banner and its "Server: Offline" sub-header must appear.
        Wait.until(() -> banner.getVisibility() == View.VISIBLE && "Server: Offline".equals(subHeader.getText().toString()));

        int faultReads = count("v2/getFaultInfo");
        state().offline = false;
        // Triggers a ping now rather than waiting for the next check.
        Util.pingServer();
        // Reconnecting makes the app read the fault info again.
        Wait.until(() -> count("v2/getFaultInfo") > faultReads);
        Wait.until(() -> banner.getVisibility() != View.VISIBLE);
        // The panel's faulty value on the server is 0.
        assertEquals(0, state().panel(1001).faulty);
    }
}
