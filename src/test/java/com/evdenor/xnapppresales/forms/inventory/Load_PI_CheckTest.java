package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Job 3: the van counted at load-in (PI check, from the end-of-day menu) and its load variance report.
@RunWith(RobolectricTestRunner.class)
public class Load_PI_CheckTest {

    @Test
    public void countedStockIsStoredAndOnlyDifferencesAreReported() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        Load_PI_Check screen = Robolectric.buildActivity(Load_PI_Check.class,
                new Intent().putExtra("PI_CHECK", Load_PI_Check.piCheckMode)).setup().get();
        // on the van: ITM001 100, ITM002 69 (60 + 10 - 1 spoiled), ITM003 40
        screen.countFields.get(0).setText("100");
        screen.countFields.get(1).setText("66");
        screen.countFields.get(2).setText("40");
        screen.findViewById(R.id.btnPiDone).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(66, app.dbHelper.getCount("SELECT LIPICount FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 2"));
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LIVariance.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("LOAD IN VARIANCE REPORT") && text.contains("ITM002") && text.contains("-3.0"));
        assertFalse(text.contains("ITM001"));
    }
}
