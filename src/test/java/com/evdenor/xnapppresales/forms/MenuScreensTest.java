package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The visit, info and end-of-day menus open their items, reached from the start on each sample route
 * (the entries that the route's download opens).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/**
	 * Taps the first count items of the screen's menu list (the clock moved on before each tap, as the list drops
	 * double taps) and returns the screen each one started, each registered in the manifest, or the message
	 * that it showed instead.
	 */
	static List<String> tapItems(Activity screen, int count) {
		ListView list = screen.findViewById(R.id.lv_MainMenu);
		List<String> started = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			ShadowAlertDialog.reset();
			shadowOf(list).performItemClick(i);
			Journey.idle();
			Intent next = Journey.nextStarted(screen);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (next == null) {
				assertNotNull("item " + i + " started nothing", dialog);
				started.add(shadowOf(dialog).getMessage().toString());
				continue;
			}
			assertNotNull(next + " is not registered", screen.getPackageManager().resolveActivity(next, 0));
			started.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return started;
	}

	@Test
	public void preSalesVisit_opensEveryStepAndTheInfoAndEndDayMenusTheirScreens() throws Exception {
		Journey journey = Journey.start();
		OperationMenu visit = journey.visit("C1001");
		assertEquals(List.of("StockTake", "OrderTaking", "ReturnsDamages", "CollectionsV2", "SurveyMenu", "AssetTracking",
				"TaskList", "NoSales", "PrintTransaction"),
				tapItems(visit, visit.menuItems.size()));

		InfoMenu info = (InfoMenu) journey.tapMainMenu(R.string.MenuBtnText_Info);
		assertEquals(List.of("ProductInfo", "CustomerInformation", "PromotionInfo", WarehouseStock.class.getSimpleName(),
				"TPRInfo"), tapItems(info, info.menuItems.size()));

		// the report items (3, 4) print; the first three open screens
		EndDayMenu endDay = (EndDayMenu) journey.tapMainMenu(R.string.MenuBtnText_Endday);
		assertEquals(List.of("UnservicedCustomer", "EndDaySettlement", "Denomination"), tapItems(endDay, 3));
	}

	@Test
	public void vanVisit_offersTheInvoiceOnTheRoutesSecondVersions() throws Exception {
		OperationMenu visit = Journey.start(TestBackend.VAN_SALES).visit("C1001");
		assertEquals(List.of("StockTakeV2", "InvoiceSalesV2", "ReturnsDamages", "CollectionsV2", "AssetTracking"),
				tapItems(visit, 5));
	}
}
