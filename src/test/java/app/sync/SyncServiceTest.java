package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.data.CategoryQueries;
import app.data.DataSync;
import app.data.DatabaseHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ZipExtractor;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The app's sync client (LogSender, AppUtils.downloadZip, ZipExtractor) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	private XnappPreSalesMain app;

	@Before
	public void setUp() throws Exception {
		app = TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	private LogSender client() {
		return new LogSender(app, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
	}

	@Test
	public void licenceCheckIsRefusedAndStoresNothing() throws Exception {
		String reply = new LogSender(app, AppConfig.authUser, AppConfig.authPassword, AppConfig.licenseUrl).execute();
		assertEquals("Licence refused: no licence key is registered for this device.", AppUtils.serverErrorText(reply));
		assertEquals(0, new JSONObject(reply).getJSONArray("LicenseKeyDetails").length());
	}

	@Test
	public void startOfDayDownloadIsUnzippedAndOpenedByTheApp() throws Exception {
		app.dbHelper.execSQL("DELETE FROM RtSalesmanDetails");
		String key = client().getRouteDownload(AppConfig.sqlConnection, AppConfig.deviceInfo, "DT1");
		JSONObject status = new JSONObject(client().getTransactionStatus(key, AppConfig.sqlConnection, AppConfig.deviceInfo, 3));
		assertEquals(1, status.getInt("status"));
		String dataPath = status.getString("data_path");
		String url = dataPath.substring(0, dataPath.lastIndexOf(':'));
		String length = dataPath.substring(dataPath.lastIndexOf(':') + 1);

		assertEquals(length, AppUtils.downloadZip(url, "XnappPresales.zip", null));
		app.dbHelper.close();
		new ZipExtractor(AppConstants.rootDir + "/Common/XnappPresales.zip", "XnappPresalesDB.s3db",
				new File(AppConstants.dbPath).getParent() + "/").extract();
		app.dbHelper = new DatabaseHelper(app);
		app.dbHelper.open();

		assertTrue(CategoryQueries.hasSessionControl(app));
		try (Cursor c = app.dbHelper.rawQuery("SELECT Password FROM RtSalesmanDetails WHERE SalesmanCode = 'S001'", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("1234", c.getString(0));
		}
		DataSync session = new DataSync(app);
		DataSync.setEodState((byte) 5);
		session.save();
		assertEquals(5, app.dbHelper.getIntValue("SELECT EodState FROM RtSessionControl"));
	}

	@Test
	public void midDayUploadReachesTheServerAndCanBeReadBack() throws Exception {
		String key = client().getMidDayUploadData(AppConfig.sqlConnection, AppConfig.deviceInfo, "DT2");
		assertEquals("1", client().getMidDayStatus(key));

		List<File> uploads = TestBackend.server.getUploads();
		File stored = uploads.get(uploads.size() - 1);
		assertTrue(stored.getName().endsWith("_MidDayUpload_XnappPresalesDB.s3db"));
		assertArrayEquals(Files.readAllBytes(new File(AppConstants.dbPath).toPath()), Files.readAllBytes(stored.toPath()));
	}
}
