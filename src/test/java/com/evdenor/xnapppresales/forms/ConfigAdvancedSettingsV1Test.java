package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The advanced settings read back the report e-mail and the screen size that they saved (issue 22, item 2). */
@RunWith(RobolectricTestRunner.class)
public class ConfigAdvancedSettingsV1Test {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void savedReportEmailAndScreenSizeShowWhenTheScreenOpensAgain() throws Exception {
		Journey journey = Journey.start();
		ConfigAdvancedSettingsV1 settings = ConfigV1Test.advanced(journey);
		settings.etReportEmailId.setText("reports@example.com");
		settings.onBtnSpnScreenSizeClick(settings.btnScreenSize);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		settings.saveAndFinish();

		ConfigAdvancedSettingsV1 again = ConfigV1Test.advanced(journey);
		assertEquals("reports@example.com", again.etReportEmailId.getText().toString());
		assertEquals(again.getString(R.string.LblText_LargeScreen), again.btnScreenSize.getText().toString());
	}
}
