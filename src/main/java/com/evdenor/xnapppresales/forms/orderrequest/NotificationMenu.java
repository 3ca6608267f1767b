package com.evdenor.xnapppresales.forms.orderrequest;

import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.ListMenuActivity;
import com.evdenor.xnappsales.ulth.R;

/**
 * Notifications of the route: the status of the order requests sent to the back office.
 */
public class NotificationMenu extends ListMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu(R.string.Notification_Title);
		ErrorLogger.logInfo("onCreate - NotificationMenu", getClass().getSimpleName(), 2, "NAV");
	}

	@Override
	public Class<?> screenFor(int actionId) {
		return actionId == 0 ? OrderRequestStatus.class : null;
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_notification, R.string.TitleText_PreOrderSummary, 0);
	}
}
