package com.evdenor.xnapppresales.forms;

import android.os.Bundle;

import com.evdenor.xnappsales.ulth.R;

/**
 * Merchandising menu of a visit (operation menu variant 7): the customer's surveys, its assets, the
 * shelf stock check, the check list, the field reminders, the feedback, the customer's contracts and
 * the merchandise pick list (whose rows the stock check lists).
 */
public class MerchandizeMenu extends ListMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu(R.string.MenuBtnText_Merchandize);
	}

	@Override
	public Class<?> screenFor(int actionId) {
		switch (actionId) {
			case 0:
				return SurveyMenu.class;
			case 1:
				return AssetMain.class;
			case 2:
				return MerchandiseStockCheck.class;
			case 3:
				return CheckList.class;
			case 4:
				return FieldReminder.class;
			case 5:
				return Feedback.class;
			case 6:
				return Contracts.class;
			case 7:
				return MerchandisePickList.class;
			default:
				return null;
		}
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_survey, R.string.MenuBtnText_Survey, 0);
		addItem(R.drawable.menu_icon_assets, R.string.MenuBtnText_Assets, 1);
		addItem(R.drawable.menu_icon_stocktake, R.string.TitleText_StockCheck, 2);
		addItem(R.drawable.menu_icon_merchandize, R.string.TabPage_CheckList, 3);
		addItem(R.drawable.menu_icon_notification, R.string.LblText_FieldReminder, 4);
		addItem(R.drawable.menu_icon_message, R.string.MenuBtnText_Feedback, 5);
		addItem(R.drawable.menu_icon_display, R.string.TitleText_Contracts, 6);
		addItem(R.drawable.menu_icon_merchandize, R.string.LblText_Merchandise, 7);
	}
}
