package app.order;

/**
 * Tax lines of a transaction.
 */
public class TaxDetails {

    /**
     * Tax of one tax code, for one item or (item number 0) for the whole transaction.
     */
    public static class TaxLine {
        public int taxCode;
        public double taxableAmount;
        public double taxAmount;
        public int itemNumber;
        public String itemCode = "";
        public double quantity;

        public int getTaxCode() { return taxCode; }
        public void setTaxCode(int taxCode) { this.taxCode = taxCode; }
        public double getTaxableAmount() { return taxableAmount; }
        public double getTaxAmount() { return taxAmount; }
        public void setTaxAmount(double taxAmount) { this.taxAmount = taxAmount; }
        public int getItemNumber() { return itemNumber; }
        public void setItemNumber(int itemNumber) { this.itemNumber = itemNumber; }
        public String getItemCode() { return itemCode; }
        public void setItemCode(String itemCode) { this.itemCode = itemCode; }
        public double getQuantity() { return quantity; }
        public void setQuantity(double quantity) { this.quantity = quantity; }
    }
}
