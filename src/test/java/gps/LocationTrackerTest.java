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

import app.data.AppSettings;
import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** GPS fixes (issue 16, job 6): kept as the app's position, uploaded to the tracking URL, reported to the capture's caller. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	XnappPreSalesMain app;
	LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		app = TestBackend.start();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		AppConfig.captureMode = 0;
		TestBackend.stop();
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
	public void fixesAreKeptAndUploadedAndInaccurateOnesDropped() throws Exception {
		AppConfig.captureMode = 2;
		AppSettings.store.put("UploadUrl", TestBackend.server.getBaseUrl() + "/gps");
		AppSettings.store.put("MinSaveIntervalSeconds", "0");
		AppSettings.store.put("MinDistanceMeters", "0");
		LocationTracker tracker = new LocationTracker(app, true);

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
		assertTrue(line, line.startsWith("GPS,") && line.contains(",55.270800,25.204800,"));
		tracker.stopUpdates();
	}

	@Test
	public void captureControllerReportsTheFixToItsCaller() throws Exception {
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
