package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evdenor.xnapppresales.Journey.confirm;
import static com.evdenor.xnapppresales.Journey.waitForDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import android.app.Activity;
import android.widget.ListView;

import app.data.DataSync;
import app.util.ErrorLogger;
import menuitems.VanMenuItem;

import com.evdenor.xnapppresales.Journey;

/** The program's start from the launcher: start-up, start of day and login. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		// the chat receiver's flag is static: a main menu left resumed keeps it set for the next test's screens
		XnappBaseActivity.receiverRegistered = false;
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** The start-of-day download's call as the stand-in received it. */
	static String downloadCall() {
		for (String call : new ArrayList<>(TestBackend.server.calls)) {
			if (call.startsWith("POST PrepareDownload ")) {
				return call;
			}
		}
		return "";
	}

	@Test
	public void firstStartOpensTheSyncAndTheRefusedLicenceIsShown() throws Exception {
		TestBackend.startServer();
		// A new install's process: no session state read yet (earlier tests of this JVM may have left one).
		DataSync.setSyncState((byte) 0);
		OrderTakingTest.logMark = 0;                     // its log (in this files dir) is new
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcherIntent()).setup().get();

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(XnappSync.class.getName(), next.getComponent().getClassName());
		assertEquals("MainMenu", next.getStringExtra("CallingClass"));

		XnappSync sync = Robolectric.buildActivity(XnappSync.class, next).setup().get();
		sync.handleMenuClick(0);
		AlertDialog dialog = waitForDialog(sync.getString(R.string.msg_Authenticate_failed));

		assertEquals(sync.getString(R.string.msg_Authenticate_failed), shadowOf(dialog).getMessage().toString());
		assertTrue(TestBackend.server.calls.toString().contains("AuthenticateDeviceLicenseKey"));
		// past a licence check the first download resets the end-of-day state (prepareFullUpload) before its tables exist;
		// the stand-in refuses every licence, so that step runs here on the refused screen
		sync.resetEodState((byte) 4);
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	public void startBehindTheLicenceDownloadsLogsInAndOpensBeatSelection() throws Exception {
		TestBackend.start();
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class, launcherIntent()).setup();
		MainMenu menu = controller.get();
		Intent syncIntent = shadowOf(menu).getNextStartedActivity();
		XnappSync sync = Robolectric.buildActivity(XnappSync.class, syncIntent).setup().get();
		assertEquals("", OrderTakingTest.errorsLogged());

		// Start of day on a blank database: allowed as the advanced settings' "allow blank download"
		// switch allows it; confirm, then the download runs against the stand-in.
		((XnappPreSalesMain) menu.getApplicationContext()).retryCount = 1;
		sync.handleMenuClick(0);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(sync.getString(R.string.Msg_DownloadCompleteSuccess)));
		Journey.finishSync(sync);
		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
		assertEquals(5, DataSync.getSyncState());

		shadowOf(menu).receiveResult(syncIntent, Activity.RESULT_OK, null);
		Intent loginIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertEquals(false, login.login("0000"));
		assertEquals(login.getString(R.string.Msg_InvalidPassword), login.messageText.getText().toString());
		assertTrue(login.login("1234"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Route type 4 with no dashboard flag goes to beat selection; the menu is the pre-sales one.
		shadowOf(menu).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals(BeatSelection.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// the login sends the manifest's version (on a worker thread)
		for (int i = 0; i < 50 && !TestBackend.server.calls.toString().contains("XnappUpdateHHTAppAndConfigVersion"); i++) {
			Thread.sleep(100);
		}
		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("CurrentAppVersion=1.0.0.B1,"));
		Journey.idle();
		assertEquals("", OrderTakingTest.errorsLogged());
		controller.pause().resume();
		ListView list = menu.findViewById(R.id.lv_MainMenu);
		assertEquals(menu.menuItems.size(), list.getAdapter().getCount());
		assertEquals(menu.getString(R.string.MenuBtnText_Round), menu.menuItems.get(0).label);
		assertTrue(downloadCall().contains("sqlConnection=" + TestBackend.PRE_SALES + ","));
	}

	@Test
	public void loginWithNoAppVersionDownloadedOpensTheBeatSelection() throws Exception {
		// a back end whose download holds no app version table: no update to ask for, the login goes on as usual
		TestBackend.start(TestBackend.PRE_SALES + ".NoAppVersion");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, launcherIntent()).setup().get();
		Intent syncIntent = Journey.next(menu, XnappSync.class);
		XnappSync sync = Robolectric.buildActivity(XnappSync.class, syncIntent).setup().get();
		((XnappPreSalesMain) menu.getApplicationContext()).retryCount = 1;
		sync.handleMenuClick(0);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(sync.getString(R.string.Msg_DownloadCompleteSuccess)));
		Journey.finishSync(sync);
		shadowOf(menu).receiveResult(syncIntent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
		Intent loginIntent = Journey.next(menu, Login.class);
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertTrue(login.login("1234"));

		shadowOf(menu).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		Journey.next(menu, BeatSelection.class);
	}

	@Test
	public void vanRouteDownload_opensTheVanMenuAtTheRoutesStage() throws Exception {
		MainMenu menu = Journey.start(TestBackend.VAN_SALES).menu;

		// the connection name that the licence check stored picks the route's download
		assertTrue(downloadCall().contains("sqlConnection=" + TestBackend.VAN_SALES + ","));
		assertEquals(5, DataSync.getSyncState());
		assertEquals(3, DataSync.getRouteStage());
		StringBuilder entries = new StringBuilder();
		for (VanMenuItem item : menu.vanMenuItems) {
			entries.append(item.label).append(item.enabled ? "" : " (off)").append("; ");
		}
		assertEquals(menu.getString(R.string.MenuBtnText_StartRound) + " (off); " + menu.getString(R.string.MenuBtnText_Inventory)
				+ "; " + menu.getString(R.string.MenuBtnText_Round) + "; " + menu.getString(R.string.MenuBtnText_End_Round) + "; "
				+ menu.getString(R.string.MenuBtnText_Info) + "; " + menu.getString(R.string.MenuBtnText_Settings) + "; "
				+ menu.getString(R.string.MenuBtnText_Reports) + "; " + menu.getString(R.string.MenuBtnText_Sync) + "; ", entries.toString());
	}
}
