/*
 * Checks the sensors page of MainActivity against the devices in panel 1001: an area title
 * followed by a GridView for each area, tiles that read "name: status", and a camera badge only on
 * camera tiles. The first test adds a device of type 72, which must not show, sets bypass on
 * device 2, and empties device 3's status list. The second test removes area 2 from user 1's
 * areas, so one grid is left, and gives device 1 two statuses, which the page switches between on
 * a timer.
 */
package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class SensorsPageTest {

    @Test
    public void showsOneGridPerAreaWithoutType72AndBypassedAsDisabled() throws Exception {
        CloudState.Device siren = new CloudState.Device();
        siren.deviceId = 20;
        siren.deviceId1 = "00000020";
        siren.deviceType = 72;
        siren.areaNo = 2;
        siren.name = "Siren";
        siren.icon = "sensor_door";
        siren.status = "Normal";
        Sensors.panel().devices.add(siren);
        // A bypass of 1 must show as DISABLED in place of the sensor's status, as the Living room
        // entry below expects.
        Sensors.device(2).bypass = 1;
        // An empty status list shows the sensor's plain status.
        Sensors.device(3).statusList.clear();

        MainActivity main = Sensors.openSensorsPage();
        LinearLayout areas = main.findViewById(R.id.filtered_devices);
        // Four children means two areas, each a title plus its grid; the type-72 siren adds no
        // tile to Garage's grid, which holds one tile.
        Wait.until(() -> areas.getChildCount() == 4);

        assertEquals("House", ((TextView) areas.getChildAt(0)).getText().toString());
        assertEquals(List.of("Front door: Closed", "Living room: DISABLED", "Hall camera: Ready", "Porch camera: Live"),
                tiles((GridView) areas.getChildAt(1)));
        assertEquals("Garage", ((TextView) areas.getChildAt(2)).getText().toString());
        assertEquals(List.of("Garage smoke: Normal"), tiles((GridView) areas.getChildAt(3)));
        // Cameras carry the camera badge.
        GridView house = (GridView) areas.getChildAt(1);
        assertEquals(View.VISIBLE, house.getChildAt(2).findViewById(R.id.image_camera).getVisibility());
        assertEquals(View.GONE, house.getChildAt(0).findViewById(R.id.image_camera).getVisibility());
    }

    @Test
    public void aSensorWithSeveralStatusesCyclesThroughThem() throws Exception {
        // Once user 1 loses area 2, the page is checked through gridview_devices, which must be
        // visible and hold the four House tiles.
        Sensors.panel().user(1).areaNos.remove(Integer.valueOf(2));
        Sensors.device(1).statusList = new ArrayList<>(List.of("Closed", "Battery low"));

        MainActivity main = Sensors.openSensorsPage();
        GridView grid = main.findViewById(R.id.gridview_devices);
        Wait.until(() -> grid.getChildCount() == 4);
        assertEquals(View.VISIBLE, grid.getVisibility());
        TextView status = grid.getChildAt(0).findViewById(R.id.text_status);
        String first = status.getText().toString();
        // Either status may show first, so the test keeps whichever one it sees and then waits for
        // the text to change.
        assertTrue(List.of("Closed", "Battery low").contains(first));
        // The page moves every status list on every 3 s.
        Wait.until(() -> !((TextView) grid.getChildAt(0).findViewById(R.id.text_status)).getText().toString().equals(first));
        assertEquals("No motion", ((TextView) grid.getChildAt(1).findViewById(R.id.text_status)).getText().toString());
    }

    /**
     * Reads the name and status texts of the grid's child views, so only tiles the grid has
     * already laid out are counted.
     */
    private static List<String> tiles(GridView grid) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tiles.add(((TextView) tile.findViewById(R.id.text_name)).getText() + ": "
                    + ((TextView) tile.findViewById(R.id.text_status)).getText());
        }
        return tiles;
    }
}
