/*
 * Two tests cover the panel selector. The first adds a second panel "Cabin" to CloudStandIn state
 * and opens the panel list from the Security page. It picks Cabin and checks that the choice
 * reaches CloudStandIn and the local user config, and that the page redraws for that panel. The
 * second removes every user from the default panel, so the panel list comes back empty, and
 * expects a redirect to LoginActivity with the access token gone. cardText and collect flatten a
 * list row into its texts, so rows can be found by name whatever their order.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.logIn;
import static com.veltemex.eas.android.security.Security.onPage;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.panel;
import static com.veltemex.eas.android.security.Security.state;
import static com.veltemex.eas.android.security.Security.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.PanelListActivity;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppTestRunner;
import standin.CloudStandIn;
import standin.CloudState;

/** Switching panels; an empty panel list ends the session. */
@RunWith(AppTestRunner.class)
public class SecurityPanelsTest {

    @Before
    public void seed() {
        // Runs before each test, so panels and users added by one test do not carry into the next.
        CloudStandIn.reset();
    }

    @Test
    public void thePanelListSwitchesToTheOtherPanel() throws Exception {
        // Cabin has one area in mode 2, which the final assertion expects the page to show as
        // SLEEP ARMED, and user 1 holds role 5 on that area.
        CloudState.Panel cabin = new CloudState.Panel();
        cabin.panelId = 1002;
        cabin.panelName = "Cabin";
        CloudState.Area area = new CloudState.Area();
        area.areaNo = 1;
        area.areaName = "Lodge";
        area.mode = 2;
        cabin.areas.add(area);
        CloudState.PanelUser user = new CloudState.PanelUser();
        user.userId = 1;
        user.userRoleOnPanel = 5;
        user.areaNos.add(1);
        user.pin = "1234";
        cabin.users.add(user);
        // The panel is added before the page opens, so the first panel list already holds both
        // Home and Cabin.
        state().panels.add(cabin);
        // Home's second area has no name and its own mode.
        panel().areas.get(1).areaName = "";
        panel().areas.get(1).mode = 1;
        MainActivity main = openSecurityPage();
        // The panel name appears only after the page's first round of requests, so it is polled
        // for.
        Security.until(() -> "Home".equals(((TextView) onPage(main, R.id.panel_name)).getText().toString()));

        // The first tap only closes the new-panel tooltip; the next opens the list.
        onPage(main, R.id.panel_name_container).performClick();
        // Lets the tooltip close before the second tap.
        Security.settle(100);
        onPage(main, R.id.panel_name_container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PanelListActivity.class.getName(), open.getComponent().getClassName());
        PanelListActivity list = Robolectric.buildActivity(PanelListActivity.class, open).setup().get();
        ListView cards = list.findViewById(R.id.panel_list);
        // Two rows, one for Home and one for Cabin.
        assertEquals(2, cards.getAdapter().getCount());
        // The row order is not fixed, so the test finds Cabin by its text: if row 0 contains
        // "Cabin", position is 0, otherwise it is 1. The other row, 1 - position, must then be
        // Home. For rows [Home, Cabin] position is 1 and row 0 is checked for Home.
        int position = cardText(cards.getAdapter().getView(0, null, cards)).contains("Cabin") ? 0 : 1;
        assertTrue(cardText(cards.getAdapter().getView(1 - position, null, cards)).contains("Home"));
        // The row view comes from getView and is not attached, but the item click listener still
        // receives the position.
        cards.performItemClick(cards.getAdapter().getView(position, null, cards), position, position);
        // The list closing itself shows that the selection was handled.
        Security.until(list::isFinishing);

        // The choice is recorded on CloudStandIn's user 1 and locally as active_panel; the default
        // of -1 makes a missing key fail.
        assertEquals(1002, state().user(1).selectedPanelId);
        assertEquals(1002, EasCfg.getUserCfg().readInt("active_panel", -1));
        // Name and status are checked in the same poll, so both must have switched to Cabin's data
        // together.
        Security.until(() -> "Cabin".equals(((TextView) onPage(main, R.id.panel_name)).getText().toString()) && "SLEEP ARMED".equals(text(main, R.id.statusTextView)));
    }

    @Test
    public void anEmptyPanelListLogsOut() throws Exception {
        logIn();
        panel().users.clear();
        // This test starts MainActivity directly after logIn instead of going through
        // openSecurityPage.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits until the panel list request appears in CloudStandIn's call log before it
        // looks for a redirect.
        Security.until(() -> state().calls.contains("v2/getPanelList"));
        Security.until(() -> {
            // peek does not consume the recorded intent, so every poll sees the same one; the
            // application's shadow records starts from any context.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Either the user config is gone or its access token is empty; the "" default counts a
        // missing key as cleared.
        assertTrue(EasCfg.getUserCfg() == null || EasCfg.getUserCfg().readString("access token", "").isEmpty());
    }

    private static String cardText(android.view.View card) {
        StringBuilder all = new StringBuilder();
        collect(card, all);
        return all.toString();
    }

    /**
     * Depth-first; each TextView, including subclasses, adds its text followed by '|' and is not
     * searched further, so a row holding "Cabin" and "Lodge" gives "Cabin|Lodge|".
     */
    private static void collect(android.view.View view, StringBuilder all) {
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
