package app.data;

import static org.junit.Assert.assertEquals;

import android.util.JsonReader;

import app.model.TableMeta;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TableDataReaderTest {

	@Test
	public void realTimeRowsReplaceThoseWithTheSameKeyAndOtherTablesAreSkipped() throws Exception {
		XnappPreSalesMain app = TestBackend.openDatabase();
		app.dbHelper.execSQL("CREATE TABLE RtQuotaTest (CustomerID INTEGER, PlanNo INTEGER, Quota FLOAT)");
		app.dbHelper.execSQL("INSERT INTO RtQuotaTest VALUES (1001, 7, 10), (1002, 7, 20)");
		String json = "{\"TableColumnDetails\":{"
				+ "\"RtQuotaTest\":{\"Columns\":[\"CustomerID\",\"PlanNo\",\"Quota\"],\"Keys\":[\"CustomerID\",\"PlanNo\"],\"Types\":[\"INTEGER\",\"INTEGER\",\"FLOAT\"]},"
				+ "\"RtNotHere\":{\"Columns\":[\"A\"],\"Keys\":[],\"Types\":[\"TEXT\"]}},"
				+ "\"RtNotHere\":[[\"x\"],[\"y\"]],"
				+ "\"RtQuotaTest\":[[\"1001\",\"7\",\"15.5\"],[\"1001\",\"8\",\"5\"]]}";
		TableDataReader reader = new TableDataReader();
		JsonReader in = new JsonReader(new StringReader(json));
		in.beginObject();
		in.nextName();
		Map<String, TableMeta> tables = reader.readTableMap(in);
		in.nextName();
		assertEquals(2, reader.importRows(in, tables.get("RtNotHere").getColumns(), tables.get("RtNotHere").getKeys()));
		in.nextName();
		TableMeta meta = tables.get("RtQuotaTest");
		assertEquals(2, reader.importTable(app, in, "RTQUOTATEST", meta.getColumns(), meta.getKeys(), meta.getTypes()));
		in.endObject();

		assertEquals(3, app.dbHelper.getIntValue("SELECT COUNT(*) FROM RtQuotaTest"));
		assertEquals(15.5, app.dbHelper.toDouble("SELECT Quota FROM RtQuotaTest WHERE CustomerID = 1001 AND PlanNo = 7"), 0);
		assertEquals(20, app.dbHelper.getIntValue("SELECT Quota FROM RtQuotaTest WHERE CustomerID = 1002"));
	}
}
