package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.util.AppUtils;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.EndDayMenu;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Van sales in inload mode (route VanSales.Inload), from the start: End Round checks the van stock, takes the
 * odometer, then the van is counted (PI check): the counts are stored and only the differences are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class Load_PI_CheckTest {

    @After
    public void tearDown() {
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    /** From the start: End Round's van check and odometer, then the count screen. */
    private static Load_PI_Check countScreen() throws Exception {
        EndDayMenu endDay = (EndDayMenu) Journey.start("VanSales.Inload").tapMainMenu(R.string.MenuBtnText_End_Round);
        // End Round stays open for the chain's results: the van's check, then the odometer, then the count
        assertFalse(endDay.isFinishing());
        Intent toChecker = Journey.next(endDay, Checker.class);
        Checker checker = (Checker) Journey.build(toChecker);
        checker.findViewById(R.id.btnListDone).performClick();
        shadowOf(endDay).receiveResult(toChecker, Activity.RESULT_OK, null);
        Intent toOdometer = Journey.next(endDay, OdometerActivity.class);
        OdometerActivity odometer = (OdometerActivity) Journey.build(toOdometer);
        ((EditText) odometer.findViewById(R.id.etValue)).setText("12345");
        odometer.findViewById(R.id.btnOk).performClick();
        shadowOf(endDay).receiveResult(toOdometer, shadowOf(odometer).getResultCode(), null);
        assertTrue(endDay.isFinishing());
        return Journey.build(endDay, Load_PI_Check.class);
    }

    @Test
    public void vanCountedAtEndRoundIsStoredAndItsVarianceReported() throws Exception {
        Load_PI_Check check = countScreen();
        // the count's columns named, each count field saying what it takes
        String shown = Journey.shown(check.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("=Item, =Expected, =Counted, tvPiItem=ITM001 Cola 330ml x24, tvPiExpected=100.0, etPiCounted="));
        assertEquals(check.getString(R.string.LblText_Counted), check.countFields.get(0).getHint().toString());

        // on the van: ITM001 100, ITM002 69 (60 + 10 - 1 spoiled), ITM003 40; 66 counted of ITM002
        check.countFields.get(0).setText("100");
        check.countFields.get(1).setText("66");
        check.countFields.get(2).setText("40");
        check.findViewById(R.id.btnPiDone).performClick();

        assertTrue(check.isFinishing());
        assertEquals("100|66|40|", InvoiceSalesV2Test.text("SELECT LIPICount FROM RtRouteInventory WHERE InventoryKey = 1 ORDER BY ItemNumber"));
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LIVariance.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("LOAD IN VARIANCE REPORT") && text.matches("(?s).*ITM002 .* -3\\.0\\s.*"));
        assertFalse(text.contains("ITM001"));
    }

    @Test
    public void itemExpectedButNoneCountedIsReportedShort() throws Exception {
        Load_PI_Check check = countScreen();
        // ITM003's 40 not on the van: counted 0
        check.countFields.get(0).setText("100");
        check.countFields.get(1).setText("69");
        check.countFields.get(2).setText("0");
        check.findViewById(R.id.btnPiDone).performClick();
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LIVariance.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s).*ITM003 .* -40\\.0\\s.*"));
    }
}
