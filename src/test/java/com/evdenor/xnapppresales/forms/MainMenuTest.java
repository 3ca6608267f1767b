package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's start from the launcher (issue 16, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Runs the main looper until an alert dialog with a message shows, at most 20 s. */
	static AlertDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void firstStartOpensTheSyncAndTheRefusedLicenceIsShown() throws Exception {
		TestBackend.startServer();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcherIntent()).setup().get();

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(XnappSync.class.getName(), next.getComponent().getClassName());
		assertEquals("MainMenu", next.getStringExtra("CallingClass"));

		XnappSync sync = Robolectric.buildActivity(XnappSync.class, next).setup().get();
		sync.handleMenuClick(0);
		AlertDialog dialog = waitForDialog();

		assertEquals(sync.getString(R.string.msg_Authenticate_failed), shadowOf(dialog).getMessage().toString());
		assertTrue(TestBackend.server.calls.toString().contains("AuthenticateDeviceLicenseKey"));
	}
}
