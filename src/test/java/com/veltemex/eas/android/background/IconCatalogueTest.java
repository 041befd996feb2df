package com.veltemex.eas.android.background;

import static com.veltemex.eas.android.background.Background.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.ChooseIconActivity;
import com.veltemex.eas.android.ui.adapter.ChooseIconAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class IconCatalogueTest {

    @Test
    public void catalogueIsDownloadedAtStartAndShownInTheChooser() throws Exception {
        File dir = new File(EasApplication.getInstance().getFilesDir(), "device_icon");
        // Only tag2icon.json is polled for; the next two asserts run straight after, so they rely
        // on icon2tag.json and the icon being written by then.
        Wait.until(() -> new File(dir, "tag2icon.json").exists());
        assertTrue(new File(dir, "icon2tag.json").exists());
        assertTrue(new File(dir, "sprinkler.png").exists());
        List<String> iconCalls = new ArrayList<>();
        for (String call : state().calls) {
            if (call.startsWith("getIcon/")) {
                iconCalls.add(call);
            }
        }
        // Only the icon the app does not bundle is fetched.
        assertEquals(List.of("getIcon/grey/sprinkler.png"), iconCalls);

        Background.logIn();
        ChooseIconActivity chooser = Robolectric.buildActivity(ChooseIconActivity.class,
                new Intent().putExtra("deviceId", 1)).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview_icons);
        ((EditText) chooser.findViewById(R.id.search_edit)).setText("garden");
        ListAdapter adapter = grid.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("sprinkler", ((ChooseIconAdapter) adapter).getIconName(0));
        assertNotNull(adapter.getItem(0));

        ((EditText) chooser.findViewById(R.id.search_edit)).setText("door");
        assertEquals(3, adapter.getCount());
    }
}
