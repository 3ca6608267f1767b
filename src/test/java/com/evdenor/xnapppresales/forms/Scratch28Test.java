package com.evdenor.xnapppresales.forms;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scratch28Test {
	@After
	public void tearDown() { TestBackend.stop(); }

	@Test
	public void dump() throws Exception {
		Journey j = Journey.start();
		android.database.Cursor c = j.app.dbHelper.rawQuery("SELECT QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetOrderSummary'", null);
		while (c.moveToNext()) System.out.println("SQL " + c.getString(0));
		c.close();
		c = j.app.dbHelper.rawQuery("SELECT TransactionKey, TransactionType, VoidIndicator, RouteKey FROM RtCstTrnHeader", null);
		while (c.moveToNext()) System.out.println("ROW " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
		c.close();
		c = new app.data.CollectionDao(j.app).getOrderSummary(false);
		System.out.println("CURSOR " + (c == null ? "null" : String.valueOf(c.getCount())));
	}
}
