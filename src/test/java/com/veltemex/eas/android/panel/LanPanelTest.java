/*
 * Checks the local-network route to a panel. It marks panel 1001 as reachable on the LAN, stores
 * the finder address and reports a connected Wi-Fi network. MainActivity then schedules
 * LanFinderService and fetches the panel's MAC address. Running the job on its own thread lets
 * PanelManager find the panel, so arm, sleep arm, disarm and dimmer commands go to action/
 * endpoints and not to the v2 cloud calls. A wrong PIN still sends one call to the cloud, and once
 * the panel leaves the network the same command goes to the cloud. The call helper turns each
 * callback-style panel call into a plain return value.
 */
package com.veltemex.eas.android.panel;

import static com.veltemex.eas.android.background.Background.count;
import static com.veltemex.eas.android.background.Background.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.background.Background;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.SetArmModeResponse;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AppTestRunner;
import standin.LanPanelStandIn;

@RunWith(AppTestRunner.class)
public class LanPanelTest {

    /** Runs a panel call and waits for its answer. */
    private static <T> T call(java.util.function.Consumer<RestResult> command, Class<T> type) {
        // Stores the result, or the Throwable when the result is null; type.cast then throws
        // ClassCastException on a failure, so an error fails the test at the cast. If both are
        // null, reply stays null and the wait keeps polling.
        AtomicReference<Object> reply = new AtomicReference<>();
        command.accept(new RestResult(type) {
            @Override
            public void postResult(Object result, Throwable t) {
                reply.set(result == null ? t : result);
            }
        });
        Wait.until(() -> reply.get() != null);
        return type.cast(reply.get());
    }

    /**
     * Area numbers start at 1 and the list index at 0, so mode(2) reads areas.get(1); this assumes
     * the areas are listed in number order.
     */
    private static int mode(int areaNo) {
        return state().panel(1001).areas.get(areaNo - 1).mode;
    }

    @Test
    public void panelOnTheHomeNetworkIsFoundAndCommandedDirectly() throws Exception {
        // lanPanelId marks the seed panel as found on the LAN; the stored finder_address and the
        // connected Wi-Fi network info set up the finder's search.
        state().lanPanelId = 1001;
        EasCfg.getEasCfg().writeString("finder_address", LanPanelStandIn.finderAddress()).apply();
        ConnectivityManager cm = (ConnectivityManager) EasApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Background.openMain();

        // MainActivity starts the finder job and fetches the panel's credential 3 s later.
        JobScheduler jobs = (JobScheduler) EasApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must be LanFinderService.
        Wait.until(() -> !jobs.getAllPendingJobs().isEmpty());
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(LanFinderService.class.getName(), pending.get(0).getService().getClassName());
        // Idling the main looper for 3 s moves its clock past the delayed credential fetch, after
        // which the panel's MAC is stored in the user config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> "AA:BB:CC:DD:EE:01".equals(EasCfg.getUserCfg().readString("panel_mac_address", "")));

        // The system runs the job.
        LanFinderService service = Robolectric.buildService(LanFinderService.class).create().get();
        // onHandleWork runs on its own thread; the finally block sets mIsStop, interrupts the
        // thread and waits up to 10 s for it to end.
        Thread finder = new Thread(() -> service.onHandleWork(new Intent()));
        finder.start();
        try {
            Wait.until(() -> PanelManager.getInstance().getLanPanelInfo().isValid());
            assertEquals("AA:BB:CC:DD:EE:01", PanelManager.getInstance().getLanPanelInfo().getMac());
            Panel panel = PanelManager.getInstance().getAvailablePanel();
            assertTrue(panel.isInLan());

            // Only area 1 changes: full arm gives mode 1, sleep arm gives mode 2 and disarm gives
            // mode 0, as the following asserts show; one v2/setArmMode is also recorded after the
            // first arm.
            assertTrue(call(r -> panel.arm(1, "1234", r), SetArmModeResponse.class).isSuccess());
            assertEquals(1, mode(1));
            assertEquals(0, mode(2));
            Wait.until(() -> count("v2/setArmMode") == 1);
            assertTrue(call(r -> panel.sleepArm(2, "1234", r), SetArmModeResponse.class).isSuccess());
            assertEquals(2, mode(2));
            assertTrue(call(r -> panel.disarm(1, "1234", r), SetArmModeResponse.class).isSuccess());
            assertEquals(0, mode(1));
            assertEquals(2, mode(2));
            // Device 5 is at index 4 of the devices list, so it is numbered from 1 as well.
            assertTrue(call(r -> panel.switchDimmer(5, 40, r), CommonResponse.class).isSuccess());
            assertEquals(40, state().panel(1001).devices.get(4).dimLevel);
            // The three area commands each went to action/panelCondPost and the dimmer command to
            // action/deviceSwitchDimmerPost; v2/switchDimmer was never called.
            assertEquals(3, count("action/panelCondPost"));
            assertEquals(1, count("action/deviceSwitchDimmerPost"));
            assertEquals(0, count("v2/switchDimmer"));

            // A wrong PIN is refused by the panel; the cloud is asked next and refuses area 2 too.
            int cloudCalls = count("v2/setArmMode");
            // getAreas().get(1) is area 2's entry; it fails, area 2 stays in sleep arm (mode 2),
            // and exactly one more v2/setArmMode is counted.
            SetArmModeResponse refused = call(r -> panel.disarm(2, "9999", r), SetArmModeResponse.class);
            assertFalse(refused.getAreas().get(1).isSuccess());
            assertEquals(2, mode(2));
            assertEquals(cloudCalls + 1, count("v2/setArmMode"));

            // The panel leaves the network: the same call goes to the cloud.
            state().lanPanelId = 0;
            // With lanPanelId set to 0, the correct PIN disarms area 2 through the cloud: the
            // count rises by 2 from the saved value.
            assertTrue(call(r -> panel.disarm(2, "1234", r), SetArmModeResponse.class).isSuccess());
            assertEquals(0, mode(2));
            assertEquals(cloudCalls + 2, count("v2/setArmMode"));
        } finally {
            service.mIsStop = true;
            finder.interrupt();
            finder.join(10000);
        }
    }
}
