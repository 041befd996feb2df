/*
 * Tests EditDeviceActivity as opened by long-pressing the front-door tile. The first test checks
 * the signal and battery labels shown for the device's values and toggles the bypass twice through
 * CloudStandIn. It then picks a new icon from ChooseIconActivity by tag search. The second opens
 * the editor three times from the same intent and leaves it with a swipe each time. It expects
 * v2/updateDeviceName only when the name was changed to a non-empty value.
 */
package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.ChooseIconActivity;
import com.veltemex.eas.android.activity.EditDeviceActivity;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class EditDeviceTest {

    /** Long-presses the first House tile (the front door) and returns the editor it starts. */
    private static Intent longPressFrontDoor(MainActivity main) {
        LinearLayout areas = main.findViewById(R.id.filtered_devices);
        Wait.until(() -> areas.getChildCount() == 4);
        GridView house = (GridView) areas.getChildAt(1);
        // Calls the grid's long-click listener directly with child 0 at position 0 instead of
        // simulating a long-press gesture.
        house.getOnItemLongClickListener().onItemLongClick(house, house.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditDeviceActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLongPressOpensTheEditorThatDisablesAndChangesTheIcon() throws Exception {
        CloudState.Device door = Sensors.device(1);
        // Signal 8 must read as strong and battery 1 as low in the editor.
        door.signal = 8;
        door.battery = 1;
        Intent intent = longPressFrontDoor(Sensors.openSensorsPage());
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
        assertEquals("Front door", text(edit, R.id.device_name));
        assertEquals(edit.getString(R.string.signal_strong), text(edit, R.id.signal_status_text));
        assertEquals(edit.getString(R.string.battery_low), text(edit, R.id.battery_status_text));
        assertEquals(edit.getString(R.string.disable_device), text(edit, R.id.device_action_status));

        // Disable: the stand-in now bypasses the sensor and the button offers to enable it.
        edit.findViewById(R.id.btn_change_device_status).performClick();
        // The bypass request completes asynchronously, so the test polls CloudStandIn's device: 1
        // after the first click and 0 after the second.
        Wait.until(() -> door.bypass == 1);
        Wait.until(() -> text(edit, R.id.device_action_status).equals(edit.getString(R.string.enable_device)));
        // The toast text is built from the device's name.
        assertEquals("Front door has been disabled and will not activate the alarm if its sensor is triggered.",
                ShadowToast.getTextOfLatestToast());
        // ... and enable it again.
        edit.findViewById(R.id.btn_change_device_status).performClick();
        Wait.until(() -> door.bypass == 0);
        Wait.until(() -> text(edit, R.id.device_action_status).equals(edit.getString(R.string.disable_device)));

        // Change the icon: search the catalogue by tag and pick one.
        edit.findViewById(R.id.btn_change_icon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        ChooseIconActivity choose = Robolectric.buildActivity(ChooseIconActivity.class, request.intent).setup().get();
        ((EditText) choose.findViewById(R.id.search_edit)).setText("garag");
        GridView icons = choose.findViewById(R.id.gridview_icons);
        Wait.until(() -> icons.getChildCount() == 1);
        icons.performItemClick(icons.getChildAt(0), 0, 0);
        Wait.until(choose::isFinishing);
        // The new icon URL is already on CloudStandIn's device before the editor gets the result.
        assertEquals("https://api.panelhost.example/getIcon/grey/garage.png", door.icon1);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("garage", shadowOf(choose).getResultIntent().getStringExtra("icon_name"));
        // Passes the chooser's result back to the editor; nothing is checked after it, so this
        // only shows the result is handled without throwing.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    @Test
    public void leavingTheEditorRenamesTheDeviceUnlessTheNameIsEmptyOrUnchanged() throws Exception {
        Intent intent = longPressFrontDoor(Sensors.openSensorsPage());
        EditDeviceActivity unchanged = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
        // Leaving with the original name must not send a rename.
        exit(unchanged);
        EditDeviceActivity emptied = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
        ((EditText) emptied.findViewById(R.id.device_name)).setText("");
        exit(emptied);
        // Waiting 300 ms gives a stray rename from either of the two exits time to appear before
        // the check for its absence.
        Wait.settle(300);
        assertFalse(Sensors.state().calls.contains("v2/updateDeviceName"));

        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("Back door");
        exit(edit);
        // The new name reaches CloudStandIn's device 1 after the editor has closed.
        Wait.until(() -> "Back door".equals(Sensors.device(1).name));
    }

    private static void exit(Activity activity) {
        Sensors.touch(activity.findViewById(R.id.swipe_exit_container), MotionEvent.ACTION_DOWN, 5);
        // The editor must already be finishing right after the touch, so closing does not wait for
        // a rename request.
        assertEquals(true, activity.isFinishing());
    }
}
