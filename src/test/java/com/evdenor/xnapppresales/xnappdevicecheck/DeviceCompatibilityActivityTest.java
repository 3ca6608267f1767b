package com.evdenor.xnapppresales.xnappdevicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnappsales.ulth.R;

import devicecheck.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The device check, from the start through the sync screen's menu, checks the device and the server connection. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCompatibilityActivityTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void deviceChecksRunAndTheServerCheckAsksTheStandIn() throws Exception {
		// the time check URL (TIMECHECKURL) points at the stand-in on 127.0.0.1
		Journey journey = Journey.start();
		XnappPreSalesMain app = journey.app;
		// a device with 3 GB of RAM, 2 GB free storage and no GPS receiver, on WiFi
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		XnappSync sync = (XnappSync) journey.tapMainMenu(R.string.MenuBtnText_Sync);
		sync.onMenuItemSelected(sync.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(10));
		DeviceCompatibilityActivity check = Journey.build(sync, DeviceCompatibilityActivity.class);
		// Start runs the checks in order up to the first that fails: RAM and storage pass, GPS is missing
		check.doneButton.performClick();
		MenuItem ram = check.menuItems.get(0), flash = check.menuItems.get(1), gps = check.menuItems.get(2);
		assertEquals(check.getString(R.string.LblText_Ram_Memory_check_passed), ram.getMessage());
		assertEquals(check.getString(R.string.LblText_Flash_Memory_check_passed), flash.getMessage());
		assertEquals(check.getString(R.string.Msg_Gpsnotsupport), gps.getMessage());
		assertEquals(0, gps.getStatus());

		// the server row's tap sends the device time to the server, whose answer passes the row
		MenuItem server = check.menuItems.get(5);
		shadowOf(check.listView).performItemClick(5);
		for (int i = 0; i < 100 && server.getStatus() == -1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(check.getString(R.string.LblText_Server_Connection_Passed), server.getMessage());
		assertTrue(server.isPassed());
		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("SOAP ValidateDeviceTime"));
	}

	@Test
	public void deviceWithoutACameraFailsTheBarcodeCheckAndTheChecksEnd() throws Exception {
		Journey journey = Journey.start();
		XnappPreSalesMain app = journey.app;
		// a device without any camera, on WiFi
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", false);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		XnappSync sync = (XnappSync) journey.tapMainMenu(R.string.MenuBtnText_Sync);
		sync.onMenuItemSelected(sync.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(10));
		DeviceCompatibilityActivity check = Journey.build(sync, DeviceCompatibilityActivity.class);
		MenuItem server = check.menuItems.get(5), barcode = check.menuItems.get(6);
		shadowOf(check.listView).performItemClick(5);
		for (int i = 0; i < 100 && server.getStatus() == -1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Start runs the checks left up to the next that fails: RAM, storage, GPS, then mobile data opens its settings
		for (int i = 0; i < 4; i++)
			check.doneButton.performClick();
		Intent settings = shadowOf(check).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		// left without mobile data, the checks go on: the barcode check fails without a camera
		shadowOf(check).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("Device has no camera|0", barcode.getMessage() + "|" + barcode.getStatus());
		// the next Start runs the map and Android version checks: every check has its result
		check.doneButton.performClick();
		assertEquals(check.getString(R.string.Msg_done), check.doneButton.getText().toString());
	}
}
