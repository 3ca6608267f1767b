package app.data;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import app.adapters.DebouncedViewClickListener;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import order.OrderData;

// Session rules on the pre-sales route's download.
@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void promotionsGiveFreeGoodsPerFullBuyQuantityAndLeaveTheQuotaNotTaken() {
        // ITM001 gives 1 free unit per full 10 invoiced (RtItemPromotion of the download)
        OrderData.OrderItem item = new OrderData().new OrderItem();
        item.setItemCode("ITM001");
        item.setOrderQty(25);
        assertEquals(2, new OrderSession(app).getFreeQty(2, item));
        assertEquals(16.0, MessageHelper.getRemainingQuota(app, 1, 1001, "CS"), 0.0001);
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
