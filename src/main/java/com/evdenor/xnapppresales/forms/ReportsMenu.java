package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * Menu of the reports: the tabbed daily reports (orders, invoices, collections, returns), the collection ageing summary, the route review and the beat review.
 */
public class ReportsMenu extends ListMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu(R.string.Reports_Title);
		ErrorLogger.logInfo("onCreate - ReportsMenu", getClass().getSimpleName(), 2, "NAV");
	}

	@Override
	public Class<?> screenFor(int actionId) {
		switch (actionId) {
			case 0:
				return ReportsMainV1.class;
			case 1:
				return AgingCollectionSummary.class;
			case 2:
				return RouteReview.class;
			case 3:
				return BeatReview.class;
			default:
				return null;
		}
	}

	@Override
	public void addExtras(int actionId, Intent intent) {
		if (actionId == 2) {
			intent.putExtra("ROUTEREVIEW_TYPE", 1);
		}
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_DailyReport, 0);
		addItem(R.drawable.menu_icon_reports, R.string.MenuBtnText_CreditSummary_Report, 1);
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_RouteReview, 2);
		addItem(R.drawable.menu_icon_reports, R.string.MenuBtnText_Endday_Report, 3);
	}
}
