package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The visit, info and end-of-day menus open their items (issue 16, job 4). */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	XnappPreSalesMain app;

	@Before
	public void setUp() throws Exception {
		app = TestBackend.start();
		// as the start-up and login leave the session
		app.stringItems = new ArrayList<>();
		new CurrencySettings(app).initialize();
		new SalesmanDao(app).loadSalesmanDetails();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/**
	 * Taps the first count items of the screen's menu list (the clock moved on before each tap, as the list drops
	 * double taps) and returns the screen each one started; each must be registered in the manifest.
	 */
	static List<String> tapItems(Activity screen, int count) {
		ListView list = screen.findViewById(R.id.lv_MainMenu);
		List<String> started = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			shadowOf(list).performItemClick(i);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertNotNull("item " + i + " started nothing", next);
			assertNotNull(next + " is not registered", screen.getPackageManager().resolveActivity(next, 0));
			started.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return started;
	}

	@Test
	public void operationMenuOpensEachOperationOfTheVisit() throws Exception {
		new CustomerInfo(app).load(1001);
		VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
		RouteInfo.store.put("MenuFlags", "11111");   // every step of the visit open
		app.dbHelper.execSQL("UPDATE RtCstTrnHeader SET VoidIndicator = 1 WHERE CustomerID = 1001");   // no order yet: No Sales opens
		OperationMenu menu = Robolectric.buildActivity(OperationMenu.class,
				new Intent().putExtra("Calling Class", "CustomerList")).setup().get();

		assertEquals(List.of("StockTake", "OrderTaking", "ReturnsDamages", "CollectionsV2", "SurveyMenu", "NoSales",
				"PrintTransaction"), tapItems(menu, menu.menuItems.size()));
	}

	@Test
	public void infoAndEndDayMenusOpenTheirScreens() throws Exception {
		InfoMenu info = Robolectric.buildActivity(InfoMenu.class).setup().get();
		assertEquals(List.of("CustomerInformation", "PromotionInfo", WarehouseStock.class.getSimpleName(), "TPRInfo"),
				tapItems(info, info.menuItems.size()));

		// the report items (3, 4) print; the first three open screens
		EndDayMenu endDay = Robolectric.buildActivity(EndDayMenu.class).setup().get();
		assertEquals(List.of("UnservicedCustomer", "EndDaySettlement", "Denomination"), tapItems(endDay, 3));
	}
}
