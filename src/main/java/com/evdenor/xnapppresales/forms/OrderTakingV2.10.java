package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.database.Cursor;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import data.AppMode;
import data.AppSettings;
import data.CategoryIds;
import data.CustomerContext;
import data.FeatureFlags;
import app.data.OrderCalculator;
import data.QueryFilter;
import order.NormCatalog;
import order.OrderData;
import app.data2.DuplicateChecker;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2
{
	//region Database Operations
	public final void loadPreviousData(int iTransactionKey, boolean fullFill, boolean freeGoods)
	{
		Cursor c = null;

		try
		{
			// Cap quota data is loaded first, and only when the mode is nonzero.
			if (FeatureFlags.getCapQuotaMode() != 0)
				loadPreviousCapQuotaData(iTransactionKey);

			// This must run before the cursor loop, which only updates items already present in
			// OrderTaking.items.
			loadOrderData(); // load order data from database

			String create, secondary;

			// A non-English language takes the name from "ItemDescriptionA" and the secondary text
			// from "ItemDescription". A null or empty language falls back to the English order.
			if (AppConfig.language != null && AppConfig.language.length() != 0)
			{
				if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
				{
					create = "ItemDescriptionA";
					secondary = "ItemDescription";
				}
				else
				{
					create = "ItemDescription";
					secondary = "ItemDescriptionA";
				}
			}
			else
			{
				create = "ItemDescription";
				secondary = "ItemDescriptionA";
			}
			// load previous order data

			c = capQuotaQuery.getPreviousOrderItems(filtered, fullFill, freeGoods, iTransactionKey);

			// A null cursor returns early, so the order comments are not loaded either.
			if (c == null)
				return;
			if (c.moveToFirst())
			{
				do
				{
					String str_temp = "";

					String itemNumber = c.getString(c.getColumnIndex("ItemNumber"));
					int transKey = AppUtils.toInt(c.getString(c.getColumnIndex("TransactionKey")));
					String strInternalDocNo = "";
					double quantity = c.getDouble(c.getColumnIndex("ItemQuantity"));
					double price = c.getDouble(c.getColumnIndex("ItemPrice"));
					String displayQty = c.getString(c.getColumnIndex("DisplayItemQuantity"));
					// These values are read only for fulfilment. Otherwise strInternalDocNo stays
					// "" rather than null, so lines with a positive total are still marked
					// lot-tracked, with the duplicate flag false.
					int fulfillQty = 0;
					if (fullFill)
					{
						fulfillQty = AppUtils.toInt(c.getString(c.getColumnIndex("FulfillQuantity")));
						strInternalDocNo = c.getString(c.getColumnIndex("InternalDocumentNo"));
					}

					// Only the first item with a matching item number is updated, because of the
					// break below.
					for (int i = 0; i < OrderTaking.items.size(); i++)
					{
						OrderData.OrderItem item = OrderTaking.items.get(i);
						if (item.getItemNumber().equals(itemNumber))
						{
							byte type = CustomerContext.getPriceMode();
							// Price modes 1, 3 and 4 keep the stored line price. Every other mode
							// reprices from QueryFilter, passing the current unit price.
							if (type == 1 || type == 3 || type == 4)
							{
								item.setUnitPrice(price);
								item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getUnitPrice(), CategoryIds.getDecimalPlaces())));
							}
							else
							{
								item.setUnitPrice(QueryFilter.getItemPrice(this, item.getItemNumber(), item.getUnitPrice()));
							}
							item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getUnitPrice(), CategoryIds.getDecimalPlaces())));
							item.setSelected(true);

							// The returned item replaces the local reference, and that returned
							// object is what gets written back at index i.
							item = updateOrderQuantities(this, quantity, item);

							// The stored display quantity overrides whatever updateOrderQuantities
							// set.
							item.setDisplayQuantity(displayQty);
							item.setQuantityLabel(displayQty);
							item.setFulfilledQty(fulfillQty);
							double strTotalAmount = item.getTotalAmount();
							if(strTotalAmount > 0 && strInternalDocNo != null)
							{
								item.setLotTracked(true);
								DuplicateChecker duplicateChecker = new DuplicateChecker(this);
								if(fullFill && duplicateChecker.isDuplicate(strInternalDocNo, item.getItemNumber()))
								{
									item.setDuplicateFlag(true);
								}
								else
								{
									item.setDuplicateFlag(false);
								}
							}
							else
							{
								item.setDuplicateFlag(false);
								item.setLotTracked(false);
							}

							item.setAmountText(UomHelper.formatValue(this, item.getCurrencyCode(), item.getQuantity(), true));

							OrderTaking.items.set(i, item);
							break;
						}
					}

					try
					{
						// Type 5 rows are appended as new lines whether or not the loop above
						// matched the item number.
						if (AppUtils.toInt(c.getString(c.getColumnIndex("TransactionType"))) == 5)
						{
							Cursor c1 = QueryFilter.getPreOrderItem(this, itemNumber, iTransactionKey);
							// In this do-while, continue jumps to the moveToNext() condition, so a
							// missing pre-order item skips just this row.
							if (c1 == null)
								continue;

							if (c1.moveToFirst())
							{
								OrderData.OrderItem item = new OrderData().new OrderItem();

								item.setItemCode(c1.getString(c1.getColumnIndex("ItemCode")));
								item.setItemName(c1.getString(c1.getColumnIndex(create)));
								item.setItemDescription(c1.getString(c1.getColumnIndex(secondary)));
								item.setItemCount(0);
								item.setItemNumber(c1.getString(c1.getColumnIndex("ItemNumber")));
								item.setTransactionKey("");
								item.setTransactionType(String.valueOf(5));
								item.setItemTypeCode(c1.getInt(c1.getColumnIndex("ItemTypeCode")));
								item.setDiscountText("0");
								item.setCost(0);
								item.setFulfillStatus(0);
								item.setUnitOfMeasure(c1.getString(c1.getColumnIndex("UnitsOfMeasure")));
								item.setRecordedPrice(0);

								try
								{// a failure reading these columns is only printed
									item.setNumerator(c1.getDouble(c1.getColumnIndex("Numerator")));
									item.setDenominator(c1.getDouble(c1.getColumnIndex("Denominator")));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								if (item.getItemDescription() == null)
									item.setItemDescription("");

								// This depends on the description having been made non-null just
								// above, so the name is never left null.
								if (item.getItemName() == null || item.getItemName().length() == 0)
									item.setItemName(item.getItemDescription());

								item.setQuantity(quantity);
								item.setDisplayQuantity(displayQty);
								item.setQuantityLabel(displayQty);
								item.setNewItem(true);

								// This replaces the display quantity set at 180 with the formatted
								// total amount.
								str_temp = UomHelper.formatValue(this, item.getCurrencyCode(), item.getTotalAmount(), true);
								item.setDisplayQuantity(str_temp);
								item.setQuantityLabel(str_temp);

								item.setSequence("0");
								// A sequence of "0" and a line number of -1 mark this as a newly
								// added line.
								item.setLineNo(-1);

								OrderTaking.items.add(item);
							}

							c1.close();
						}
					}
					catch (Exception e)
					{
						// The error is logged per row, and the loop then continues with the next
						// row.
						ErrorLogger.logError("loadPreviousData-otheritems", e, getClass().getSimpleName());
					}
				} while (c.moveToNext());
			}

			c.close();
			loadOrderComments(iTransactionKey);
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadPreviousData", e, getClass().getSimpleName());
		}
	}

	//region ItemStock
	public void loadStockData()
	{
			try
			{
				NormCatalog.ItemStockRow entry; String key;
				for (int i = 0; i < OrderTaking.items.size(); i++)
				{
					OrderData.OrderItem item = OrderTaking.items.get(i);
					for (int j = 0; j < TransactionBase.normEntries.size(); j++)
					{
						entry = TransactionBase.normEntries.get(j);
						key = entry.getItemNumber();
						if (item.getItemNumber().equals(key))
						{
							item.setStockOnHand(entry.getStockOnHand());
							item.setMinQty(entry.getMinQty());
							item.setReorderQty(entry.getReorderQty());
							item.setMaxQty(entry.getMaxQty());
							item.setSafetyQty(entry.getSafetyQty());
							item.setOnOrderQty(entry.getOnOrderQty());
							item.setAllocatedQty(entry.getAllocatedQty());
							item.setAvailableQty(entry.getAvailableQty());
							item.setBalanceQty(entry.getBalanceQty());
							item.setCostPrice(entry.getCostPrice());
							item.setSalesQty(entry.getSalesQty());
							item.setLastSoldDate(entry.getLastSoldDate());
							// These setters reuse entry fields already copied above rather than
							// separate values.
							item.setReorderLevel(entry.getReorderQty());
							item.setMinOrderQty(entry.getAvailableQty());
							item.setMaxOrderQty(entry.getSafetyQty());
							item.setIncrementQty(entry.getOnOrderQty());
							item.setRowState(entry.getAllocatedQty());
							item.setLineNo(entry.getBalanceQty());
							item.setUnitCost(entry.getUnitCost());
							item.setUnitSize(entry.getUnitSize());
							item.setPackSize(entry.getPackSize());
							item.setPackQty(entry.getPackQty());
							item.setPackUnit(entry.getPackUnit());
							item.setPackPrice(entry.getPackPrice());
							item.setPackCost(entry.getPackCost());
							if(entry.getNote()!= null && entry.getNote().length()>0)
							item.setHasNote(true);
							// With fillQtyMode 1 the fill quantity is prefilled from the reorder
							// quantity, otherwise 0.
							if (AppConfig.fillQtyMode == 1)
								item.setFillQty(entry.getReorderQty());
							else
								item.setFillQty(0);
							item.setSalesRank(entry.getSalesRank());
							item.setStockType(entry.getStockType());
							item.setBranch(entry.getBranch());

							// Collects each qualifying item group once. messageList must already
							// be assigned, or the first add throws and the remaining items are
							// skipped.
							if (item.getNetQuantity() > 0 || item.getStatusCode() == 0 || item.getStatusCode() == 3)
							{
								if(!messageList.contains(item.getItemGroup()))
									messageList.add(item.getItemGroup());
							}

							OrderTaking.items.set(i, item);
						}
					}
					// Runs for every item, matched or not. The item number is parsed as an int for
					// the stock value lookup.
					item.setStockValue(AppUtils.toDouble(QueryFilter.getStockValue(this, AppUtils.toInt(item.getItemNumber()))));
					OrderTaking.items.set(i, item);
				}
			}
			catch (Exception e)
			{
				ErrorLogger.logError("loadStockData", e, getClass().getSimpleName());
			}
	}

	/**
	 * Reads the groups that loadStockData collected, so it must run after it. At level 1, items
	 * with status -1 in those groups get line number 2.
	 */
	public final void loadStockTakeAtHierarchyLevel()
	{
		try
		{
			if (FeatureFlags.getStockTakeLevel() == 1)
			{
				for (int i = 0; i < messageList.size(); i++)
				{
					for (OrderData.OrderItem item : OrderTaking.items)
					{
						if (item.getItemGroup() != null)
						{
							if (messageList.get(i).equals(item.getItemGroup()) && item.getStatusCode() == -1)
							{
								item.setLineNo(2);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadStockTakeAtHeirarchyLevel", e, getClass().getSimpleName());
		}
	}

	//endregion

	public final void loadViewInThread(){
		try
		{
			ErrorLogger.log("OrderTakingv2 - LoadViewInThread with order type:"+orderType,getClass().getSimpleName(), 4, "NAV");

			// The dialog is indeterminate and cannot be cancelled. The thread below does the
			// loading and posts the view work back through handlers.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.Msg_Loading), true, false);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The selected group comes from the "PrevTransactionKey" extra, with -1
						// when it is absent.
						if(FeatureFlags.getCapQuotaMode()!= 0)
						{
							setSelectedGroup(OrderTakingV2.this, getIntent().getIntExtra("PrevTransactionKey",-1));
							refreshGroup(OrderTakingV2.this, getSelectedGroup(OrderTakingV2.this));
						}

						// Mode 0 clears the presold date, prefix and purpose before starting a
						// fresh order.
						if(getBarcodeMode()==0) {
							OrderCalculator.setPresoldOrderDate(""); // reset presold order values
							OrderCalculator.setPresoldOrderPrefix("");
							OrderCalculator.setSalesPurpose("");
							OrderCalculator.setTransactionDateTime(AppMode.getCurrentDateTime());
							resetDisplay(OrderTakingV2.this);
							newOrderHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									loadStockData();
									updateSummary(OrderTakingV2.this);

									updateView();
									if (newOrderDialog(OrderTakingV2.this) != null) {
										if (newOrderDialogToTest(OrderTakingV2.this).isShowing())
											newOrderDialogToClose(OrderTakingV2.this).dismiss();
									}
								}
							});
						}
						else if(getBarcodeMode()==1 || getBarcodeMode()==4 )
						{
							echoBoolean(true);
							OrderCalculator.setTransactionDateTime(AppMode.getCurrentDateTime());
							// Pre-order data is loaded for mode 4 or for fractional quantities.
							// Mode 1 with whole quantities collapses instead.
							if (!isFractionalQty() && getBarcodeMode()!=4)
								collapseAll(OrderTakingV2.this);
							else
								loadPreOrderData();
							preOrderHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									DbCategoryBase category;
									// Takes the last hierarchy entry, or the second last when
									// hierarchy mode is 1 in mode 1 with whole quantities. For
									// example, a size of 4 gives index 3 or 2, so the list needs
									// at least two entries in the second case.
									int index = (getBarcodeMode()==0 || isFractionalQty() || AppSettings.getHierarchyMode() != 1)?
											TransactionBase.hierarchyList.size()-1:(TransactionBase.hierarchyList.size()-2);
									category = lookupCategory(OrderTakingV2.this, index);
									setItemCount(OrderTakingV2.this, category.getCategoryId());
									setRemark(OrderTakingV2.this, category.getCategoryNumber());
									setCustomerName(OrderTakingV2.this, category.getCategoryDescription());
									setCustomerId(OrderTakingV2.this, category.getCategoryCode());

									// Filter ids 0, 1 and 3 mean "ALL" and 4 means multi-select.
									// Id 2 carries the chosen category's count and description.
									orderItems.clear();
									orderItems.add(new FilterResponse(0,"ALL",getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(1,"ALL",getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(3,"ALL",getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(4,"Selected",(getString(R.string.Msg_MultiSelected))));

									orderItems.add(new FilterResponse(2, Integer.toString(getItemCount(OrderTakingV2.this)), getCustomerName(OrderTakingV2.this)));

									PermissionUtils.applyFilters(OrderTakingV2.this,filterView,orderItems);

									// normsCategories takes the id of the first "ALL" entry and
									// stays unchanged if there is none. Every category number must
									// be non-null.
									for (DbCategoryBase view1 : TransactionBase.hierarchyList)
									{
										if (view1.getCategoryNumber().equals("ALL"))
										{
											normsCategories = Integer.toString(view1.getCategoryId());
											break;
										}
									}
									// The list is refreshed again so it reflects the updated
									// normsCategories.
									refreshOrderList();
									loadStockData();
									updateSummary(OrderTakingV2.this);
									updateView();
									if (preOrderDialog(OrderTakingV2.this) != null) {
										if (preOrderDialogToTest(OrderTakingV2.this).isShowing())
											preOrderDialogToClose(OrderTakingV2.this).dismiss();
									}
								}
							});
						}
						else if(getBarcodeMode()==2)
						{
							echoBoolean(true);
							setSelectedGroup(OrderTakingV2.this, getIntent().getIntExtra("PrevTransactionKey", -1));
							((XnappPreSalesMain)getApplicationContext()).selectedIndex = getSelectedGroup(OrderTakingV2.this);
							setScanCode(OrderTakingV2.this, getIntent().getStringExtra("DocumentNo"));
							setConnected(OrderTakingV2.this, getIntent().getBooleanExtra("FullFillValue", false)) ;
							// "FullFillValue" and "freeGoods" both default to false when absent.
							applyGroupState(OrderTakingV2.this, getSelectedGroup(OrderTakingV2.this), isConnected(OrderTakingV2.this), getIntent().getBooleanExtra("freeGoods", false));
							previousOrderHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									DbCategoryBase category;
									// The rule is simpler than in mode 1: hierarchy mode 1 alone
									// selects the second last entry.
									int index = (AppSettings.getHierarchyMode() == 1) ? TransactionBase.hierarchyList.size()-2:TransactionBase.hierarchyList.size()-1;
									category = lookupPreviousCategory(OrderTakingV2.this, index);
									setPreviousItemCount(OrderTakingV2.this, category.getCategoryId());
									setPreviousRemark(OrderTakingV2.this, category.getCategoryNumber());
									setPreviousCustomerName(OrderTakingV2.this, category.getCategoryDescription());
									setPreviousCustomerId(OrderTakingV2.this, category.getCategoryCode());

									orderItems.clear();
									orderItems.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
									orderItems.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
									orderItems.add(new FilterResponse(2, Integer.toString(getPreviousItemCount(OrderTakingV2.this)), getPreviousCustomerName(OrderTakingV2.this)));

									PermissionUtils.applyFilters(OrderTakingV2.this,filterView,orderItems);

									for (DbCategoryBase dbCategoryBase : TransactionBase.hierarchyList) {
										if (dbCategoryBase.getCategoryNumber().equals("ALL")) {
											normsCategories = Integer.toString(dbCategoryBase.getCategoryId());
											break;
										}
									}

									refreshOrderList();
									loadStockData();

									updateView();
									if (previousOrderDialog(OrderTakingV2.this) != null) {
										if (previousOrderDialogToTest(OrderTakingV2.this).isShowing())
											previousOrderDialogToClose(OrderTakingV2.this).dismiss();
									}

								}
							});

						}
					}
					catch (Exception e)
					{
						ErrorLogger.logError("onCreate - run", e,
								getClass().getSimpleName());
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadViewInThread", e, getClass().getSimpleName());
		}
	}

	public ArrayList<String> messageList;
	//endregion
	public boolean filtered = false;
	public OrderCalculator capQuotaQuery;
	/**
	 * This is static, so the value is shared by every instance.
	 */
	public static int orderType;
	public static boolean dataLoaded = false;
}
