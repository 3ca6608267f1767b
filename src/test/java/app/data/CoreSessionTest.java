package app.data;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import app.adapters.DebouncedViewClickListener;

import com.evdenor.xnapppresales.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The click debounce: a second click within the download's DoubleClickInterval (1000 ms) is dropped.
@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.openDatabase();                      // the download's settings (no call is made)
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
