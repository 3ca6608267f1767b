package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.MainMenuTest.confirm;
import static com.evdenor.xnapppresales.forms.MainMenuTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.data.DataSync;
import app.data.RouteSession;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The sync screen's actions on a started day (issue 16, job 3), against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XnappSyncTest {

	XnappPreSalesMain app;
	XnappSync sync;

	@Before
	public void setUp() throws Exception {
		app = TestBackend.start();
		// The day was started: session state 5 (RtSessionControl), as a start-of-day download leaves it.
		DataSync session = new DataSync(app);
		DataSync.setSyncState((byte) 5);
		session.save();
		new RouteSession(app);   // the day's route (route 1) read as the start-up reads it
		sync = Robolectric.buildActivity(XnappSync.class, new Intent().putExtra("CallingClass", "MainMenu")).setup().get();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
		// keys a sync leaves in memory (AppConfig keeps them when the next test's preferences lack them)
		AppConfig.transactionKey = "";
		AppConfig.loadsheetTransactionKey = "";
		AppConfig.deviceTimeSyncKey = "";
	}

	@Test
	public void midDayUploadSendsTheDatabaseAndKeepsTheDayOpen() throws Exception {
		sync.startSyncWithConfirm(2);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("MidDayUpload"));
		assertEquals(5, DataSync.getSyncState());
	}

	@Test
	public void endOfDayUploadSendsTheDatabaseAndMarksItUploaded() throws Exception {
		sync.onSodClick();
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_UploadCompleteSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("EodUpload"));
		assertEquals(3, DataSync.getSyncState());
	}

	/** Offers a media row (as a start-of-day download leaves it) from the media item; returns the toast shown at the end. */
	String downloadMedia(String url) throws Exception {
		app.dbHelper.execSQL("INSERT INTO RtMediaDownload VALUES (?, ?)", new Object[]{"Promo1", url});
		AppUtils.saveIntSetting("PENDINGMEDIADOWNLOAD", 1, app);
		sync.loadMenu();
		int media = sync.menuItems.size() - 1;
		assertEquals(5, sync.menuItems.get(media).action);
		sync.handleMenuClick(media);
		confirm(waitForDialog(sync.getString(R.string.Msg_Continue_Media_Download)));
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void mediaDownloadFetchesThePendingFilesAndClearsTheFlag() throws Exception {
		Files.write(new File(TestBackend.server.filesDir, "promo.jpg").toPath(), new byte[]{1, 2, 3});
		assertEquals(sync.getString(R.string.Msg_Media_Download_success), downloadMedia(TestBackend.server.getBaseUrl() + "/files/promo.jpg"));
		assertEquals(3, new File(AppConstants.rootDir + "/Images/Promo1.jpg").length());
		assertEquals(0, AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", app));
		assertFalse(sync.isFinishing());
	}

	@Test
	public void mediaDownloadOfAFileTheServerLacksFailsAndKeepsTheFlag() throws Exception {
		assertEquals(sync.getString(R.string.Msg_Media_Download_Failed), downloadMedia(TestBackend.server.getBaseUrl() + "/files/none.jpg"));
		assertEquals(1, AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", app));
	}

	@Test
	public void loadSheetDownloadFromTheInventoryMenuSavesTheSheetAndOpensIt() throws Exception {
		XnappSync loadSync = Robolectric.buildActivity(XnappSync.class, new Intent().putExtra("CallingClass", "InventoryMenu")).setup().get();
		confirm(waitForDialog(loadSync.getString(R.string.Msg_LoadSheet_Download)));
		AlertDialog done = waitForDialog(loadSync.getString(R.string.Msg_Load_Sheet_Downloaded));

		assertTrue(new File(AppConstants.rootDir + "/LoadSheet/LoadSheet_" + RouteSession.getRouteId() + ".json").isFile());
		// The load sheet state (11) stays: nothing in the code moves it back to 5 after the download.
		assertEquals(11, DataSync.getSyncState());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadSync.isFinishing());
		assertEquals(com.evdenor.xnapppresales.forms.inventory.LoadSheet.class.getName(),
				shadowOf(loadSync).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void realTimeDownloadImportsTheQuotasAndKeepsTheScreenOpen() throws Exception {
		long quotas = app.dbHelper.getScalar("SELECT COUNT(*) FROM RtCustomerPromotionQuota");
		app.dbHelper.execSQL("DELETE FROM RtCustomerPromotionQuota");
		sync.startSyncWithConfirm(9);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(sync.getString(R.string.Msg_DownloadCompleteSuccess)));

		assertTrue(TestBackend.server.calls.toString().contains("RealTimeSync"));
		assertEquals(quotas, app.dbHelper.getScalar("SELECT COUNT(*) FROM RtCustomerPromotionQuota"));
		assertFalse(new File(AppConstants.rootDir + "/Common/RealTimeSync.json").exists());
		assertEquals(5, DataSync.getSyncState());
		assertFalse(sync.isFinishing());
	}

	@Test
	public void downloadOnABlankDatabaseIsRefusedUnlessAllowed() throws Exception {
		DataSync.setSyncState((byte) 0);
		app.retryCount = 0;
		sync.onSodClick();
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_Sync_EmptyDB));

		assertEquals(0, DataSync.getSyncState());
		assertFalse(TestBackend.server.calls.toString().contains("PrepareDownload"));
	}

	@Test
	public void syncMenuFollowsTheDayState() throws Exception {
		// start of day before the day, end of day during it, only the load sheet while it is held (state 11)
		StringBuilder items = new StringBuilder();
		for (int state : new int[]{3, 5, 11}) {
			DataSync.setSyncState((byte) state);
			sync.loadMenu();
			for (app.model.MenuEntry entry : sync.menuItems) {
				items.append(state).append(' ').append(entry.label).append(entry.enabled ? "" : " (off)").append(';');
			}
		}
		assertEquals("3 " + sync.getString(R.string.MenuBtnText_StartOfDay) + ";5 " + sync.getString(R.string.MenuBtnText_EndOfDay)
				+ ";11 " + sync.getString(R.string.MenuBtnText_StartOfDay) + " (off);11 " + sync.getString(R.string.MenuBtnText_LoadSheet) + ";",
				items.toString());
		// while an automatic upload runs (state 9) a tap only tells so
		DataSync.setSyncState((byte) 9);
		sync.handleMenuClick(0);
		waitForDialog(sync.getString(R.string.Msg_AutoUploadProgess));
		assertEquals("[]", TestBackend.server.calls.toString());
	}
}
