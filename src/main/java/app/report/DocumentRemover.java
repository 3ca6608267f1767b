package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.CustomerInfo;
import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.ErrorLogger;

import java.util.LinkedHashMap;

/**
 * The print log of saved documents (table RtPrintLog: DocumentNumber "prefix-number", DocumentType, SavedDocument
 * text, the route, customer and transmit flag) and the document lines and tax rates the printers read.
 * Line queries are the named templates clsDocumentRemover_QueryItems, clsDocumentRemover_GetTransactionDetails and
 * clsDocumentRemover_GetDocuments.
 */
public class DocumentRemover {

    public Context context;

    public DocumentRemover(Context context) {
        this.context = context;
    }

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    /**
     * Stores a document's text under its number ("prefix-number") and type (replacing an earlier copy), not yet printed
     * nor ticked, with the visit and the transaction key of the saved header of that number.
     */
    public void saveDocument(String documentNumber, int documentType, String document) {
        try {
            removeDocument(documentNumber);
            db().execSQL("INSERT INTO RtPrintLog (RouteKey, VisitKey, TransactionKey, CustomerCode, CustomerID, DocumentNumber, DocumentType, SavedDocument, "
                            + "NoofCopies, TransmitIndicator, IsChecked) VALUES (?, ?, (SELECT MAX(TransactionKey) FROM RtCstTrnHeader WHERE RouteKey = ? "
                            + "AND DocumentPrefix || '-' || DocumentNumber = ?), ?, ?, ?, ?, ?, 0, 0, 0)",
                    new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), RouteSession.getRouteKey(), documentNumber,
                            CustomerInfo.getCustomerCode(), CustomerInfo.getCustomerId(), documentNumber, documentType, document});
        } catch (Exception e) {
            ErrorLogger.logError("saveDocument", e, DocumentRemover.class.getSimpleName());
        }
    }

    public void savePrintLog(String documentNumber, int documentType, String document) {
        saveDocument(documentNumber, documentType, document);
    }

    /** Deletes the saved document with this number (a collection's also by its bare number, as the day's collections name it). */
    public void removeDocument(String documentNumber) {
        try {
            db().execSQL("DELETE FROM RtPrintLog WHERE DocumentNumber = ? OR (DocumentType = 3 AND DocumentNumber LIKE '%-' || ?)",
                    new Object[]{documentNumber, documentNumber});
        } catch (Exception e) {
            ErrorLogger.logError("removeDocument", e, DocumentRemover.class.getSimpleName());
        }
    }

    /** Counts one more printed copy of the saved document (NoofCopies); the document stays for reprints. */
    public void addPrintedCopy(String documentNumber) {
        try {
            db().execSQL("UPDATE RtPrintLog SET NoofCopies = COALESCE(NoofCopies, 0) + 1 WHERE DocumentNumber = ?", new Object[]{documentNumber});
        } catch (Exception e) {
            ErrorLogger.logError("addPrintedCopy", e, DocumentRemover.class.getSimpleName());
        }
    }

    public void remove(String documentNumber) {
        removeDocument(documentNumber);
    }

    public void delete(String documentNumber) {
        removeDocument(documentNumber);
    }

    /** True when the customer has printed documents not yet sent to the server. */
    public boolean hasUnsentDocuments(String customerCode) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT COUNT(*) FROM RtPrintLog WHERE CustomerCode = ? AND COALESCE(TransmitIndicator, 0) = 0",
                    new String[]{customerCode});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            ErrorLogger.logError("hasUnsentDocuments", e, DocumentRemover.class.getSimpleName());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor template(String name, LinkedHashMap<String, String> params) {
        try {
            String sql = db().getQuery(name, params);
            return sql.equals("") ? null : db().rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.logError(name, e, DocumentRemover.class.getSimpleName());
            return null;
        }
    }

    /**
     * The saved documents of a customer (?CustomerID) of the given type (?DocumentType); ?OnlyByType is 1 when
     * only that type is wanted, 0 for all types.
     */
    public Cursor getDocuments(int documentType, Object customer, boolean onlyByDocType) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?DocumentType", String.valueOf(documentType));
        params.put("\\?CustomerID", String.valueOf(customer));
        params.put("\\?OnlyByType", onlyByDocType ? "1" : "0");
        params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        return template("clsDocumentRemover_GetDocuments", params);
    }

    /** The lines of the visit's transactions of a type (?TransactionType, ?VisitKey). */
    public Cursor queryItems(int transactionType, int visitKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?TransactionType", String.valueOf(transactionType));
        params.put("\\?VisitKey", String.valueOf(visitKey));
        params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        return template("clsDocumentRemover_QueryItems", params);
    }

    /** The lines of a document of the visit (?DocumentNumber, ?VisitKey). */
    public Cursor getTransactionDetails(int documentNumber, int visitKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?DocumentNumber", String.valueOf(documentNumber));
        params.put("\\?VisitKey", String.valueOf(visitKey));
        params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        return template("clsDocumentRemover_GetTransactionDetails", params);
    }

    /** The percentage of the tax (RtTaxRate.TaxCode), 0 when unknown. */
    public double getTaxRate(int taxId) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT TaxPercentage FROM RtTaxRate WHERE TaxCode = ? LIMIT 1", new String[]{String.valueOf(taxId)});
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } catch (Exception e) {
            ErrorLogger.logError("getTaxRate", e, DocumentRemover.class.getSimpleName());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public double getTaxPercent(int taxId) {
        return getTaxRate(taxId);
    }

    /** The tax's name as printed (RtTaxRate.TaxName), "VAT" when it has none. */
    public String getTaxName(Integer taxId) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT COALESCE(TaxName, 'VAT') FROM RtTaxRate WHERE TaxCode = ? LIMIT 1", new String[]{String.valueOf(taxId)});
            return cursor.moveToFirst() ? cursor.getString(0) : "VAT";
        } catch (Exception e) {
            ErrorLogger.logError("getTaxName", e, DocumentRemover.class.getSimpleName());
            return "VAT";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
