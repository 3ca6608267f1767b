package com.evdenor.xnapppresales.forms;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulth.R;
import app.data.RouteInfo;
import data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.ItemRecord;

import order.OrderData;
import order.OrderItemData;
import java.util.ArrayList;
import java.util.Iterator;

public class OrderTakingV2 extends TransactionBaseV2 {
	public int appMode = 0;
	public BluetoothAdapter bluetoothAdapter = null;
	public static ArrayList<OrderData.CapQuota> capQuotaList;
	public static boolean preOrder;
	public OrderCalculator capQuotaQuery;
	public static ArrayList<OrderItemData.ItemEntry> orderItems = new ArrayList<OrderItemData.ItemEntry>();
	public static boolean dataLoaded = false;



	/**
	 * Permission result received
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2 is handled, and only its first result is checked. Any other
		// permissions in the same request are ignored.
		try {
			if (grantResults.length > 0) {
				if (requestCode == 2) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						onPermissionGranted();
					}
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.log("onRequestPermissionsResult", e, this.getClass().getName());
		}

	}

	@Override
	public void onResume() {
		AppUtils.onActivityResumed(this);
		// The receiver is registered with a broadcast permission, so only senders that hold that
		// permission can deliver filter changes.
		registerReceiver(filterChangedReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
		super.onResume();
	}

	@Override
	public void refreshOrderList() {
		// In norms mode the norms list is shown. Otherwise the search filter is reapplied over
		// OrderTaking.items.
		if (normEntries) {
			showNormsItems(normsList);
		} else {
			applySearchFilter(OrderTaking.items);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The Bluetooth flow runs only when a device address is configured and the mode is 1.
			// The user's answer to the enable request returns with request code 8. A null adapter
			// throws here, and the exception is caught and logged.
			if (AppConfig.bluetoothDeviceAddress.length() > 0) {
				if (RouteInfo.getBluetoothMode() == 1) {
					if (!bluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 8);
					} else {
						enableBI300Service();
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log("onStart", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * An item is matched to cap quotas by the integer value of its item number. Every matching
	 * entry is applied, so the last match wins. A non-numeric item number or a null quota list is
	 * caught and logged, and the item is left without quota values.
	 */
	public final void loadItemCapQuota(OrderData.OrderItem item) {
		int i;
		try {
			for (i = 0; i < capQuotaList.size(); i++) {
				OrderData.CapQuota capQuota = capQuotaList.get(i);
				if (capQuota.getItemId() == Integer.valueOf(item.getItemNumber())) {
					item.setCapQuotaId(capQuota.getCapQuotaId());
					item.setCapQuota(capQuota.getQuota());
					item.setUsedCapQuota(capQuota.getUsedQuota());
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadItemCapQuota", e, this.getClass().getSimpleName());
		}
	}

	public void loadNormsCategory() {
		String str = "ALL";
		try {
			DbCategoryBase category;
			if (TransactionBase.hierarchyList != null)
				TransactionBase.hierarchyList.clear();
			TransactionBase.hierarchyList = TransactionBase.achievementStore.getHierarchy("ORDER");
			TransactionBase.normsCategories = TransactionBase.achievementStore.getNormsCategories();
			TransactionBase.achievementStore.resetNorms();
			DbCategoryBase category2 = new DbCategoryBase();
			if (TransactionBase.hierarchyList == null || TransactionBase.hierarchyList.size() == 0) {
				// No hierarchy categories: use fixed ids
				category2.setId(2);
				category2.setCode(str);
				category2.setName(getString(R.string.Msg_All));
				TransactionBase.hierarchyList.add(category2);
				category = new DbCategoryBase();
				category.setId(3);
				category.setCode("PromoProducts");
				category.setName(getString(R.string.LblText_PromoProducts));
				TransactionBase.hierarchyList.add(category);
				category2 = new DbCategoryBase();
				category2.setId(4);
				category2.setCode("SpecialItems");
				category2.setName(getString(R.string.LblText_SpecialItems));
				TransactionBase.hierarchyList.add(category2);
				if (AppConfig.stockTakeEnabled == 1 || AppSettings.getPreOrderFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(5);
					category2.setCode("StkTakeOrder");
					category2.setName(getString(R.string.LblText_StockTakenShort));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getMustStockFlag() == 1 && TransactionBase.achievementStore.hasMustStockItems()) {
					category2 = new DbCategoryBase();
					category2.setId(6);
					category2.setCode(getString(R.string.LblText_MSTCK));
					category2.setName(getString(R.string.LblText_MSTCK));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getStockHistoryFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(7);
					category2.setCode(getString(R.string.Msg_StockHistory));
					category2.setName(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category2);
					category2 = new DbCategoryBase();
					category2.setId(8);
					category2.setCode(getString(R.string.Lbl_StockMandatory));
					category2.setName(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getCapQuotaMode() != 0) {
					category2 = new DbCategoryBase();
					category2.setId(11);
					category2.setCode("CapQuota");
					category2.setName(getString(R.string.TitleText_CapQuota));
					TransactionBase.hierarchyList.add(category2);
				}
				ArrayList<DbCategoryBase> assortments = TransactionBase.achievementStore.getAssortments(null);
				if (assortments != null && assortments.size() > 0) {
					category2 = new DbCategoryBase();
					category2.setId(12);
					category2.setCode("ASSORTMENT");
					category2.setName(getString(R.string.Text_Assortment));
					category2.setChildren(assortments);
					TransactionBase.hierarchyList.add(category2);
				}
				// Customer categories are given starting id 13, which comes after the fixed ids 2
				// to 12 used in this branch.
				TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), 13);
				if (!preOrder) {
					category2 = new DbCategoryBase();
					category2.setId(9);
					category2.setCode(getString(R.string.LblText_OrderTaken));
					category2.setName(getString(R.string.LblText_OrderTaken));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getPreOrderFlag() == 1) {
					category = new DbCategoryBase();
					category.setId(10);
					category.setCode("PreOrderTaken");
					category.setName(getString(R.string.LblText_PreOrderTaken));
					TransactionBase.hierarchyList.add(category);
				}
			} else {
				// Extra categories get ids after the highest existing one
				if (AppConfig.stockTakeEnabled == 1 || AppSettings.getPreOrderFlag() == 1) {
					category2 = new DbCategoryBase();
					// Here every id is the highest id in the list plus a fixed offset, and the
					// highest id is recomputed after each add. For example, if the highest
					// existing id is 20, StkTakeOrder gets 21, and a must-stock entry added next
					// gets 21 + 2 = 23.
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 1);
					category2.setCode("StkTakeOrder");
					category2.setName(getString(R.string.LblText_StockTakenShort));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getMustStockFlag() == 1 && TransactionBase.achievementStore.hasMustStockItems()) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 2);
					category2.setCode(getString(R.string.LblText_MSTCK));
					category2.setName(getString(R.string.LblText_MSTCK));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getStockHistoryFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 3);
					category2.setCode(getString(R.string.Msg_StockHistory));
					category2.setName(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category2);
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 4);
					category2.setCode(getString(R.string.Lbl_StockMandatory));
					category2.setName(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getCapQuotaMode() != 0) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 7);
					category2.setCode("CapQuota");
					category2.setName(getString(R.string.TitleText_CapQuota));
					TransactionBase.hierarchyList.add(category2);
				}
				ArrayList<DbCategoryBase> assortments = TransactionBase.achievementStore.getAssortments(null);
				if (assortments != null && assortments.size() > 0) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 8);
					category2.setCode("ASSORTMENT");
					category2.setName(getString(R.string.Text_Assortment));
					category2.setChildren(assortments);
					TransactionBase.hierarchyList.add(category2);
				}
				// Customer categories start at the current highest id plus 9. This matches the
				// fixed starting id of 13 used when the store returns no hierarchy.
				TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), getMaxCategoryId(TransactionBase.hierarchyList) + 9);
				if (!preOrder) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 5);
					category2.setCode(getString(R.string.LblText_OrderTaken));
					category2.setName(getString(R.string.LblText_OrderTaken));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getPreOrderFlag() == 1) {
					category = new DbCategoryBase();
					category.setId(getMaxCategoryId(TransactionBase.hierarchyList) + 6);
					category.setCode("PreOrderTaken");
					category.setName(getString(R.string.LblText_PreOrderTaken));
					TransactionBase.hierarchyList.add(category);
				}
			}
			bindCategories();
			// The saved filters are rebuilt on every call. Types 0, 1 and 3 reset to "ALL", type 4
			// resets to multi-selected, and type 2 keeps the current category filter id and value.
			filterResponses.clear();
			filterResponses.add(new FilterResponse(0, str, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(1, str, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(3, str, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
			filterResponses.add(new FilterResponse(2, Integer.toString(categoryFilterId), filterValue));
			PermissionUtils.saveFilters(this, filterKey, filterResponses);
			// The default category is the first entry whose code is "ALL", which is id 2 in the
			// fixed-id branch. If no entry matches, defaultCategoryId keeps its previous value.
			Iterator it = TransactionBase.hierarchyList.iterator();
			while (it.hasNext()) {
				category2 = (DbCategoryBase) it.next();
				if (category2.getCode().equals(str)) {
					defaultCategoryId = Integer.toString(category2.getId());
					break;
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadNormsCategory", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * The invoice comment is preferred. If it is null or empty, the delivery instruction is used,
	 * with null stored as "". If the query returns no row, the sales purpose is left unchanged.
	 */
	public final void loadOrderComments(int customerCode) {
		try {
			Cursor cursor = this.capQuotaQuery.getPreOrderComments(customerCode);
			if (cursor != null && cursor.moveToFirst()) {

				String str = cursor.getString(cursor.getColumnIndex("InvoiceCommentText"));
				if (str != null) {
					if (str.length() != 0) {
						OrderCalculator.setSalesPurpose(str);
						return;
					}
				}
				str = cursor.getString(cursor.getColumnIndex("DeliveryInstructText"));
				if (str == null) {
					str = "";
					OrderCalculator.setSalesPurpose(str);
					return;
				}
				if (str.length() == 0) {
					str = "";
				}
				OrderCalculator.setSalesPurpose(str);

			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadOrderComments", e, this.getClass().getSimpleName());
		}
	}

	public final void loadOrderData() {
		String str;
		String str2 = null;
		try {
			OrderData.OrderItem orderItem;
			setTransactionMode(AppFlags.orderMode);
			// Primary description follows the selected language
			if (AppConfig.selectedLanguage == null || AppConfig.selectedLanguage.length() == 0 || AppConfig.selectedLanguage.equalsIgnoreCase(getString(R.string.LblText_English))) {
				str2 = "ItemDescription";
				str = "ItemDescriptionA";
			}
			else {
				str2 = "ItemDescriptionA";
				str = "ItemDescription";
			}
			Cursor cursor = this.capQuotaQuery.createOrderFromSuggestSales(appMode);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Only base unit of measure rows become order items. Rows for other units
						// are skipped.
						if (cursor.getInt(cursor.getColumnIndex("IsBUOM")) == 1) {
							OrderData orderData = new OrderData();
							orderItem = orderData.new OrderItem();
							
							orderItem.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
							orderItem.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
							orderItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
							orderItem.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
							orderItem.setDescription(cursor.getString(cursor.getColumnIndex(str2)));
							orderItem.setAlternateDescription(cursor.getString(cursor.getColumnIndex(str)));
							orderItem.setIsBaseUom(cursor.getString(cursor.getColumnIndex("IsBUOM")));
							orderItem.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
							orderItem.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
							orderItem.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
							orderItem.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
							orderItem.setUnitCost(cursor.getDouble(cursor.getColumnIndex("UnitCost")));
							orderItem.setUnitCostText(AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("UnitCost"))));
							orderItem.setQuantity(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")));
							orderItem.setSuggestedOrder(cursor.getDouble(cursor.getColumnIndex("SuggestedOrder")));
							orderItem.setAlternativeQty(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));
							if (CustomerInfo.getPriceAdjustmentPercent() != 0.0d) {
								// The adjustment is a percentage of the list price. For example,
								// ItemPrice 50 with 10 percent gives 55, and with -10 percent
								// gives 45. The base price below always keeps the unadjusted
								// ItemPrice.
								orderItem.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")) + (cursor.getDouble(cursor.getColumnIndex("ItemPrice")) * (CustomerInfo.getPriceAdjustmentPercent() / 100.0d)));
							}
							else {
								orderItem.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
							}
							orderItem.setBasePrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
							orderItem.setItemDeposit(cursor.getDouble(cursor.getColumnIndex("ItemDeposit")));
							orderItem.setUseAlternativeUom(cursor.getString(cursor.getColumnIndex("UseAlternativeUOM")));
							orderItem.setChangeLimit(cursor.getDouble(cursor.getColumnIndex("ChangeLimit")));
							orderItem.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex("OriginalPrice")));
							orderItem.setItemWeight(cursor.getString(cursor.getColumnIndex("ItemWeight")));
							orderItem.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
							orderItem.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
							orderItem.setPriceChangeIndicator(cursor.getInt(cursor.getColumnIndex("PriceChgIndicator")));
							orderItem.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
							orderItem.setQtyWrtUom(cursor.getDouble(cursor.getColumnIndex("ldtcQtywrtUOM")));
							orderItem.setBaseUnitQty(cursor.getString(cursor.getColumnIndex("BaseUnitQty")));
							orderItem.setIsChanged(cursor.getString(cursor.getColumnIndex("IsChanged")));
							orderItem.setIsPromoEnabled(cursor.getString(cursor.getColumnIndex("IsPromoEnabled")));
							orderItem.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
							orderItem.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
							orderItem.setLineStatus(0);
							orderItem.setSelectedPosition(-1);
							// The price text uses the adjusted price, rounded to the currency's
							// decimal places.
							orderItem.setPriceText(AppUtils.formatAmount(AppUtils.round(orderItem.getPrice(), CurrencySettings.getDecimalPlaces())));
							orderItem.setDiscount(0.0d);
							orderItem.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
							orderItem.setTaxId1(cursor.getInt(cursor.getColumnIndex("TaxID1")));
							orderItem.setMrp(cursor.getDouble(cursor.getColumnIndex("MRP")));
							if (orderItem.getMrp() > 0.0d) {
								orderItem.setMrpEnabled(true);
							}
							else {
								orderItem.setMrpEnabled(false);
							}
							try {
								// Column names are built from the configured levels, so level 2
								// reads "CategoryCode2". A failure here is caught locally, and the
								// item is still added without its category codes.
								orderItem.setCategoryCode1(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel1())));
								orderItem.setCategoryCode2(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel2())));
								orderItem.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Mark items that have a promotion
							for (int i = 0; i < TransactionBaseV2.promoItemList.size(); i++) {
								ItemRecord promoItem = TransactionBaseV2.promoItemList.get(i);
								if (orderItem.getItemCode().equals(promoItem.getItemCode())) {
									orderItem.setIsPromoEnabled("1");
									orderItem.setPromotionId(promoItem.getPromotionId());
									break;
								}
							}
							// The alternate description is defaulted to empty before it serves as
							// the fallback. After this step the description is never null.
							if (orderItem.getAlternateDescription() == null) {
								orderItem.setAlternateDescription("");
							}
							if (orderItem.getDescription() == null || orderItem.getDescription().length() == 0) {
								orderItem.setDescription(orderItem.getAlternateDescription());
							}
							orderItem.setOrderUnit("0");
							orderItem.setPreviousOrderUnit("0");
							orderItem.setQuantityBreakdown("0,0,0");
							orderItem.setModified(false);
							orderItem.setFreeQtyText("0");
							orderItem.setSchemeDiscount(0.0d);
							// This reads capQuotaList, so the cap quotas must be loaded before
							// order data whenever the cap quota mode is non-zero.
							if (RouteInfo.getCapQuotaMode() != 0) {
								loadItemCapQuota(orderItem);
							}
							orderItem.setIsB2BProduct(cursor.getString(cursor.getColumnIndex("IsB2BProduct")));
							// Mode 0 adds every item, and mode 1 adds only items whose adjusted
							// price is above zero. Any other mode adds nothing.
							if (AppSettings.getOrderItemFilterMode() == 0) {
								OrderTaking.items.add(orderItem);
							}
							else if (AppSettings.getOrderItemFilterMode() == 1) {
								if (orderItem.getPrice() > 0.0d) {
									OrderTaking.items.add(orderItem);
								}
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadOrderData", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Order data is loaded first, then saved pre-order entries are overlaid by item number. The
	 * entry's price replaces the adjusted price. If two entries share an item number, the later
	 * one overwrites the earlier. Matched items are marked modified.
	 */
	public void loadPreOrderData() {
		try {
			loadOrderData();
			for (int i = 0; i < OrderTaking.items.size(); i++) {
				OrderData.OrderItem item = OrderTaking.items.get(i);
				for (int j = 0; j < orderItems.size(); j++) {
					OrderItemData.ItemEntry entry = orderItems.get(j);
					String c = entry.getItemNumber();
					double d = entry.getQuantity();
					String a = entry.getOrderUnit();
					if (item.getItemNumber().equals(c)) {
						item.setPreOrderQuantity(d);
						item.setQuantity(d);
						item.setOrderUnit(a);
						item.setPrice(entry.getPrice());
						item.setPreviousOrderUnit(a);
						item = updateOrderQuantities(this, d, item);
						item.setModified(true);
						OrderTaking.items.set(i, item);
					}
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadPreOrderData", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Each row overwrites the used quota of every cap quota entry with the same id. Rows whose id
	 * matches no entry are ignored.
	 */
	public final void loadPreviousCapQuotaData(int customerCode) {
		try {
			Cursor cursor = this.capQuotaQuery.getPreviousUsedCapQuota(customerCode);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String str = cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID"));
					double d = cursor.getDouble(cursor.getColumnIndex("EditedUsedQuota"));
					for (OrderData.CapQuota setUsedCapQuota : capQuotaList) {
						if (setUsedCapQuota.getCapQuotaId().equals(str)) {
							setUsedCapQuota.setUsedQuota(d);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadPreviousCapQuotaData", e, this.getClass().getSimpleName());
		}
	}
}
