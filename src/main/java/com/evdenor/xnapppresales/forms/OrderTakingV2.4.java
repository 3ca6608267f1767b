package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CustomerContext;
import app.data.CustomerInventory;
import app.data.FeatureFlags;
import app.order.OrderData;
import app.order.OrderItemData;
import app.util.Configuration_Parameter;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {
	public boolean connected = false;
	public int orderMode = 0;
	public Button unitButton = null;
	public static int orderType;
	public ArrayList<String> messageList;
	public static ArrayList<OrderData.CapQuota> capQuotaList;
	public OrderItemData orderItem;
	public static boolean dataLoaded = false;
	public final ArrayList<String> itemCodes = new ArrayList<String>();
	public static boolean preOrder;
	public Button btnKeyPadDotRef;
	public DialogInterface activeDialog;
	public int categoryId = 0;
	public int selectedIndex = -1;
	public String categoryName = "";

	@Override
	public void btnKeyPadOk(View v) {
		try {
			super.btnKeyPadOk(v);
			// selectedGroup is -1 when no group is open, so nothing is collapsed then.
			if (selectedGroup >= 0)
				groupList.collapseGroup(selectedGroup);
		} catch (Exception e) {
			ErrorLogger.logError("btnKeyPadOk", e, getClass().getSimpleName());
		}
	}

	public final void confirmDeletePreOrder() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_DelPrevOrderTitle))
				.setMessage(getString(R.string.Msg_DelPreOrder))
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int which) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						// The positive button is disabled first so a second tap cannot repeat the
						// delete. All stored lines for the customer are removed before the screen
						// closes with RESULT_OK.
						getOrderItem(OrderTakingV2.this).deleteByCustomer(CustomerContext.getCustomerId());
						setResult(RESULT_OK);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						if (dialog != null)
							dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Prompts for a signature or a picture depending on configuration. When
	 * neither applies, the flow finishes via finishPrompt(true).
	 */
	public final void promptSignatureOrPicture() {
		// Signature settings take precedence: when signatureMode is 1 or 2, the picture settings
		// are never consulted. Order modes 1, 4 and 5 skip the signature, dismiss activeDialog and
		// fall through to finishPrompt(true).
		if (Configuration_Parameter.signatureMode == 1) {
			if (orderMode != 1 && orderMode != 4 && orderMode != 5) {
				AlertDialog.Builder alt_bld1 = new AlertDialog.Builder(OrderTakingV2.this);
				alt_bld1.setTitle(getString(R.string.Msg_Prompt));
				AlertDialog alert1 = alt_bld1.setMessage(getString(R.string.Msg_DoYouWantTakeSignature)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes),
						new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int id) {
								// ask for signature.
								reloadList(OrderTakingV2.this);
							}
						}).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setControlsEnabled(OrderTakingV2.this, true);
					}
				}).create();
				// Returning after show keeps finishPrompt from running. The dialog's buttons
				// continue the flow instead.
				alert1.show();
				{
					return;
				}

			} else if (activeDialog != null) activeDialog.dismiss();
		} else if (Configuration_Parameter.signatureMode == 2) {
			if (orderMode != 1 && orderMode != 4 && orderMode != 5) {
				startSignatureCapture();
				{
					return;
				}

			} else if (activeDialog != null) activeDialog.dismiss();
		} else if (Configuration_Parameter.pictureMode == 1) {
			AlertDialog.Builder alt_bld1 = new AlertDialog.Builder(OrderTakingV2.this);
			alt_bld1.setTitle(getString(R.string.Msg_Prompt));
			AlertDialog alert1 = alt_bld1.setMessage(getString(R.string.Msg_DoYouWantTakePicture)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes),
					new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int id) {
							// take picture
							refreshView(OrderTakingV2.this);
						}
					}).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
				@Override
				public void handleDialogClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setControlsEnabled(OrderTakingV2.this, true);
				}
			}).create();
			alert1.show();
			{
				return;
			}

		} else if (Configuration_Parameter.pictureMode == 2) {
			// The scan starts only when requestPermissions returns true. finishPrompt is not
			// called from here in either case.
			requestCameraPermission();
			return;
		}
		finishPrompt(true);
	}

	public final void deletePreOrderFile() {
		try {
			// Stored lines are deleted only for order type 4 when this is not a pre-order.
			if (orderType == 4 && !preOrder) {
				orderItem.deleteByCustomer(CustomerContext.getCustomerId());
				ErrorLogger.logInfo("DeletePreOrderFile CustomerID : " + CustomerContext.getCustomerId(), getClass().getSimpleName(), 2, "TRACE");
			}
		} catch (Exception e) {
			ErrorLogger.logError("DeletePreOrderFile", e, getClass().getSimpleName());
		}
	}

	public final void requestCameraPermission() {
		if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2))
			startCameraScan();
	}

	public void selectItem(int position) {
		// Selection resets the entered quantity to 0. The keypad buttons below are updated even
		// when position is past the end of orderItems.
		inputActive = true;
		currentQuantity = 0f;
		updateSummary(orderItems);
		groupList.setSelectionFromTop(position, -1);
		selectedGroup = position;

		if (position < orderItems.size()) {
			OrderData.OrderItem item = orderItems.get(position);
			dataLoader = true;
			item.setQtyValue(item.getQty());
			OrderData.OrderItem orderData = resolveItem(item);
			// The quantity pad is hidden only when the unit list exists and is empty. A null list
			// still shows it.
			if (orderData.getUnits() == null || orderData.getUnits().size() != 0) {
				qtyLayout.setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
			} else {
				qtyLayout.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
				Toast.makeText(OrderTakingV2.this, "UOM is disable", Toast.LENGTH_SHORT).show();
			}
			qtyLayout.bringToFront();
			// An empty uomFilter falls back to the configured default unit in upper case.
			applyUomFilter(orderData, !uomFilter.equals("") ? uomFilter : Configuration_Parameter.defaultUom.toUpperCase(), unitButton);
			if (qtyText != null && qtyText.trim().equals(""))
				qtyText = "0";
			setQtyText("0");
			if (orderData.getUomCodes().contains("/")) {
				String[] selUOM = orderData.getUomCodes().split("/");
				ArrayList<OrderData.ItemUnit> units = orderData.getUnits();
				// units must have at least as many entries as there are "/"-separated codes. If
				// more than one label matches the unit button, the last match sets selectedUom.
				for (int ic = 0; ic < selUOM.length; ic++) {
					if (units.get(ic).getUnitLabel().equals(unitButton.getText().toString())) {
						selectedUom = selUOM[ic];
					}
				}
			}
			// Promotions are offered only for display-flag "1" items whose stock level is 0.
			if (orderData.getDisplayFlag().equals("1") && orderData.getStockLevel() == 0) {
				menuBar.getMenu().findItem(R.id.item_promotions).setVisible(true);
			} else {
				menuBar.getMenu().findItem(R.id.item_promotions).setVisible(false);
			}

			// With promotion mode 0, menu item 135 keeps whatever visibility it already had.
			if (FeatureFlags.getPromotionMode() != 0) {
				if (orderData.getCapValue() > 0) {
					menuBar.getMenu().findItem(135).setVisible(true);
				} else
					menuBar.getMenu().findItem(135).setVisible(false);
			}
		}
		qtyLabel.setText(getResources().getString(R.string.AdvList_Qty));
		if (qtyLabel.getText().toString().equals(getString(R.string.AdvList_Qty))) {
			findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
			btnKeyPadDotRef.setVisibility(View.GONE);
			findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
			btnKeyPadDotRef.setVisibility(View.VISIBLE);
			findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks the minimum-line rule of each norm. If any rule is not met the user
	 * is asked whether to book more; otherwise the order flow moves on.
	 */
	public final void checkMinLines() {
		try {
			Cursor cursor = achievementStore.getCursorByCustomer(CustomerContext.getCustomerId());
			ArrayList<String> violations = new ArrayList<>();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int normID = cursor.getInt(cursor.getColumnIndex("NormID"));
						int minLine = cursor.getInt(cursor.getColumnIndex("MinLines"));
						String normName = achievementStore.getNormByCode(String.valueOf(normID)).getItemName();
						int itemCount = 0, orderedCount = 0;
						// Counts come from OrderTaking.items, not from this screen's orderItems,
						// so lines ordered in any category are included.
						for (OrderData.OrderItem orderItem : getNormsDataList(this, normID, false, OrderTaking.items, false)) {
							if (orderItem.getSellFlag().equals("1") && orderItem.getActiveFlag().equals("1") && orderItem.getQty() > 0 && orderItem.getNormId().equals(String.valueOf(normID)))
								orderedCount += 1;
							if (orderItem.getSellFlag().equals("1") && orderItem.getActiveFlag().equals("1") && orderItem.getNormId().equals(String.valueOf(normID)))
								itemCount += 1;
						}
						// A norm counts as violated only when it has at least one sellable, active
						// item. A norm with no such items is skipped even if its MinLines is above
						// zero.
						if (minLine > orderedCount && (itemCount != 0))
							violations.add(normName + " is " + minLine + " and");
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			if (violations.size() > 0) {

				String alertMsg = getString(R.string.Msg_MinLineToSold);
				for (String msg : violations) {
					alertMsg = alertMsg + " " + msg;
				}
				// Each violation ends in " and", so cutting the last 4 characters drops the
				// trailing " and" before the question is appended. For example, "... NormA is 3
				// and NormB is 2 and" becomes "... NormA is 3 and NormB is 2". This line is
				// reached only when at least one violation exists.
				alertMsg = alertMsg.substring(0, alertMsg.length() - 4);
				alertMsg = alertMsg + ". " + getString(R.string.Msg_WishToBookMore);
				new AlertDialog.Builder(OrderTakingV2.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(alertMsg)
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								refreshOrderList();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
								//Disable next button
								toolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
								refreshPrices(OrderTakingV2.this);
							}
						})
						.show();
			} else {
				// Next is disabled before leaving so it cannot start the save or promotion step
				// twice.
				toolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
				if (FeatureFlags.getOrderWorkflow() == 1) {
					openPromotionList();
				} else {
					saveAndExit();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("checkMinLinesRules", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Handles btnDone for stock: if mandatory stock is missing, shows an alert and
	 * jumps to the stock-mandatory category; otherwise continues with advanceOrderFlow().
	 */
	public final void processStockDone() {
		try {
			if (isStockMandatoryViolated()) {
				ErrorLogger.logInfo("btnDone:ProcessStockDone: Alert:MandatoryStockNotTaken", getClass().getSimpleName(), 3, "NAV");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_StockMandatory))
						.setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								// The flag is cleared while mandatory stock is missing and set
								// only when processStockDone finds it satisfied.
								CustomerInventory.stockCheckSkipped = false;
								// The index stays -1 when no level matches Lbl_StockMandatory. If
								// several levels match, the last one wins.
								int stockmandatoryindex = -1;
								for (int level = 0; level < hierarchyList.size(); level++) {
									if (hierarchyList.get(level).getCategoryNumber().equals
											(getString(R.string.Lbl_StockMandatory))) {
										stockmandatoryindex = level;
									}
								}
								DbCategoryBase stockCategory = lookupCategory2(OrderTakingV2.this, stockmandatoryindex);
								setItemCount2(OrderTakingV2.this, stockCategory.getCategoryId());
								setCustomerName2(OrderTakingV2.this, stockCategory.getCategoryTitle());
								setOrderRef(OrderTakingV2.this, stockCategory.getCategoryNumber());
								setCustomerId2(OrderTakingV2.this, stockCategory.getCategoryCode());
								// Remove old breadcrumb for this level, then add fresh one
								for (FilterResponse response : filterResponses) {
									if (response.getType().intValue() == 2) {
										// The break right after remove is required, because going
										// on with the for-each after changing the list would throw
										// ConcurrentModificationException. Only the first type 2
										// entry is removed.
										filterResponses.remove(response);
										break;
									}
								}
								// Remove the type 3 breadcrumb unless its value is "0"
								for (FilterResponse response : filterResponses) {
									// A type 3 entry whose value is "0" is kept. Only the first
									// type 3 entry with any other value is removed.
									if (response.getType().intValue() == 3 && !response.getValue().equalsIgnoreCase("0")) {
										filterResponses.remove(response);
										break;
									}
								}
								filterResponses.add(new FilterResponse(2, Integer.toString(getItemCount3(OrderTakingV2.this)), getCustomerName3(OrderTakingV2.this)));
								// State is saved after the breadcrumbs change, so the restored
								// screen opens at the stock-mandatory level.
								PermissionUtils.saveOrderState(OrderTakingV2.this, savedState, filterResponses);
								refreshOrderList();
							}
						});
				alertDialogBuilder.show();
			} else {
				ErrorLogger.logInfo("btnDone:ProcessStockTaken", getClass().getSimpleName(), 3, "NAV");
				CustomerInventory.stockCheckSkipped = true;
				advanceOrderFlow();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("btnDone", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Returns true if any order line has a positive quantity; logs any exception.
	 */
	public final boolean checkOrderTaken() {
		boolean orderExists = false;
		try {
			// The loop does not stop at the first match. If an exception is thrown, the result
			// found so far is returned.
			for (int i = 0; i < OrderTaking.items.size(); i++) {
				OrderData.OrderItem orderItem = OrderTaking.items.get(i);
				if (orderItem.getQty() > 0) {
					orderItem.getQty();
					orderExists = true;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("checkOrderTaken", ex, getClass().getSimpleName());
		}
		return orderExists;
	}

	/**
	 * Copies quantities from the suggested order (SO) list into the current order.
	 * Prompts for confirmation when suggested-order lines exist; otherwise shows an
	 * informational alert. On confirm, iterates items, updates quantities, refreshes
	 * the list and moves to the last category level.
	 */
	public final void copySuggestedOrder() {
		try {
			ErrorLogger.logInfo("copyAllSo", getClass().getSimpleName(), 4, "NAV");
			final ArrayList<OrderData.OrderItem> itemList = orderItems;
			boolean qtyExists = false;
			for (int i = 0; i < itemList.size(); i++) {
				OrderData.OrderItem poItem = itemList.get(i);
				// The cast truncates, so an entered quantity of 0.5 counts as no suggested
				// quantity here and is not copied below.
				if ((int) poItem.getEnteredQty() > 0) {
					qtyExists = true;
					break;
				}
			}
			AlertDialog.Builder alertDialog;
			if (qtyExists) {
				alertDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(getString(R.string.Msg_CopySO))
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								String fullName = "";
								int totalCopied = 0;
								for (int i = 0; i < itemList.size(); i++) {
									OrderData.OrderItem poItem = itemList.get(i);

									boolean isStock = true;
									// In suggest mode 1, only item types 0, 1 and 3 are copied. In
									// other modes every type is copied.
									if (FeatureFlags.getSuggestMode() == 1) {
										isStock = false;
										if (poItem.getItemType() == 1 || poItem.getItemType() == 0 || poItem.getItemType() == 3) {
											isStock = true;
										}
									}
									if (isStock && (int) poItem.getEnteredQty() > 0) {
										int qty = (int) poItem.getEnteredQty();
										//getCapQuota
										double cap_quota = 0;
										// The cap total adds qty for this item's own norm,
										// overwriting that entry with qty. For the item's other
										// norms it adds their stored quantities. Example: cap
										// value 10, cap limit 2 leaves 8 allowed; qty 5 plus 4
										// stored under another norm gives 9, so the item is
										// rejected.
										if (FeatureFlags.getPromotionMode() != 0 && poItem.getCapValue() > 0) {
											// capQuotaList is static and must be filled before
											// copying when promotions are on and any item has a
											// cap value.
											for (OrderData.CapQuota data : capQuotaList) {
												if (data.getItemCode() != null && data.getItemCode().equals(poItem.getItemCode())) {
													if (data.getNormId() == Integer.valueOf(poItem.getNormId())) {
														cap_quota = cap_quota + qty;
														data.setQty(qty);
													} else {
														cap_quota = cap_quota + data.getQty();
													}
												}
											}
										}
										// With promotion mode 0, cap_quota stays 0, so an item
										// with a cap is rejected only when its cap limit exceeds
										// its cap value. A rejected item has its own-norm quota
										// reset to 0 and its name added to the toast.
										if (poItem.getCapValue() > 0 && cap_quota > (poItem.getCapValue() - poItem.getCapLimit())) {
											for (OrderData.CapQuota data : capQuotaList) {
												if (data.getItemCode() != null && data.getItemCode().equals(poItem.getItemCode()) && data.getNormId() == Integer.valueOf(poItem.getNormId())) {
													data.setQty(0);
												}
											}
											if (fullName.length() == 0)
												fullName = poItem.getItemName() + "\n";
											else
												fullName = fullName + ", " + poItem.getItemName() + "\n";
										} else {
											OrderData.OrderItem item = resolveItem(poItem);
											// For multi-unit items, qty is replaced by the
											// converted quantity before updateOrderQuantities uses
											// it.
											if (item.getUomCodes().contains("/")) {
												item = TransactionBase.applyUomConversion(item, qty, OrderTakingV2.this);
												qty = (int) item.getQty();
												setQtyText("0");
											} else {
												item.setQtyString(String.valueOf(qty));
												item.setDisplayQty(String.valueOf(qty));
											}
											item = updateOrderQuantities(OrderTakingV2.this, qty, item);
											itemList.set(i, item);
											totalCopied++;
										}
									}
								}
								if (fullName.length() > 0) {
									Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded) + " " + fullName, Toast.LENGTH_LONG).show();
								}
								// itemList was captured when the dialog was built. This makes that
								// list, with its replaced entries, the current order list again.
								orderItems = itemList;
								updateSummary(orderItems);
								displayItems(OrderTakingV2.this, itemList);
								if (totalCopied > 0) {
									int itemPos;
									// The target is the second-to-last hierarchy level when
									// quantities are whole and level mode is 1. Otherwise it is
									// the last level.
									if (!isFractionalQty() && AppSettings.getLevelMode() == 1) {
										itemPos = OrderTakingV2.hierarchyList.size() - 2;
									} else {
										itemPos = OrderTakingV2.hierarchyList.size() - 1;
									}
									DbCategoryBase categoryBase = lookupCategory4(OrderTakingV2.this, itemPos);
									setTotalCount(OrderTakingV2.this, categoryBase.getCategoryId());
									setSearchKey(OrderTakingV2.this, categoryBase.getCategoryNumber());
									setCategoryFilter(OrderTakingV2.this, categoryBase.getCategoryTitle());
									setStatusText(OrderTakingV2.this, categoryBase.getCategoryCode());

									// Only one type 2 entry is removed, and the loop breaks to
									// avoid ConcurrentModificationException. A fresh entry is then
									// added for the new level.
									for (FilterResponse response : filterResponses) {
										if (response.getType().intValue() == 2) {
											filterResponses.remove(response);
											break;
										}
									}
									filterResponses.add(new FilterResponse(2,
											Integer.toString(getItemCount(OrderTakingV2.this)), getCustomerName(OrderTakingV2.this)));
									PermissionUtils.saveOrderState(OrderTakingV2.this, savedState, filterResponses);
									refreshOrderList();
								}
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), null);
			} else {
				alertDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(getString(R.string.Msg_SONotFound))
						.setNeutralButton(getString(R.string.Msg_Ok), null);
			}
			//Display AlertDialog
			alertDialog.show();

		} catch (Exception ex) {
			ErrorLogger.logError("copyAllSo", ex, getClass().getSimpleName());
		}
	}

}
