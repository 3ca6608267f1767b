package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import org.robolectric.RobolectricTestRunner;

/** Both dashboards show the route's sample targets and achievements. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		// the chat receiver's flag is static: the van route (chat on) leaves it set for the next test's screens
		XnappBaseActivity.receiverRegistered = false;
	}

	/** The texts of a view and its children, each in brackets (none of a view gone). */
	static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() == View.GONE) {
			return "";
		}
		if (view instanceof TextView) {
			text.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	static String groups(ExpandableListAdapter adapter, ViewGroup parent) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			text.append(texts(adapter.getGroupView(i, false, null, parent))).append('\n');
		}
		return text.toString();
	}

	/** The journey date's day over the days of its month, in percent. */
	static String timeUsed() {
		java.time.LocalDate day = java.time.LocalDate.now();
		return Math.round(day.getDayOfMonth() * 100.0 / day.lengthOfMonth()) + "%";
	}

	/** The dashboard that the main menu's back key opens when the route's menu flags offer one. */
	static Activity dashboard(String route) throws Exception {
		Journey journey = Journey.start(route);
		MainMenu menu = journey.mainMenu();
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = Journey.nextStarted(menu);
		return Journey.build(next);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void dashboardOfTheVanRouteShowsItsTargetsAgainstTheThresholds() throws Exception {
		DashBoard board = (DashBoard) dashboard(TestBackend.VAN_SALES + ".Assortment");
		// each figure beside its label, the pass / fail rows' without a target; the route review's columns under their titles
		assertEquals("[Value][Achieved][6,500.00][Target][10,000.00]\n[TLSD][Achieved][Pass]\n[ECO][Achieved][Fail]\n",
				groups(board.dashboardList.getExpandableListAdapter(), board.dashboardList));
		// Value's part, Snacks, under it: its figures beside their labels
		assertEquals("[Snacks][Achieved][1,500.00][Target][2,000.00]", texts(board.dashboardList.getExpandableListAdapter().getChildView(0, 0, true, null, board.dashboardList)));
		ViewGroup body = (ViewGroup) board.routeReviewList.getParent();
		assertEquals("[Type][Target][Bal][Status][Achieved]", texts(body.getChildAt(body.indexOfChild(board.routeReviewList) - 1)));
		assertTrue(groups(board.routeReviewList.getExpandableListAdapter(), board.routeReviewList).startsWith("[Value][10,000.00][1,500.00][6,500.00][6,500.00]\n"));
		assertTrue(Journey.rowsShown(board, R.id.expandablelistView_RouteReview) > 0);
		assertTrue(Journey.rowsShown(board, R.id.expandablelistView_Dashboard) > 0);   // on a phone's screen
		String shown = Journey.shown(board.dashboardList).toString();   // the Value row read whole on it, with its bar
		assertTrue(shown, shown.startsWith("[tvLabel=Value, =Achieved, tvValue=6,500.00, =Target, tvTarget=10,000.00, bulletChart1"));
		int[] label = new int[2], type = new int[2];   // the rows' texts clear of the group arrow, as the route review's
		board.dashboardList.getChildAt(0).findViewById(R.id.tvLabel).getLocationOnScreen(label);
		board.routeReviewList.getChildAt(0).findViewById(R.id.tv1).getLocationOnScreen(type);
		assertEquals(type[0], label[0]);
		assertTrue(texts(board.getWindow().getDecorView()), texts(board.findViewById(R.id.tvActualMTD)).contains("6,500.00"));
		// the time used on the journey date (the download's day): its share of the month's days
		assertEquals(board.getString(R.string.LblText_Time_use) + timeUsed(), ((TextView) board.findViewById(R.id.tvTimeUsed)).getText().toString());
		assertEquals("Route: Route 1[Achieved][6,500.00]", ((TextView) board.findViewById(R.id.tvRoute)).getText().toString()
				+ texts((View) board.findViewById(R.id.tvAchieved).getParent()));
		// the route's two planned customers
		assertEquals(board.getString(R.string.LblText_Total_Pjp) + "2", ((TextView) board.findViewById(R.id.tvTotalPjp)).getText().toString());
		// the route's assortment: C1001's 6 must-sell lines all sold, C1002's 2 of 4
		assertTrue(board.findViewById(R.id.assortment_outlet_details).isShown());
		assertEquals("[Target: 10][Achieved: 8][80.00]", texts(board.findViewById(R.id.assortment_outlet_details)));
		// the route's cap quota (its download's CapQuotaSetting): its limit and what is left of it
		assertTrue(board.findViewById(R.id.tvCapQuota).isShown());
		assertEquals(board.getString(R.string.LblText_Cap_Quota) + "50,000", ((TextView) board.findViewById(R.id.tvCapQuota)).getText().toString());
		assertEquals(board.getString(R.string.LblText_Available_Cap_Quota) + "37,500", ((TextView) board.findViewById(R.id.tvAvailableCapQuota)).getText().toString());
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void dashboardV2CountsTheOutletsThatReachedTheirAssortment() throws Exception {
		DashBoardV2 board = (DashBoardV2) dashboard(TestBackend.VAN_SALES + ".Assortment.V2");
		// C1001 reached its must-sell lines, C1002 not
		assertTrue(board.findViewById(R.id.assortment_outlet_details).isShown());
		assertEquals("[2][1][50.00]", texts(board.findViewById(R.id.assortment_outlet_details)));
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void dashboardV2CountsTheDaysLinesOnceAndOpensTheRouteMessages() throws Exception {
		DashBoardV2 board = (DashBoardV2) dashboard(TestBackend.PRE_SALES + ".BeatV2");
		// TLSD: 310 achieved + 12 of the day (the download's target row) + the sales lines on the device (RPT-3001's,
		// INV-1501's and INV-1503's)
		assertEquals("[Value][6500 / 10000][65%]\n[TLSD][325 / 400][81%]\n[ECO][74 / 120][62%]\n",
				groups(board.dashboardList.getExpandableListAdapter(), board.dashboardList));
		assertTrue(Journey.rowsShown(board, R.id.expandablelistView_Dashboard) > 0);   // on a phone's screen
		// the time used: the month target over its threshold month target, as on the first dashboard
		assertEquals(timeUsed(), ((TextView) board.findViewById(R.id.tvTimeUsed)).getText().toString());
		// the route's cap quota strip (its download's CapQuotaSetting): the limit and what is left of it
		assertTrue(board.quotaLayout.isShown() && board.capQuotaView.getHeight() > 0);
		assertEquals("[Cap Quota: ][50,000][Available Cap Quota: ][37,500]", texts(board.quotaLayout));
		// each figure beside its label
		assertEquals("[Route Target: ][10000.00][Time used: ][" + timeUsed() + "][Total PJP: ][2]", texts((View) board.findViewById(R.id.tvTarget).getParent())
				+ texts((View) board.findViewById(R.id.tvTimeUsed).getParent()) + texts((View) board.findViewById(R.id.tvTotalPjp).getParent()));
		assertFalse(board.findViewById(R.id.assortment_outlet_details).isShown());

		// the footer's Messages / Notes: the route review of the route's messages
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		board.footerToolbar.getMenu().performIdentifierAction(3, 0);
		RouteReview review = Journey.build(board, RouteReview.class);
		ListView messages = review.findViewById(R.id.listView_RouteReviewMessages);
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(Journey.rowsShown(review, R.id.listView_RouteReviewMessages) > 0);
		assertEquals("Promotion on beverage cases this week", ((Map<?, ?>) messages.getAdapter().getItem(0)).get("messages"));

		// the footer's beat shortcut opens the route's beat selection (BeatVersion 1: its second version)
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		board.footerToolbar.getMenu().performIdentifierAction(4, 0);
		Journey.next(board, BeatSelectionV2.class);
		assertEquals("", OrderTakingTest.errorsLogged());
	}
}
