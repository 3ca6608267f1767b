package com.evdenor.xnapppresales.database;

import android.content.Context;
import android.database.Cursor;

import app.data.CustomerInfo;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

////////////////////////////////////////////////////////////////////
//// class InvoiceDatabase - open invoices of the current customer.
////////////////////////////////////////////////////////////////////

/**
 * Reads the customer's open documents (RtPendingInvoice) for the collection screens and checks
 * saved cheques (RtCCD). The document number is stored as "PREFIX-NUMBER"; the prefix and the
 * number are returned as separate columns.
 */
public class InvoiceDatabase {

    /**
     * Which open documents getInvoices returns: positive balances only, or every document with a
     * balance (allocation and plain collection).
     */
    public enum InvoiceFilter {
        AllInvoices, PositiveInvoices, Allocation
    }

    public static InvoiceFilter invoiceFilter = InvoiceFilter.AllInvoices;

    public XnappPreSalesMain app;

    // Prefix of the "PREFIX-NUMBER" document number
    public static final String PREFIX = "CASE WHEN instr(InvoiceNumber, '-') > 0 THEN substr(InvoiceNumber, 1, instr(InvoiceNumber, '-') - 1) ELSE '' END";

    public static final String DOCUMENT_TYPE = "CASE " + PREFIX + " WHEN 'PAY' THEN 1 WHEN 'SR' THEN 3 WHEN 'DN' THEN 4 WHEN 'CN' THEN 5 ELSE 2 END";

    /**
     * Columns the collection screens read, in the names they read them. The paid amount is the
     * document amount less its balance; the document type follows the prefix (PAY payment, SR
     * sales return, DN debit note, CN credit note, any other an invoice).
     */
    public static final String INVOICE_COLUMNS = "CustomerID, DivisionID, " + PREFIX + " AS InvoicePrefix, "
            + "CAST(substr(InvoiceNumber, instr(InvoiceNumber, '-') + 1) AS INTEGER) AS InvoiceNumber, "
            + "InvoiceDate, InvoiceAmount AS TotalInvoiceAmount, BalanceAmount, "
            + "InvoiceAmount - BalanceAmount AS PaidAmount, InvoiceAmount - BalanceAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, "
            + "InvoiceNumber AS SAPNo, 0 AS LoyaltyPoints, BalanceAmount AS AmountBal, '' AS OrderStatus, 0 AS DocumentSource, "
            + "InvoiceDate AS DueDate, "
            + DOCUMENT_TYPE + " AS DocumentType";

    public InvoiceDatabase(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public static void setInvoiceFilter(InvoiceFilter filter) {
        invoiceFilter = filter;
    }

    /**
     * Open documents of the current customer under the filter set by setInvoiceFilter, oldest
     * first. Returns null on error.
     */
    public Cursor getInvoices() {
        try {
            String balance = invoiceFilter == InvoiceFilter.PositiveInvoices ? "BalanceAmount > 0" : "BalanceAmount <> 0";
            String sql = "SELECT " + INVOICE_COLUMNS + " FROM RtPendingInvoice WHERE CustomerID = ? AND " + balance
                    + " ORDER BY InvoiceDate, InvoiceNumber";
            return app.dbHelper.rawQuery(sql, new String[]{String.valueOf(CustomerInfo.getCustomerId())});
        } catch (Exception e) {
            ErrorLogger.e("getInvoices", e, InvoiceDatabase.class.getSimpleName());
        }
        return null;
    }

    /**
     * Documents of the current customer of one document type (5 credit notes, 1 payments ...);
     * type 0 returns every document. Returns null on error.
     */
    public Cursor getInvoiceCursor(int documentType) {
        try {
            String sql = "SELECT " + INVOICE_COLUMNS + " FROM RtPendingInvoice WHERE CustomerID = ?"
                    + (documentType != 0 ? " AND " + DOCUMENT_TYPE + " = CAST(? AS INTEGER)" : "")
                    + " ORDER BY InvoiceDate, InvoiceNumber";
            String[] args = documentType != 0
                    ? new String[]{String.valueOf(CustomerInfo.getCustomerId()), String.valueOf(documentType)}
                    : new String[]{String.valueOf(CustomerInfo.getCustomerId())};
            return app.dbHelper.rawQuery(sql, args);
        } catch (Exception e) {
            ErrorLogger.e("getInvoiceCursor", e, InvoiceDatabase.class.getSimpleName());
        }
        return null;
    }

    /**
     * Number of the current customer's documents with a positive balance.
     */
    public int countPendingInvoices() {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT COUNT(*) FROM RtPendingInvoice WHERE CustomerID = ? AND BalanceAmount > 0",
                    new String[]{String.valueOf(CustomerInfo.getCustomerId())});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            ErrorLogger.e("countPendingInvoices", e, InvoiceDatabase.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * True when a cheque (TypeCode 2) of this number and bank is already saved.
     */
    public boolean hasDuplicateCheque(String chequeNumber, String bankName) {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT COUNT(*) FROM RtCCD WHERE TypeCode = 2 AND CheckNumber = ? AND BankDetails = ?",
                    new String[]{chequeNumber, bankName});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            ErrorLogger.e("hasDuplicateCheque", e, InvoiceDatabase.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }
}
