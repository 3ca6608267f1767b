package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.DataLoader;
import app.data.ItemRecord;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.QueryFilter;
import app.data.RouteInfo;
import app.data.TaxSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import order.OrderData.CapQuota;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import java.util.ArrayList;

public class OrderTaking extends TransactionBase 
{
	public static ArrayList<OrderItem> items= new  ArrayList<OrderItem>();
	
	public OrderAdapter groupAdapter;
	
	public static ArrayList<CapQuota> capQuotaList;	
	public OrderCalculator orderAdapter;
	public ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
	public boolean isNavigationEnabled=false;
	public int currentItemIndex=0;	
	public CollectionDbHelper orderLineStore= null;
	public int lastSelectedIndex=0;
	public String photoFileName="";
	public boolean fullFillEnabled=false;
	public int requestStatus=0;

	public double pendingQuantity=0;
	public Button unitButton= null;
	public int expandedGroupIndex2=0;
	public BluetoothAdapter bluetoothAdapter = null;
	public BI300Service bi300Service = null;
	public String barcodeScannerLabel="Barcode Scanner";

	public class ItemViewHolder
	{
		public TextView itemCode;
		public TextView codeView;
		public TextView titleView;
		public TextView fourthText;
		public TextView totalView;
		public LinearLayout basePackSeparator;
		public LinearLayout layoutAchieved;
		public LinearLayout actionLayout;

		public LinearLayout detailLayout;
		
		public ImageView expandIcon;
		public ImageView fullFillIcon;

		public TextView availableQty;
	}
	
	@Override
	public void onKeypadGroupChanged(int groupPosition)
	{

		pendingQuantity=0;

		// Remember the scroll position so the list can be restored after refreshing
		selectedNormIndex = expandableList.getFirstVisiblePosition();

		// Offset of the first visible row, so the list can return to the same pixel position. An
		// empty list has no child, so the offset is 0.
		View v=expandableList.getChildAt(0);
		selectedSubIndex = (v == null) ? 0 : v.getTop();

		// Keypad use moves the restore point one group up and a pending refresh moves it one group
		// down. When both flags are set, the two moves cancel out. The result stays between 0 and
		// the last group.
		if(keypadUsed)
		{
			if(selectedNormIndex!=0)
				selectedNormIndex=selectedNormIndex-1;
		}
		if(pendingRefresh)
		{
			if(selectedNormIndex<groupAdapter.getGroupCount()-1)
				selectedNormIndex = selectedNormIndex+1;
		}
		onDataFiltered(orderItems);
		pendingRefresh=false;
		keypadUsed=false;

		// The -1 offset puts the group's top edge one pixel above the list's top.
		expandableList.setSelectionFromTop(groupPosition, -1);
		keypadGroupIndex=groupPosition;
		// If the position is past the end of orderItems, none of the keypad setup runs.
		if(groupPosition < orderItems.size())
		{
			OrderItem RB = orderItems.get(groupPosition);
			double groupValue = RB.getOrderQuantity();		
			setAmountText(AppUtils.formatDecimal(groupValue, 2));

			// Items without any unit of measure cannot be entered on the keypad
			if(RB.getUnits()!=null && RB.getUnits().size() == 0)
			{
				keypadLayout.setVisibility(View.GONE);
				keypadToggle.setVisibility(View.VISIBLE);
				Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
			}
			else
			{
				keypadLayout.setVisibility(View.VISIBLE);
				keypadToggle.setVisibility(View.GONE);
			}			
			keypadLayout.bringToFront();

			pendingSearch=true;
			// Snapshot of the quantity before the display is reset, kept as the starting value for
			// this keypad session.
			RB.setInitialQuantity(RB.getOrderQuantity());
			RB = resetDisplayQty(RB);
			String tempValue =  "";
			boolean isAvailable = false;
			// A scanned code is compared as it is against upper-cased unit names and codes. It
			// only matches when it is already upper case.
			if(lastScannedCode.equals(""))
				tempValue = AppConfig.defaultUnitCode.toUpperCase();
			else
				tempValue =  lastScannedCode;

			OrderItem saveData = RB;

			// A null or empty unit list is refilled from UomHelper before a unit is chosen.
			if(saveData.getUnits() == null || saveData.getUnits().size() == 0)
			{
				saveData.setUnits(UomHelper.getItemUnits(OrderTaking.this, saveData.getItemCode(), true));
			}
			// Select the unit matching the scanned or default unit code
			ArrayList<ItemUnit> uomList = saveData.getUnits();
			for(int index2 = 0; index2 < uomList.size(); index2++)
			{	
				ItemUnit currentUnit = uomList.get(index2);

				if(tempValue.equals(currentUnit.getUnitName().toUpperCase()) || tempValue.equals(currentUnit.getUnitCode().toUpperCase()))
				{
					keypadPartA=index2;

					// In unit price mode 1, pendingQuantity holds the price per base unit. For
					// example, a price of 24 with a conversion factor of 12 gives 2.
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = uomList.get(index2).getPrice()/uomList.get(index2).getConversionFactor();

					unitButton.setText(uomList.get(index2).getUnitName());

					isAvailable = true;
					break;
				}
			}

			// Fall back to the last unit, or to the item's own unit when it has none
			if(!isAvailable)
			{
				if(saveData.getUnits()!=null && saveData.getUnits().size() > 0)
				{
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = ((ItemUnit) saveData.getUnits().get(saveData.getUnits().size()-1)).getPrice()/((ItemUnit) saveData.getUnits().get(saveData.getUnits().size()-1)).getConversionFactor();

					unitButton.setText(((ItemUnit) saveData.getUnits().get(saveData.getUnits().size()-1)).getUnitName());
					// When the item has no units at all, keypadPartA keeps its previous value.
					keypadPartA=saveData.getUnits().size()-1;
				}
				else
				{
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = saveData.getPrice()/saveData.getConversionFactor();
					unitButton.setText(saveData.getUnitName());
				}
			}

			// Load the unit details once per item
			if(!RB.isUomLoaded())
			{
				// The isUomLoaded flag limits this query to once per item. updateOrderQuantities
				// then re-applies the current quantity with the loaded details.
				RB.setUomDetails(QueryFilter.getUomDetails(this, RB.getItemNumber(), RB.getProductCode()));
				RB.setUomLoaded(true);

				updateOrderQuantities(this, RB.getOrderQuantity(), RB);
			}
		}
	}

