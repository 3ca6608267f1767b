package app.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitKeyManagerTest {

    XnappPreSalesMain app;
    VisitKeyManager keys;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new RouteSession(app);
        keys = new VisitKeyManager(app);
    }

    int serviceStatus(int customerId) {
        Cursor cursor = app.dbHelper.rawQuery("SELECT ServiceStatus FROM RtRouteCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)});
        cursor.moveToFirst();
        int status = cursor.getInt(0);
        cursor.close();
        return status;
    }

    @Test
    public void customerKeepsItsVisitKey_othersTakeTheNextFreeOne() {
        assertEquals(1, keys.getVisitKey(1001));
        app.dbHelper.execSQL("INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence) VALUES (1, 1, 1, 1001, 1)", new Object[0]);
        assertEquals(2, keys.getVisitKey(1002));
        assertEquals(2, keys.getVisitNumber());
        assertEquals(1, keys.getVisitKey(1001));
        assertEquals(1, keys.getVisitNumber());
    }

    @Test
    public void visitStatusIsTheRouteListsServiceStatus() {
        keys.setVisitStatus(1002, 2);
        assertEquals(2, serviceStatus(1002));
        assertEquals(0, serviceStatus(1001));
    }

    @Test
    public void addedCustomersAreCountedByKind() {
        assertEquals(0, keys.countNewCustomers(Boolean.TRUE));
        app.dbHelper.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerType) VALUES (-1, 'NEW1', 'New', -2)", new Object[0]);
        app.dbHelper.execSQL("INSERT INTO RtRouteCustomer (CustomerID, SequenceNumber, IsExisting) VALUES (1003, 3, 1)", new Object[0]);
        assertEquals(1, keys.countNewCustomers(Boolean.TRUE));
        assertEquals(1, keys.countNewCustomers(Boolean.FALSE));
    }
}
