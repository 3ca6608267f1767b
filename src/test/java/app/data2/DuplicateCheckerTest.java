package app.data2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Fulfilment document SOF-1001-1 of the download: item 1 fulfilled 4 of 10, item 2 still open.
@RunWith(RobolectricTestRunner.class)
public class DuplicateCheckerTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void onlyLinesWithAFulfilledQuantityAreTaken() throws Exception {
        DuplicateChecker checker = new DuplicateChecker(TestBackend.start());
        assertTrue(checker.contains("SOF-1001-1", "1"));
        assertFalse(checker.contains("SOF-1001-1", "2"));
    }
}
