package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.data.OrderCalculator;
import app.util.AppConfig;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The settings screen from the main menu's Settings: its pickers, addresses and dates. */
@RunWith(RobolectricTestRunner.class)
public class ConfigV1Test {

	@After
	public void tearDown() {
		app.util.AppConfig.defaultUnitCode = app.util.AppConfig.defaultFilter = "";   // the unit picked here, which the order and invoice keypads open on
		OrderCalculator.resetState();              // the theme test's order screen
		TestBackend.stop();
	}

	/** Taps the picker button and the choice at position which in the list it opens. */
	public static void pick(Button button, int which) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		button.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		shadowOf(dialog.getListView()).performItemClick(which);
		Journey.idle();
	}

	public static void done(ConfigV1 config) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		config.footerToolbar.getMenu().performIdentifierAction(R.id.item_done, 0);
		Journey.idle();
	}

	@Test
	public void pickersSaveTheChosenLanguageUomAndPrinterWithTheDayDates() throws Exception {
		Journey journey = Journey.start();
		OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		// the download's journey and delivery dates show (no printer address was stored yet)
		assertEquals(View.VISIBLE, config.findViewById(R.id.linJourneyDate).getVisibility());
		assertEquals(day(0), config.etJourneyDate.getText().toString());
		assertEquals(day(1), config.etDeliveryDate.getText().toString());

		pick(config.btnSpnLanguage, 4);
		pick(config.btnSpnDefaultUOM, 0);
		pick(config.btnSpnRoutePrinter, 7);
		assertEquals("ZebraRW420", config.btnSpnRoutePrinter.getText().toString());
		config.etPrinterBTAddr.setText("00:11:22:33:44:55");
		done(config);

		SharedPreferences prefs = journey.app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		String french = config.getString(R.string.LblText_French);
		assertEquals(french + "|CS|00:11:22:33:44:55", prefs.getString("LANGUAGE", "") + "|" + prefs.getString("DEFAULTUOM", "")
				+ "|" + prefs.getString("BTPRINTERADDRESS", ""));
		assertEquals(french, AppConfig.language);

		// opened again from the main menu that it returned to, it shows what was saved
		shadowOf(journey.menu).receiveResult(config.getIntent(), shadowOf(config).getResultCode(), null);
		ConfigV1 again = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		assertEquals(french + "|CS|00:11:22:33:44:55", again.btnSpnLanguage.getText() + "|" + again.btnSpnDefaultUOM.getText()
				+ "|" + again.etPrinterBTAddr.getText());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		again.onToolBarMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(4));   // More > About: the version as the sync screen reads it
		String about = ((android.widget.TextView) Journey.build(Journey.next(again, About.class)).findViewById(R.id.txt_ListMessage)).getText().toString();
		org.junit.Assert.assertTrue(about, about.contains("\nVersion : 1.0.0\nBuild : 1\n"));
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	@Test
	public void themePickedClosesTheSettingsAndRelaunchesTheMainMenuInIt() throws Exception {
		Journey journey = Journey.start();
		OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
		// Dark, Green, then Blue again: the relaunched main menu's window background, primary colour and overflow icon's tint
		// (Dark's screens after the menu: the beat selection's bar title reads in white, so do the settings' footer words on its bar,
		// the order screen draws the window background; Dark's and Green's dialogs: their Ok in a dark colour on the white)
		assertEquals(java.util.Arrays.asList("#FFFAFAFA #FF1A3A5C #FFFFFFFF", "#FFE0E0E0 #FF212121 #FFFFFFFF #FFFFFFFF #FF212121 #FFFFFFFF #FF000000 #FFE0E0E0",
				"#FFE8F5E9 #FF388E3C #FFFFFFFF #FF1B5E20", "#FFFAFAFA #FF1A3A5C #FFFFFFFF"),
				java.util.Arrays.asList(colours(journey.menu), colours(pickTheme(journey, 2)) + title(journey.round()) + footer(journey) + okButton(journey) + order(journey),
						colours(pickTheme(journey, 1)) + okButton(journey), colours(pickTheme(journey, 0))));
		assertEquals("", OrderTakingTest.errorsLogged());
		AppConfig.theme = AppConfig.appTheme = AppConfig.themeId = 0;
	}

	/** Settings > More > Theme Selector, the theme at position: the main menu that closing the settings relaunches. */
	static MainMenu pickTheme(Journey journey, int position) {
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		config.onToolBarMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(3));   // More > Theme Selector
		android.content.Intent picker = Journey.next(config, ThemeSelector.class);
		ThemeSelector themes = (ThemeSelector) Journey.build(picker);
		Journey.tapRow((android.widget.ListView) themes.findViewById(R.id.lv_MenuList), position);
		shadowOf(config).receiveResult(picker, shadowOf(themes).getResultCode(), null);
		shadowOf(journey.menu).receiveResult(config.getIntent(), shadowOf(config).getResultCode(), null);
		assertEquals(true, config.isFinishing() && journey.menu.isFinishing());
		android.app.AlarmManager alarms = journey.app.getSystemService(android.app.AlarmManager.class);
		journey.menuController = org.robolectric.Robolectric.buildActivity(MainMenu.class,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).setup();
		journey.menu = journey.menuController.get();
		return journey.mainMenu();
	}

	/** The window background that the screen draws, its header bar's colour (the theme's primary colour) and the bar's overflow icon's tint. */
	static String colours(android.app.Activity screen) {
		androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.toolbar_header);
		android.view.ViewGroup actions = (android.view.ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
		return String.format("#%08X #%08X #%08X", ((android.graphics.drawable.ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor(),
				((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor(),
				((android.widget.ImageView) actions.getChildAt(actions.getChildCount() - 1)).getImageTintList().getDefaultColor());
	}

	/** The settings' footer password dialog (advanced settings): its Ok's text colour, " #AARRGGBB"; then Cancel and Back. */
	static String okButton(Journey journey) {
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		config.footerToolbar.getMenu().performIdentifierAction(131, 0);
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String colour = String.format(" #%08X", password.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
		password.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(journey.menu).receiveResult(config.getIntent(), android.app.Activity.RESULT_CANCELED, null);   // Back
		return colour;
	}

	/** The order screen of C1001's visit: the colour that its root draws, " #AARRGGBB". */
	static String order(Journey journey) throws Exception {
		assertEquals("", OrderTakingTest.errorsLogged());
		OperationMenu visit = journey.visit("C1001");
		OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();   // past the profile's map, logged before it exists (as OrderTakingTest.open)
		android.app.Activity order = OrderTakingTest.loaded((TransactionBase) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order)));
		android.view.ViewGroup content = order.findViewById(android.R.id.content);
		return String.format(" #%08X", ((android.graphics.drawable.ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}

	/** The settings' footer bar's colour and its More's, " #AARRGGBB #AARRGGBB". */
	static String footer(Journey journey) {
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		String colours = String.format(" #%08X #%08X", ((android.graphics.drawable.ColorDrawable) config.footerToolbar.getBackground()).getColor(),
				((android.widget.TextView) config.footerToolbar.findViewById(R.id.item_one_click)).getCurrentTextColor());
		shadowOf(journey.menu).receiveResult(config.getIntent(), android.app.Activity.RESULT_CANCELED, null);   // Back
		return colours;
	}

	/** The colour of the header bar's title, " #AARRGGBB". */
	static String title(android.app.Activity screen) {
		android.view.ViewGroup bar = screen.findViewById(R.id.toolbar_header);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof android.widget.TextView) {
				return String.format(" #%08X", ((android.widget.TextView) bar.getChildAt(i)).getCurrentTextColor());
			}
		}
		return "";
	}

	/** Settings, then the footer's advanced settings behind the route's journey setup password (4321). */
	static ConfigAdvancedSettingsV1 advanced(Journey journey) {
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		config.footerToolbar.getMenu().performIdentifierAction(131, 0);
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(password).getView()).setText("4321");
		Journey.confirm(password);
		return Journey.build(config, ConfigAdvancedSettingsV1.class);
	}

	@Test
	public void advancedSettingsKeepTheServiceEntered() throws Exception {
		Journey journey = Journey.start();
		ConfigAdvancedSettingsV1 settings = advanced(journey);
		settings.etRootURL.setText("http://127.0.0.1:8099/");
		settings.etConnectionName.setText("OtherConnection");
		settings.swAllowBlankDownload.setChecked(true);
		settings.etReportEmailId.setText("reports@example.com");
		pick(settings.btnScreenSize, 2);
		settings.saveAndFinish();

		// the entered root keeps the service path of the default URL
		String path = AppConfig.defaultUrl.substring(AppConfig.defaultUrl.indexOf("/", AppConfig.defaultUrl.indexOf("//") + 2));
		assertEquals("http://127.0.0.1:8099" + path, journey.app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("WEBSERVICEURL", ""));
		assertEquals(1, journey.app.retryCount);
		ConfigAdvancedSettingsV1 again = advanced(journey);
		assertEquals("http://127.0.0.1:8099", again.etRootURL.getText().toString());
		assertEquals("OtherConnection", again.etConnectionName.getText().toString());
		assertEquals("reports@example.com", again.etReportEmailId.getText().toString());
		assertEquals(again.getString(R.string.LblText_LargeScreen), again.btnScreenSize.getText().toString());
		journey.app.retryCount = 0;
	}

	/** The download's day plus days, as the settings show it. */
	static String day(int days) {
		return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** Touches the date field and picks the day of December 2026 in the picker it opens. */
	static void pickDate(ConfigV1 config, EditText field, int day) {
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, day);
		Journey.confirm(picker);
	}

	@Test
	public void editableDatesArePickedSavedAndShownAgain() throws Exception {
		Journey journey = Journey.start(TestBackend.PRE_SALES + ".Dates");
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		pickDate(config, config.etJourneyDate, 3);
		pickDate(config, config.etDeliveryDate, 4);
		assertEquals("03/12/2026|04/12/2026", config.etJourneyDate.getText() + "|" + config.etDeliveryDate.getText());
		done(config);

		assertEquals("2026-12-03|2026-12-04", app.data.RouteSession.getJourneyDate() + "|" + app.data.RouteSession.getDeliveryDate());
		ConfigV1 again = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		assertEquals("03/12/2026|04/12/2026", again.etJourneyDate.getText() + "|" + again.etDeliveryDate.getText());
	}

	@Test
	public void sessionWithNoDeliveryDateHidesItsRowAndSavesThePickedJourneyDate() throws Exception {
		Journey journey = Journey.start(TestBackend.PRE_SALES + ".Dates.NoDelivery");
		ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
		assertEquals(View.GONE, config.findViewById(R.id.linDeliveryDate).getVisibility());
		assertEquals(day(0), config.etJourneyDate.getText().toString());
		pickDate(config, config.etJourneyDate, 3);
		done(config);
		assertEquals("2026-12-03|", app.data.RouteSession.getJourneyDate() + "|" + app.data.RouteSession.getDeliveryDate());
	}

	@Test
	public void repairCopyThatNoKeyOpensIsNotLoggedAsOpened() throws Exception {
		Journey journey = Journey.start();
		java.io.File copy = new java.io.File(app.util.AppConstants.storagePath + "/Repair/XnappPresalesDB_Repair.s3db");
		assertTrue(copy.delete() && copy.mkdir());   // a folder in place of the repair copy: no key opens it
		long mark = app.util.ErrorLogger.getLogFile().length();
		assertEquals(-1, new util.DbRepair(journey.app).getStatus());   // the repair fails, as it did
		String log = new String(java.nio.file.Files.readAllBytes(app.util.ErrorLogger.getLogFile().toPath()), "UTF-8").substring((int) mark);
		assertEquals(log, -1, log.indexOf("DB opened"));   // and the log does not say the copy opened
	}
}
