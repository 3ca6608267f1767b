package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One RtCstTrnHeader row. The setters collect column values; save inserts a new row under the
 * next transaction key of the route, update writes them to an existing row.
 */
public class TransactionHeader {

    // Key of the header last saved, read by the detail, promotion and tax rows
    public static int transactionKey = -1;

    public Context context;
    public LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public TransactionHeader(Context context) {
        this.context = context;
    }

    public static int getTransactionKey() {
        return transactionKey;
    }

    public final void put(String column, Object value) {
        values.put(column, value);
    }

    public void setTransactionType(int value) { put("TransactionType", value); }
    public void setDocumentNumber(int value) { put("DocumentNumber", value); }
    public void setDocumentPrefix(String value) { put("DocumentPrefix", value); }
    public void setDocumentSequence(int value) { put("DocumentSequence", value); }
    public void setCustomerCode(String value) { put("CustomerCode", value); }
    public void setCustomerId(int value) { put("CustomerID", value); }
    public void setDivisionId(int value) { put("DivisionID", value); }
    public void setFiscalDate(String value) { put("FiscalDate", value); }
    public void setDsdNumber(String value) { put("DSDNumber", value); }
    public void setNetSales(double value) { put("NetSales", value); }
    public void setItemsTotal(double value) { put("ItemsTotal", value); }
    public void setReturnsTotal(double value) { put("ReturnsTotal", value); }
    public void setExchangeTotal(double value) { put("ExchangeTotal", value); }
    public void setAdjustmentTotal(double value) { put("AdjustmentTotal", value); }
    public void setTaxAmount(double value) { put("TaxAmount", value); }
    public void setGrossSales(double value) { put("GrossSales", value); }
    public void setNetPayable(double value) { put("NetPayable", value); }
    public void setDocRef(String value) { put("DocRef", value); }
    public void setOrderRef(String value) { put("OrderRef", value); }
    public void setTransactionNote(String value) { put("TransactionNote", value); }
    public void setCustomerNote(String value) { put("CustomerNote", value); }
    public void setInvoiceType(int value) { put("InvoiceType", value); }
    public void setPromoSubtype(int value) { put("PromoSubtype", value); }
    public void setPriceSource(int value) { put("PriceSource", value); }
    public void setBasketCode(String value) { put("BasketCode", value); }
    public void setDeliveryDate(String value) { put("DeliveryDate", value); }
    public void setFiscalCode(String value) { put("FiscalCode", value); }
    public void setBatchCount(int value) { put("BatchCount", value); }
    public void setPromoDiscount(double value) { put("PromoDiscount", value); }
    public void setLineCount(int value) { put("LineCount", value); }
    public void setRemarks(String value) { put("Remarks", value); }
    public void setOrderDeliveryDate(String value) { put("OrderDeliveryDate", value); }
    public void setOrderDeliveryRoute(Object value) { put("OrderDeliveryRoute", value); }
    public void setTotalQuantity(double value) { put("TotalQuantity", value); }
    public void setTotalDebitSales(double value) { put("TotalDebitSales", value); }
    public void setTotalCreditSales(double value) { put("TotalCreditSales", value); }
    public void setTotalDamagedReturns(double value) { put("TotalDamagedReturns", value); }
    public void setTotalOtherItems(double value) { put("TotalOtherItems", value); }
    public void setTotalTaxes(double value) { put("TotalTaxes", value); }
    public void setNetOffAmount(double value) { put("NetOffAmount", value); }
    public void setBalanceDueAmount(double value) { put("BalanceDueAmount", value); }
    public void setCostCenterId(String value) { put("CostCenterID", value); }
    public void setProfitCenterId(String value) { put("ProfitCenterID", value); }
    public void setPriceChanged(int value) { put("PriceChanged", value); }
    public void setTransmitIndicator(int value) { put("TransmitIndicator", value); }
    public void setPurpose(String value) { put("Purpose", value); }
    public void setPaymentType(int value) { put("PaymentType", value); }
    public void setPriority(int value) { put("Priority", value); }
    public void setHeaderDiscountTaxOffset(double value) { put("HeaderDiscountTaxOffset", value); }
    public void setPresoldOrderPrefix(String value) { put("PresoldOrderPrefix", value); }
    public void setPresoldOrderDate(String value) { put("PresoldOrderDate", value); }
    public void setTotalLines(int value) { put("TotalLines", value); }
    public void setRequestStatus(int value) { put("RequestStatus", value); }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    /**
     * Inserts the header under the route's next transaction key and keeps that key in
     * transactionKey. docGuid is stored when not empty.
     */
    public void save(String docGuid) {
        try {
            DatabaseHelper db = getDb();
            int key = 1;
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(TransactionKey), 0) + 1 FROM RtCstTrnHeader WHERE RouteKey = ?",
                    new String[]{String.valueOf(RouteSession.getRouteKey())});
            if (c != null) {
                if (c.moveToFirst()) {
                    key = c.getInt(0);
                }
                c.close();
            }
            LinkedHashMap<String, Object> row = new LinkedHashMap<>();
            row.put("RouteKey", RouteSession.getRouteKey());
            row.put("VisitKey", VisitSession.getVisitKey());
            row.put("TransactionKey", key);
            // the save's date and time, unless one was set
            row.put("TransactionDateTime", AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            if (docGuid != null && docGuid.length() > 0) {
                row.put("DocumentGUID", docGuid);
            }
            row.putAll(values);
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            ArrayList<Object> args = new ArrayList<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (cols.length() > 0) {
                    cols.append(", ");
                    marks.append(", ");
                }
                cols.append(e.getKey());
                marks.append("?");
                args.add(e.getValue());
            }
            db.execSQL("INSERT INTO RtCstTrnHeader (" + cols + ") VALUES (" + marks + ")", args.toArray());
            transactionKey = key;
        } catch (Exception e) {
            transactionKey = -1;
            ErrorLogger.logError("save", e, TransactionHeader.class.getSimpleName());
        }
    }

    // Writes the set columns to the route's header row trnKey
    public void update(int trnKey) {
        try {
            if (values.isEmpty()) {
                return;
            }
            StringBuilder sets = new StringBuilder();
            ArrayList<Object> args = new ArrayList<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (sets.length() > 0) {
                    sets.append(", ");
                }
                sets.append(e.getKey()).append(" = ?");
                args.add(e.getValue());
            }
            args.add(RouteSession.getRouteKey());
            args.add(trnKey);
            getDb().execSQL("UPDATE RtCstTrnHeader SET " + sets + " WHERE RouteKey = ? AND TransactionKey = ?", args.toArray());
        } catch (Exception e) {
            ErrorLogger.logError("update", e, TransactionHeader.class.getSimpleName());
        }
    }
}
