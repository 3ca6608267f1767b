package com.evdenor.xnapppresales.forms.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.MainMenuAdapter;
import app.adapters.DebouncedItemClickListener;
import app.util.ErrorLogger;
import com.evdenor.xnapppresales.forms.StockTake;
import com.evdenor.xnapppresales.forms.inventory.LoadSheet;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menuitems.MainMenuItem;

/**
 * Van inventory menu: load sheet, warehouse stock, van stock, load transfer and stock take.
 */
public class InventoryMenu extends XnappBaseActivity {

	public ArrayList<MainMenuItem> menuItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Inventory_Title));
		loadMenuItems();
		ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
		listView.setAdapter(new MainMenuAdapter(this, menuItems));
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (menuItems.get(position).actionId) {
					case 0:
						intent = new Intent(InventoryMenu.this, LoadSheet.class);
						break;
					case 1:
						intent = new Intent(InventoryMenu.this, WarehouseStock.class);
						break;
					case 2:
						intent = new Intent(InventoryMenu.this, VanStock_MainV1.class);
						break;
					case 3:
						intent = new Intent(InventoryMenu.this, LoadTransferMainV1.class);
						break;
					case 4:
						intent = new Intent(InventoryMenu.this, StockTake.class);
						break;
					default:
						break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		ErrorLogger.logInfo("onCreate - InventoryMenu", getClass().getSimpleName(), 2, "NAV");
	}

	public final void addItem(int iconRes, int label, int actionId) {
		MainMenuItem item = new MainMenuItem();
		item.iconRes = iconRes;
		item.label = getString(label);
		item.actionId = actionId;
		menuItems.add(item);
	}

	public final void loadMenuItems() {
		addItem(R.drawable.menu_icon_inventory, R.string.MenuBtnText_LoadSheet, 0);
		addItem(R.drawable.menu_icon_warehouse, R.string.TitleText_WareHouseStock, 1);
		addItem(R.drawable.menu_icon_inventory, R.string.TitleText_StockCheck, 2);
		addItem(R.drawable.menu_icon_inventory, R.string.TitleText_Load_Transfer, 3);
		addItem(R.drawable.menu_icon_inventory, R.string.MenuBtnText_StockTake, 4);
	}
}
