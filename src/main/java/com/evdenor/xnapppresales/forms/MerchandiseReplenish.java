package com.evdenor.xnapppresales.forms;

import java.util.ArrayList;

/**
 * Replenishment after the merchandise pick list: the picked rows (Status 1) of the visit, items
 * then categories, to be placed on the shelves. Tapping a row shows its stock details (mode 2);
 * Done closes the screen. The screen is MerchandiseStockCheck's in mode 2, on these lists.
 */
public class MerchandiseReplenish extends MerchandiseStockCheck {

    public static ArrayList<MerchandiseStockCheck.ItemRow> itemRows = new ArrayList<>();
    public static ArrayList<MerchandiseStockCheck.CategoryRow> categoryRows = new ArrayList<>();

    public MerchandiseReplenish() {
        mode = 2;
    }
}
