package com.evdenor.xnapppresales.forms.inventory;

/**
 * Load sheet adjustment lines, as printed by ClientLoadSheetPrinter.
 */
public class LoadSheetAdj {

    /**
     * One item of the load sheet with its quantity in packets and loose units and its weight.
     */
    public static class LoadSheetItem {
        public int itemNumber;
        public String itemCode = "";
        public String description = "";
        public double packetQty;
        public double looseQty;
        public double weight;

        public int getItemNumber() { return itemNumber; }
        public String getItemCode() { return itemCode; }
        public String getDescription() { return description; }
        public double getPacketQty() { return packetQty; }
        public double getLooseQty() { return looseQty; }
        public double getWeight() { return weight; }
    }
}
