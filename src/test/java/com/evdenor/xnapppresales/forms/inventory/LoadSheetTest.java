package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Job 3: the load sheet requested for the route (opened from the inventory menu) lists its items and prints.
@RunWith(RobolectricTestRunner.class)
public class LoadSheetTest {

    @Test
    public void loadSheetListsTheRequestedItemsAndPrints() throws Exception {
        SampleDatabase.open();
        LoadSheet screen = Robolectric.buildActivity(LoadSheet.class).setup().get();
        assertEquals("# : 3", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());

        // Print writes LoadSheet.txt on a worker thread, then shows "print completed"
        screen.onToolbarItemSelected(new RoboMenuItem(107));
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LoadSheet.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("ITM003   Potato Chips 45g x20") && text.contains("Lines : 3"));
    }
}
