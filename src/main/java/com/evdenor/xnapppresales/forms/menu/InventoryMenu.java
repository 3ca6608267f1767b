package com.evdenor.xnapppresales.forms.menu;

import android.content.Intent;
import android.os.Bundle;

import app.data.AppSettings;
import app.util.ErrorLogger;
import com.evdenor.xnapppresales.forms.ListMenuActivity;
import com.evdenor.xnapppresales.forms.StockTake;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnapppresales.forms.inventory.LoadSheetAddItem;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnapppresales.forms.inventory.VanStockBatch_MainV1;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnappsales.ulth.R;

/**
 * Van inventory menu: load sheet (downloaded first), warehouse stock, van stock (per batch on batch routes),
 * load transfer, stock take and the load sheet's added items.
 */
public class InventoryMenu extends ListMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu(R.string.Inventory_Title);
		ErrorLogger.logInfo("onCreate - InventoryMenu", getClass().getSimpleName(), 2, "NAV");
	}

	@Override
	public Class<?> screenFor(int actionId) {
		switch (actionId) {
			case 0:
				return XnappSync.class;
			case 1:
				return WarehouseStock.class;
			case 2:
				return AppSettings.getBatchCount() > 0 ? VanStockBatch_MainV1.class : VanStock_MainV1.class;
			case 3:
				return LoadTransferMainV1.class;
			case 4:
				return StockTake.class;
			case 5:
				return LoadSheetAddItem.class;
			default:
				return null;
		}
	}

	// The load sheet is downloaded by the sync screen, which then opens it; the load transfer is made at
	// the van's own location
	@Override
	public void addExtras(int actionId, Intent intent) {
		if (actionId == 0) {
			intent.putExtra("CallingClass", "InventoryMenu");
		}
		if (actionId == 3) {
			intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_ID", AppSettings.store.getInt("LocationId"));
			intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_TYPE", (byte) 1);
		}
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_inventory, R.string.MenuBtnText_LoadSheet, 0);
		addItem(R.drawable.menu_icon_warehouse, R.string.TitleText_WareHouseStock, 1);
		addItem(R.drawable.menu_icon_inventory, R.string.TitleText_StockCheck, 2);
		addItem(R.drawable.menu_icon_inventory, R.string.TitleText_Load_Transfer, 3);
		addItem(R.drawable.menu_icon_inventory, R.string.MenuBtnText_StockTake, 4);
		addItem(R.drawable.menu_icon_inventory, R.string.TitleText_Load_Sheet_AddItem, 5);
	}
}
