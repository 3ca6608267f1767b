package app.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void namedTemplateIsReadFromRtCoreSqlAndFilledInMapOrder() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        app.dbHelper.execSQL("INSERT OR REPLACE INTO RtCoreSql VALUES ('clsTest_ItemByNumber', "
                + "'SELECT ItemCode FROM RtProduct WHERE ItemNumber = ?ItemNumberAlt OR ItemNumber = ?ItemNumber')");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // "?ItemNumber" is a prefix of "?ItemNumberAlt", so the longer key comes first.
        params.put("\\?ItemNumberAlt", "0");
        params.put("\\?ItemNumber", "2");

        String sql = app.dbHelper.getQuery("clsTest_ItemByNumber", params);
        assertEquals("SELECT ItemCode FROM RtProduct WHERE ItemNumber = 0 OR ItemNumber = 2", sql);
        try (Cursor c = app.dbHelper.rawQuery(sql, null)) {
            c.moveToFirst();
            assertEquals("ITM002", c.getString(0));
        }
        assertEquals("", app.dbHelper.getQuery("clsTest_NoSuchQuery", params));
    }

    @Test
    public void documentCountersAreReadRaisedAndStored() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        SequenceCounter.reset();
        int next = SequenceCounter.getInvoiceSequence() + 1;
        SequenceCounter.setInvoiceSequence(next);
        SequenceCounter.save(app, "InvoicePrefix");

        SequenceCounter.reset();
        assertEquals(next, SequenceCounter.getInvoiceSequence());
        assertEquals("INV", SequenceCounter.getInvoicePrefix());
    }
}
