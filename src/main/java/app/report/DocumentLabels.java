package app.report;

/**
 * Holds default caption strings for a delivery-note layout. Each caption is a public field whose
 * default comes from its initialiser. Setters store the given value as is, with no null or length
 * check, and assigning the field directly has the same effect.
 */
public class DocumentLabels
{
	public String deliveryNoteTitle = "Delivery Note";
	public String orderNoLabel= "Order No:";
	public String orderDateLabel= "Order Date:";
	/**
	 * salesmanColonLabel and salesmanLabel are separate captions: one ends with a colon, the other
	 * does not, and changing one leaves the other unchanged.
	 */
	public String salesmanColonLabel= "Salesman:";
	
	/**
	 * The "#" is literal caption text.
	 */
	public String custNoLabel= "Cust #";
	
	public String salesmanTelLabel= "Salesman Tel";
	
	
	public String itemNoLabel= "Item#";
	public String itemDescriptionLabel= "Item Description";
	public String pcPriceLabel= "Pc.Price";
	public String csPriceLabel= "Cs.Price";
	/**
	 * The slash separates case and piece counts within a single column header.
	 */
	public String qtyLabel= "Qty(Cs/Pcs)";
	public String lineDiscLabel= "Line Disc";
	public String itemNetValueLabel= "Item net value";
	public String totalLabel= "Total";
	
	public String docDiscLabel= "Doc Disc";
	public String netSalesValueLabel= "Net Sales Value";
	
	
	public String deliveryLabel="Delivery";
	public String customerLabel="Customer";
	public String salesmanLabel="Salesman";
	
	
	/**
	 * telLabel, nameLabel, psTypeLabel and addressLabel have getters but no setters, so they can
	 * only be changed by assigning the public field.
	 */
	public String telLabel="Tel:";
	
	/**
	 * The bracketed spaces and the underscores are printed as they stand, leaving a box to tick
	 * and a blank for the number of days.
	 */
	public String cashLabel="[  ]Cash";
	public String creditLabel="[  ]Credit____Days";
	public String nameLabel="Name:";
	public String psTypeLabel="PS Type:";
	public String addressLabel="Add:";
	
	public String getCashLabel() {
		return cashLabel;
	}
	/**
	 * default [  ]Cash
	 * @param cashLabel
	 */
	public void setCashLabel(String cashLabel) {
		this.cashLabel = cashLabel;
	}
	public String getCreditLabel() {
		return creditLabel;
	}
	/**
	 * default [  ]Credit____Days
	 * @param creditLabel
	 */
	public void setCreditLabel(String creditLabel) {
		this.creditLabel = creditLabel;
	}
	public String getNameLabel() {
		return nameLabel;
	}

	public String getPsTypeLabel() {
		return psTypeLabel;
	}
	
	public String getAddressLabel() {
		return addressLabel;
	}

	public String getTelLabel() {
		return telLabel;
	}
	
	public String getSalesmanTelLabel() {
		return salesmanTelLabel;
	}
	/**
	 * Default Salesman Tel
	 * @param salesmanTelLabel
	 */
	public void setSalesmanTelLabel(String salesmanTelLabel) {
		this.salesmanTelLabel = salesmanTelLabel;
	}
	
