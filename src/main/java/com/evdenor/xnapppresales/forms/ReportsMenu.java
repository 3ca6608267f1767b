package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Menu of the reports: the tabbed daily reports (orders, invoices, collections, returns), the collection ageing summary
 * of the route's open documents, the route review and the beat review.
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
		if (actionId == 1) {
			loadRouteDocuments();
		}
		if (actionId == 2) {
			intent.putExtra("ROUTEREVIEW_TYPE", 1);
		}
	}

	/**
	 * The ageing summary groups CollectionsV2.invoices; from the reports it covers the open documents
	 * of every customer of the route (RtPendingInvoice).
	 */
	public final void loadRouteDocuments() {
		CollectionsV2.invoices = new ArrayList<>();
		Cursor cursor = null;
		try {
			CollectionsV2 owner = new CollectionsV2();
			cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
					"SELECT CustomerID, InvoiceDate, BalanceAmount FROM RtPendingInvoice WHERE BalanceAmount <> 0", null);
			while (cursor != null && cursor.moveToNext()) {
				CollectionsV2.Invoice invoice = owner.new Invoice();
				invoice.setCustomerId(cursor.getInt(0));
				invoice.setInvoiceDate(cursor.getString(1));
				invoice.setBalanceAmount(cursor.getDouble(2));
				CollectionsV2.invoices.add(invoice);
			}
		} catch (Exception e) {
			ErrorLogger.logError("loadRouteDocuments", e, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_DailyReport, 0);
		addItem(R.drawable.menu_icon_reports, R.string.MenuBtnText_CreditSummary_Report, 1);
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_RouteReview, 2);
		addItem(R.drawable.menu_icon_reports, R.string.TitleText_BeatReview, 3);
	}
}
