package app.model;

/**
 * One item line of a van stock, load request or load check list.
 */
public class StockItem {

    public int itemNumber;
    public String itemCode = "";
    public String description = "";
    public String shortName = "";
    public String uom = "";
    public double quantity;
    public String displayQuantity = "";
    public String quantityText = "";
    public String totalQuantityText = "";
    public String totalLines = "";
    public String damagedQty = "";
    public String altDamagedQty = "";
    public double expectedQuantity;
    public double countedQuantity;

    public StockItem() {
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public int getItemId() {
        return itemNumber;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getProductCode() {
        return itemCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemDesc() {
        return description;
    }

    public String getItemDescription() {
        return description;
    }

    public String getProductName() {
        return description;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getDisplayQuantity() {
        return displayQuantity;
    }

    public void setDisplayQuantity(String displayQuantity) {
        this.displayQuantity = displayQuantity;
    }

    // Quantity as shown in the lists and printouts
    public String getQuantityText() {
        return quantityText;
    }

    public void setQuantityText(String quantityText) {
        this.quantityText = quantityText;
    }

    public String getQty() {
        return quantityText;
    }

    public String getTotalQuantityText() {
        return totalQuantityText;
    }

    public void setTotalQuantityText(String totalQuantityText) {
        this.totalQuantityText = totalQuantityText;
    }

    public String getTotalLines() {
        return totalLines;
    }

    public void setTotalLines(String totalLines) {
        this.totalLines = totalLines;
    }

    public String getDamagedQty() {
        return damagedQty;
    }

    public void setDamagedQty(String damagedQty) {
        this.damagedQty = damagedQty;
    }

    public String getAltDamagedQty() {
        return altDamagedQty;
    }

    public void setAltDamagedQty(String altDamagedQty) {
        this.altDamagedQty = altDamagedQty;
    }

    public double getExpectedQuantity() {
        return expectedQuantity;
    }

    public void setExpectedQuantity(double expectedQuantity) {
        this.expectedQuantity = expectedQuantity;
    }

    public double getCountedQuantity() {
        return countedQuantity;
    }

    public void setCountedQuantity(double countedQuantity) {
        this.countedQuantity = countedQuantity;
    }
}
