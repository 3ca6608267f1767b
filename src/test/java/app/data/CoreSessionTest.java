package app.data;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import app.adapters.DebouncedViewClickListener;

import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Session rules on the pre-sales route's download.
@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void debouncedClickWithinTheIntervalIsDropped() {
        final int[] clicks = {0};
        DebouncedViewClickListener listener = new DebouncedViewClickListener() {
            @Override
            public void handleClick(View view) {
                clicks[0]++;
            }
        };
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 1500);
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
