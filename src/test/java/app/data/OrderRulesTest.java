package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Order rules on the pre-sales route's download (customers C1001, C1002): credit details.
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        new CustomerInfo(app).load(1001);
    }

    @After
    public void tearDown() {
        // the credit read here stays in CreditControl's static fields; later classes start without it
        CreditControl.creditLimit = 0;
        CreditControl.customerBalanceDue = 0;
        TestBackend.stop();
    }

    @Test
    public void creditDetails_agedInvoiceAndBlock() {
        new CreditControl(app).loadCreditDetails(1001, 1, 1, (byte) 1);
        assertEquals(5000.0, CreditControl.getCreditLimit(), 0.001);
        assertEquals(4800.0, CreditControl.getCustomerBalanceDue(), 0.001);
        // two pending invoices (fewer than 3) but one is older than the 30-day period: no days are left
        assertTrue(CreditControl.isAgedInvoicePresent());
        assertEquals(0, CreditControl.getOldestInvoiceDays());

        new CustomerInfo(app).load(1002);
        new CreditControl(app).loadCreditDetails(1002, 1, 1, (byte) 1);
        assertEquals(1, CreditControl.isBlocked());
        // no pending invoice, fewer than the 5 allowed, and no aging period
        assertFalse(CreditControl.isAgedInvoicePresent());
    }
}
