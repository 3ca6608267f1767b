package order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Norms (must-stock item groups) of a customer: NormItem is one norm with its target and achievement,
 * ItemStockRow one item of a norm with its stock counts.
 */
public class NormCatalog {





    public class NormItem {

        private int achievedCount = 0;
        private String code = "";
        private int count = 0;
        private String description = "";
        private String groupCode = "";
        private int groupFlag = 0;
        private String groupId = "";
        private int hasChildKpi = 0;
        private int hasChildren = 0;
        private int id = 0;
        private int initialValue = 0;
        private String kpiIndicator = "";
        private String label = "";
        private String name = "";
        private String normCode = "";
        private int normId = 0;
        private String normName = "";
        private double normValue = 0;
        private int requiredCount = 0;
        private double target = 0;
        private int targetAchieved = 0;

        public int getAchievedCount() {
            return achievedCount;
        }

        public int getCount() {
            return count;
        }

        public String getDescription() {
            return description;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public int getGroupFlag() {
            return groupFlag;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getHasChildren() {
            return hasChildren;
        }

        public int getId() {
            return id;
        }

        public int getInitialValue() {
            return initialValue;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public String getNormCode() {
            return normCode;
        }

        public int getNormId() {
            return normId;
        }

        public String getNormName() {
            return normName;
        }

        public double getNormValue() {
            return normValue;
        }

        public int getRequiredCount() {
            return requiredCount;
        }

        public double getTarget() {
            return target;
        }

        public void setCode(String value) {
            this.code = value;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public void setHasChildKpi(int value) {
            this.hasChildKpi = value;
        }

        public void setKpiIndicator(String value) {
            this.kpiIndicator = value;
        }

        public void setNormId(int value) {
            this.normId = value;
        }

        public void setTarget(double value) {
            this.target = value;
        }

        public void setTargetAchieved(int value) {
            this.targetAchieved = value;
        }
    }

    public class ItemStockRow {

        private double actualMinOrderQty = 0;
        private int allocatedQty = 0;
        private int available = 0;
        private int availableQty = 0;
        private double averageSales = 0;
        private int backQuantity = 0;
        private String balanceQty = "";
        private int branch = 0;
        private double buildToQty = 0;
        private int costPrice = 0;
        private double currentStockQty = 0;
        private String displayItemQuantity1 = "";
        private String displayItemQuantity2 = "";
        private String displayItemQuantity3 = "";
        private String displayItemQuantity4 = "";
        private String displayTotalQty = "";
        private int endCapQuantity = 0;
        private int entryStatus = 0;
        private int invCheckFlag = 0;
        private String itemNumber = "";
        private double lastSalesQuantity = 0;
        private String lastSoldDate = "";
        private int maxQty = 0;
        private int maximum = 0;
        private double minOrderQty = 0;
        private int minQty = 0;
        private int minimum = 0;
        private String normBinaryValues = "";
        private String note = "";
        private int onOrderQty = 0;
        private int outOfStock = 0;
        private int overallQuantity = 0;
        private String overallQuantityText = "";
        private int packCost = 0;
        private int packPrice = 0;
        private int packQty = 0;
        private String packSize = "";
        private int packUnit = 0;
        private int price = 0;
        private int qtyLoc1Case = 0;
        private int qtyLoc2Case = 0;
        private int qtyLoc3Case = 0;
        private String reasonCode = "";
        private double remainingLimit = 0;
        private int remainingQuantity = 0;
        private String remark = "";
        private int reorderQty = 0;
        private int safetyQty = 0;
        private int salesQty = 0;
        private int salesRank = 0;
        private String sequence = "";
        private int shelfQuantity = 0;
        private int shelfStockCase = 0;
        private double stockAmount = 0;
        private int stockBatch = 0;
        private int stockLocation = 0;
        private int stockOnHand = 0;
        private int stockReference = 0;
        private int stockSource = 0;
        private int stockType = 0;
        private String stockUnitCode = "";
        private int storeQuantity = 0;
        private double suggestedOrder = 0;
        private int totalQuantity = 0;
        private int transmitIndicator = 0;
        private int trendIndicator = 0;
        private int unitCost = 0;
        private int unitSize = 0;
        private double unservicedQty = 0;

        public int getAllocatedQty() {
            return allocatedQty;
        }

        public int getAvailable() {
            return available;
        }

        public int getAvailableQty() {
            return availableQty;
        }

        public int getBackQuantity() {
            return backQuantity;
        }

        public String getBalanceQty() {
            return balanceQty;
        }

        public int getBranch() {
            return branch;
        }

        public int getCostPrice() {
            return costPrice;
        }

        public int getEndCapQuantity() {
            return endCapQuantity;
        }

        public int getEntryStatus() {
            return entryStatus;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public String getLastSoldDate() {
            return lastSoldDate;
        }

        public int getMaxQty() {
            return maxQty;
        }

        public int getMaximum() {
            return maximum;
        }

        public int getMinQty() {
            return minQty;
        }

        public int getMinimum() {
            return minimum;
        }

        /** The row's NormBinaryValues: a '1' at a norm's code index puts the item in that norm. */
        public String getNormCode() {
            return normBinaryValues;
        }

        public String getNote() {
            return note;
        }

        public int getOnOrderQty() {
            return onOrderQty;
        }

        public int getOverallQuantity() {
            return overallQuantity;
        }

        public String getOverallQuantityText() {
            return overallQuantityText;
        }

        public int getPackCost() {
            return packCost;
        }

        public int getPackPrice() {
            return packPrice;
        }

        public int getPackQty() {
            return packQty;
        }

        public String getPackSize() {
            return packSize;
        }

        public int getPackUnit() {
            return packUnit;
        }

        public int getPrice() {
            return price;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public double getRemainingLimit() {
            return remainingLimit;
        }

        public int getRemainingQuantity() {
            return remainingQuantity;
        }

        public String getRemark() {
            return remark;
        }

        public int getReorderQty() {
            return reorderQty;
        }

        public int getSafetyQty() {
            return safetyQty;
        }

        public int getSalesQty() {
            return salesQty;
        }

        public int getSalesRank() {
            return salesRank;
        }

        public String getSequence() {
            return sequence;
        }

        public int getShelfQuantity() {
            return shelfQuantity;
        }

        public double getStockAmount() {
            return stockAmount;
        }

        public int getStockBatch() {
            return stockBatch;
        }

        public int getStockLocation() {
            return stockLocation;
        }

        public int getStockOnHand() {
            return stockOnHand;
        }

        public int getStockReference() {
            return stockReference;
        }

        public int getStockSource() {
            return stockSource;
        }

        public int getStockType() {
            return stockType;
        }

        public String getStockUnitCode() {
            return stockUnitCode;
        }

        public int getStoreQuantity() {
            return storeQuantity;
        }

        public int getTotalQuantity() {
            return totalQuantity;
        }

        public int getUnitCost() {
            return unitCost;
        }

        public int getUnitSize() {
            return unitSize;
        }

        public void setActualMinOrderQty(double value) {
            this.actualMinOrderQty = value;
        }

        public void setAvailable(int value) {
            this.available = value;
        }

        public void setAverageSales(double value) {
            this.averageSales = value;
        }

        public void setBuildToQty(double value) {
            this.buildToQty = value;
        }

        public void setCurrentStockQty(double value) {
            this.currentStockQty = value;
        }

        public void setDisplayItemQuantity1(String value) {
            this.displayItemQuantity1 = value;
        }

        public void setDisplayItemQuantity2(String value) {
            this.displayItemQuantity2 = value;
        }

        public void setDisplayItemQuantity3(String value) {
            this.displayItemQuantity3 = value;
        }

        public void setDisplayItemQuantity4(String value) {
            this.displayItemQuantity4 = value;
        }

        public void setDisplayTotalQty(String value) {
            this.displayTotalQty = value;
        }

        public void setInvCheckFlag(int value) {
            this.invCheckFlag = value;
        }

        public void setItemNumber(String value) {
            this.itemNumber = value;
        }

        public void setLastSalesQuantity(double value) {
            this.lastSalesQuantity = value;
        }

        public void setMinOrderQty(double value) {
            this.minOrderQty = value;
        }

        public void setNormBinaryValues(String value) {
            this.normBinaryValues = value;
        }

        public void setOutOfStock(int value) {
            this.outOfStock = value;
        }

        public void setQtyLoc1Case(int value) {
            this.qtyLoc1Case = value;
        }

        public void setQtyLoc2Case(int value) {
            this.qtyLoc2Case = value;
        }

        public void setQtyLoc3Case(int value) {
            this.qtyLoc3Case = value;
        }

        public void setShelfStockCase(int value) {
            this.shelfStockCase = value;
        }

        public void setSuggestedOrder(double value) {
            this.suggestedOrder = value;
        }

        public void setTransmitIndicator(int value) {
            this.transmitIndicator = value;
        }

        public void setTrendIndicator(int value) {
            this.trendIndicator = value;
        }

        public void setUnservicedQty(double value) {
            this.unservicedQty = value;
        }
    }
}