	public final void copySuggestedOrder()
	{
		try{
			ErrorLogger.info("copyAllSo", getClass().getSimpleName(), 4, "NAV");

			// orderList is the same list object as orderItems, so orderList.set below replaces
			// lines in the screen's own list.
			final ArrayList<OrderItem> orderList = orderItems;

			boolean hasSO = false;

			for(int i = 0; i < orderList.size(); i++)
			{
				// The cast drops the fraction, so a suggested quantity below 1 counts as no
				// suggestion.
				int suggestedQty = (int)orderList.get(i).getSuggestedQuantity();
				if(suggestedQty > 0)
				{
					hasSO = true;
					break;
				}
			}

			// A confirmation dialog appears only when some line has a suggestion. Otherwise a
			// plain notice is shown.
			AlertDialog.Builder adb = (hasSO ?
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_CopySO))
							.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

								@Override
								public void handleDialogClick(DialogInterface dialog, int buttonIndex) {

									ErrorLogger.info("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");

									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

									int pos = 0;

									String nmsg = "";

									int sugValidCount = 0;

									while(pos < orderList.size()) {
										double qtyCap = 0.0;

										int sugQty = (int)orderList.get(pos).getSuggestedQuantity();

										// Sum the capped quantity of the item's quota group, counting this item with its suggested quantity
										if((sugQty > 0 ) && ((RouteInfo.getCapQuotaEnabled()!= 0) &&
												(orderList.get(pos).getCapQuota() > 0)))
										{
											OrderItem orderItem = orderList.get(pos);
											for(CapQuota capQuota : capQuotaList)
											{
												if(capQuota.getQuotaGroup() != null)
												{
													if(capQuota.getQuotaGroup().equals(orderItem.getQuotaGroup()))
													{
														if(capQuota.getItemNumber()==Integer.valueOf(orderItem.getItemNumber()))
														{
															// The suggested quantity is written into the quota
															// before the check. If the check fails, the quantity
															// is set back to 0 below.
															capQuota.setQuantity(sugQty);
															qtyCap = qtyCap + sugQty;
															continue;
														}
														else qtyCap = qtyCap +capQuota.getQuantity();
													}
												}
											}
										}
										else qtyCap=0.0;

										if(sugQty > 0)
										{
											if(orderList.get(pos).getCapQuota()>0 && qtyCap > (orderList.get(pos).getCapQuota()-orderList.get(pos).getCapAchieved()))
											{
												// Quota exceeded: undo the item's cap quantity and report it
												for(CapQuota capQuota : capQuotaList)
												{
													if(capQuota.getQuotaGroup() != null)
													{
														if(capQuota.getQuotaGroup().equals(orderList.get(pos).getQuotaGroup())
																&& capQuota.getItemNumber()==Integer.valueOf(orderList.get(pos).getItemNumber()))
														{
															capQuota.setQuantity(0.0);
														}
													}
												}
												// Each rejected item code is added to the message,
												// separated by ", " and followed by a newline.
												if(nmsg.length()==0)
													nmsg = orderList.get(pos).getItemCode()+"\n";
												else
													nmsg = nmsg+", "+orderList.get(pos).getItemCode()+"\n";
											}
											else{
												sugValidCount++;
												OrderItem orderItem = orderList.get(pos);

												OrderItem saveData = resetDisplayQty(orderItem);

												// For split quantity text, the suggestion is
												// converted through the units. The converted order
												// quantity then replaces sugQty.
												if (saveData.getQuantityText().contains("/")) { // Quantity is split into units

													saveData = applyUomConversion(saveData, sugQty, OrderTaking.this);
													sugQty = (int) saveData.getOrderQuantity();
													setAmountText("0");
												} else {
													String qtystr = String.valueOf(sugQty);
													saveData.setQuantityText(qtystr);
													saveData.setEnteredQuantity(qtystr);
												}
												OrderItem selectedItem = updateOrderQuantities(OrderTaking.this, sugQty, saveData);
												orderList.set(pos, selectedItem);
											}
										}
										pos++;
									}

									if(nmsg.length()>0){
										Toast.makeText(OrderTaking.this, getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded)+" "+nmsg, Toast.LENGTH_LONG).show();
									}

									// The lines are stored first. The list is then refreshed from
									// the stored lines, and after that the stored lines are set
									// from the list again.
									setOrderLines(OrderTaking.this, orderList);
									onDataFiltered(OrderTaking.getOrderLines(OrderTaking.this));

									setOrderLinesFromList(OrderTaking.this, orderList);

									// The category switch only happens when at least one line was
									// copied.
									if(sugValidCount>0)
									{
										// Switch to the last category of the hierarchy
										int lastIndex = hierarchyList.size() - 1;
										DbCategoryBase category = getCategoryAtC(OrderTaking.this, lastIndex);

										setSelectionIndexB(OrderTaking.this, category.getCategoryIndex());
										setScannerText(OrderTaking.this, category.getCategoryCode());
										setScannerLabelC(OrderTaking.this, category.getCategoryName());
										setRemarkTextC(OrderTaking.this, category.getCategoryDescription());
										getQuantityViewC(OrderTaking.this).setText(getScannerLabelC(OrderTaking.this));
										onAdvanceFilterSelected();
									}
								}
							})

							.setNegativeButton(getString(R.string.Msg_No), null)

							: new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_SONotFound))
							.setNeutralButton(getString(R.string.Msg_Ok), null));

			// Any exception while the dialog is built or shown is logged, and no dialog appears.
			adb.show();
			
		}
		catch (Exception e) {
			 ErrorLogger.error("copyAllSo", e, getClass().getSimpleName());
		}
		
	}

	public final void showBalanceCapacityAlert(double balance)
	{
		
		// Only shown for customers with capping type "C"
		if(CustomerTaxInfo.getCappingType().equalsIgnoreCase("C"))
		{
			ErrorLogger.info("Alert:Display Balance Capacity", getClass().getSimpleName(), 4, "NAV");
			
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Messages)).setMessage(getString(R.string.MsgTxt_Balance_Capacity)+""+AppUtils.formatCurrency(balance, CurrencySettings.getDecimalPlaces())).setPositiveButton(getString(R.string.Msg_Ok), null).show();	
		}
		
	}
	
	public final void enableBI300Service(){
		try{
			ErrorLogger.info("EnableBI300Service: " + AppConfig.scannerAddress, getClass().getSimpleName(), 4, "NAV");
			// The service is created only once. It is assigned before the connection attempt, so
			// if that attempt throws, later calls do not try again.
			if (bi300Service == null){
				bi300Service = new BI300Service(this, scannerHandler);
				String address = AppUtils.formatDeviceAddress(AppConfig.scannerAddress);
			    // getRemoteDevice throws IllegalArgumentException for a malformed address. That
			    // exception is caught and logged below.
			    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			    bi300Service.m(device);
		    }
		}
		catch(Exception e){
			ErrorLogger.error("enableBI300Service", e, getClass().getSimpleName());
		}
	}
	
	public final void initialize()
	{
		try
		{
			filterRequestCode = 6;
			scanRequestCode = 7;

			setLoading(false);
			
			// Free the order details of a previous screen
			if(items!=null){
				ErrorLogger.info("marrListOrderDetails:Count " + items.size() , getClass().getSimpleName(), 4, "NAV");
				items.clear();
			}
			achievementStore = new NormDataSource(this);					
			XnappPreSalesMain o=(XnappPreSalesMain)getApplicationContext();
			// -1 clears the application-wide selected index.
			o.selectedIndex=-1;
			isNavigationEnabled = o.connected;
			currentItemIndex = AppConfig.selectedItemIndex;			
			expandableList = (ExpandableListView)findViewById(R.id.expandableList);
			keypadLayout = (LinearLayout)findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);
			primaryLabel = (TextView) findViewById(R.id.tvSpnCategory1);
			secondaryLabel = (TextView) findViewById(R.id.tvSpnCategory2);
			summaryLabel = (TextView) findViewById(R.id.tvSpnCategoryRB);

			orderLineStore = new CollectionDbHelper(this);
			orderAdapter = new OrderCalculator(this);
			dataLoader = new DataLoader(this);
						
			// The handler always returns true, so the list's default expand and collapse never
			// runs. All expanding and collapsing is done here.
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id) {

					try {
						// Clicking the open group again closes it and hides the keypad
						if (!isOfflineMode() && getScanMode(OrderTaking.this) == groupPosition) {
							getOrderListViewD(OrderTaking.this).collapseGroup(groupPosition);
							setOrderIndex(OrderTaking.this, -1);
							getOrderLayout(OrderTaking.this).setVisibility(View.GONE);
							keypadToggle.setVisibility(View.VISIBLE);
							return true;
						}

						hideKeyboard();
						int binvisi = getOrderLayoutB(OrderTaking.this).getVisibility();

						setTotalCount(OrderTaking.this, 0);
						onKeypadGroupChanged(groupPosition);

						// A group that is not the current one is expanded and becomes current. If
						// it is current and the keypad is hidden, it is expanded again. Otherwise
						// the keypad is hidden.
						if (OrderTaking.getOrderRetryCount(OrderTaking.this) != groupPosition) {
							getOrderListView(OrderTaking.this).expandGroup(groupPosition);
							setScanMode(OrderTaking.this, groupPosition);
						} else if (binvisi == View.GONE) {
							getOrderListViewC(OrderTaking.this).expandGroup(groupPosition);
							setSelectedGroup(OrderTaking.this, groupPosition);
						} else {
							setSelectedGroupB(OrderTaking.this, -1);
							getOrderLayoutC(OrderTaking.this).setVisibility(View.GONE);
							keypadToggle.setVisibility(View.VISIBLE);
						}
						setOfflineMode(false);
					}catch(Exception le)
					{
						
						ErrorLogger.error("initialize - setOnGroupClickListener", le, getClass().getSimpleName());	
						
					}

					// The click is consumed even when an exception was logged.
					return true;
				}
				
			});
			expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// A long click on a group is always consumed, whether or not a matching
						// promotion is found.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
						{
							int groupPosition = ExpandableListView.getPackedPositionGroup(id);
							OrderItem orderItem = (OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition);
							// Promotion items open the promotion details
							if (orderItem.getPromotionFlag().equals("1"))
							{
								// Only the first price record with the same item code opens the
								// details.
								for (int i = 0; i < priceDetails.size(); i++)
								{
									ItemRecord promotion = priceDetails.get(i);
									if (orderItem.getItemCode().equals(promotion.getItemCode()))
									{
										Intent promoDetails = new Intent(OrderTaking.this,
												PromotionDetailsMainV1.class);
										promoDetails.putExtra("PromoItemNumber", orderItem.getItemCode());
										promoDetails.putExtra("PromoTypeCode", promotion.getPromoTypeCode());
										promoDetails.putExtra("PromoQualification", promotion.getPromoQualification());
										promoDetails.putExtra("CallingClass", "OrderTaking");
										promoDetails.putExtra("CustomerID", CustomerInfo.getCustomerId());
										promoDetails.putExtra("AllowCapQuota", promotion.getAllowCapQuota());

										startActivity(promoDetails);
										return true;
									}
								}
								return true;
							}

							return true;
						}
						// A long click on a child opens sales details only when that setting is 1.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
								&& AppSettings.getEnableSalesDetails() == 1)
						{
							int groupPosition = ExpandableListView.getPackedPositionGroup(id);
							Intent salesDetails = new Intent(OrderTaking.this, SalesDetails.class);

							salesDetails.putExtra("ItemNumber", ((OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition)).getItemNumber());
							salesDetails.putExtra("HierarchyCode", ((OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition)).getHierarchyCode());
							startActivity(salesDetails);
							return true;
						}
					} catch (Exception e)
					{
						ErrorLogger.error("initialize - onItemLongClick", e, getClass().getSimpleName());
					}
					// Returning false lets the list run its normal long-click handling.
					return false;
				}

			});

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{

				@Override
				public void onGroupExpand(int groupPosition) {

					try
					{
						setDefaultQuantity(OrderTaking.this, groupPosition);
						OrderItem order = ((OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition));

						// Tax mode 1 uses TaxSettings, and any other mode uses computeTax. Nothing
						// runs when tax calculation is off.
						if (AppSettings.getEnableTaxCalculation() == 1)
						{
							if (AppSettings.getTaxCalculationMode() == 1)
								(new TaxSettings(OrderTaking.this)).calculateTax(order, OrderTaking.this);
							else
								computeTax(order, OrderTaking.this);
						}

						Button copy = (Button) OrderTaking.this.findViewById(R.id.btnKeyPadCopy);
						// The button offers Clear when the line already has a quantity, and Copy
						// otherwise.
						copy.setText((order.getOrderQuantity() > 0 ? getString(R.string.MenuBtnText_Clear)
								: getString(R.string.MenuBtnText_Copy)));
					} catch (Exception e)
					{
						ErrorLogger.error("onGroupExpand", e, getClass().getSimpleName());
					}

				}

			});

			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

				@Override
				public void onGroupCollapse(int groupPosition) {

					// On collapse, the quantity text is rebuilt from the order quantity, so any
					// unsaved keypad text is replaced.
					OrderItem orderItem =(OrderItem)getOrderLines(OrderTaking.this).get(groupPosition);
					
					String newQtyString=UomHelper.getQuantityText(OrderTaking.this, orderItem.getItemCode(), orderItem.getOrderQuantity(), true);
					orderItem.setQuantityText(newQtyString);
					orderItem.setEnteredQuantity(newQtyString);		
					
				}
			});
			// Without these extras, fulfilment is off and the status is 0.
			fullFillEnabled = getIntent().getBooleanExtra("FullFillValue", false);
			requestStatus = getIntent().getIntExtra("RequestStatus", 0);
			if(!fullFillEnabled)
			{
				findViewById(R.id.imageViewFullFillHeader).setVisibility(View.GONE);
				findViewById(R.id.tvAvlQty).setVisibility(View.GONE);
				LinearLayout linTitle = (LinearLayout) findViewById(R.id.linTitle);
				// With the two fulfilment columns hidden, the title row weights are reduced to 6.
				linTitle.setWeightSum(6);
				
			}
			dozenButton = (Button)findViewById(R.id.btnKeyPadDozen);
			// Either dozen mode swaps in the dozen-aware unit button and shows the dozen button.
			boolean isDznUomApplicable = AppSettings.getUomMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getUomMode().equalsIgnoreCase(AppConstants.DOZEN_UNIT_MODE);
			
			if(isDznUomApplicable){
				
				unitButton = (Button)findViewById(R.id.btnKeyPadUnitDzn);
				findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
				unitButton.setVisibility(View.VISIBLE);
				dozenButton.setVisibility(View.VISIBLE);
				dozenButton.setText(AppSettings.getDefaultDozenUnit() == 0 ? getResources().getString(R.string.LblText_Unit) : getResources().getString(R.string.LblText_Dozen));
			
			}
			else{
				// When no dozen mode applies, dozenOverride is set and the plain unit button is
				// used.
				dozenOverride = true;
				unitButton = (Button)findViewById(R.id.btnKeyPadUnit);
			
			}
		}
		catch(Exception ex)
		{
		
			ErrorLogger.error("initialize", ex, getClass().getSimpleName());	
		}
	}
			  
}
