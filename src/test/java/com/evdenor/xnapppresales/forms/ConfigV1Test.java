package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen keeps what is entered (issue 16, job 5). */
@RunWith(RobolectricTestRunner.class)
public class ConfigV1Test {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void printerAddressEnteredIsStoredAndShownAgain() throws Exception {
		XnappPreSalesMain app = TestBackend.start();
		app.xmlDataSets = new java.util.ArrayList<>();
		ConfigV1 config = Robolectric.buildActivity(ConfigV1.class, new Intent().putExtra("CallingActivity", "Sync")).setup().get();
		config.etPrinterBTAddr.setText("00:11:22:33:44:55");
		config.saveConfig();

		assertEquals("00:11:22:33:44:55", app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("BTPRINTERADDRESS", ""));
		assertEquals("00:11:22:33:44:55", AppConfig.printerAddress);
		ConfigV1 again = Robolectric.buildActivity(ConfigV1.class, new Intent().putExtra("CallingActivity", "Sync")).setup().get();
		assertEquals("00:11:22:33:44:55", again.etPrinterBTAddr.getText().toString());
	}

	@Test
	public void advancedSettingsKeepTheServiceEntered() throws Exception {
		XnappPreSalesMain app = TestBackend.start();
		app.xmlDataSets = new java.util.ArrayList<>();
		Intent intent = new Intent().putExtra("CallingActivity", "Sync");
		ConfigAdvancedSettingsV1 settings = Robolectric.buildActivity(ConfigAdvancedSettingsV1.class, intent).setup().get();
		settings.etRootURL.setText("http://127.0.0.1:8099/");
		settings.etConnectionName.setText("OtherConnection");
		settings.swAllowBlankDownload.setChecked(true);
		settings.saveAndFinish();

		// the entered root keeps the service path of the default URL
		String path = AppConfig.defaultUrl.substring(AppConfig.defaultUrl.indexOf("/", AppConfig.defaultUrl.indexOf("//") + 2));
		assertEquals("http://127.0.0.1:8099" + path, app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("WEBSERVICEURL", ""));
		assertEquals(1, app.retryCount);
		ConfigAdvancedSettingsV1 again = Robolectric.buildActivity(ConfigAdvancedSettingsV1.class, intent).setup().get();
		assertEquals("http://127.0.0.1:8099", again.etRootURL.getText().toString());
		assertEquals("OtherConnection", again.etConnectionName.getText().toString());
		app.retryCount = 0;
	}
}
