package com.evdenor.xnapppresales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.BeatSelection;
import com.evdenor.xnapppresales.forms.CustomerProfile;
import com.evdenor.xnapppresales.forms.CustomerProfileV1;
import com.evdenor.xnapppresales.forms.CustomerSelection;
import com.evdenor.xnapppresales.forms.Login;
import com.evdenor.xnapppresales.forms.MainMenu;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;

import messaging.ChatManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A run from the program's start, as a user goes: TestBackend.start(route) (what a past licence check stored,
 * SQLCONNECTIONNAME naming the sample route), MainMenu with the launcher intent, start of day on XnappSync (the
 * route's download), login 1234, then the menus. Each screen is built by Robolectric from the intent that the
 * last screen started. Tests call TestBackend.stop() after.
 */
public class Journey {

	public XnappPreSalesMain app;
	public ActivityController<MainMenu> menuController;
	public MainMenu menu;

	/** From the start on the pre-sales route to the main menu, logged in. */
	public static Journey start() throws Exception {
		return start(TestBackend.PRE_SALES);
	}

	/** From the start on the route of the connection name (TestBackend.PRE_SALES / VAN_SALES) to the main menu. */
	public static Journey start(String route) throws Exception {
		Journey journey = new Journey();
		journey.app = TestBackend.start(route);
		// A new process: no screen holds the chat receiver (a screen that an earlier test left resumed keeps the flag set),
		// no chat is open.
		ChatManager.getInstance().groupCode = ChatManager.getInstance().chatTitle = ChatManager.getInstance().groupName = "";
		XnappBaseActivity.receiverRegistered = false;
		XnappBaseFragmentActivity.receiverRegistered = false;
		journey.menuController = Robolectric.buildActivity(MainMenu.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		journey.menu = journey.menuController.get();
		Intent syncIntent = next(journey.menu, XnappSync.class);
		XnappSync sync = Robolectric.buildActivity(XnappSync.class, syncIntent).setup().get();
		// Start of day: confirm, the download runs against the stand-in, confirm its end.
		journey.app.retryCount = 1;
		sync.handleMenuClick(0);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		confirm(waitForDialog(sync.getString(R.string.Msg_DownloadCompleteSuccess)));
		finishSync(sync);
		shadowOf(journey.menu).receiveResult(syncIntent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
		Intent loginIntent = next(journey.menu, Login.class);
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		if (!login.login("1234")) {
			throw new AssertionError("login refused: " + login.messageText.getText());
		}
		shadowOf(journey.menu).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		journey.mainMenu();
		return journey;
	}

	/** The main menu, shown again (as when the user comes back to it): its list rebuilt from the settings. */
	public MainMenu mainMenu() {
		// what the login's result started (the pre-sales route opens its beat selection) is left behind
		while (shadowOf(menu).getNextStartedActivity() != null) {
		}
		menuController.pause().resume();
		idle();
		return menu;
	}

	/** Taps the main menu's entry labelled with the string label and returns the screen it started. */
	public Activity tapMainMenu(int label) {
		return tap(mainMenu(), menu.getString(label));
	}

	/** Round (pre-sales and van menu): the beat selection (BeatSelection, or BeatSelectionV2 by BeatVersion). */
	public BeatSelection round() {
		return (BeatSelection) tapMainMenu(R.string.MenuBtnText_Round);
	}

	/** The errors that the app logged after the log's length was mark ("" when none). */
	public static String errorsSince(long mark) throws java.io.IOException {
		String log = new String(java.nio.file.Files.readAllBytes(ErrorLogger.getLogFile().toPath()), java.nio.charset.StandardCharsets.UTF_8);
		StringBuilder errors = new StringBuilder();
		for (String line : log.substring((int) Math.min(mark, log.length())).split("\n")) {
			if (line.contains(" | E | ")) {
				errors.append(line).append("\n");
			}
		}
		return errors.toString();
	}

	/** Round, then the beat at position (0: the first beat): the customer selection (V2 by BeatVersion). */
	public CustomerSelection beat(int position) throws Exception {
		BeatSelection beats = round();
		long logMark = ErrorLogger.getLogFile().length();
		tapRow(beats.beatList, position);   // the tap starts the customer selection at once
		Intent next = nextStarted(beats);
		if (next == null) {
			throw new AssertionError(beats.beats.size() + " beats listed, none started the customer selection; logged: " + errorsSince(logMark));
		}
		return (CustomerSelection) build(next);
	}

	/**
	 * Round, beat 1, then the customer of code (C1001, C1002): its profile as it opened (CustomerProfile, or
	 * CustomerProfileV1 by LayoutVersion).
	 */
	public Activity customer(String customerCode) throws Exception {
		CustomerSelection selection = beat(0);
		for (int i = 0; i < selection.shownCustomers.size(); i++) {
			if (customerCode.equals(selection.shownCustomers.get(i).getCustomerCode())) {
				tapRow(selection.listView, i);
				return build(nextStarted(selection));
			}
		}
		throw new AssertionError("customer " + customerCode + " not listed");
	}

	/** Round, beat 1, the customer's profile, then its Next: the visit's OperationMenu. */
	public OperationMenu visit(String customerCode) throws Exception {
		Activity profile = customer(customerCode);
		Intent next = started(profile, OperationMenu.class);
		if (next == null) {
			// the profile stays open (configFlags position 4 not '0'): Next
			if (profile instanceof CustomerProfile) {
				((CustomerProfile) profile).btnNext(null);
			} else {
				((CustomerProfileV1) profile).btnNext();
			}
			idle();
			next = started(profile, OperationMenu.class);
		}
		if (next == null) {
			throw new AssertionError("the profile of " + customerCode + " started no visit");
		}
		return Robolectric.buildActivity(OperationMenu.class, next).setup().get();
	}

	// ---------------------------------------------------------------- taps and screens

	/**
	 * Taps the entry whose text is label in the screen's menu list (R.id.lv_MainMenu: MainMenu, OperationMenu,
	 * InfoMenu, EndDayMenu ...) and returns the screen that it started (null when it started none).
	 */
	public static Activity tap(Activity screen, String label) {
		ListView list = screen.findViewById(R.id.lv_MainMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (label.equals(labelOf(item))) {
				tapRow(list, i);
				Intent next = nextStarted(screen);
				return next == null ? null : build(next);
			}
		}
		throw new AssertionError("no entry " + label + " in " + screen.getClass().getSimpleName());
	}

	/** The text of a menu entry (the menus' item classes hold it as label or title). */
	public static String labelOf(Object item) {
		for (String name : new String[]{"label", "title"}) {
			try {
				return String.valueOf(item.getClass().getField(name).get(item));
			} catch (ReflectiveOperationException e) {
				// the other name
			}
		}
		return String.valueOf(item);
	}

	/** A tap on a list row; the clock moves on first, as the app drops double taps. */
	public static void tapRow(ListView list, int position) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** The last intent of a screen that the screen started (null when none); Robolectric hands them newest first. */
	public static Intent nextStarted(Activity screen) {
		Intent last = null;
		Intent intent;
		while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && last == null) {
				last = intent;
			}
		}
		return last;
	}

	/** The intent of the screen cls that the activity started (asserts that it did). */
	public static Intent next(Activity activity, Class<?> cls) {
		Intent intent = started(activity, cls);
		if (intent == null) {
			throw new AssertionError(cls.getSimpleName() + " not started by " + activity.getClass().getSimpleName());
		}
		return intent;
	}

	/** The intent of the screen cls that the activity started since the last look (null when none). */
	public static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** The screen cls that the activity started, built from its intent. */
	public static <T extends Activity> T build(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/** The screen that the intent names, built from it. */
	@SuppressWarnings("unchecked")
	public static Activity build(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** After the download's end was confirmed: the media that the download names (the task images) are taken. */
	public static void finishSync(XnappSync sync) throws InterruptedException {
		idle();
		// The media that the download names (the task images): the user takes them (Yes), the screen then closes.
		AlertDialog media = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (!sync.isFinishing() && media != null && media.isShowing()
				&& sync.getString(R.string.Msg_Continue_Media_Download).contentEquals(shadowOf(media).getMessage())) {
			confirm(media);
			for (int i = 0; i < 300 && !sync.isFinishing(); i++) {
				Thread.sleep(100);
				idle();
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows that the list (a ListView or ExpandableListView) of the screen lays out on screen once it is drawn. */
	public static int rowsShown(Activity screen, int listId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup list = screen.findViewById(listId);
		return list.getGlobalVisibleRect(new Rect()) ? list.getChildCount() : 0;
	}

	/** The views under root that show whole on screen (none cut off by a list or the window), "id=text" each in layout order. */
	public static List<String> shown(View root) {
		List<String> views = new ArrayList<>();
		if (root instanceof ViewGroup) {
			for (int i = 0; root.isShown() && i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(shown(((ViewGroup) root).getChildAt(i)));
			}
		} else {
			Rect rect = new Rect();
			if (root.isShown() && root.getGlobalVisibleRect(rect) && rect.width() == root.getWidth() && rect.height() == root.getHeight()) {
				String id = root.getId() >>> 24 == 0x7f ? root.getResources().getResourceEntryName(root.getId()) : "";
				views.add(root instanceof TextView ? id + "=" + ((TextView) root).getText() : id);
			}
		}
		return views;
	}

	/** Runs the main looper until an alert dialog with the message shows (any message when null), at most 30 s. */
	public static AlertDialog waitForDialog(String message) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
					&& (message == null || message.contentEquals(shadowOf(dialog).getMessage()))) {
				return dialog;
			}
			Thread.sleep(100);
		}
		AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		throw new AssertionError("no dialog " + message + "; last: " + (last == null ? null : shadowOf(last).getMessage())
				+ "; calls: " + (TestBackend.server == null ? "" : TestBackend.server.calls));
	}

	/** Taps the dialog's positive button; the clock is moved on first, as the app drops double taps. */
	public static void confirm(AlertDialog dialog) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
