/*
 * Runs the end-of-day screen for a route in one of two ways. When AppConfig.inloadMode is 1 and
 * the session mode is not 4, onCreate shows no menu: it runs loadLipiCheck, clears the item and
 * call-summary tables, syncs with flag 5, and either closes at once or waits for the Checker,
 * Odometer and PI check chain driven by onActivityResult. Otherwise loadMenu fills menuItems, and
 * setListViewData binds them to a list whose item type picks a sub-screen or a printed report.
 * Back and close requests go through showCallSummaryDialog, except back in mode 4, which finishes
 * directly. setCreditSummaryData merges four cursors per customer into a printed credit summary.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.adapters.BluetoothPrinterConnector;
import app.adapters.DebouncedItemClickListener;
import adapters.EndDayMenuAdapter;
import app.data.QueryFilter;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import data.CallSummaryDb;
import data.CollectionHelper;
import app.data.DataSync;
import data.ItemDbHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.UndeliveredChecker;
import data.UnservicedChecker;
import loadsheet.AmountFormatter;
import loadsheet.InloadManager;
import report.CreditSummaryReport;
import app.report.EndOfDayReport;
import report.EndOfDayReport1;
import app.report.EndOfDayReport2;
import app.report.EndOfDayReport3;
import report.EndOfDayReport4;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.inventory.Checker;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnappsales.ulth.R;

import menu.MenuItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class EndDayMenu extends XnappBaseActivity {
	static public boolean isRunning = false;
	/**
	 * Filled by loadMenu and read by position from both the adapter and the click listener, so
	 * loadMenu must run before setListViewData; each loadMenu call replaces the list.
	 */
	public ArrayList<MenuItem> menuItems;
	// set when the inload mode's PI check chain (Checker, Odometer, Load_PI_Check) was started
	public boolean checkChainStarted = false;

	/**
	 * Close requests get the same Yes/No call-summary question as the back key outside mode 4; the
	 * screen finishes only from one of the dialog's buttons.
	 */
	@Override
	public void onCloseRequest() {
		showCallSummaryDialog();
	}

	/**
	 * Acts only when the load sheet status is 0; any other status just calls
	 * AmountFormatter.run(). With inload status 1 it runs InloadManager in place and shows a
	 * success toast. Otherwise it launches Checker and sets checkChainStarted. Exceptions are
	 * logged and swallowed, so a failure before the flag is set leaves it false, and onCreate then
	 * finishes the screen.
	 */
	public final void loadLipiCheck() {
		try {
			if (RouteInfo.getLoadSheetStatus() == 0) {

				InloadManager iMan = new InloadManager(this);

				// INLOAD only when the inload flag is set
				if (RouteInfo.getInloadStatus() == 1) {
					iMan.run();
					Toast.makeText(this,
							getString(R.string.Msg_Inload_Success),
							Toast.LENGTH_LONG).show();
				} else {
					// Do PI Check before EOD
					Checker checker = new Checker();
					checker.setCaller((byte) 1);
					Intent checkerIntent = new Intent(this, Checker.class);

					// Request code 1 starts a chain in onActivityResult: Checker, then Odometer
					// (code 2), then the PI check. A result other than RESULT_OK at any step stops
					// the chain. The screen closes at the chain's end.
					startActivityForResult(checkerIntent, 1);
					// Set after the launch call; onCreate reads this right after loadLipiCheck
					// returns to decide whether to finish now or leave that to onActivityResult.
					checkChainStarted = true;

				}

			} else {
				AmountFormatter.run();
			}

		} catch (Exception ex) {
			ErrorLogger.e("loadLipiCheck", ex, this.getClass().getSimpleName());
		}

	}

	// populates the menu item list
	public final void loadMenu() {

		try {
			
			// The type values are what the click listener switches on: 0 unserviced, 1 settlement,
			// 2 denomination, 3 end-of-day report, 4 credit summary, 5 undelivered orders.
			menuItems = new ArrayList<MenuItem>();

			// Mode 4 gets only the denomination and report entries, so list positions differ
			// between modes; this is why the listener dispatches on type rather than position.
			if (RouteSession.getMode() == 4) {

				MenuItem homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_denomination;
				homeMenuItem.label = getString(R.string.MenuBtnText_Denomination);
				homeMenuItem.type = 2;
				menuItems.add(homeMenuItem);

				homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_eod_reports;
				homeMenuItem.label = getString(R.string.MenuBtnText_Endday_Report);
				homeMenuItem.type = 3;
				menuItems.add(homeMenuItem);

			} else {
				MenuItem homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_unserviced_all;
				homeMenuItem.label = getString(R.string.MenuBtnText_Unserviced);
				homeMenuItem.type = 0;
				menuItems.add(homeMenuItem);

				homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_settlement;
				homeMenuItem.label = getString(R.string.MenuBtnText_Settlement);
				homeMenuItem.type = 1;
				menuItems.add(homeMenuItem);

				homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_denomination;
				homeMenuItem.label = getString(R.string.MenuBtnText_Denomination);
				homeMenuItem.type = 2;
				menuItems.add(homeMenuItem);

				homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_icon_eod_reports;
				homeMenuItem.label = getString(R.string.MenuBtnText_Endday_Report);
				homeMenuItem.type = 3;
				menuItems.add(homeMenuItem);

				homeMenuItem = new MenuItem();
				homeMenuItem.iconRes = R.drawable.menu_credit_summary_reports;
				homeMenuItem.label = getString(R.string.MenuBtnText_CreditSummary_Report);
				homeMenuItem.type = 4;
				menuItems.add(homeMenuItem);
				
				// Nested in the non-4 branch, so mode 6 shows six entries and every other non-4
				// mode shows five.
				if (RouteSession.getMode() == 6) {

					homeMenuItem = new MenuItem();
					homeMenuItem.iconRes = R.drawable.menu_icon_unserviced_all;
					homeMenuItem.label = getString(R.string.TitleText_UnDelivered_Order);
					homeMenuItem.type = 5;
					menuItems.add(homeMenuItem);

				}

			}

		} catch (Exception ex) {
			ErrorLogger.e("loadMenu", ex, this.getClass().getSimpleName());

		}

	}

	/**
	 * Yes clears the item and call-summary tables, sets sync flag 5, syncs and finishes. No only
	 * finishes. Each button disables itself first so a second tap cannot repeat the work. The
	 * helpers are created up front so the Yes listener can use them. The builder keeps its default
	 * cancelability, so dismissing the dialog leaves the screen open with nothing cleared.
	 */
	public final void showCallSummaryDialog() {

		final ItemDbHelper iDb = new ItemDbHelper(this);
		final CallSummaryDb csDb = new CallSummaryDb(this);
		final DataSync ds = new DataSync(this);

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.Msg_CallSummary))
		.setMessage(
				getString(R.string.Msg_UpdateCallSummary))
		.setPositiveButton(getString(R.string.Msg_Yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {

						// Inside the anonymous listener, this refers to the listener, so the
						// logged class name is the listener's rather than EndDayMenu's.
						ErrorLogger.i("Update call summary - Yes clicked",
								this.getClass().getSimpleName(),
								3,
								"NAV");
						
						AlertDialog ad = (AlertDialog) dialog;
						Button btnYes = ad
								.getButton(Dialog.BUTTON_POSITIVE);
						btnYes.setEnabled(false);

						iDb.clearItems();
						csDb.clearCallSummary();

						// This is the same flag-then-sync sequence the inload path in onCreate
						// runs.
						DataSync.setFlag((byte) 5);
						ds.sync();

						finish();
					}
				})
		.setNegativeButton(getString(R.string.Msg_No),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {

						ErrorLogger.i("Update call summary - No clicked",
								this.getClass().getSimpleName(),
								3,
								"NAV");

						AlertDialog ad = (AlertDialog) dialog;
						Button btnNo = ad
								.getButton(Dialog.BUTTON_NEGATIVE);
						btnNo.setEnabled(false);

						finish();
					}
				}).show();
	}

	/**
	 * Loads customers, billed rows, collected rows and dues from CreditSummaryReport into lists of
	 * maps. For each customer it sums the matching rows of the other three lists by CustomerID.
	 * Each of those sums is a full scan, so the work grows as customers times rows. It derives the
	 * previous balance, formats every amount, builds the report text and routes it to a printer.
	 */
	public final void setCreditSummaryData() {
		String prebal;
		String billed;
		String collected;
		String balance;
		
		// Two fixed decimals, so 12.5 prints as 12.50 and 3 as 3.00.
		DecimalFormat priceFormat = new DecimalFormat("0.00");
		
		ArrayList<HashMap<String, String>> creditSummaryRows = new ArrayList<HashMap<String, String>>();
		CreditSummaryReport c = new CreditSummaryReport(this);
		Cursor custCursor = c.loadCustomers();
		ArrayList<HashMap<String, String>> custList = new ArrayList<HashMap<String, String>>();
		// A null or empty cursor leaves its list empty. With no customers, the report is still
		// built and printed with zero totals.
		if (custCursor != null) {
			if (custCursor.moveToFirst()) {
				do {
					HashMap<String, String> custMap = new HashMap<String, String>();
					custMap.put(
							"CustomerID",
							custCursor.getString(custCursor
									.getColumnIndex("CustomerID")));
					custMap.put(
							"CustomerCode",
							custCursor.getString(custCursor
									.getColumnIndex("CustomerCode")));
					custMap.put(
							"CustomerName",
							custCursor.getString(custCursor
									.getColumnIndex("CustomerName")));
					custList.add(custMap);
				} while (custCursor.moveToNext());
			}
			custCursor.close();
		}

		Cursor bCursor = c.loadBilled();
		ArrayList<HashMap<String, String>> billedList = new ArrayList<HashMap<String, String>>();
		if (bCursor != null) {
			if (bCursor.moveToFirst()) {
				do {
					HashMap<String, String> bMap = new HashMap<String, String>();
					bMap.put(
							"CustomerID",
							bCursor.getString(bCursor
									.getColumnIndex("CustomerID")));
					bMap.put(
							"balanceamount",
							bCursor.getString(bCursor
									.getColumnIndex("balanceamount")));
					billedList.add(bMap);
				} while (bCursor.moveToNext());
			}
			bCursor.close();
		}

		Cursor collCursor = c.loadCollected();
		ArrayList<HashMap<String, String>> colList = new ArrayList<HashMap<String, String>>();
		if (collCursor != null) {
			if (collCursor.moveToFirst()) {
				do {
					HashMap<String, String> colMap = new HashMap<String, String>();
					colMap.put(
							"CustomerID",
							collCursor.getString(collCursor
									.getColumnIndex("CustomerID")));
					colMap.put(
							"balanceamount",
							collCursor.getString(collCursor
									.getColumnIndex("balanceamount")));
					colList.add(colMap);
				} while (collCursor.moveToNext());
			}
			collCursor.close();
		}

		Cursor dueCursor = c.loadDues();
		ArrayList<HashMap<String, String>> dueList = new ArrayList<HashMap<String, String>>();
		if (dueCursor != null) {
			if (dueCursor.moveToFirst()) {
				do {
					HashMap<String, String> colMap = new HashMap<String, String>();
					colMap.put(
							"CustomerID",
							dueCursor.getString(dueCursor
									.getColumnIndex("CustomerID")));
					colMap.put(
							"balanceamount",
							dueCursor.getString(dueCursor
									.getColumnIndex("CustomerBalanceDue")));
					dueList.add(colMap);
				} while (dueCursor.moveToNext());
			}
			dueCursor.close();
		}

		double totalBilled = 0;
		double totcollected = 0;
		double totcurbal = 0;
		double totprebal = 0;

		// Only the aggregation is guarded. Double.valueOf throws on a null or non-numeric amount,
		// and that ends the loop. The rows and totals gathered so far are still built into a
		// report and printed.
		try {

			for (int i = 0; i < custList.size(); i++) {

				HashMap<String, String> custMap = custList.get(i);

				HashMap<String, String> creditSummaryRow = new HashMap<String, String>();
				
				double billedAmount = 0;
				for (int j = 0; j < billedList.size(); j++) {
					HashMap<String, String> bRptMap = billedList.get(j);

					if (custMap.get("CustomerID").equals(
							bRptMap.get("CustomerID"))) {
						billedAmount += Double.valueOf(bRptMap
								.get("balanceamount"));
					}
				}

				totalBilled = totalBilled + billedAmount;

				double coll = 0;
				for (int k = 0; k < colList.size(); k++) {
					HashMap<String, String> cRptMap = colList.get(k);

					if (custMap.get("CustomerID").equals(cRptMap.get("CustomerID"))) {
						coll += Double.valueOf(cRptMap
								.get("balanceamount"));
					}
				}
				
				totcollected = totcollected + coll;
				
				double curbal = 0;
				for (int m = 0; m < dueList.size(); m++) {
					HashMap<String, String> dRptMap = dueList.get(m);

					if (custMap.get("CustomerID").equals(dRptMap.get("CustomerID"))) {
						curbal += Double.valueOf(dRptMap.get("balanceamount"));
					}
				}
				
				totcurbal = totcurbal + curbal;

				// The current due is taken as previous balance plus billed minus collected, solved
				// here for the previous balance. For example, a due of 150, collected of 40 and
				// billed of 90 gives 150 + 40 - 90 = 100.
				double previousbal = curbal + coll - billedAmount;
				
				totprebal = totprebal + previousbal;
								
				creditSummaryRow.put("CustomerCode",
						String.valueOf(custMap.get("CustomerCode")));
				creditSummaryRow.put("CustomerID",
						String.valueOf(custMap.get("CustomerID")));
				
				String customerName = AppUtils.formatText(custMap.get("CustomerName"));
				creditSummaryRow.put("CustomerName", customerName);

				prebal = priceFormat.format(previousbal);
				creditSummaryRow.put("PrevBal",prebal);
				
				billed = priceFormat.format(billedAmount);
				creditSummaryRow.put("Billed", billed);

				collected = priceFormat.format(coll);
				creditSummaryRow.put("Collected", collected);

				balance = priceFormat.format(curbal);
				creditSummaryRow.put("Balance", balance);				
				
				creditSummaryRows.add(creditSummaryRow);
			}

		} catch (Exception ex) {
			ErrorLogger.e("setCreditSummaryData", ex, this.getClass().getSimpleName());

		}

		// Totals are sums of unrounded values, formatted once. They can differ by a cent from the
		// sum of the rounded figures shown on each row.
		String rptData = c.buildReport(creditSummaryRows, priceFormat.format(totalBilled),
				priceFormat.format(totcollected),
				priceFormat.format(totcurbal),
				priceFormat.format(totprebal));

		// Routing compares company codes without regard to case. AUJAN_JOR or the alternate code
		// goes to the Zebra printer. Otherwise route type 7, or any company other than ABBAR, also
		// goes to Zebra. Only ABBAR on a route type other than 7 goes to the Bluetooth connector.
		if (AppSettings.getCompanyCode().equalsIgnoreCase("AUJAN_JOR")
				|| AppSettings.getCompanyCode().equalsIgnoreCase(AppConstants.companyCodeAlt)) {

			ZebraLabelPrinter zp = new ZebraLabelPrinter(this);
			zp.printLabel(rptData, "", "");

		} else {

			if (RouteInfo.getRouteType() == 7 
					|| !AppSettings.getCompanyCode().equalsIgnoreCase("ABBAR")) {

				ZebraLabelPrinter zp = new ZebraLabelPrinter(this);
				zp.printLabel(rptData, "", "");

			} else {

				// Send data to bluetooth printer
				BluetoothPrinterConnector btPrnConn = new BluetoothPrinterConnector(this);
				btPrnConn.sendInBackground(rptData, "");

			}

		}
	}

	// Display Items to the ListView with Visit_Context Adapter
	public final void setListViewData() {

		// Needs the layout already set and menuItems already filled. The CollectionHelper is
		// created once and captured by the listener, but the collection total is read again on
		// every click, so collections taken after the screen opened still count.
		try {

			CollectionHelper ch = new CollectionHelper(this);

			ListView lv = (ListView) findViewById(R.id.lv_MainMenu);
			EndDayMenuAdapter va = new EndDayMenuAdapter(this, menuItems);
			lv.setAdapter(va);

			lv.setOnItemClickListener(new DebouncedItemClickListener() {
				@Override
				public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
					int type = menuItems.get(position).type;
					
					switch (type) {
						case 0:
							startUnserviced();
							break;
							
						case 1:
							// Settlement and denomination both need a collection total above zero;
							// otherwise only a toast appears. Settlement then also checks whether
							// settlement is still open.
							if(ch.getCollectionTotal() > 0)
								startSettlement();
							else
								Toast.makeText(EndDayMenu.this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
							
							break;
							
						case 2:
							if(ch.getCollectionTotal() > 0)
									startDenomination();
							else
								Toast.makeText(EndDayMenu.this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
								
							break;
							
						case 3:
							String rptData = "";

							// A String switch matches case-sensitively, unlike the
							// equalsIgnoreCase checks in setCreditSummaryData. It throws
							// NullPointerException on a null code, and the click handler runs
							// outside setListViewData's try block.
							switch (AppSettings.getCompanyCode()) {
								case "DITRA":
									EndOfDayReport eodReport = new EndOfDayReport();
									rptData = eodReport.generateReport(EndDayMenu.this);

									ZebraLabelPrinter zp5 = new ZebraLabelPrinter(EndDayMenu.this);
									zp5.printLabel(rptData, "", "");
									break;
									
								case "GULF_INTERNATIONAL":
									EndOfDayReport2 eoDayReport = new EndOfDayReport2();
									rptData = eoDayReport.generateReport(EndDayMenu.this);

									ZebraLabelPrinter zp2 = new ZebraLabelPrinter(EndDayMenu.this);
									zp2.printLabel(rptData, "", "");
									break;

								case "IBFI":
									EndOfDayReport3 ibfiReport = new EndOfDayReport3();
									rptData = ibfiReport.generateReport(EndDayMenu.this);

									ZebraLabelPrinter zp4 = new ZebraLabelPrinter(EndDayMenu.this);
									zp4.printLabel(rptData, "", "");
									break;
									
								case "ABBAR":
									EndOfDayReport4 abbarReport = new EndOfDayReport4();
									rptData = abbarReport.generateReport(EndDayMenu.this);
									BluetoothPrinterConnector btPrnConn = new BluetoothPrinterConnector(EndDayMenu.this);
									btPrnConn.sendInBackground(rptData, "");
									break;
									
								case "AUJAN_JOR":
									EndOfDayReport1 batchEodReport = new EndOfDayReport1();
									rptData = batchEodReport.generateReport(EndDayMenu.this);
									// For AUJAN_JOR, only route type 7 prints to Zebra; any other
									// route type hands the report text to QueryFilter.send.
									if (RouteInfo.getRouteType() == 7){
										ZebraLabelPrinter zplabel = new ZebraLabelPrinter(EndDayMenu.this);
										zplabel.printLabel(rptData, "", "");

									} else {
										QueryFilter qf = new QueryFilter(EndDayMenu.this);
										qf.send("", rptData, "");
									}
									break;

								// Any company code not listed above gets EndOfDayReport1 printed
								// on Zebra.
								default:
									EndOfDayReport1 defaultReport = new EndOfDayReport1();
									rptData = defaultReport.generateReport(EndDayMenu.this);

									ZebraLabelPrinter zp1 = new ZebraLabelPrinter(EndDayMenu.this);
									zp1.printLabel(rptData, "", "");
									break;
							}
							
							break;
							
						case 4:
							setCreditSummaryData();
							break;

						case 5:
							startUnDelivered();
							break;
					}
				}
			});

		} catch (Exception ex) {
			ErrorLogger.e("setListViewData", ex, this.getClass().getSimpleName());

		}
	}

	// Denomination Screen: Start
	public final void startDenomination() {
		try {
			Intent denominationIntent = new Intent(this, Denomination.class);
			startActivity(denominationIntent);
		} catch (Exception ex) {
			ErrorLogger.e("startDenomination", ex, this.getClass().getSimpleName());
		}
	}

	// Settlement Screen: Start
	public final void startSettlement() {
		try {
			CollectionHelper ch = new CollectionHelper(this);

			// A closed settlement shows the already-closed toast instead of opening the screen.
			if (ch.isSettlementOpen()) {
				Intent settlementIntent = new Intent(this, EndDaySettlement.class);
				startActivity(settlementIntent);
			} else {
				Toast.makeText(this, getString(R.string.Msg_AlreadyClosed), Toast.LENGTH_SHORT).show();

			}
		} catch (Exception ex) {
			ErrorLogger.e("startSettlement", ex, this.getClass().getSimpleName());
		}

	}

	// UnDelivered Order Screen: Start
	public final void startUnDelivered() {

		try {
			UndeliveredChecker uc = new UndeliveredChecker(this);

			if (uc.hasUndelivered(0)) {
				Intent undeliveredIntent = new Intent(this, UnDeliveredOrder.class);
				startActivity(undeliveredIntent);
			} else {
				Toast.makeText(this,getString(R.string.Msg_NoUndeliveredOrder),Toast.LENGTH_SHORT).show();
			}

		} catch (Exception ex) {

			ErrorLogger.e("startUnDelivered", ex, this.getClass().getSimpleName());

		}
	}

	// UnServiced Customer Screen: Start
	public final void startUnserviced() {
		try {
			UnservicedChecker uc = new UnservicedChecker(this);

			if (uc.hasUnserviced()) {
				Intent unservicedIntent = new Intent(this, UnservicedCustomer.class);
				startActivity(unservicedIntent);
			} else {
				Toast.makeText(this, getString(R.string.Msg_NoUnservicedCustomer), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception ex) {
			ErrorLogger.e("startUnserviced", ex, this.getClass().getSimpleName());
		}
	}

	// Event Fires When the Child Activity Quits
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the Checker result. RESULT_OK moves on to the odometer with code 2;
		// anything else closes this screen. Code 2 always closes this screen, and starts the PI
		// check only on RESULT_OK. The PI check is launched with startActivity, so its result
		// never returns here. Other request codes are ignored.
		switch (requestCode) {

			case 1:
				// When Checker activity is finished

				if (resultCode == RESULT_OK) {
					// start the odometer activity
					Intent i = new Intent(this, OdometerActivity.class);
					startActivityForResult(i, 2);
				} else {
					finish();
				}

				break;
			case 2:
				// when the odometer activity is finished

				if (resultCode == RESULT_OK) {
					// start the PI check
					Intent i = new Intent(this, Load_PI_Check.class);
					i.putExtra("PI_CHECK", Load_PI_Check.piCheckMode);
					// Launched before finish() so the PI check screen starts from this activity
					// while it is still alive.
					startActivity(i);
				}
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Returning here skips all setup, including setContentView.
			if (AppUtils.shouldFinish(this)){
				finish();
				return;
			}

			// Load inload and PI check if it's a inload mode
			if (AppConfig.inloadMode == 1 && RouteSession.getMode() != 4) { //Viewer mode need to show the form to view the reports.
				loadLipiCheck();

				// reset the Items table
				ItemDbHelper iDb = new ItemDbHelper(this);
				iDb.clearItems();

				// reset the Call_Summary table
				CallSummaryDb csDb = new CallSummaryDb(this);
				csDb.clearCallSummary();

				DataSync ds = new DataSync(this);
				DataSync.setFlag((byte) 5);
				ds.sync();

				// close the activity (after the PI check chain when it started one)
				if (!checkChainStarted) {
					// Without a chain, nothing else will close the screen, so it finishes here.
					// With a chain, onActivityResult finishes it.
					finish();
				}

			} else {
				// if it is not a Inload mode, display EndDay Menu
				
				setContentView(R.layout.main);
				
				setupHeader(false, false, true, false, false, new int[0], new int[0], "");
				

				// load the menu items to the array list
				loadMenu();

				// Display menu items to list view
				setListViewData();
			}

		} catch (Exception ex) {
			ErrorLogger.e("onCreate", ex, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.onActivityDestroy(this, "EndDayMenu - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 skips auto-repeat events while the key is held, so each press opens
		// at most one dialog. Mode 4 finishes without asking, so viewer mode never clears the
		// tables or syncs from here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (RouteSession.getMode() == 4){
				finish();
			}else{
				showCallSummaryDialog();
			}

		}

		// Back is consumed here, so the default back handling never runs; other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

}
