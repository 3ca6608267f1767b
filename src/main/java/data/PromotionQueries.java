package data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Promotion rows of a saved document, read for the printed invoice.
 */
public class PromotionQueries {

    // One row per promotion detail of the document: PromotionDescription, PromotionPlanNumber,
    // PromotionAmount and PromotionQuantity
    public static Cursor getPromotions(Context context, int documentNumber, String documentPrefix) {
        String sql = "SELECT B.PromotionDescription, A.PromotionPlanNumber, A.PromotionAmount, A.PromotionQuantity "
                + "FROM RtPromoDetail AS A INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                + "WHERE A.TransactionKey IN (SELECT TransactionKey FROM RtCstTrnHeader WHERE DocumentPrefix = ? AND DocumentNumber = ?) "
                + "ORDER BY A.PromotionPlanNumber";
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(sql,
                new String[]{documentPrefix, String.valueOf(documentNumber)});
    }
}
