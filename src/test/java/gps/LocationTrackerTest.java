package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.data.RouteSession;
import app.data.SalesmanDao;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** GPS fixes (issues 16 and 28): kept as the app's position, uploaded to the tracking URL, reported to the capture's caller. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	XnappPreSalesMain app;
	LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		// the device: location permitted, GPS and network on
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

		File csv = new File(TestBackend.server.folder, "gps.csv");
		for (int i = 0; i < 100 && !csv.exists(); i++) {
			Thread.sleep(100);
		}
		String line = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// prefix, user, device, terminal, salesman, route, time, longitude, latitude, ...
		String[] fields = line.split(",");
		assertEquals(line, "GPS|S001|DEVICE01|T01", fields[0] + "|" + fields[1] + "|" + fields[2] + "|" + fields[3]);
		assertEquals(line, SalesmanDao.getSalesmanId() + "|" + RouteSession.getRouteCode(), fields[4] + "|" + fields[5]);
		assertTrue(line, !fields[4].equals("0") && !fields[5].equals("0"));
		assertTrue(line, line.contains(",55.270800,25.204800,"));
	}

	@Test
	public void captureControllerReportsTheFixToItsCaller() throws Exception {
		app = TestBackend.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		GpsCaptureController controller = new GpsCaptureController(screen, handler, false, 1001);
		controller.startGps();
		shadowOf(locationManager).simulateLocation(fix(25.1, 55.1, 5));
		for (int i = 0; i < 50 && messages.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, (int) messages.get(0));
		assertEquals(25.1, app.latitude, 1e-9);
	}
}
