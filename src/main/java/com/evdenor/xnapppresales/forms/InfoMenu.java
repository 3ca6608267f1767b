/*
 * Shows a list of information screens and opens the one the user taps. loadMenuItems builds the
 * entries, each with a fixed id from 0 to 5, and adds the product entry only when the product info
 * setting is 1 and the cap quota entry only when that route setting is nonzero. setupMenuList then
 * binds the entries to the list view. The click handler picks the target screen by the entry's id
 * rather than by its position, because the optional entries shift positions. Back or the toolbar
 * back button closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.DebouncedItemClickListener;
import adapters.InfoMenuAdapter;
import app.data.AppSettings;
import app.data.RouteInfo;
import model.InfoMenuItem;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class InfoMenu extends XnappBaseActivity {
    /**
     * Built by loadMenuItems before setupMenuList hands it to the adapter; the click handler reads
     * it by list position.
     */
    public ArrayList<InfoMenuItem> menuItems;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.shouldCloseActivity(this)) {
            finish();
            return;
        }

        setContentView(R.layout.main);
        setupToolbar(false,false,true, false,false, null,null,"");
        loadMenuItems();
        setupMenuList();
        ErrorLogger.log("onCreate - InfoMenu", getClass().getSimpleName(), 2, "NAV");
    }

    @Override
    public void onToolbarBack(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check keeps a held back key from acting more than once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ErrorLogger.log("KEYCODE_BACK", getClass().getSimpleName(), 2, "NAV");
            finish();
            return true; // consume.
        }

        return false;
    }

    @Override
    public void onDestroy() {
        AppUtils.releaseActivity(this,"InfoMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(this);
    }

    /**
     * Ids stay fixed per screen while positions vary. For example, with the product setting 0 the
     * customer entry sits at position 0 but keeps id 1.
     */
    public final void loadMenuItems(){
        try {
            menuItems = new ArrayList<InfoMenuItem>();
            InfoMenuItem menuItem;
            if (AppSettings.getProductInfoSetting() == 1) {
                menuItem = new InfoMenuItem();
                menuItem.iconRes = R.drawable.menu_icon_products;
                menuItem.id = 0;
                menuItem.title = getString(R.string.MenuBtnText_Product);
                menuItems.add(menuItem);
            }

            menuItem = new InfoMenuItem();
            menuItem.iconRes = R.drawable.menu_icon_customer;
            menuItem.id = 1;
            menuItem.title = getString(R.string.MenuBtnText_Customer);
            menuItems.add(menuItem);

            menuItem = new InfoMenuItem();
            menuItem.iconRes = R.drawable.menu_icon_promotion;
            menuItem.id = 2;
            menuItem.title = getString(R.string.MenuBtnText_Promotion);
            menuItems.add(menuItem);


            menuItem = new InfoMenuItem();
            menuItem.iconRes = R.drawable.menu_icon_warehouse;
            menuItem.id = 3;
            menuItem.title = getString(R.string.TitleText_WareHouseStock);
            menuItems.add(menuItem);

            menuItem = new InfoMenuItem();
            menuItem.iconRes = R.drawable.btn_icon_display;
            menuItem.id = 4;
            menuItem.title = getString(R.string.TitleText_TPRInfo);
            menuItems.add(menuItem);

            // The cap quota entry appears only when the route's cap quota setting is nonzero.
            if (RouteInfo.getCapQuotaSetting() != 0){
                menuItem = new InfoMenuItem();
                menuItem.iconRes = R.drawable.cap_quota_menu;
                menuItem.id = 5;
                menuItem.title = getString(R.string.TitleText_CapQuota);
                menuItems.add(menuItem);
            }

        } catch (Exception e) {
            String methodName = "loadInfoMenu";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    public final void setupMenuList() {
        ListView listView = (ListView)findViewById(R.id.lv_MainMenu);
        InfoMenuAdapter infoMenuAdapter = new InfoMenuAdapter(this, menuItems);
        listView.setAdapter(infoMenuAdapter);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Switching on the stored id rather than the position keeps each tap on the right
                // screen when optional entries are missing.
                switch (menuItems.get(position).id) {
                    case 0:
                        ErrorLogger.log("setListViewData Case 0", getClass().getSimpleName(), 2, "NAV");
                        intent = new Intent(InfoMenu.this, ProductInfo.class);
                        break;
                    case 1:
                        ErrorLogger.log("setListViewData Case 1", getClass().getSimpleName(), 2, "NAV");
                        // Customer info version 1 opens CustomerInformationv2; any other value
                        // opens CustomerInformation.
                        if(RouteInfo.getCustomerInfoVersion() == 1) {
                            intent = new Intent(InfoMenu.this, CustomerInformationv2.class);
                        }else{
                            intent = new Intent(InfoMenu.this, CustomerInformation.class);
                        }
                        break;
                    case 2:
                        ErrorLogger.log("setListViewData Case 2", getClass().getSimpleName(), 2, "NAV");
                        intent = new Intent(InfoMenu.this, PromotionInfo.class);
                        intent.putExtra("CUSTOMERPROMOTION", 0);
                        break;
                    case 3:
                        ErrorLogger.log("setListViewData Case 3", getClass().getSimpleName(), 2, "NAV");
                        intent = new Intent(InfoMenu.this, WarehouseStock.class);
                        break;
                    case 4:
                        ErrorLogger.log("setListViewData Case 4", getClass().getSimpleName(), 2, "NAV");
                        intent = new Intent(InfoMenu.this, TPRInfo.class);
                        break;
                    case 5: // CAP QUOTA INFO.
                        ErrorLogger.log("setListViewData Case 5", getClass().getSimpleName(), 2, "NAV");
                        intent = new Intent(InfoMenu.this,CapQuotaInfo.class);
                        // CapQuotaInfo receives the name of the screen that opened it in the
                        // "CallingClass" extra.
                        intent.putExtra("CallingClass", "InfoMenu");
                        break;
                }
                // An id with no case leaves intent null, so nothing is started.
                if(intent != null) {
                    startActivity(intent);
                }
            }
        });


    }
}
