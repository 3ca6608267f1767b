package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import app.data.CurrencySettings;
import app.data.SalesmanDao;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both dashboards show the route's sample targets and achievements (issue 16, job 4). */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** The texts of a view and its children, each in brackets. */
	static String texts(View view) {
		StringBuilder text = new StringBuilder();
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

	@Test
	public void dashboardsShowTheRouteTargetsAndAchievements() throws Exception {
		XnappPreSalesMain app = TestBackend.start();
		// as the login leaves the session
		new CurrencySettings(app).initialize();
		new SalesmanDao(app).loadSalesmanDetails();

		DashBoard board = Robolectric.buildActivity(DashBoard.class).setup().get();
		assertEquals("[Value][6,500.00][10,000.00]\n[TLSD][Pass][]\n[ECO][Fail][]\n",
				groups(board.dashboardList.getExpandableListAdapter(), board.dashboardList));
		assertTrue(texts(board.getWindow().getDecorView()), texts(board.findViewById(R.id.tvActualMTD)).contains("6,500.00"));

		DashBoardV2 second = Robolectric.buildActivity(DashBoardV2.class).setup().get();
		assertEquals("[Value][6500 / 10000][65%]\n[TLSD][334 / 400][87%]\n[ECO][74 / 120][62%]\n",
				groups(second.dashboardList.getExpandableListAdapter(), second.dashboardList));
	}
}