	/**
	 * default is Delivery
	 * @return
	 */
	public String getDeliveryLabel() {
		return deliveryLabel;
	}
	/**
	 * default is Delivery
	 * @param occasion
	 */
	public void setDeliveryLabel(String occasion) {
		this.deliveryLabel = occasion;
	}
	/**
	 * default is Delivery Note
	 * @return
	 */
	public String getDeliveryNoteTitle() {
		return deliveryNoteTitle;
	}
	/**
	 * default is Delivery Note
	 * @param title
	 */
	public void setDeliveryNoteTitle(String title) {
		this.deliveryNoteTitle = title;
	}
	/**
	 * default is Doc Disc
	 * @return
	 */
	public String getDocDiscLabel() {
		return docDiscLabel;
	}
	/**
	 * default is Doc Disc
	 * @param docDisc
	 */
	public void setDocDiscLabel(String docDisc) {
		this.docDiscLabel = docDisc;
	}
	/**
	 * Default Item#
	 * @return
	 */
	public String getItemNoLabel() {
		return itemNoLabel;
	}
	/**
	 * Default is Item#
	 * @param itemNo
	 */
	public void setItemNoLabel(String itemNo) {
		this.itemNoLabel = itemNo;
	}
	/**
	 * Default is Item Description
	 * @return
	 */
	public String getItemDescriptionLabel() {
		return itemDescriptionLabel;
	}
	/**
	 * Default is Item Description
	 * @param itemDescription
	 */
	public void setItemDescriptionLabel(String itemDescription) {
		this.itemDescriptionLabel = itemDescription;
	}
	/**
	 * Default is Item net value
	 * @return
	 */
	public String getItemNetValueLabel() {
		return itemNetValueLabel;
	}
	/**
	 * Default is Item net value
	 * @param itemNetValue
	 */
	public void setItemNetValueLabel(String itemNetValue) {
		this.itemNetValueLabel = itemNetValue;
	}
	/**
	 * Default is Qty(Cs/Pcs)
	 * @return
	 */
	public String getQtyLabel() {
		return qtyLabel;
	}
	/**
	 * Default is Qty(Cs/Pcs)
	 * @param quatity
	 */
	public void setQtyLabel(String quatity) {
		this.qtyLabel = quatity;
	}
	/**
	 * Default is Line Disc
	 * @return
	 */
	public String getLineDiscLabel() {
		return lineDiscLabel;
	}
	/**
	 * Default is Line Disc
	 * @param label
	 */
	public void setLineDiscLabel(String label) {
		this.lineDiscLabel = label;
	}

	/**
	 * Default is Net Sales Value
	 * @return
	 */
	public String getNetSalesValueLabel() {
		return netSalesValueLabel;
	}
	/**
	 * Default is Net Sales Value
	 * @param label
	 */
	public void setNetSalesValueLabel(String label) {
		this.netSalesValueLabel = label;
	}
	/**
	 * Default is Order Date:
	 * @return
	 */
	public String getOrderDateLabel() {
		return orderDateLabel;
	}
	/**
	 * Default is Order Date:
	 * @param label
	 */
	public void setOrderDateLabel(String label) {
		this.orderDateLabel = label;
	}
	/**
	 * Default is Order No:
	 * @return
	 */
	public String getOrderNoLabel() {
		return orderNoLabel;
	}
	/**
	 * Default is Order No:
	 * @param label
	 */
	public void setOrderNoLabel(String label) {
		this.orderNoLabel = label;
	}
	/**
	 * Default is Pc.Price
	 * @return
	 */
	public String getPcPriceLabel() {
		return pcPriceLabel;
	}
	/**
	 * Default is Pc.Price
	 * @param label
	 */
	public void setPcPriceLabel(String label) {
		this.pcPriceLabel = label;
	}
	/**
	 * Default is Salesman:
	 * @return
	 */
	public String getSalesmanColonLabel() {
		return salesmanColonLabel;
	}
	/**
	 * Default is Salesman:
	 * @param label
	 */
	public void setSalesmanColonLabel(String label) {
		this.salesmanColonLabel = label;
	}
	/**
	 * Default is Salesman
	 * @return
	 */
	public String getSalesmanLabel() {
		return salesmanLabel;
	}
	/**
	 * Default is Salesman
	 * @param label
	 */
	public void setSalesmanLabel(String label) {
		this.salesmanLabel = label;
	}
	/**
	 * Default is Total
	 * @return
	 */
	public String getTotalLabel() {
		return totalLabel;
	}
	/**
	 * Default is Total
	 * @param label
	 */
	public void setTotalLabel(String label) {
		this.totalLabel = label;
	}
	
	/**
	 * customerLabel and custNoLabel are independent captions; setting one leaves the other at its
	 * default.
	 */
	public String getCustomerLabel() {
		return customerLabel;
	}
	
	 
	/**
	 * Default is Customer
	 * @param label
	 */
	public void setCustomerLabel(String label) {
		this.customerLabel = label;
	}
	
	public String getCustNoLabel() {
		return custNoLabel;
	}
	/**
	 * Default is Cust #
	 * @param custNoLabel
	 */
	public void setCustNoLabel(String custNoLabel) {
		this.custNoLabel = custNoLabel;
	}
	
	public String getCsPriceLabel() {
		return csPriceLabel;
	}
	/**
	 * default is Cs.Price
	 * @param label
	 */
	public void setCsPriceLabel(String label) {
		this.csPriceLabel = label;
	}
	
}
