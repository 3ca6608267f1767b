package app.data2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Fulfilment document SOF-1001-1 of the sample data: item 1 fulfilled 4 of 10, item 2 open.
@RunWith(RobolectricTestRunner.class)
public class DuplicateCheckerTest {

    @Test
    public void fulfilledLines_revertedWhenTheFulfilmentIsCancelled() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        DuplicateChecker checker = new DuplicateChecker(app);
        assertTrue(checker.contains("SOF-1001-1", "1"));
        assertFalse(checker.contains("SOF-1001-1", "2"));

        // two orders took the same document
        app.dbHelper.execSQL("UPDATE RtSOFHeader SET TransactionKey = 11", new Object[]{});
        app.dbHelper.execSQL("INSERT INTO RtSOFHeader VALUES ('SOF-1001-1', 1001, 'SO', 501, 12)", new Object[]{});
        assertTrue(checker.hasDuplicates());

        checker.revertFulfilment(11);
        assertFalse(checker.contains("SOF-1001-1", "1"));
        checker.revertOrder(12);
        assertFalse(checker.hasDuplicates());
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }
}
