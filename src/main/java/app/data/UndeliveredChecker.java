package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

/**
 * Whether presold orders are still undelivered (UndeliveredOrderDao): for one customer, or for all
 * customers when customerId is 0.
 */
public class UndeliveredChecker {

	public Context context;

	public UndeliveredChecker(Context context) {
		this.context = context;
	}

	public boolean isPending(int customerId) {
		String customerCode = null;
		if (customerId != 0) {
			Cursor cursor = null;
			try {
				cursor = new UndeliveredOrderDao(context).getDb().rawQuery("SELECT CustomerCode FROM RtCustomer WHERE CustomerID = ?",
						new String[]{String.valueOf(customerId)});
				if (cursor != null && cursor.moveToFirst()) {
					customerCode = cursor.getString(0);
				}
			} catch (Exception e) {
				ErrorLogger.logError("isPending", e, UndeliveredChecker.class.getSimpleName());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (customerCode == null) {
				return false;
			}
		}
		return new UndeliveredOrderDao(context).hasUndeliveredOrder(customerCode);
	}

	public boolean hasUndelivered(int customerId) {
		return isPending(customerId);
	}
}
