/*
 * Reads the free-good lines of a customer's sales document with a given document number, limited
 * to the header with the highest internal document number. Detail lines are joined to their header
 * and to product data to get the item code and description. It returns item code, description,
 * ordered and fulfilled quantities as a cursor, or null when anything throws, after logging the
 * error.
 */
package app.data2;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class FreeGoodsQuery {
    public XnappPreSalesMain app;

    public FreeGoodsQuery(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor queryFreeGoods(int customerId, String documentNumber) {
        Cursor result = null;
        try {
            String sql = "SELECT C.ItemCode, C.ItemDescription,"
                    + " A.OrderQuantity, A.FulfillQuantity"
                    + " FROM RtSOFDetail As A"
                    + " INNER JOIN  RtSOFHeader As B"
                    + " ON A.InternalDocumentNo = B.InternalDocumentNo"
                    + " INNER JOIN  RtProduct AS C ON A.ItemNumber = C.ItemNumber"
                    + " WHERE A.IsFreeGood = 1"
                    + " AND B.CustomerID = " + customerId
                    + " AND B.DocumentNumber = ?"
                    + " AND A.InternalDocumentNo = (SELECT MAX(InternalDocumentNo)"
                    + " FROM RtSOFHeader WHERE CustomerID = " + customerId
                    + " AND DocumentNumber = ?)";
            System.out.println("strQuery");
            // The document number fills both ? placeholders, in the outer filter and in the
            // subquery, while the customer id is written into the text as an integer.
            result = app.dbHelper.executeQuery(sql,
                    new String[] { documentNumber, documentNumber });
        } catch (Exception e) {
            ErrorLogger.logError("getFreeGoodsDeicit", e,
                    FreeGoodsQuery.class.getSimpleName());
        }
        return result;
    }
}
