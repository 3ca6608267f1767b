package com.evdenor.xnapppresales.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Open documents of the sample customer 1002: invoices INV-9101/9102/9103, credit note CN-9501, payment PAY-9601.
@RunWith(RobolectricTestRunner.class)
public class InvoiceDatabaseTest {

    XnappPreSalesMain app;
    InvoiceDatabase db;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1002);
        db = new InvoiceDatabase(app);
    }

    @After
    public void tearDown() {
        InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.AllInvoices);
        TestBackend.stop();
    }

    int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void filters_positiveInvoicesOnlyOrEveryOpenDocument() {
        InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.PositiveInvoices);
        Cursor c = db.getInvoices();
        assertTrue(c.moveToFirst());
        // oldest first, prefix and number apart, paid = amount - balance
        assertEquals("INV", c.getString(c.getColumnIndex("InvoicePrefix")));
        assertEquals(9103, c.getInt(c.getColumnIndex("InvoiceNumber")));
        c.moveToNext();
        assertEquals(100.0, c.getDouble(c.getColumnIndex("PaidAmount")), 0.001);
        assertEquals(3, count(c));
        InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.Allocation);
        assertEquals(5, count(db.getInvoices()));
        assertEquals(3, db.countPendingInvoices());
    }

    @Test
    public void documentType_selectsCreditNotesOrPayments() {
        Cursor c = db.getInvoiceCursor(5);
        assertTrue(c.moveToFirst());
        assertEquals(9501, c.getInt(c.getColumnIndex("InvoiceNumber")));
        assertEquals(1, count(c));
        assertEquals(1, count(db.getInvoiceCursor(1)));
        assertEquals(5, count(db.getInvoiceCursor(0)));
    }

    @Test
    public void duplicateCheque_isNumberAndBank() {
        assertTrue(db.hasDuplicateCheque("000777", "Sample Bank"));
        assertFalse(db.hasDuplicateCheque("000777", "City Bank"));
    }
}
