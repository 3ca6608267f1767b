package com.evdenor.xnapppresales;

import android.content.Context;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.VisitSession;
import app.data.CurrencySettings;
import app.data.RouteSession;
import app.data.RouteInfo;
import app.data.DataSync;
import app.data.DatabaseHelper;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.AppConstants;

import backend.DbBuilder;
import backend.SyncServer;

import com.amazonaws.regions.RegionUtils;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

/**
 * Puts a test behind the licence check: starts the back-end stand-in (backend.SyncServer) on 127.0.0.1,
 * seeds the preferences a past licence check would have stored (WEBSERVICEURL, SQLCONNECTIONNAME, DEVICEID;
 * LICENSEURL and TIMECHECKURL point the licence and device time checks at the stand-in), points S3 at it
 * (the AWS SDK's regions-file setting), and builds the sample database at AppConstants.dbPath, opened as
 * the app's dbHelper. Tests call start() (or startServer() for a new install) first and stop() after.
 */
public class TestBackend {

	public static SyncServer server;

	/** The sample routes' connection names (stubs/backend/db/routes/NAME.sql): a pre-sales and a van-sales route. */
	public static final String PRE_SALES = "PreSales";
	public static final String VAN_SALES = "VanSales";

	/** Starts the server and opens the sample database of the pre-sales route; returns the application. */
	public static XnappPreSalesMain start() throws Exception {
		return start(PRE_SALES);
	}

	/** The same, for the route whose connection name the past licence check stored (PRE_SALES or VAN_SALES). */
	public static XnappPreSalesMain start(String connectionName) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		startServer();
		context.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit()
				.putString("WEBSERVICEURL", server.getServiceUrl())
				.putString("SQLCONNECTIONNAME", connectionName)
				.putString("DEVICEID", "DEVICE01")
				.commit();
		AppConfig.loadConfig(context);
		return openDatabase();
	}

	/**
	 * Starts the server with nothing stored but the settings that point the licence check (LICENSEURL) and S3
	 * at it: the state of a new install, whose licence check the stand-in refuses.
	 */
	public static SyncServer startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		stop();
		File folder = new File(context.getCacheDir(), "syncserver");
		server = new SyncServer(folder).start(0);
		context.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit()
				.putString("LICENSEURL", server.getServiceUrl())
				.putString("TIMECHECKURL", server.getServiceUrl())
				.commit();
		AppConfig.loadConfig(context);
		File regions = new File(folder, "regions.xml");
		Files.write(regions.toPath(), ("<XmlRegionMetadata><Regions><Region><Name>ap-southeast-1</Name><Endpoint>"
				+ "<ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https><Hostname>" + server.getS3Host()
				+ "</Hostname></Endpoint></Region></Regions></XmlRegionMetadata>").getBytes(StandardCharsets.UTF_8));
		System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getAbsolutePath());
		// the SDK reads the regions file at its first use only: read it again for this server's port
		RegionUtils.init();
		// and the JVM trusts the S3 endpoint's self-signed certificate
		HttpsURLConnection.setDefaultSSLSocketFactory(SyncServer.sslContext().getSocketFactory());
		DbBuilder.serverUrl = server.getBaseUrl();
		return server;
	}

	/** Builds the sample database at AppConstants.dbPath (the files dir) and opens it as the app's dbHelper. */
	public static XnappPreSalesMain openDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppConstants.basePath = context.getFilesDir().getAbsolutePath();
		AppConstants.dbPath = AppConstants.basePath + "/" + DbBuilder.DB_NAME;
		AppConstants.setPaths(AppConstants.basePath);
		XnappPreSalesMain app = (XnappPreSalesMain) context;
		if (app.dbHelper != null) {
			app.dbHelper.close();
		}
		DbBuilder.build(new File(AppConstants.dbPath), AppConfig.sqlConnection);
		app.dbHelper = new DatabaseHelper(context);
		app.dbHelper.open();
		// State read from an earlier test's database is read again from this one.
		new DataSync(context);
		AppSettings.store.clear();
		RouteInfo.store.clear();
		RouteSession.store.clear();
		CurrencySettings.store.clear();
		VisitSession.store.clear();
		CustomerInfo.store.clear();
		data.ReportSettings.store.clear();
		TransactionBase.normEntries.clear();          // an earlier test's stock take norm rows
		// the FileProvider's roots, which it keeps from the first test's app folders: a new process reads this test's
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		// The settings stores and AppUtils keep the first context they were given
		new RouteSession(context);
		AppUtils.initialize(context);
		// AppConfig's values of the route, as the start-up reads them from the database it opens
		AppConfig.loadConfig(context);
		return app;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
