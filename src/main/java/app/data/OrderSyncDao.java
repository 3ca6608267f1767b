package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Whether a customer's transactions of the day still wait for the sync (RtCstTrnHeader rows with
 * TransmitIndicator 0).
 */
public class OrderSyncDao {

	public Context context;

	public OrderSyncDao(Context context) {
		this.context = context;
	}

	public boolean hasPendingSync(String customerCode) {
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
					"SELECT COUNT(*) FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID "
							+ "WHERE C.CustomerCode = ? AND COALESCE(H.TransmitIndicator, 0) = 0", new String[]{customerCode});
			return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			ErrorLogger.logError("hasPendingSync", e, OrderSyncDao.class.getSimpleName());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
