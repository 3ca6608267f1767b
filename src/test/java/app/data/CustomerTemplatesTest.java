package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The named queries of the customer screens, run on the sample database. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTemplatesTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CustomerInfo(app).setCustomerId(1001);
    }

    static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void contractOfTheCustomer_hasTwoDisplayLinesAndOnePeriodLine() {
        ContractDao contracts = new ContractDao(app);
        Cursor cursor = contracts.getContracts(1001);
        cursor.moveToFirst();
        String contractId = cursor.getString(cursor.getColumnIndex("ContractID"));
        cursor.close();
        assertEquals("CT1001", contractId);
        assertEquals(2, count(contracts.getPrimaryContractDetails(contractId)));
        assertEquals(1, count(contracts.getSecondaryContractDetails(contractId)));
    }

    @Test
    public void informationList_isTheDaysRouteInVisitingOrder() {
        Cursor cursor = new DatabaseHelper2(app).getCustomers();
        cursor.moveToFirst();
        assertEquals("C1001", cursor.getString(cursor.getColumnIndex("CustomerCode")));
        assertEquals(2, count(cursor));
    }

    @Test
    public void customerLocation_isLatitudeThenLongitude_andZeroWhenUnknown() {
        assertArrayEquals(new double[]{25.14, 55.22}, CategoryQueries.getCustomerLocation(app, 1001), 1e-9);
        assertArrayEquals(new double[]{0, 0}, CategoryQueries.getCustomerLocation(app, 4711), 1e-9);
    }

    @Test
    public void storeLocationsOfTheVisitedCustomer() {
        assertEquals(2, count(new LocationDao(app).getLocationsByCustId(1001)));
    }
}
