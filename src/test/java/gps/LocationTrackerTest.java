package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustomerProfile;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** GPS fixes: kept as the app's position, uploaded to the tracking URL, stored as the customer's location by the profile's geocode. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	XnappPreSalesMain app;
	LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		// the device: GPS hardware, location permitted, GPS and network on
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LOCATION_GPS, true);
		Context device = RuntimeEnvironment.getApplication();
		shadowOf((android.app.Application) device).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) device.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		TestBackend.stop();
		// the chat receiver's flag is static: the van route (chat on) leaves it set for the next test's screens
		XnappBaseActivity.receiverRegistered = false;
	}

	static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void backgroundTrackingOfTheVanRoutePostsEachAccurateFixWithItsUserDeviceTerminalAndRoute() throws Exception {
		// the van route's download turns tracking on: the main menu starts it
		app = Journey.start(TestBackend.VAN_SALES).app;

		shadowOf(locationManager).simulateLocation(fix(25.2048, 55.2708, 150));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.latitude, 0);

		shadowOf(locationManager).simulateLocation(fix(25.2048, 55.2708, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.2048, app.latitude, 1e-9);
		assertEquals(55.2708, app.longitude, 1e-9);

		// the stand-in server appends the posted line and its newline to gps.csv
		File csv = new File(TestBackend.server.folder, "gps.csv");
		String line = "";
		for (int i = 0; i < 100 && !line.endsWith("\n"); i++) {
			Thread.sleep(100);
			line = csv.exists() ? new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8) : "";
		}
		// prefix, user, device, terminal, salesman, route, time, longitude, latitude, ...
		String[] fields = line.split(",");
		assertEquals(line, "GPS|S001|DEVICE01|T01", fields[0] + "|" + fields[1] + "|" + fields[2] + "|" + fields[3]);
		assertEquals(line, SalesmanDao.getSalesmanId() + "|" + RouteSession.getRouteCode(), fields[4] + "|" + fields[5]);
		assertTrue(line, !fields[4].equals("0") && !fields[5].equals("0"));
		assertTrue(line, line.contains(",55.270800,25.204800,"));
	}

	/** The start fix (latitude) of C1001's visit, once the main menu has taken the broadcast fix that changes it. */
	static double visitStart(XnappPreSalesMain app, double expected) throws InterruptedException {
		double latitude = 0;
		for (int i = 0; i < 50 && latitude != expected; i++) {
			Thread.sleep(100);
			Journey.idle();
			Cursor row = app.dbHelper.rawQuery("SELECT StartGeoCodeY FROM RtVisit WHERE CustomerID = 1001 ORDER BY VisitKey DESC", null);
			latitude = row.moveToFirst() ? row.getDouble(0) : 0;
			row.close();
		}
		return latitude;
	}

	@Test
	public void trackingMode1KeepsTheVisitsStartFixNearestTheCustomersStoredLocation() throws Exception {
		// C1001 is stored at 25.14, 55.22; the visit's profile waits for a fix in the background
		Journey journey = Journey.start(TestBackend.VAN_SALES + ".GpsTracking");
		app = journey.app;
		journey.visit("C1001");
		shadowOf(locationManager).simulateLocation(fix(25.13, 55.21, 10));   // about 1.5 km off
		assertEquals(25.13, visitStart(app, 25.13), 1e-9);
		// the visit entered again, about 45 m off: nearer the stored location than the start, so it is the start
		journey.visit("C1001");
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		shadowOf(locationManager).simulateLocation(fix(25.1403, 55.2203, 10));
		assertEquals(25.1403, visitStart(app, 25.1403), 1e-9);
		assertEquals("", OrderTakingTest.errorsLogged());
		// and again, about 3 km off: the 45 m start stays
		journey.visit("C1001");
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		shadowOf(locationManager).simulateLocation(fix(25.167, 55.22, 10));
		assertEquals(25.1403, visitStart(app, 25.167), 1e-9);
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	public void geocodeFromTheCustomerProfileStoresTheFixAsTheCustomersLocation() throws Exception {
		// the profile stays open on this variant; its menu's Geocode asks first, as the customer has a location
		CustomerProfile profile = (CustomerProfile) Journey.start("PreSales.Profile").customer("C1001");
		app = (XnappPreSalesMain) profile.getApplication();
		RoboMenu menu = new RoboMenu(profile);
		profile.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(1).isVisible());
		profile.onOptionsItemSelected(menu.findItem(1));
		Journey.confirm(Journey.waitForDialog(profile.getString(R.string.Msg_GeoCodedAlready)));
		shadowOf(locationManager).simulateLocation(fix(25.1, 55.1, 5));
		for (int i = 0; i < 50 && !profile.getString(R.string.Msg_GeoCodeSuccessfull).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			Journey.idle();
		}
		assertEquals(profile.getString(R.string.Msg_GeoCodeSuccessfull), ShadowToast.getTextOfLatestToast());
		Cursor row = app.dbHelper.rawQuery("SELECT Latitude, Longitude FROM RtCustomer WHERE CustomerID = 1001", null);
		assertTrue(row.moveToFirst());
		assertEquals("25.1|55.1", row.getDouble(0) + "|" + row.getDouble(1));
		row.close();
	}
}
