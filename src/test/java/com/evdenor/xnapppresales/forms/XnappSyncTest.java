package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.Journey.confirm;
import static com.evdenor.xnapppresales.Journey.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.data.DataSync;
import app.data.RouteSession;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The sync screen's actions, each from its row on the screen that the main menu's Sync opens. */
@RunWith(RobolectricTestRunner.class)
public class XnappSyncTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		// keys a sync leaves in memory (AppConfig keeps them when the next test's preferences lack them)
		AppConfig.transactionKey = "";
		AppConfig.loadsheetTransactionKey = "";
		AppConfig.deviceTimeSyncKey = "";
		// the chat receiver's flag is static: the van route (chat on) leaves it set for the next test's screens
		XnappBaseActivity.receiverRegistered = false;
	}

	/** The main menu's Sync (pre-sales menu or van menu): it shows the manifest's version and logs no error. */
	static XnappSync openSync(Journey journey) throws Exception {
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		XnappSync sync = (XnappSync) journey.tapMainMenu(R.string.MenuBtnText_Sync);
		assertEquals("Version : 1.0.0", ((TextView) sync.findViewById(R.id.tvVersionNo)).getText().toString());
		assertEquals("Build : 1", ((TextView) sync.findViewById(R.id.tvBuildNo)).getText().toString());
		assertEquals("", OrderTakingTest.errorsLogged());
		return sync;
	}

	/** Taps the sync screen's row labelled label. */
	static void tapRow(XnappSync sync, int label) {
		for (int i = 0; i < sync.menuItems.size(); i++) {
			if (sync.getString(label).equals(sync.menuItems.get(i).label)) {
				Journey.tapRow(sync.listView, i);
				return;
			}
		}
		throw new AssertionError("no row " + sync.getString(label) + " on the sync screen");
	}

	@Test
	public void midDayUploadOfTheVanRouteSendsTheDatabaseAndKeepsTheDayOpen() throws Exception {
		XnappSync sync = openSync(Journey.start(TestBackend.VAN_SALES));
		tapRow(sync, R.string.MenuBtnText_Midday);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("MidDayUpload"));
		assertEquals(5, DataSync.getSyncState());
		assertFalse(sync.isFinishing());
	}

	@Test
	public void realTimeDownloadImportsTheQuotasAndKeepsTheScreenOpen() throws Exception {
		XnappSync sync = openSync(Journey.start());
		tapRow(sync, R.string.MenuBtnText_OnTheGo_Sync);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(sync.getString(R.string.Msg_DownloadCompleteSuccess)));

		// the route's data: the call names the route's connection
		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("sqlConnection=PreSales, type=10}"));
		assertTrue(TestBackend.server.calls.toString().contains("GET /files/RealTimeSync.zip"));
		// the downloaded file was read into the database and removed
		assertFalse(new File(AppConstants.rootDir + "/Common/RealTimeSync.json").exists());
		assertEquals(5, DataSync.getSyncState());
		assertFalse(sync.isFinishing());
	}

	@Test
	public void smartOnlineSyncFromTheMoreMenuSendsTheRouteNumber() throws Exception {
		XnappSync sync = openSync(Journey.start());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		sync.handleOptionsItem(new org.robolectric.fakes.RoboMenuItem(5));
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));
		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("RouteSync {user=, password=, deviceId=DEVICE01, routeNumber=1,"));
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	public void smartOfflineSyncLeavesTheCacheLockFreeForTheNextSync() throws Exception {
		XnappSync sync = openSync(Journey.start(TestBackend.PRE_SALES + ".CacheLock"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		sync.handleOptionsItem(new org.robolectric.fakes.RoboMenuItem(6));
		confirm(waitForDialog(sync.getString(R.string.Msg_Smart_Sync_Success)));
		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("SmartOfflineSync"));

		// then the smart online sync: it takes the cache lock in its turn and ends
		sync.handleOptionsItem(new org.robolectric.fakes.RoboMenuItem(5));
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));
	}

	@Test
	public void endOfDayUploadSendsTheDatabaseAndMarksItUploaded() throws Exception {
		XnappSync sync = openSync(Journey.start());
		tapRow(sync, R.string.MenuBtnText_EndOfDay);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_UploadCompleteSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("EodUpload"));
		assertEquals(3, DataSync.getSyncState());
	}

	@Test
	public void mediaLeftAtTheStartOfDayIsTakenFromTheMediaSyncRow() throws Exception {
		// The start as Journey.start goes, but the media offered after the download is left for later (No).
		XnappPreSalesMain app = TestBackend.start();
		DataSync.setSyncState((byte) 0);
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		MainMenu menu = controller.get();
		Intent syncIntent = Journey.next(menu, XnappSync.class);
		XnappSync first = Robolectric.buildActivity(XnappSync.class, syncIntent).setup().get();
		app.retryCount = 1;
		first.handleMenuClick(0);
		confirm(waitForDialog(first.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(first.getString(R.string.Msg_DownloadCompleteSuccess)));
		AlertDialog later = waitForDialog(first.getString(R.string.Msg_Continue_Media_Download));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Journey.idle();
		assertTrue(first.isFinishing());
		shadowOf(menu).receiveResult(syncIntent, shadowOf(first).getResultCode(), null);
		Intent loginIntent = Journey.next(menu, Login.class);
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertTrue(login.login("1234"));
		shadowOf(menu).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		controller.pause().resume();
		// the task image is still to be taken: the main menu marks the media pending
		assertEquals(1, AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", app));

		Journey.nextStarted(menu);
		XnappSync sync = (XnappSync) Journey.tap(menu, menu.getString(R.string.MenuBtnText_Sync));
		tapRow(sync, R.string.MenuBtnText_Media_Sync);
		confirm(waitForDialog(sync.getString(R.string.Msg_Continue_Media_Download)));
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(sync.getString(R.string.Msg_Media_Download_success), ShadowToast.getTextOfLatestToast());
		assertTrue(TestBackend.server.calls.toString().contains("GET /files/task1.jpg"));
		assertTrue(new File(AppConstants.rootDir + "/Images/Merchandising_Inbound/task1.jpg").isFile());
		assertEquals(0, AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", app));
		assertFalse(sync.isFinishing());
		// the media taken, the sync screen lists no Media Sync row any more
		for (app.model.MenuEntry row : sync.menuItems) {
			assertFalse(sync.getString(R.string.MenuBtnText_Media_Sync).equals(row.label));
		}
		// back in the main menu nothing is pending any more
		controller.pause().resume();
		assertEquals(0, AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", app));
	}

	@Test
	public void stockUpdateImportsTheRoutesStockChangesOnce() throws Exception {
		Journey journey = Journey.start(TestBackend.VAN_SALES + ".Stock");
		XnappSync sync = openSync(journey);
		android.view.Menu menu = sync.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu();
		sync.onMenuItemSelected(menu.findItem(8));
		waitForDialog(sync.getString(R.string.Msg_Stock_Sync_Success));

		// the route's changed items (2 and 3) written over the downloaded stock, item 1 as downloaded
		StringBuilder stock = new StringBuilder();
		try (android.database.Cursor c = journey.app.dbHelper.rawQuery(
				"SELECT ItemNumber, Quantity, ExpiringQty FROM RtWarehouseStock ORDER BY ItemNumber", null)) {
			while (c.moveToNext()) {
				stock.append(c.getInt(0)).append(':').append(c.getInt(1)).append('/').append(c.getInt(2)).append(' ');
			}
		}
		assertEquals("1:500/20 2:280/0 3:175/6 ", stock.toString());

		// asked again with no change since: nothing new
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		sync.onMenuItemSelected(menu.findItem(8));
		waitForDialog(sync.getString(R.string.Msg_Stock_Not_Available));
	}

	@Test
	public void loadSheetDownloadFromTheInventoryMenuSavesTheSheetAndOpensIt() throws Exception {
		Journey journey = Journey.start(TestBackend.VAN_SALES);
		InventoryMenu inventory = (InventoryMenu) journey.tapMainMenu(R.string.MenuBtnText_Inventory);
		XnappSync loadSync = (XnappSync) Journey.tap(inventory, inventory.getString(R.string.MenuBtnText_LoadSheet));
		confirm(waitForDialog(loadSync.getString(R.string.Msg_LoadSheet_Download)));
		AlertDialog done = waitForDialog(loadSync.getString(R.string.Msg_Load_Sheet_Downloaded));

		assertTrue(new File(AppConstants.rootDir + "/LoadSheet/LoadSheet_" + RouteSession.getRouteId() + ".json").isFile());
		// the day goes on (state 5) once the sheet is downloaded
		assertEquals(5, DataSync.getSyncState());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadSync.isFinishing());
		assertEquals(com.evdenor.xnapppresales.forms.inventory.LoadSheet.class.getName(),
				shadowOf(loadSync).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadOnABlankDatabaseIsRefusedUnlessAllowed() throws Exception {
		// the first start behind the licence: the sync screen's start of day on the blank database
		XnappPreSalesMain app = TestBackend.start();
		DataSync.setSyncState((byte) 0);
		app.retryCount = 0;
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		XnappSync sync = Robolectric.buildActivity(XnappSync.class, Journey.next(menu, XnappSync.class)).setup().get();
		tapRow(sync, R.string.MenuBtnText_StartOfDay);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_Sync_EmptyDB));

		assertEquals(0, DataSync.getSyncState());
		assertFalse(TestBackend.server.calls.toString().contains("PrepareDownload"));
	}
}
