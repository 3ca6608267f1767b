package app.order;

import order.OrderData;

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

        /** The tax of an item line: the item's tax code, number, code and quantity, its taxable amount and tax. */
        public static TaxLine of(OrderData.OrderItem item, double taxableAmount, double taxAmount) {
            TaxLine line = new TaxLine();
            line.taxCode = item.getTaxId();
            line.itemNumber = Integer.parseInt(item.getItemNumber());
            line.itemCode = item.getItemCode();
            line.quantity = item.getQuantity();
            line.taxableAmount = taxableAmount;
            line.taxAmount = taxAmount;
            return line;
        }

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
