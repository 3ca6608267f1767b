package com.evdenor.xnapppresales.forms;

import android.os.Bundle;

import com.evdenor.xnappsales.ulth.R;

/**
 * Merchandising menu of a visit (operation menu variant 7): the customer's surveys, the asset
 * check and the shelf stock check.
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
				return AssetTracking.class;
			case 2:
				return MerchandiseStockCheck.class;
			default:
				return null;
		}
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_survey, R.string.MenuBtnText_Survey, 0);
		addItem(R.drawable.menu_icon_assets, R.string.MenuBtnText_Assets, 1);
		addItem(R.drawable.menu_icon_stocktake, R.string.TitleText_StockCheck, 2);
	}
}
