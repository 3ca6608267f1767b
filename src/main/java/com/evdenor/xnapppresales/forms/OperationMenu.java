/*
 * Shows the per-customer visit menu of a field sales app and opens the matching screen for each
 * tapped entry. Slots parsed from the route's menu flag string decide which entries are listed and
 * their positions in a guided screen flow. After each screen is opened, selectMenuItem unlocks the
 * next position, and runScreenFlow clicks that entry automatically on the next resume. onResume
 * rebuilds the list every time through loadOperationMenu and then setupMenuList, so lasting enable
 * state lives in menuSlots rather than in MenuItem objects. Leaving runs through confirmExit,
 * setBackView and finishSession, which can prompt for printing or undelivered-order reasons before
 * the visit is closed and the activity finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.DebouncedItemClickListener;
import app.adapters.MenuAdapter;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.CustomerInventory;
import app.data.CustomerTaxInfo;
import app.data.DataSync;
import app.data.HeldOrderHelper;
import app.data.NoSaleTransaction;
import app.data.OrderCalculator;
import app.data.OrderSyncDao;
import app.data.PresoldOrderHelper;
import app.data.PrincipalConfig;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.data.SurveyDao;
import app.data.UndeliveredOrderDao;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.invoice.inventory.InvoiceManager;
import app.menu.MenuItem;
import app.report.DocumentRemover;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.ToastMessage;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.InvoiceDatabase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;
import com.evdenor.xnapppresales.forms.invoice.PresoldOrder;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnappsales.ulth.R;

import gps.GpsCaptureController;

import java.util.ArrayList;

import order.NormCatalog;
import order.OrderItemData;

public class OperationMenu  extends XnappBaseActivity {

	/**
	 * Static, so the value is shared by every instance of this screen. When it is set and
	 * autoOpenFlag is 1, runScreenFlow calls confirmExit(0) on resume and then clears it.
	 */
	public static boolean pendingAutoOpen;
	/**
	 * onResume clears this flag before clicking the Collections entry by title, so a later resume
	 * does not repeat the click.
	 */
	public static boolean pendingCollections;
	public XnappPreSalesMain app;
	public ListView menuList;
	public ArrayList<MenuItem> menuItems;
	/**
	 * Used by startOrderTaking, under order version 1, to ask whether the current customer has a
	 * held order that should be offered as a pre-order.
	 */
	public OrderItemData heldOrders;
	public boolean firstRun = true;
	/**
	 * Set by updateBalance. The order tap handler also reads it: a zero value together with tax
	 * type C triggers the confirm-before-order prompt.
	 */
	public double paidAmount = 0;
	public double totalAmount = 0;
	/**
	 * One slot per character of the route's menu flags, and a slot's id equals its index. The list
	 * is built once in onCreate and then changed only by selectMenuItem and the dialog handlers,
	 * so it outlives each menu rebuild.
	 */
	public ArrayList<MenuSlot> menuSlots = new ArrayList<>();
	/**
	 * Slot id of the screen last opened from the menu. The value -1 means none yet, which makes
	 * runScreenFlow start at position 1.
	 */
	public int lastMenuId = -1;
	/**
	 * Incremented on every selectMenuItem call, manual or automatic. runScreenFlow stops
	 * navigating on its own once this reaches 5.
	 */
	public int navCount = 0;
    /**
     * Stays null unless startOrderTaking loads ids for order type 2. A null or empty list means no
     * pre-order prompt.
     */
    public ArrayList<String> pendingOrderIds = null;
	/**
	 * Recomputed at the start of every confirmExit. For route type 3 it then decides whether a
	 * visit record is created and whether the GPS capture is told there were sales.
	 */
	public boolean needsSync=false;

	/**
	 * order is the flow position taken from the flag digit, where 0 keeps the slot's entries off
	 * the list. id is the character index. enabled is 1 once the slot's entries may be tapped.
	 */
	public class MenuSlot
	{
		public int order;
		public int id;
		public int enabled;

		public int getEnabled() {
			return enabled;
		}

		public int getOrder() {
			return order;
		}

		public int getId() {
			return id;
		}

		public void setEnabled(int enabled) {
			this.enabled = enabled;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			app = (XnappPreSalesMain) getApplicationContext();

			// A locked app finishes before the layout is set, and the return keeps the rest of
			// setup from running on a finishing activity.
			if(AppUtils.isAppLocked(this))
			{
				this.finish();
				return;
			}

			setContentView(R.layout.main);

			setupHeader(false,false, true,false,false,
					null,null,
					CustomerInfo.getCustomerName());
			ImageView iv=findViewById(R.id.imageView1);
			iv.setVisibility(View.GONE);
			app = (XnappPreSalesMain) getApplicationContext();
	    	heldOrders = new OrderItemData(this);

			// Route type 3 forces auto-open and no-sale mandatory mode 1 in the static AppConfig,
			// so every screen that reads those fields sees the forced values for the rest of the
			// process.
			if(RouteSession.getRouteType()==3) {
				AppConfig.autoOpenFlag = 1;
				AppConfig.noSaleMandatoryMode=1;
			}

			// each digit is the screen flow position of the menu slot at that index
			String menuFlags =RouteInfo.getMenuFlags();
			// With flags "30120", the slots are: id 0 at position 3, id 1 at 0, id 2 at 1, id 3 at
			// 2 and id 4 at 0. Only id 2 starts enabled, because only position 1 is unlocked at
			// first. A "0" or empty string leaves menuSlots empty.
			if(!(menuFlags.equals("0") || menuFlags.equals("")))
			{
				for (int i = 0; i < menuFlags.length(); i++) {
					MenuSlot slot = new MenuSlot();
					// Character.getNumericValue returns -1 for characters that are not letters or
					// digits, and values of 10 or more for letters. Such a slot is never at
					// position 1 and never hidden.
					slot.setOrder(Character.getNumericValue(menuFlags.charAt(i)));
					slot.setId(i);
					if(slot.getOrder()==1)
						slot.setEnabled(1);
					else
						slot.setEnabled(0);
					menuSlots.add(slot);
				}
			}

			CustomerInventory.inventoryUpdated = false;
			ErrorLogger.logInfo("OperationMenu - onCreate",this.getClass().getSimpleName(), 2, "NAV");

			// Asset tracking uses request code 1, so an OK result carries on into order taking or
			// invoicing through onActivityResult.
			if(RouteInfo.getAutoStartFlag()==1)
			{
				startAssetTracking("OPERATIONMENU");
			}

		}catch(Exception ex){
			// Any failure in setup is only logged. The activity stays open with whatever was set
			// up before the exception.
			ErrorLogger.logError("onCreate", ex,this.getClass().getSimpleName() );
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.logEvent(this,"OperationMenu - onDestroy");
		super.onDestroy();
	}

	/**
	 * Request code 1 comes from startAssetTracking, 2 from the survey that runScreenFlow opens,
	 * and 3 from the undelivered-order screen opened by setBackView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try
		{
			if((requestCode == 1) && (resultCode == Activity.RESULT_OK))
			{
				// Route types 3 and 4 take orders. Other routes go straight to
				// startInvoiceProcess, which skips the presold check that
				// startInvoiceTakingActivity would make.
				if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
				{
					startOrderTaking();
				} else {
					startInvoiceProcess();
				}
			}
			else if((requestCode == 2) && (resultCode == Activity.RESULT_OK))
			{
				// Command 2 skips both the mandatory no-sale-reason check in finishSession and the
				// undelivered-order prompt in setBackView.
				confirmExit(2);
			}
			else if((requestCode == 2) && (resultCode == Activity.RESULT_CANCELED))
			{
				// A cancelled survey finishes the screen without closing the visit.
				finish();
			}
			else if(requestCode == 3) {
				// Any result from the undelivered-order screen closes the session with command 0.
				finishSession(0);
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("onActivityResult", ex,this.getClass().getSimpleName() );
		}
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onResume() {
		super.onResume();

		try
		{
			// Steps run in this order because runScreenFlow and performClickByTitle search
			// menuItems and click on menuList, so both must be rebuilt first.
			AppUtils.refreshSession(this);
			loadOperationMenu();
			setupMenuList();

			if (AppSettings.getVisitMode() == 1) {
				updateBalance();
			}
			runScreenFlow();

			if(pendingCollections)
			{
				pendingCollections = false;
				performClickByTitle(getString(R.string.MenuBtnText_Collections));
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("onResume", ex,this.getClass().getSimpleName() );
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Back without key repeat is consumed and sent to the exit confirmation, so holding the
		// key does not stack several exit prompts.
		if ((keyCode == KeyEvent.KEYCODE_BACK)	&& event.getRepeatCount() == 0) {
			confirmExit(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void goBack() {
		// The header's back action follows the same exit path as the hardware back key.
		confirmExit(0);
	}

	/**
	 * commandNum is passed through to setBackView and finishSession. Callers here pass 0 for a
	 * normal exit and 2 after a completed survey.
	 */
	public final void confirmExit(final int commandNum) {
		// Evaluated before either branch, so finishSession later sees the value for the current
		// customer.
		needsSync=new OrderSyncDao(this).hasPendingSync(CustomerInfo.getCustomerCode());
		// When forced printing is on and hasUnsentDocuments returns false, the user is asked to
		// print first. Print opens PrintTransaction and leaves the visit open. Exit carries on
		// with setBackView.
		if(RouteInfo.getForcePrintFlag()==1 && !new DocumentRemover(this).hasUnsentDocuments(CustomerInfo.getCustomerCode())) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_Title_Alert))
					.setMessage(getString(R.string.Msg_ForceDocument_Print))
					.setPositiveButton(getString(R.string.TitleText_Print), new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int which) {
							startPrintTransaction();
						}
					})
					.setNegativeButton(getString(R.string.LblText_Exit), new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int which) {
							setBackView(commandNum);
						}
					})
					.show();
		}
		else {
			setBackView(commandNum);
			// This runs after setBackView, which may already have called finish(). finish() does
			// not stop the current method, so the visit record is still created.
			if(RouteSession.getRouteType() == 3 && needsSync) {
				VisitKeyManager manager = new VisitKeyManager(this);
				manager.createVisit(CustomerInfo.getCustomerCode(), 1);
			}
		}

	}

	/**
	 * The promotion base is the outstanding balance, never below zero. Example: a total of 500 and
	 * 200 paid gives 300. A total of 500 and 650 paid gives -150, which becomes 0.
	 */
	public final void updateBalance() {
        try 
        {
        	String strTotalOnAccountBalance = CategoryQueries.getBalanceText(CustomerInfo.getCustomerCode(), this);
        	// A null balance text leaves totalAmount at its previous value, which is 0 on the
        	// first call.
        	if(strTotalOnAccountBalance!=null)
        		totalAmount = AppUtils.parseAmount(strTotalOnAccountBalance);

        	paidAmount = CategoryQueries.getBalanceAmount(CustomerInfo.getCustomerCode(), this);

        	double balance = totalAmount - paidAmount;
        	if(balance<0) {
        		OrderCalculator.setPromotionBase(0);
        		return;
        	}
        	OrderCalculator.setPromotionBase(balance);
        }
        catch(Exception ex)
        { 
        	// On failure, the promotion base keeps whatever value it had before.
        	ex.printStackTrace();
        }
    }

	public final void setBackView(int command) {
		ErrorLogger.logInfo("setBackView",this.getClass().getSimpleName(), 2, "NAV");
		ArrayList<NormCatalog.NormItem> normItems = CategoryQueries.getNormItems(this);
		// Offline only, and only when norm items exist, the norm filter is applied once for each
		// of the kinds 1, 2 and 3 before the session is closed.
		if(!app.connected) {
			if (normItems.size() > 0) {
				CategoryQueries.applyNormFilter(this, 1, normItems);
				CategoryQueries.applyNormFilter(this, 2, normItems);
				CategoryQueries.applyNormFilter(this, 3, normItems);
			}
		}

		// Delivery route 6 asks for undelivered-order reasons unless the exit came from the survey
		// (command 2). Yes opens the reason screen with request 3, whose result calls
		// finishSession(0). No closes the session at once.
		if (RouteSession.getRouteType() == 6) {
			UndeliveredOrderDao dao = new UndeliveredOrderDao(this);
			if(dao.hasUndeliveredOrder(CustomerInfo.getCustomerCode()) && command != 2) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Msg_UndeliveredOrderReasonUpdate))
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(OperationMenu.this, UnDeliveredOrder.class);
								intent.putExtra("CustomerID", CustomerInfo.getCustomerCode());
								startActivityForResult(intent, 3);
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								finishSession(command);
							}
						})
						.show();
			} else {
				finishSession(command);
			}
		} else {
			finishSession(command);
		}
	}

	/**
	 * Closes the visit and finishes the screen. The one exception is an offline exit with no
	 * orders while no-sale mode is 0, which shows a message and keeps the visit open.
	 */
	public final void finishSession(int command) {
		OrderCalculator oc = new OrderCalculator(this);
		boolean hasSales = false;
		if(!app.connected)
		{
			// The guard holds only when all three parts are true: the exit is not from the survey,
			// the customer has no orders, and noSaleMandatoryMode is 0.
			if(command != 2 && !CategoryQueries.hasOrdersForCustomer(this, CustomerInfo.getCustomerCode()) && AppConfig.noSaleMandatoryMode==0) {
				AppUtils.showMessage(this,
						getString(R.string.Msg_Prompt),
						getString(R.string.Msg_NoSalesReasonMandatory));
				return;
			}
			oc.clearNoSaleTransaction(CustomerInfo.getCustomerId());
			CustomerInventory.setInventoryUpdated(false);
			// checkGeoCodeMatch also clears the no-sale transaction and reports whether sales
			// exist. That result is passed to finishVisit.
			hasSales = checkGeoCodeMatch();
			VisitSession.finishVisit(this, hasSales);
		}
		// When connected, or when the offline check found no sales, the sales transactions are
		// queried here.
		if(!hasSales)
			hasSales = oc.hasSalesTransaction(CustomerInfo.getCustomerId());
		// The visit is closed and its duration recorded before the optional GPS capture and before
		// finish().
		VisitSession.closeVisit(this, CustomerInfo.getCustomerCode());
		updateVisitTime();
		if(AppConfig.printAfterSave==1)
		{
			// For route type 3 with pending sync, the capture is always told there were sales.
			if(RouteSession.getRouteType() == 3 && needsSync )
				hasSales = true;
			new GpsCaptureController(this, true, CustomerInfo.getCustomerId(), true, hasSales).startGps();
		}
		finish();
	}

	public final void updateVisitTime() {
		try 
		{
			if (AppConstants.visitStartTime!=0) {
				long currentTimeMillis = System.currentTimeMillis();
				// Elapsed minutes are raised to at least 1 and then truncated to a whole number.
				// Example: 150000 ms gives 2.5, recorded as 2. 20000 ms gives 0.33, raised to 1.
				float visitDuration = (currentTimeMillis - AppConstants.visitStartTime) / 60000.0F;

				if (visitDuration < 1)
					visitDuration = 1;
				VisitSession.recordVisitTime(this,(long) visitDuration, CustomerInfo.getCustomerCode());
				ErrorLogger.logDebug("OperationMenu - StartTime -> " + AppConstants.visitStartTime + " , CurrentTimeMillis -> " + currentTimeMillis + ", difference -> " + visitDuration);
				// Resetting the start time to 0 makes a second call record nothing and only log.
				AppConstants.visitStartTime = 0;
			} else
				ErrorLogger.logDebug("OperationMenu - When StartTime = 0 ");
		} 
		catch (Exception ex) {
			ErrorLogger.logError("updateVisitTime", ex,this.getClass().getSimpleName() );
		}
	}

	/**
	 * Creates every MenuItem fresh. Each enabled flag comes from its slot, then from connection,
	 * customer status and calling-class overrides. Each entry appears only when its slot's
	 * position is nonzero.
	 */
	public final void loadOperationMenu() {
		try
		{
			menuItems = new ArrayList<>();

			//region Initialize MenuItem objects
			MenuItem stockTake = new MenuItem();
			stockTake.icon = R.drawable.menu_icon_stocktake;
			stockTake.title = getString(R.string.MenuBtnText_StockTake);
			stockTake.id = 0;
            stockTake.disabledIcon = R.drawable.menu_icon_stocktake_disabled;

			MenuItem order = new MenuItem();
			order.icon = R.drawable.menu_icon_order;
			order.title = getString(R.string.MenuBtnText_Order);
			order.id = 1;
			order.disabledIcon = R.drawable.menu_icon_order_disabled;

			MenuItem invoice = new MenuItem();
			invoice.icon = R.drawable.menu_icon_invoice;

            // Document type 2 wins over route 6, and route 6 wins over the plain invoice title.
            // runScreenFlow uses the same order of checks so its title lookup finds this entry.
            if(AppUtils.toInt(AppSettings.getDocumentType()) == 2) {
                invoice.title = getString(R.string.MenuBtnText_Delivery_Note);
            } else if(RouteSession.getRouteType() == 6) //Delivery
                invoice.title = getString(R.string.MenuBtnText_Delivery);
            else //Invoice
                invoice.title = getString(R.string.MenuBtnText_Invoice);
			invoice.id = 2;
            invoice.disabledIcon = R.drawable.menu_icon_invoice_disabled;

			MenuItem returns = new MenuItem();
			returns.icon = R.drawable.menu_icon_returns;
			returns.title = getString(R.string.MenuBtnText_Returns);
			returns.id = 3;
            returns.disabledIcon = R.drawable.menu_icon_returns_disabled;

			MenuItem collections = new MenuItem();
			collections.icon = R.drawable.menu_icon_collections;
			collections.title = getString(R.string.MenuBtnText_Collections);
            collections.id = 4;
            collections.disabledIcon = R.drawable.menu_icon_collections_disabled;

			MenuItem merchandize = new MenuItem();
			MenuItem assets = new MenuItem();
			MenuItem survey = new MenuItem();
			// The variant chooses which of survey, assets and merchandize get a title and icon.
			// Items left untouched keep MenuItem's default fields. The default merchandize item
			// takes id 5, so tapping it goes through the survey case, which opens MerchandizeMenu
			// when the variant is 7.
			final int menuVariant = AppConfig.menuVariant;
			switch(menuVariant)
			{
			case 0: // survey
				survey.icon = R.drawable.menu_icon_survey;
				survey.title = getString(R.string.MenuBtnText_Survey);
                survey.disabledIcon = R.drawable.menu_icon_survey_disabled;
				survey.id = 5;
				break;
			case 1: // assets
				assets.icon = R.drawable.menu_icon_assets;
				assets.title = getString(R.string.TitleText_AssetTracking);
				assets.id = 8;
				break;
			case 2: // survey & assets
				survey.icon = R.drawable.menu_icon_survey;
				survey.title = getString(R.string.MenuBtnText_Survey);
				survey.disabledIcon = R.drawable.menu_icon_survey_disabled;
				survey.id = 5;
				assets.icon = R.drawable.menu_icon_assets;
				assets.title = getString(R.string.TitleText_AssetTracking);
				assets.id = 8;
				break;
			case 3: // task item
				merchandize.icon = R.drawable.menu_icon_merchandize;
				merchandize.title = getString(R.string.MenuBtnText_TaskItem);
                merchandize.disabledIcon = R.drawable.menu_icon_merchandize_disabled;
				merchandize.id = 9;
				break;
            case 4:	// survey & task item
				survey.icon = R.drawable.menu_icon_survey;
				survey.title = getString(R.string.MenuBtnText_Survey);
				survey.disabledIcon = R.drawable.menu_icon_survey_disabled;
				survey.id = 5;
				merchandize.icon = R.drawable.menu_icon_merchandize;
				merchandize.title = getString(R.string.MenuBtnText_TaskItem);
                merchandize.disabledIcon = R.drawable.menu_icon_merchandize_disabled;
				merchandize.id = 9;
                break;
			case 5: // task item & assets
				merchandize.icon = R.drawable.menu_icon_merchandize;
				merchandize.title = getString(R.string.MenuBtnText_TaskItem);
				merchandize.disabledIcon = R.drawable.menu_icon_merchandize_disabled;
				merchandize.id = 9;
				assets.icon = R.drawable.menu_icon_assets;
				assets.title = getString(R.string.TitleText_AssetTracking);
				assets.id = 8;
				break;
			case 6: // survey, task item & assets
				survey.icon = R.drawable.menu_icon_survey;
				survey.title = getString(R.string.MenuBtnText_Survey);
				survey.disabledIcon = R.drawable.menu_icon_survey_disabled;
				survey.id = 5;
				assets.icon = R.drawable.menu_icon_assets;
				assets.title = getString(R.string.TitleText_AssetTracking);
				assets.id = 8;
				merchandize.icon = R.drawable.menu_icon_merchandize;
				merchandize.title = getString(R.string.MenuBtnText_TaskItem);
				merchandize.disabledIcon = R.drawable.menu_icon_merchandize_disabled;
				merchandize.id = 9;
				break;

			default:
				merchandize.icon = R.drawable.menu_icon_merchandize;
				merchandize.title = getString(R.string.MenuBtnText_Merchandize);
                merchandize.disabledIcon = R.drawable.menu_icon_merchandize_disabled;
				merchandize.id = 5;
				break;
			}
			MenuItem noSales = new MenuItem();
			noSales.icon = R.drawable.menu_icon_no_sales;
			noSales.title = getString(R.string.MenuBtnText_NoSales);
			noSales.id = 6;
			noSales.disabledIcon = R.drawable.menu_icon_no_sale_disabled;

			MenuItem print = new MenuItem();
			print.icon = R.drawable.menu_icon_print;
            print.title = getString(R.string.TitleText_PrintTransaction);
			print.id = 7;
			//endregion

			menuItems.clear();

			// Slot ids map to entries this way: 0 is collections, 1 is survey, assets and
			// merchandize, 2 is stock take, 3 is order and invoice, 4 is returns. Slot ids do not
			// match MenuItem ids, and slots above 4 affect nothing.
			for (int i = 0; i < menuSlots.size(); i++) {
				MenuSlot slot = menuSlots.get(i);
				switch (slot.getId())
				{
					case 0:
						collections.enabled = slot.getEnabled() == 1;
						break;
					case 1:
						merchandize.enabled = slot.getEnabled() == 1;
						survey.enabled = slot.getEnabled() == 1;
						assets.enabled = slot.getEnabled() == 1;
						break;
					case 2:
						stockTake.enabled = slot.getEnabled() == 1;
						break;
					case 3:
						order.enabled = slot.getEnabled() == 1;
						invoice.enabled = slot.getEnabled() == 1;
						break;
					case 4:
						returns.enabled = slot.getEnabled() == 1;
						break;
				}
			}

			// When connected, only order and invoice can be tapped, whatever the slots say.
			if (app.connected) {
				order.enabled = true;
				invoice.enabled = true;
				stockTake.enabled = false;
				collections.enabled = false;
				returns.enabled = false;
				merchandize.enabled = false;
				survey.enabled = false;
				assets.enabled = false;
				noSales.enabled = false;
			} else {
				// Offline, a customer with status 0 or a credit block can use only collections.
				// Otherwise the slot-derived flags stand. No-sales is always enabled offline.
				if (CustomerInfo.getCustomerStatus() == 0 || CreditControl.isBlocked() == 1) {	//Blocked customers
					order.enabled = false;
					invoice.enabled = false;
					stockTake.enabled = false;
					collections.enabled = true;
					returns.enabled = false;
					merchandize.enabled = false;
					survey.enabled = false;
					assets.enabled = false;
				}
				noSales.enabled = true;
			}

			// These position checks read slots 0 to 4 by index. With fewer than five slots, get
			// throws, the catch logs the error, and menuItems keeps only the entries added before
			// that point.
			if(menuSlots.get(2).getOrder() != 0) {
				if (new CustomerInventory(this).isStockTakeAvailable(CustomerInfo.getCustomerId()))
					menuItems.add(stockTake);
			}

			if(menuSlots.get(3).getOrder() != 0) {
				// Invoice-style routes 0, 1, 2, 5, 6 and 7 list the invoice entry only when the
				// sync status is 3 or the delivery flag is 0. Routes 3 and 4 list the order entry.
				// Any other route type lists neither.
				switch (RouteSession.getRouteType()) {
					case 0:
					case 1:
					case 2:
					case 5:
					case 6:
					case 7:
						if(DataSync.getSyncStatus() == 3 || RouteInfo.getDeliveryFlag() == 0)
							menuItems.add(invoice);
						break;
					case 3:
					case 4:
						menuItems.add(order);
						break;
				}
			}

			// This override block runs after stock take and invoice or order are already in the
			// list. The list holds the same objects, so the flag changes still affect those
			// entries.
			String callingClass = getIntent().getStringExtra("Calling Class");
			if(callingClass != null)
			{
				if(callingClass.equals("CustomerProfile"))
				{
					// For route type 3 from the customer profile, the sales-related entries are
					// disabled. Stock take, survey, assets and merchandize keep their slot state.
					if(RouteSession.getRouteType() == 3) {
						order.enabled = false;
						invoice.enabled = false;
						collections.enabled = false;
						returns.enabled = false;
						noSales.enabled = false;
					}
					else if (app.connected) {
						order.enabled = true;
						invoice.enabled = true;
						stockTake.enabled = false;
						collections.enabled = false;
						returns.enabled = false;
						merchandize.enabled = false;
						assets.enabled = false;
						survey.enabled = false;
						noSales.enabled = false;
					} else {
						if (CustomerInfo.getCustomerStatus() == 0 || CreditControl.isBlocked() == 1) {
							order.enabled = false;
							invoice.enabled = false;
							stockTake.enabled = false;
							collections.enabled = true;
							returns.enabled = false;
							merchandize.enabled = false;
							assets.enabled = false;
							survey.enabled = false;
						} else if (CustomerInfo.getCustomerStatus() == 1) {
							order.enabled = true;
							invoice.enabled = true;
							stockTake.enabled = true;
							collections.enabled = true;
							returns.enabled = true;
							merchandize.enabled = true;
							assets.enabled = true;
							survey.enabled = true;

						}
						noSales.enabled = true;
					}
				}
			}

			// The list order is fixed regardless of flow positions: stock take, invoice or order,
			// returns, collections, the slot-1 entries, then no-sales and print.
			if(menuSlots.get(4).getOrder() != 0)
				menuItems.add(returns);

			if(menuSlots.get(0).getOrder() != 0)
				menuItems.add(collections);


			if(menuSlots.get(1).getOrder() != 0) {
				// Variants 3 and 7 or above fall to the default and list only merchandize. The
				// order within each case is the order shown on screen.
				switch (menuVariant)
				{
					case 0: // survey
						menuItems.add(survey);
						break;
					case 1: // assets
						menuItems.add(assets);
						break;
					case 2: // survey & assets
						menuItems.add(assets);
						menuItems.add(survey);
						break;
					case 4:	// survey & task item
						menuItems.add(survey);
						menuItems.add(merchandize);
						break;
					case 5: // task item & assets
						menuItems.add(assets);
						menuItems.add(merchandize);
						break;
					case 6: // survey, task item & assets
						menuItems.add(survey);
						menuItems.add(assets);
						menuItems.add(merchandize);
						break;
					default:
						menuItems.add(merchandize);
				}
			}

			if(RouteSession.getRouteType() != 3) { // no sales and print are not shown for route type 3
				menuItems.add(noSales);
				menuItems.add(print);
			}

			// print is already in the list, so disabling the same object here still greys out the
			// listed entry.
			if(AppSettings.getTenantMode().equals("000"))
				print.enabled = false;

		}
		catch(Exception ex)
		{
			ErrorLogger.logError("loadOperationMenu", ex,this.getClass().getSimpleName() );
		}
	}

	/**
	 * Binds a new adapter over the current menuItems on each call. The tap handler ignores
	 * disabled entries. Screens in the flow call selectMenuItem with their slot id, not their item
	 * id: stock take is slot 2, order and invoice are slot 3, returns is slot 4, collections is
	 * slot 0, and item 5 is slot 1.
	 */
	public final void setupMenuList() {

		menuList = findViewById(R.id.lv_MainMenu);
		MenuAdapter lvAdapter = new MenuAdapter(this, menuItems);
		
		menuList.setAdapter(lvAdapter);
		menuList.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
				try
				{
					MenuItem menuItem=menuItems.get(position);

					int menuID = menuItem.id;
					if(!menuItem.enabled) {
						return;
					}
					switch (menuID) {
						case 0:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 0", getClass().getSimpleName(), 2, "NAV");
							// Stock take version 1 opens the newer screen. Any other value opens
							// the original one.
							if(RouteInfo.getStockTakeVersion() == 1)
								startActivity(new Intent(OperationMenu.this, StockTakeV2.class));
							else
								startActivity(new Intent(OperationMenu.this, StockTake.class));
							selectMenuItem(2);
							break;

						case 1:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 1", getClass().getSimpleName(), 2, "NAV");
							if (AppSettings.getVisitMode() == 1)
							{
								// The confirm prompt appears only when paidAmount is 0 and the tax
								// type is C, ignoring case. A null or other tax type, or any paid
								// amount, goes straight to checkAssetStatus.
								if (paidAmount!=0 || CustomerTaxInfo.getTaxType()==null || !CustomerTaxInfo.getTaxType().equalsIgnoreCase("C")) {
									checkAssetStatus();
								} else {
									new AlertDialog.Builder(OperationMenu.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(getString(R.string.MenuBtnText_Order))
											.setMessage(getString(R.string.Msg_Txt_continueOrderTaking))
											.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {
													checkAssetStatus();
												}
											})
											.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													// Answering No unlocks slot 3 and rebuilds the list
													// so its entries become tappable.
													menuSlots.get(3).setEnabled(1);
													loadOperationMenu();
													setupMenuList();
												}
											}).show();
								}
							} else if (RouteInfo.getOrderVersion()==0) {
								CustomerInventory inv = new CustomerInventory(OperationMenu.this);
								// Under order version 0, an order needs mandatory stock. Without
								// it, the OK button unlocks the stock-take slot and rebuilds the
								// list so stock take can be done first.
								if (inv.isMandatoryStockAvailable(CustomerInfo.getCustomerId()))
									checkAssetStatus();
								else
									new AlertDialog.Builder(OperationMenu.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(getString(R.string.Msg_Prompt))
											.setCancelable(false)
											.setMessage(getString(R.string.Msg_StockMandatory))
											.setNeutralButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {
													menuSlots.get(2).setEnabled(1);
													loadOperationMenu();
													setupMenuList();
												}
											}).show();
							}
							else {
								checkAssetStatus();
							}
							// show() does not block, so the next flow position is unlocked as soon
							// as the dialog appears, before the user answers it.
							selectMenuItem(3);
							break;

						case 2:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 2", getClass().getSimpleName(), 2, "NAV");
							checkAssetStatus();
							selectMenuItem(3);
							break;
						case 3:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 3", getClass().getSimpleName(), 2, "NAV");
							startReturnsDamages();
							selectMenuItem(4);
							break;
						case 4:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 4", getClass().getSimpleName(), 2, "NAV");
							// Collections advances the flow before anything opens, so the next
							// position unlocks even when there is no pending invoice.
							selectMenuItem(0);
							InvoiceDatabase invDb =new InvoiceDatabase(OperationMenu.this);

							// Collection mode 0 opens collections directly and mode 1 asks for
							// collection or allocation. Any other mode does nothing for this tap.
							if((invDb.countPendingInvoices()!=0) || (RouteInfo.getPendingInvoiceFlag()!=0))
							{
								if (RouteInfo.getCollectionMode() == 0) {
									Intent collectionsIntent = new Intent(OperationMenu.this, CollectionsV2.class);
									startActivity(collectionsIntent);
								}
								else if(RouteInfo.getCollectionMode()==1)
								{
									showCollectionOrAllocation();
								}
							}else
							{
								AlertDialog alertDialog = new AlertDialog.Builder(OperationMenu.this).create();
								alertDialog.setTitle(getString(R.string.Msg_Prompt));
								alertDialog.setMessage(getString(R.string.Msg_No_Pending_Invoice));
								alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
									ErrorLogger.logInfo("No pending invoice - Ok clicked", this.getClass().getSimpleName(), 3, "NAV");
			                    	((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			                    	if(alertDialog != null && alertDialog.isShowing()){
			                    		alertDialog.dismiss();}
			                    	// onResume is called directly to rebuild the menu and run the
			                    	// screen flow again after the message closes.
			                    	onResume();
			                    }
			                });
								alertDialog.show();
							}
							break;
						case 5:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 5", getClass().getSimpleName(), 2, "NAV");
							// Item id 5 is shared. Variant 7 means the default merchandize item,
							// and every other variant means the survey entry, whose screen depends
							// on the survey version.
							if(AppConfig.menuVariant != 7) {
                                if (RouteInfo.getSurveyVersion() == 1)
                                    startActivity(new Intent(OperationMenu.this, SurveyMenuV2.class));
                                else
                                    startActivity(new Intent(OperationMenu.this, SurveyMenu.class));
                            }
                            else
                                startActivity(new Intent(OperationMenu.this, MerchandizeMenu.class));
							selectMenuItem(1);
							break;
						case 6:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 6", getClass().getSimpleName(), 2, "NAV");
							// No-sales, print, asset tracking and task list never call
							// selectMenuItem, so they do not advance the screen flow.
							startNoSales();
							break;
						case 7:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 7", getClass().getSimpleName(), 2, "NAV");
							startPrintTransaction();
							break;

						case 8:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 8", getClass().getSimpleName(), 2, "NAV");
							startAssetTracking("OPERATIONMENU");
							break;

						case 9:
							ErrorLogger.logInfo("setListViewData -setOnItemClickListener Case 10", getClass().getSimpleName(), 2, "NAV");
							startActivity(new Intent(OperationMenu.this, TaskList.class));
							break;

						default:
							break;
					}
				}catch(Exception ex){
						ErrorLogger.logError("onItemClick", ex,this.getClass().getSimpleName() );
					}
			}
		});
	}

	/**
	 * checkAssetStatus shows this dialog for tax type N. It cannot be cancelled, and OK only
	 * dismisses it, so no order or invoice screen opens.
	 */
	public final void showNoAssetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(OperationMenu.this);
		builder.setTitle(getString(R.string.Msg_Prompt));
		builder.setMessage(getString(R.string.Msg_No_Asset)).setCancelable(false)
		.setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Both buttons open CollectionsV2 and differ only in the allocation extra: false for
	 * collection, true for allocation.
	 */
	public final void showCollectionOrAllocation() {

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.Msg_Payments))
		.setMessage(getString(R.string.Msg_CollectionORAllocation))
		.setPositiveButton(getString(R.string.LblText_Collection), new DebouncedDialogClickListener() {


			public void handleDialogClick(DialogInterface dialog,int which) {
						Intent collectionsIntent = new Intent(OperationMenu.this, CollectionsV2.class);
						collectionsIntent.putExtra(CollectionsV2.allocationKey, false);
						startActivity(collectionsIntent);
						return;
			}
		})
		.setNegativeButton(getString(R.string.Msg_Allocation), new DebouncedDialogClickListener() {
			@Override
			public void handleDialogClick(DialogInterface dialog, int which) {
						Intent collectionsIntent = new Intent(OperationMenu.this, CollectionsV2.class);
						collectionsIntent.putExtra(CollectionsV2.allocationKey, true);
						startActivity(collectionsIntent);
						return;
			}
		})
		.show();
	}

	/**
	 * Unlocks every slot whose position is one past the tapped slot's position. With "30120":
	 * selectMenuItem(2) unlocks slot 3, selectMenuItem(3) unlocks slot 0, and selectMenuItem(0)
	 * finds no position 4. An unknown id leaves nextMenuOrder at 0 and unlocks the hidden slots.
	 */
	public final void selectMenuItem(int menuTag){
		lastMenuId = menuTag;
		int nextMenuOrder = 0;
		navCount++;
		for(int i=0;i<menuSlots.size();i++)
		{
			MenuSlot slot = menuSlots.get(i);
			if(slot.getId()==menuTag)
			{
				nextMenuOrder = slot.getOrder()+1;
				break;
			}
		}
		for(int i=0;i<menuSlots.size();i++)
		{
			// Slots that share a digit are unlocked together.
			if(menuSlots.get(i).getOrder() == nextMenuOrder)
				menuSlots.get(i).setEnabled(1);
		}
	}

	public final void startAssetTracking(String screenName)	{
		try
		{
			Intent intent = new Intent(OperationMenu.this, AssetTracking.class);
			intent.putExtra("SCREEN", screenName);
			// Request code 1 sends both the "OPERATIONMENU" and "FROMASSET" launches to the same
			// onActivityResult branch.
			startActivityForResult(intent, 1);
		}
		catch(Exception ex){
			ErrorLogger.logError("startAssetTracking", ex,this.getClass().getSimpleName() );
		}
	}

	/**
	 * Routes by customer tax type, ignoring case. Null, empty or R go straight on. N shows the
	 * no-asset dialog and stops. C with tax flag 0 opens asset tracking first, and its OK result
	 * continues the flow. Any other case goes straight on: order taking for route types 3 and 4,
	 * invoicing otherwise.
	 */
	public final void checkAssetStatus() {
		
		try 
		{
			if (CustomerTaxInfo.getTaxType() == null || CustomerTaxInfo.getTaxType().length() <= 0) {
				if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
				{
					startOrderTaking();
				} else {
					startInvoiceTakingActivity();
				}
				return;
			}
			if (CustomerTaxInfo.getTaxType().equalsIgnoreCase("R")) {
				if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
				{
					startOrderTaking();
				} else {
					startInvoiceTakingActivity();
				}
				return;
			}
			if (CustomerTaxInfo.getTaxType().equalsIgnoreCase("N")) {
				showNoAssetDialog();
				return;
			}
			if (CustomerTaxInfo.getTaxType().equalsIgnoreCase("C")) {
				if (CustomerTaxInfo.getTaxFlag() == 0) {
					startAssetTracking("FROMASSET");
				} else {
					if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
					{
						startOrderTaking();
					} else {
						startInvoiceTakingActivity();
					}
				}
			} else {
				if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
				{
					startOrderTaking();
				} else {
					startInvoiceTakingActivity();
				}
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("checkAssetStatus", ex,this.getClass().getSimpleName() );
		}
	}


	/**
	 * Seeds InvoiceManager with today's date and the customer code before any invoice screen
	 * opens. When a held invoice of type 2 exists, Accept resumes it with OrderType 1, and Discard
	 * deletes it and starts with OrderType 0. Invoice version 1 selects the newer screen.
	 */
	public final void startInvoiceProcess( ) {
		try
		{
			InvoiceManager.setNoSaleReason(AppUtils.currentDate("yyyy-MM-dd"));
			InvoiceManager.setTransactionNote(CustomerInfo.getCustomerCode());

			// The held-order table is prepared before it is counted or deleted from.
			HeldOrderHelper.createHeldOrderTable(this);
			if (HeldOrderHelper.getHeldOrderCountByType(this, (byte) 2) > 0) {
				new AlertDialog.Builder(OperationMenu.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.MenuBtnText_Invoice))
				.setMessage(getString(R.string.Msg_AcceptOrDiscardHeldInvoice))
				.setPositiveButton(getString(R.string.Msg_Accept), new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											ErrorLogger.logInfo("Start Invoice Process - Accept clicked", this.getClass().getSimpleName(), 3, "NAV");	
											((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
											Intent invoiceIntent;
											if(RouteInfo.getInvoiceVersion() == 1)
												invoiceIntent = new Intent(OperationMenu.this, InvoiceSalesV2.class);
											else
											invoiceIntent = new Intent(OperationMenu.this, InvoiceSales.class);
											invoiceIntent.putExtra("OrderType", 1);
											startActivity(invoiceIntent);
										}
									})
				.setNegativeButton(getString(R.string.Msg_Discard), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											ErrorLogger.logInfo("Start Invoice Process - Discard clicked", this.getClass().getSimpleName(), 3, "NAV");	
											((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
											HeldOrderHelper.deleteHeldOrder(OperationMenu.this, (byte) 2);
											Intent invoiceIntent;
											if(RouteInfo.getInvoiceVersion() == 1)
												invoiceIntent = new Intent(OperationMenu.this, InvoiceSalesV2.class);
										else
											invoiceIntent = new Intent(OperationMenu.this, InvoiceSales.class);
											invoiceIntent.putExtra("OrderType", 0x00);
											startActivity(invoiceIntent);
									}
								})
				.show();
			} else if(RouteInfo.getInvoiceVersion() == 1)
			{
				// With no held invoice, the screen opens without an OrderType extra.
				startActivity(new Intent(OperationMenu.this, InvoiceSalesV2.class));
			} else
			{
				startActivity(new Intent(OperationMenu.this, InvoiceSales.class));
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError("startInvoiceProcess", ex,this.getClass().getSimpleName() );
		}
	}

	public final void startInvoiceTakingActivity( ) {
		try
		{
			// Document type 2 skips the presold path. Otherwise, when presold is enabled and there
			// are presold orders or the route is 6, the presold screen opens after InvoiceManager
			// is seeded.
			if(AppUtils.toInt(AppSettings.getDocumentType()) == 2)
				startInvoiceProcess();
			else {
				if(AppConfig.presoldEnabled == 1)
				{
					if(PresoldOrderHelper.getPresoldOrderCount(this) > 0 || (RouteSession.getRouteType() == 6))
					{
						//Show Presold Order Data
						InvoiceManager.setNoSaleReason(AppUtils.currentDate("yyyy-MM-dd"));
						InvoiceManager.setTransactionNote(CustomerInfo.getCustomerCode());
						startActivity(new Intent(OperationMenu.this, PresoldOrder.class));
					}
					else
						startInvoiceProcess();
				}
				else
					startInvoiceProcess();
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError("startInvoiceTakingActivity", ex,this.getClass().getSimpleName() );
		}
	}

	public final void startNoSales( ) {
		try
		{
			// No-sales opens only while the customer has no orders. Otherwise a message explains
			// why it cannot proceed.
			if(!CategoryQueries.hasOrdersForCustomer(this, CustomerInfo.getCustomerCode()))
				startActivity(new Intent(OperationMenu.this, NoSales.class));
			else
			{
				AppUtils.showMessage(this,
						getString(R.string.Msg_Prompt), 
						getString(R.string.Msg_OrderAvailableCantProceedNoSale));
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError("startNoSales", ex,this.getClass().getSimpleName() );
		}
	}

	/**
	 * When the customer and route both enable the support app, the order is taken in that external
	 * app instead of here. Otherwise the order is chosen in this sequence: held order, pre-order,
	 * previous transaction, new order.
	 */
	public final void startOrderTaking( ) {
		try	{
			ErrorLogger.logInfo("startOrderTaking",this.getClass().getSimpleName(), 2, "NAV");

			HeldOrderHelper.createHeldOrderTable(this);
			if(RouteInfo.getOrderType() == 2) // Loading of orders from json
			{
				pendingOrderIds = OrderItemData.loadPendingOrderIds(CustomerInfo.getCustomerCode());
			}

			if(CustomerInfo.isSupportAppEnabled()  && RouteInfo.getSupportAppFlag()==1) {
				final XnappPreSalesMain main = (XnappPreSalesMain) getApplicationContext();
				String supportAppPackageName = AppSettings.getSupportAppPackage();
				ToastMessage toastMessage = null;

				if (!supportAppPackageName.isEmpty() ) {
					final PackageManager manager = getPackageManager();

					Intent supportAppIntent = manager.getLaunchIntentForPackage(supportAppPackageName);

					if (supportAppIntent != null) {
						// The external app starts in a fresh task and receives the principal,
						// tenant, customer and salesman codes plus the reset flag.
						supportAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						supportAppIntent.setAction("com.evdenor.xnapppresales.INTENT_ACTION_START_SALESMAN_SUPPORT_APP");
						supportAppIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINCIPLE_CODE", PrincipalConfig.getPrincipalCode());
						supportAppIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_TENANT_CODE", AppSettings.getTenantCode());
						supportAppIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_CODE", CustomerInfo.getCustomerId());
						supportAppIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_SALESMAN_CODE", SalesmanDao.getSalesmanCode());
						supportAppIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_RESET_SUPPORT_DB", AppConfig.resetSupportAppDb);
						startActivity(supportAppIntent);
						// The reset request is cleared and saved to the AppConfig preferences
						// after launch, so only one launch asks the external app to reset its
						// data.
						AppConfig.resetSupportAppDb = 0;
						SharedPreferences configSharedPreferences = getSharedPreferences("AppConfig", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = configSharedPreferences.edit();
						editor.putInt("RESETSUPPORTAPPDB", AppConfig.resetSupportAppDb);
						editor.apply();
					} else {
						try {
							// When the package is not installed, its store page is opened with the
							// market scheme. If no activity handles that scheme, the web listing
							// is opened instead, and an install toast is shown either way.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + supportAppPackageName)));
						} catch (ActivityNotFoundException exception) {
							Intent openGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + supportAppPackageName));
							startActivity(openGooglePlay);
						}
						toastMessage = ToastMessage.create(this, "Please Install Salesman Support App", ToastMessage.longDuration);
					}

				} else {
					toastMessage = ToastMessage.create(this, "Salesman Support Application Package Name Not Valid", ToastMessage.longDuration);
				}

				if (toastMessage != null)
					toastMessage.show();
			} else {
				// A held order is counted using AppFlags.enabled as the type. Accept resumes it as
				// order type 1. Discard deletes it and then checks for pre-orders.
				if (HeldOrderHelper.getHeldOrderCountByType(this, (byte)AppFlags.enabled) > 0)
				{
					ErrorLogger.logInfo("HeldOrder alert", this.getClass().getSimpleName(), 2, "NAV");
					new AlertDialog.Builder(OperationMenu.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_AcceptOrDiscardHeldOrder))
							.setPositiveButton(getString(R.string.Msg_Accept), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									ErrorLogger.logInfo("HeldOrder alert accept clicked", this.getClass().getSimpleName(), 2, "NAV");
									((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
									startOrderTakingActivity(1, false, false);
								}
							})
							.setNegativeButton(getString(R.string.Msg_Discard), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ErrorLogger.logInfo("HeldOrder alert discard clicked", this.getClass().getSimpleName(), 2, "NAV");
									((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
									HeldOrderHelper.deleteHeldOrder(OperationMenu.this, (byte)AppFlags.enabled);
									// A pre-order exists when order version 1 finds a held order
									// for the customer, or when pending ids were loaded from json.
									if ((RouteInfo.getOrderVersion() == 1 && heldOrders.hasHeldOrder(CustomerInfo.getCustomerCode())) ||
											(pendingOrderIds != null && pendingOrderIds.size() > 0)) {
										new AlertDialog.Builder(OperationMenu.this)
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setTitle(getString(R.string.MenuBtnText_Order))
												.setMessage(getString(R.string.Msg_AcceptPreOrder))
												.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int which) {
														ErrorLogger.logInfo("PreOrder from json alert accept clicked", this.getClass().getSimpleName(), 2, "NAV");
														((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
														startOrderTakingActivity(4, false, true);
													}
												})
												.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														ErrorLogger.logInfo("PreOrder from json  alert discard clicked", this.getClass().getSimpleName(), 2, "NAV");
														((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

														// Declining the pre-order opens the previous
														// transaction screen when that feature is on and one
														// exists. Otherwise a new order of type 0 starts.
														if (AppConfig.previousTransactionEnabled == 1 && OrderCalculator.hasPreviousTransaction(OperationMenu.this, app.connected, AppFlags.enabled)) {
															ErrorLogger.logInfo("start previous transaction", this.getClass().getSimpleName(), 2, "NAV");
															Intent intent = new Intent(OperationMenu.this, PreviousTransaction.class);
															startActivity(intent);
														} else {
															ErrorLogger.logInfo("start new order", this.getClass().getSimpleName(), 2, "NAV");
															startOrderTakingActivity(0, false, false);
														}
													}
												}).show();
									} else {
										startOrderTakingActivity(0, false, false);
									}
								}
							}).show();
				} else if ((RouteInfo.getOrderVersion() == 1 && heldOrders.hasHeldOrder(CustomerInfo.getCustomerCode())) ||
						(pendingOrderIds != null && pendingOrderIds.size() > 0)) {
					new AlertDialog.Builder(OperationMenu.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_AcceptPreOrder))
							.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									ErrorLogger.logInfo("PreOrder from json alert accept clicked", this.getClass().getSimpleName(), 2, "NAV");
									((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
									startOrderTakingActivity(4, false, true);
								}
							})
							.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ErrorLogger.logInfo("PreOrder from json  alert discard clicked", this.getClass().getSimpleName(), 2, "NAV");
									((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

									if (AppConfig.previousTransactionEnabled == 1 && OrderCalculator.hasPreviousTransaction(OperationMenu.this, app.connected, AppFlags.enabled)) {
										ErrorLogger.logInfo("start previous transaction", this.getClass().getSimpleName(), 2, "NAV");
										Intent intent = new Intent(OperationMenu.this, PreviousTransaction.class);
										startActivity(intent);
									} else {
										ErrorLogger.logInfo("start new order", this.getClass().getSimpleName(), 2, "NAV");
										startOrderTakingActivity(0, false, false);
									}
								}
							}).show();
				} else if (AppConfig.previousTransactionEnabled == 1 && OrderCalculator.hasPreviousTransaction(OperationMenu.this, app.connected, AppFlags.enabled)) {
					ErrorLogger.logInfo("start previous transaction",this.getClass().getSimpleName(), 2, "NAV");
					Intent intent = new Intent(OperationMenu.this, PreviousTransaction.class);
					startActivity(intent);
				} else {
					//region start order
					ErrorLogger.logInfo("start new order", this.getClass().getSimpleName(), 2, "NAV");
					startOrderTakingActivity(0, false, false);
					//endregion
				}
		}
		}
		catch(Exception ex){
			ErrorLogger.logError("startOrderTaking", ex,this.getClass().getSimpleName() );
		}

	}

	/**
	 * Every call here passes false for isFromOverduePrompt, so the PreOrder extra is always false.
	 */
	public final void startOrderTakingActivity(int type,boolean isFromOverduePrompt, boolean showPreOrder) {
		try
		{

			// The pre-order screen opens only for order type 2. There, OrderCalculator state is
			// not reset. With any other order type, type 4 goes to the normal order screen.
			if(RouteInfo.getOrderType()==2 && showPreOrder==true) {
				Intent intentPreOrderTrans = new Intent(OperationMenu.this, PreOrderTransaction.class);
				intentPreOrderTrans.putExtra("isFromOperationMenu",true);
				startActivity(intentPreOrderTrans);
			}
			else {
				// Static order state is reset and seeded before the order screen reads it. The
				// short cast keeps only the low 16 bits of the document number, so 40000 becomes
				// -25536.
				OrderCalculator.resetState();
				//added for setting New Document State
				OrderCalculator.setDocumentNumber((short) RouteSession.getDocumentNumber());
				OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
				OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());

				Intent orderIntent = null;
				// Any order version other than 0 opens the newer order screen.
				if (RouteInfo.getOrderVersion()!=0) {
					orderIntent = new Intent(OperationMenu.this, OrderTakingV2.class);
				} else {
					orderIntent = new Intent(OperationMenu.this, OrderTaking.class);
				}
				orderIntent.putExtra("OrderType", type);
				orderIntent.putExtra("PreOrder", isFromOverduePrompt);
				startActivity(orderIntent);
			}
		}
		catch (Exception ex) {
			ErrorLogger.logError("startOrderTakingActivity", ex,this.getClass().getSimpleName() );
		}
	}


	public final void startPrintTransaction( ) {
		startActivity(new Intent(OperationMenu.this, PrintTransaction.class));
	}

	public final void startReturnsDamages( ) {
		
		try
		{
			Intent returnIntent = null;

			// Order routes 3 and 4 load previous return headers and details into static cursors on
			// ReturnsDamages, which that screen shares. When edit is enabled and the details have
			// rows, PreviousTransaction opens in edit mode 2.
			if (RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3) {
				OrderCalculator.resetState();
				OrderCalculator orderCalculator = new OrderCalculator(this);
				ReturnsDamages.cachedItemsCursor = orderCalculator.getPreviousReturnHeaders(app.connected);
				ReturnsDamages.previousTransactionCursor = orderCalculator.getPreviousReturnDetails(app.connected);

				if (AppConfig.editReturnsEnabled == 1 && ReturnsDamages.previousTransactionCursor.getCount() > 0) {
					returnIntent = new Intent(OperationMenu.this, PreviousTransaction.class);
					returnIntent.putExtra("EDIT_TRANSACTION", 2);
				} else {
					// The document number, date and customer are seeded only when no details are
					// already loaded, so loaded details keep their own state.
					if(!OrderCalculator.isDetailsLoaded())
					{
						//added for setting New Document State
						OrderCalculator.setDocumentNumber((short) RouteSession.getDocumentNumber());
						OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
						OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
					}
					returnIntent = new Intent(OperationMenu.this, ReturnsDamages.class);
				}
				startActivity(returnIntent);
			} else {
				// Invoice routes reset and seed InvoiceManager instead of OrderCalculator.
				InvoiceManager.reset();
				//added for setting New Document State
				InvoiceManager.setShortFlag((short) RouteSession.getDocumentNumber());
				InvoiceManager.setNoSaleReason(AppUtils.currentDate("yyyy-MM-dd"));
				InvoiceManager.setTransactionNote(CustomerInfo.getCustomerCode());
				returnIntent = new Intent(OperationMenu.this, ReturnsDamages.class);
				startActivity(returnIntent);
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("startReturnsDamages", ex,this.getClass().getSimpleName() );
		}
	}

	/**
	 * Runs on every resume and may click the next unlocked entry. A customer-profile caller never
	 * auto-navigates and only gets the pending auto-exit. A perfect-store caller always gets the
	 * survey of type 6 with request code 2.
	 */
	public final void runScreenFlow(){
		try {
			String menuFlags = RouteInfo.getMenuFlags();
			String callingClass = getIntent().getStringExtra("Calling Class");
			if(callingClass != null) {
				if(callingClass.equals("CustomerProfile")) {
					if(AppConfig.autoOpenFlag == 1 && pendingAutoOpen)
					{
						confirmExit(0);
						pendingAutoOpen = false;
					}

					return;
				} else
				if(callingClass.equals("PerfectStore")) {
					SurveyDao surveyDao = new SurveyDao(this);
					int surveyId = surveyDao.getSurveyIdByType(6);		//Perfect Store
					Intent intent = new Intent(this, Survey.class);
					intent.putExtra(Survey.surveyIdKey, surveyId);
					intent.putExtra(Survey.sourceKey, callingClass);
					// The survey is told whether a response already exists for this survey id.
					if(!surveyDao.hasSurveyResponse(surveyId))
						intent.putExtra(Survey.hasResponseKey, false);
					else
						intent.putExtra(Survey.hasResponseKey, true);
					startActivityForResult(intent, 2);
					return;
				}
			}
			boolean runFlow = false;
			// The flow runs when screen flow is enabled and the flags are not "11111", that is,
			// five slots all at position 1. On the first resume only, a '0' at the eighth
			// character of the layout code also turns it on, which needs that code to be at least
			// eight characters long.
			if(AppConfig.screenFlowEnabled == 1 && !menuFlags.equals("11111"))
				runFlow = true;
			if(firstRun) {
				firstRun = false;
				char menuFlagMode = AppConfig.menuLayoutCode.charAt(7);
				if(menuFlagMode=='0')
					runFlow=true;
			}
			// Automatic navigation also needs offline mode, customer status 1, no credit block,
			// and fewer than five menu selections so far.
			if(runFlow && !app.connected && CustomerInfo.getCustomerStatus() == 1 && (CreditControl.isBlocked() == 0) && (navCount < 5)) {
				int menuID = -1;
				int enabledOrder = 0;
				// The next target is the slot index whose position is one past the last opened
				// slot. With "30120" after stock take (slot 2, position 1), position 2 is found at
				// index 3, the invoice or order entry. No match leaves -1, and the flow stops.
				if(lastMenuId != -1) {
					for(int i=0;i<menuSlots.size();i++)
					{
						MenuSlot slot = menuSlots.get(i);
						if(slot.getId() == lastMenuId)
						{
							enabledOrder = slot.getOrder()+1;
							break;
						}
					}
					for(int i=0;i<menuSlots.size();i++)
					{
						if(menuSlots.get(i).getOrder() == enabledOrder)
						{
							menuID = i;
							break;
						}
					}
				} else {
					// Before any selection, the flow starts at the first slot whose position is 1.
					for(int i=0;i<menuSlots.size();i++)
						if(menuSlots.get(i).getOrder() == 1)
						{
							menuID = i;
							break;
						}
				}

				String menuTitle="";
				switch (menuID) {
					case 0:
						menuTitle = getString(R.string.MenuBtnText_Collections);
						break;
					case 1:
						// Only one slot-1 title can be clicked. Variants 3 and 5 target the task
						// item, even though variant 5 lists assets first.
						switch (AppConfig.menuVariant) {
							case 0:
							case 2:
							case 4:
							case 6:
								menuTitle = getString(R.string.MenuBtnText_Survey);
								break;
							case 1:
								menuTitle = getString(R.string.TitleText_AssetTracking);
								break;
							case 3:
							case 5:
								menuTitle = getString(R.string.MenuBtnText_TaskItem);
								break;
							default:
								menuTitle = getString(R.string.MenuBtnText_Merchandize);
								break;
						}
						break;
					case 2:
						menuTitle = getString(R.string.MenuBtnText_StockTake);
						break;
					case 3:
						if (RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)
							menuTitle = getString(R.string.MenuBtnText_Order);
						else {
							if (AppUtils.toInt(AppSettings.getDocumentType()) == 2) {
								menuTitle = getString(R.string.MenuBtnText_Delivery_Note);
							} else if (RouteSession.getRouteType() == 6) //Delivery
								menuTitle = getString(R.string.MenuBtnText_Delivery);
							else //Invoice
								menuTitle = getString(R.string.MenuBtnText_Invoice);
						}
						break;
					case 4:
						menuTitle = getString(R.string.MenuBtnText_Returns);

						break;
					default:
						return;
				}
				// The click goes through the normal tap handler, so a disabled entry is ignored
				// and an enabled one advances the flow exactly as a tap would.
				performClickByTitle(menuTitle);
			} else {
				// When the flow does not run, a pending auto-open still exits the visit.
				if(AppConfig.autoOpenFlag == 1 && pendingAutoOpen)
				{
					confirmExit(0);
					pendingAutoOpen = false;
				}
			}
		} catch (NumberFormatException e) {
			ErrorLogger.logError("performScreenFlow", e, this.getClass().getSimpleName() );
		} catch (Exception e) {
			ErrorLogger.logError("performScreenFlow", e, this.getClass().getSimpleName() );
		}
	}

	/**
	 * Clicks the first entry whose title matches, passing its position as both position and id. A
	 * hidden entry has no match, so nothing happens.
	 */
	public final void performClickByTitle(String menuTitle) {
		try{
		for (int i = 0; i <  menuItems.size() ; i++) {
			if (menuItems.get(i).title.equals(menuTitle)) {
				menuList.performItemClick(getCurrentFocus(), i, i);
				break;
			}
		}}catch(Exception ex)
		{
			ErrorLogger.logError("performClick", ex,this.getClass().getSimpleName() );
		}
	}


	/**
	 * Clears the customer's no-sale transaction and returns whether a sales transaction exists.
	 * When there are neither sales nor collections (type 4) and no-sale mode is 1, it fills a
	 * NoSaleTransaction of type 4 with the division, visit key and customer code. Any exception is
	 * logged and the method returns false.
	 */
	public boolean checkGeoCodeMatch() {
		boolean hasSales = false;
		try 
		{

			OrderCalculator oc = new OrderCalculator(this);
			oc.clearNoSaleTransaction(CustomerInfo.getCustomerId());
			hasSales = oc.hasSalesTransaction(CustomerInfo.getCustomerId());
			boolean hasCollection = oc.hasTransactionOfType(CustomerInfo.getCustomerId(), 4);
			VisitKeyManager vkm = new VisitKeyManager(this);
			if ((!hasSales && !hasCollection) && AppConfig.noSaleMandatoryMode == 1) {
				NoSaleTransaction noSale = new NoSaleTransaction(this);
				noSale.setTransactionType(4);
				noSale.setDivisionId(CreditControl.getDivisionId());
				noSale.setVisitKey(vkm.getVisitKey());
				noSale.setCustomerCode(CustomerInfo.getCustomerCode());
			}
		} 
		catch (Exception ex) 
		{
			ErrorLogger.logError("setGeoCodeMatchAndAutoNoSales", ex,this.getClass().getSimpleName() );
		}
		return hasSales;
	}

}
