/*
 * Activity that shows the salesman's target dashboard and is the navigation hub between route
 * screens. onCreate may first raise an end-of-day sync alert, then binds the views, calls loadData
 * and, when quota is enabled, loadQuota. loadData reads target rows through QuotaQuery into
 * targetItems (top-level rows) and a second list of grouped child rows, then recomputes the sales
 * row with bindTargetRow before handing both lists to TargetListAdapter. bindTargetRow relies on
 * the targetRepository and targetItems that loadData sets first. Footer menu ids built in
 * prepareToolbarFooterOptionsMenu are handled in onToolbarItemSelected, and the results of the
 * screens it opens come back through onActivityResult.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.TargetListAdapter;
import app.data.AppSettings;
import app.data.QuotaQuery;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import model.SalesTarget;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DashBoardV2 extends XnappBaseActivity {
	/**
	 * Request code for the beat selection screen; when that screen returns RESULT_OK,
	 * onActivityResult finishes this activity with the same result.
	 */
	public static int beatRequestCode = 10;
	/**
	 * Request code for the B2B dashboard; a RESULT_OK from it is handled exactly like pressing
	 * next.
	 */
	public static int b2bRequestCode = 100;
	/**
	 * Replaced by a new instance in both loadData and loadQuota; bindTargetRow reads the quota and
	 * transaction values from whichever instance was set last.
	 */
	public QuotaQuery targetRepository;
	public ExpandableListView dashboardList;
	/**
	 * Top-level dashboard rows, rebuilt on every loadData; bindTargetRow looks up its row here by
	 * position.
	 */
	public ArrayList<SalesTarget> targetItems;
	/**
	 * Made visible only by loadQuota, and only when the quota limit is positive.
	 */
	public LinearLayout quotaLayout;
	public TextView capQuotaView, availableCapQuotaView;

	/**
	 * Handles the footer ids 2 to 7 and the toolbar next item. Ids 2, 3, 4 and 7 only prepare an
	 * Intent and request code, then break to the shared startActivityForResult at the end. Ids 5
	 * and 6 act at once and return. Any other id returns false, so the item is left unhandled
	 * here.
	 */
	@Override
	public boolean onToolbarItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent nextForm = null;
		int requestCode = 0;

		// Next is tested before the switch and leaves the activity through onNextClicked with
		// RESULT_OK.
		if (id == R.id.item_next) {
			onNextClicked();
			return true;
		}

		switch (item.getItemId()) {

			// Ids 2 and 3 differ only in the ROUTEREVIEW_TYPE extra (1 or 2). They reuse the main
			// menu's dashboard request code, so onActivityResult ignores their result unless it is
			// 1.
			case 2: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 1 ", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				nextForm = new Intent(this, RouteReview.class);
				nextForm.putExtra("ROUTEREVIEW_TYPE", 1);
				requestCode = MainMenu.dashBoardRequestCode;
			}
			break;

			case 3: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 2 ", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				nextForm = new Intent(this, RouteReview.class);
				nextForm.putExtra("ROUTEREVIEW_TYPE", 2);
				requestCode = MainMenu.dashBoardRequestCode;
			}
			break;

			case 4: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 3 ", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// The beat selection version setting picks which of the two beat screens opens.
				// The ShortCutButton extra is set for either screen.
				if (RouteInfo.getBeatSelectionVersion() == 1)
					nextForm = new Intent(this, BeatSelectionV2.class);
				else
					nextForm = new Intent(this, BeatSelection.class);
				nextForm.putExtra("ShortCutButton", true);
				requestCode = beatRequestCode;
			}
			break;

			case 5: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 4 ", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Sets DashBoard.finishRequested to true before cancelling. confirmExit finishes
				// with the same RESULT_CANCELED but sets the flag to false, so the flag is the
				// only difference between the two exits.
				DashBoard.finishRequested = true;
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;

			case 6: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 5", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Reports opens with plain startActivity, so no result for it comes back to
				// onActivityResult.
				startActivity(new Intent(this, ReportsMenu.class));
			}
			return true;

			case 7: {
				ErrorLogger.logInfo("DashBoard - onOptionsItemSelected Case 0 B2B_DASHBOARD", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
				nextForm = new Intent(this, RouteB2BDashboard.class);
				requestCode = b2bRequestCode;
			}
			break;

			default:
				return false;

		}

		if (nextForm != null)
			this.startActivityForResult(nextForm, requestCode);

		return true;
	}

	/**
	 * Rebuilds the footer menu from scratch; clear() stops items from doubling up on repeated
	 * calls. The order counter gives display order 0 to 5, starting with B2B dashboard. Icons are
	 * set while all six ids still exist, and the conditional removals follow. An exception, such
	 * as an access-flag string shorter than three characters, is logged and leaves the menu as far
	 * as it got.
	 */
	@Override
	public void prepareToolbarFooterOptionsMenu(Menu menu) {
		int order = 0;

		try {
			menu.clear();
			menu.add(1, 7, order++, R.string.MenuText_RouteB2BDashboard);
			menu.add(1, 2, order++, R.string.LblText_Collection);
			menu.add(1, 3, order++, R.string.LblText_MessagesNotes);
			menu.add(1, 4, order++, R.string.LblText_PJP);
			menu.add(1, 5, order++, R.string.TitleText_MainMenu);
			menu.add(1, 6, order++, R.string.TitleText_DailyReport);

			menu.findItem(7).setIcon(R.drawable.action_dashboard);
			menu.findItem(2).setIcon(R.drawable.action_collection);
			menu.findItem(3).setIcon(R.drawable.action_message);
			menu.findItem(4).setIcon(R.drawable.action_journey_plan);
			menu.findItem(5).setIcon(R.drawable.action_main_menu);
			menu.findItem(6).setIcon(R.drawable.action_reports);

			// Character 2 of accessFlags controls item 4 and character 1 controls item 5; any
			// character other than '0' removes the item.
			if (AppConfig.accessFlags.charAt(2) != '0')
				menu.removeItem(4);
			if (AppConfig.accessFlags.charAt(1) != '0')
				menu.removeItem(5);
			if (RouteInfo.getB2BDashboardEnabled() != 1)
				menu.removeItem(7);

		} catch (Exception e) {
			ErrorLogger.logError("prepareToolbarFooterOptionsMenu", e, this.getClass().getSimpleName());
		}

	}

	/**
	 * Recomputes the achieved figure for the sales row at position from the totals loadData
	 * collected. It writes that figure to the summary views and back into the SalesTarget.
	 * Calculation type 1 uses sales only, 2 adds open orders, 3 also adds the quota value, and 4
	 * adds getTransactionValue(false) and subtracts getTransactionValue(true). Any other type
	 * leaves achieved at 0. Example: type 2, sales 800, open orders 200, salesTarget 2000 gives
	 * achieved 1000 and percentAchieved 50.
	 */
	public final void bindTargetRow(int position, long salesActual, long otActual, double salesTarget, double salesMonthTarget) {
		SalesTarget data = targetItems.get(position);
		double achieved = 0;
		double percentAchieved = 0, percentAchievedMonth = 0;
		double quotaValue = targetRepository.getQuotaValue();
		// Display type 1 shows the till-date target as a whole number; other types show the full
		// target amount.
		if (AppSettings.getTargetDisplayType() == 1)
			((TextView) findViewById(R.id.tvTarget)).setText(AppUtils.formatNumber(data.getTillDateTarget(), 0));
		else
			((TextView) findViewById(R.id.tvTarget)).setText(AppUtils.formatAmount(data.getTarget()));
		TextView actualMTD = (TextView) findViewById(R.id.tvActualMTD);
		TextView achivedText = (TextView) findViewById(R.id.tvAchieved);
		if (AppSettings.getAchievedCalculationType() == 1) {
			achieved = salesActual;
			actualMTD.setText(AppUtils.formatAmount(achieved));
			// The percentages stay 0 when salesTarget is 0.
			if (salesTarget != 0) {
				percentAchieved = (achieved / salesTarget) * 100;
				percentAchievedMonth = (achieved / salesMonthTarget) * 100;
			}
		} else if (AppSettings.getAchievedCalculationType() == 2) {
			achieved = salesActual + otActual;
			actualMTD.setText(AppUtils.formatAmount(achieved));
			if (salesTarget != 0) {
				percentAchieved = (achieved / salesTarget) * 100;
				percentAchievedMonth = (achieved / salesMonthTarget) * 100;
			}
		} else if (AppSettings.getAchievedCalculationType() == 3) {
			achieved = (double) (salesActual + otActual) + quotaValue;
			actualMTD.setText(AppUtils.formatAmount(achieved));
			if (salesTarget != 0) {
				percentAchieved = (achieved / salesTarget) * 100;
				percentAchievedMonth = (achieved / salesMonthTarget) * 100;
			}
		} else if (AppSettings.getAchievedCalculationType() == 4) {
			achieved = salesActual + otActual + targetRepository.getTransactionValue(false) - targetRepository.getTransactionValue(true);
			actualMTD.setText(AppUtils.formatAmount(achieved));
			if (salesTarget != 0) {
				percentAchieved = (achieved / salesTarget) * 100;
				percentAchievedMonth = (achieved / salesMonthTarget) * 100;
			}
		}
		// Writes the amount first; the indicator branch below may replace it with pass/fail or a
		// percentage.
		achivedText.setText(AppUtils.formatAmount(achieved));
		int color = 0;

		// Indicator 1 shows the amount, 2 shows pass/fail, and any other value shows the rounded
		// percentAchieved with a '%'. In all three branches the colour is green when
		// percentAchievedMonth is at or above the threshold, for example 85 against 80, and red
		// otherwise.
		if (data.getDisplayIndicator() == 1.0F) {
			achivedText.setText(AppUtils.formatAmount(achieved));
			if (percentAchievedMonth >= data.getThreshold())
				color = getResources().getColor(R.color.clr_green_indicator);
			else
				color = getResources().getColor(R.color.clr_red_indicator);
		} else if (data.getDisplayIndicator() == 2.0F) {
			if (percentAchievedMonth >= data.getThreshold()) {
				achivedText.setText(getString(R.string.LblText_Pass));
				color = getResources().getColor(R.color.clr_green_indicator);
			} else {
				achivedText.setText(getString(R.string.LblText_Fail));
				color = getResources().getColor(R.color.clr_red_indicator);
			}
		} else {
			achivedText.setText(AppUtils.formatAmount(Math.round(percentAchieved)) + "%");

			if (percentAchievedMonth >= data.getThreshold())
				color = getResources().getColor(R.color.clr_green_indicator);
			else
				color = getResources().getColor(R.color.clr_red_indicator);
		}
		achivedText.setTextColor(color);
		// Balance is what is left of the target, floored at 0: target 2000 with 2300 achieved
		// gives 0, not -300.
		double balance = salesTarget - achieved;
		if (balance < 0)
			balance = 0;

		// Rows not named "Value" are relabelled with the localized Sales string. In English or
		// with no language set, both names get that string; otherwise the alternate name gets the
		// literal "Sales".
		if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
			if (!data.getTargetName().trim().equalsIgnoreCase("Value")) {
				data.setTargetName(getString(R.string.LblText_Sales));
				data.setTargetNameAlt(getString(R.string.LblText_Sales));
			}
		} else {
			if (!data.getTargetName().trim().equalsIgnoreCase("Value")) {
				data.setTargetName(getString(R.string.LblText_Sales));
				data.setTargetNameAlt("Sales");
			}
		}
		// Storing the recomputed values in the item lets the adapter, which is built after this
		// call, show them instead of the raw cursor values.
		data.setAchieved(achieved);
		data.setPercentAchievedMonth((int) Math.round(percentAchieved));
		data.setPercentAchieved((int) Math.round(percentAchievedMonth));
		data.setBalance(balance);
	}

	/**
	 * Reads only the first row of the quota cursor. It shows the limit and the remaining amount
	 * (limit minus used); for example, limit 5000 and used 1200 show 1,200-style grouped values
	 * 5000 and 3800. A null or empty cursor leaves both at 0, so the layout is not touched.
	 * Exceptions are only printed, not sent to ErrorLogger.
	 */
	public final void loadQuota() {
		double qutLimit = 0, qutUsed = 0;
		try {
			targetRepository = new QuotaQuery(this);
			Cursor cr = targetRepository.getQuotaCursor();
			if (cr != null) {
				if (cr.moveToFirst()) {
					qutLimit = cr.getDouble(cr.getColumnIndex("SalesQuotaLimit"));
					qutUsed = cr.getDouble(cr.getColumnIndex("SalesQuotaUsed"));
				}
				cr.close();
			}
			// NumberFormat.getInstance uses the default locale, so grouping separators follow the
			// device settings.
			NumberFormat df = NumberFormat.getInstance();
			if (qutLimit > 0) {
				quotaLayout.setVisibility(View.VISIBLE);
				capQuotaView.setText(Html.fromHtml(df.format(qutLimit)));
				availableCapQuotaView.setText(Html.fromHtml(df.format(qutLimit - qutUsed)));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dashboard rows from the target cursor in one pass and gathers sales and
	 * open-order totals for bindTargetRow. It then binds the sales row, attaches the adapter and
	 * fills the time-used field. Any exception is logged and stops the rest of the method, so
	 * later views may stay unfilled.
	 */
	public final void loadData() {
		try {
			String languageKey, textKey;
			// percentAchieved set to -1 means no sales row was found; the time-used display treats
			// that as "fall back to time-used percent".
			long salesAchieved = 0, otAchieved = 0;
			int percentAchieved = -1;
			double salesMonthTarget = 0, salesTarget = 0;

			Calendar cal = Calendar.getInstance();

			// Column names swap depending on the selected language
			languageKey = "TargetNameA";
			textKey = "TargetName";
			// With the names swapped this way, the name used for matching below always comes from
			// the TargetName column, whatever the language.
			if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				textKey = "TargetNameA";
				languageKey = "TargetName";
			}
			targetRepository = new QuotaQuery(this);

			targetItems = new ArrayList<>();
			ArrayList<SalesTarget> monthTarget = new ArrayList<>();
			Cursor cursor = targetRepository.getTargetCursor();

			// Later counts how far into targetItems the sales row sits.
			int salesIndex = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SalesTarget item = new SalesTarget();
						item.setTargetName(cursor.getString(cursor.getColumnIndex(languageKey)));
						item.setTargetNameAlt(cursor.getString(cursor.getColumnIndex(textKey)));
						item.setAchieved(cursor.getLong(cursor.getColumnIndex("TargetAchieved")));
						item.setPercentAchieved(Math.round(cursor.getDouble(cursor.getColumnIndex("PercentageAchieved"))));
						item.setPercentAchievedMonth(Math.round(cursor.getFloat(cursor.getColumnIndex("PercentageAchievedMonth"))));
						item.setDisplayIndicator(cursor.getInt(cursor.getColumnIndex("DisplayIndicator")));
						item.setTargetGroup(cursor.getString(cursor.getColumnIndex("TargetGroup")));
						item.setThreshold(Math.round(cursor.getDouble(cursor.getColumnIndex("Threshold1"))));
						item.setBalance(cursor.getDouble(cursor.getColumnIndex("Balance")));
						item.setTarget(cursor.getDouble(cursor.getColumnIndex("Target")));
						item.setTillDateTarget(cursor.getDouble(cursor.getColumnIndex("TillDateTarget")));
						item.setThresholdMonthTarget(cursor.getDouble(cursor.getColumnIndex("ThresholdMonthTarget")));
						item.setThresholdBalance(cursor.getDouble(cursor.getColumnIndex("ThresholdBalance")));

						// The colour uses the cursor's percentages, so TLS rows keep a colour
						// computed before their TLS adjustment.
						item.setIndicatorColor((item.getPercentAchieved() >= item.getThreshold()) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
						item.setMonthTarget(cursor.getLong(cursor.getColumnIndex("MonthTarget")));

						String targetName = item.getTargetName();

						if (!(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))))
							targetName = item.getTargetNameAlt();

						// get OT value
						if (targetName.trim().equalsIgnoreCase("SalesOpenOrder")
								|| targetName.trim().equalsIgnoreCase("Sales OpenOrder"))
							otAchieved = Math.round(item.getAchieved());
						else if (targetName.trim().equalsIgnoreCase("SalesInvoice") ||
								targetName.trim().equalsIgnoreCase("Sales Invoice") || targetName.trim().equalsIgnoreCase("Value")) {
							salesAchieved = Math.round(item.getAchieved());
							salesTarget = Math.round(item.getTarget());
							salesMonthTarget = Math.round(item.getMonthTarget());
							targetItems.add(item);
							// Expresses this row's month target as a whole percentage of
							// getTotalMonthTarget(); for example, 5000 of 10000 gives 50. This is
							// the value shown when the time-used display type is 0.
							percentAchieved = (int) Math.round((salesMonthTarget / item.getTotalMonthTarget()) * 100);

						} else {
							if (!(item.getTargetGroup() == null || item.getTargetGroup().equals("") || item.getTargetGroup().equalsIgnoreCase(targetName))) {
								monthTarget.add(item);
							} else {
								// TLS and TLSD rows add getTotalTls() to achieved and take it off
								// the balance, flooring at 0. Both percentages are then recomputed
								// and clamped at 0. Example: achieved 40, TLS 10, balance 60,
								// target 100 give achieved 50, balance 50 and month percent 50.
								if( targetName.trim().equalsIgnoreCase("TLS") ||
										targetName.trim().equalsIgnoreCase("TLSD")) {
									int totalTLS = targetRepository.getTotalTls();
									item.setAchieved(item.getAchieved() + totalTLS);
									if (item.getBalance() > totalTLS)
										item.setBalance(item.getBalance() - totalTLS);
									else
										item.setBalance(0.0d);
									double tlsPercent = (item.getAchieved() / item.getTarget()) * 100;
									if (tlsPercent < 0)
										tlsPercent = 0;
									item.setPercentAchievedMonth((int) Math.round(tlsPercent));

									tlsPercent = (item.getAchieved() / item.getMonthTarget()) * 100;
									if (tlsPercent < 0)
										tlsPercent = 0;
									item.setPercentAchieved((int) Math.round(tlsPercent));
								}

								targetItems.add(item);
							}
						}

						// A row named exactly "Sales" fills the summary views straight from cursor
						// values. bindTargetRow runs after the loop, so a sales invoice or Value
						// row overwrites them.
						if (targetName.trim().equalsIgnoreCase("Sales")) {
							if (AppSettings.getTargetDisplayType() == 1)
								((TextView) findViewById(R.id.tvTarget)).setText(AppUtils.formatNumber(item.getTillDateTarget(), 0));
							else
								((TextView) findViewById(R.id.tvTarget)).setText(AppUtils.formatAmount(item.getTarget()));

							((TextView) findViewById(R.id.tvActualMTD)).setText(AppUtils.formatAmount(item.getAchieved()));
							((TextView) findViewById(R.id.tvAchieved)).setText(String.valueOf(item.getPercentAchievedMonth()));
							if (item.getDisplayIndicator() == 1.0F)
								((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.formatAmount(item.getAchieved()));
							else if (item.getDisplayIndicator() == 2.0F) {
								if (item.getPercentAchieved() >= item.getThreshold())
									((TextView) findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Pass));
								else
									((TextView) findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Fail));
							} else
								((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.formatAmount(item.getPercentAchievedMonth()) + "%");

							((TextView) findViewById(R.id.tvAchieved)).setTextColor(item.getIndicatorColor());
						}
					} while (cursor.moveToNext());
				} else {
					((TextView) findViewById(R.id.tvTarget)).setText("0");
					((TextView) findViewById(R.id.tvActualMTD)).setText("0");
					((TextView) findViewById(R.id.tvAchieved)).setText("0");
				}
				// Closed only when non-null; the views are zeroed both for a null cursor and for
				// an empty one.
				cursor.close();
			} else {
				((TextView) findViewById(R.id.tvTarget)).setText("0");
				((TextView) findViewById(R.id.tvActualMTD)).setText("0");
				((TextView) findViewById(R.id.tvAchieved)).setText("0");
			}
			// Binds only the first sales invoice or Value row in targetItems and stops there. The
			// totals passed in are the ones gathered in the cursor loop. If no such row exists,
			// nothing is bound.
			for (SalesTarget item : targetItems) {
				String targetName = item.getTargetName();

				if (!(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))))
					targetName = item.getTargetNameAlt();
				if (targetName.trim().equalsIgnoreCase("SalesInvoice") ||
						targetName.trim().equalsIgnoreCase("Sales Invoice") ||
						targetName.trim().equalsIgnoreCase("Value")) {
					bindTargetRow(salesIndex, salesAchieved, otAchieved, salesTarget, salesMonthTarget);
					break;
				}
				salesIndex++;
			}
			// The adapter receives the top-level rows and the grouped rows; the grouped rows never
			// go through bindTargetRow.
			TargetListAdapter adapter = new TargetListAdapter(this, targetItems, monthTarget, dashboardList);
			dashboardList.setAdapter(adapter);

			// Integer division, then clamped to 1 to 100: day 12 gives 50, day 30 gives 125, which
			// is capped at 100.
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int timeUsedPercent = day * 100 / 24;
			if (timeUsedPercent > 100) {
				timeUsedPercent = 100;
			}
			if (timeUsedPercent <= 0)
				timeUsedPercent = 1;

			// Type 0 shows the sales month percentage, or time used when there was no sales row.
			// Type 1 relabels the field and shows the days remaining. Type 2 always shows time
			// used. Other types leave the field as it is.
			if (AppSettings.getTimeUsedDisplayType() == 0) {
				if (percentAchieved == -1) {
					percentAchieved = timeUsedPercent;
				}
				((TextView) findViewById(R.id.tvTimeUsed)).setText(Html
						.fromHtml("<b>" + percentAchieved + "%</b>"));
			} else if (AppSettings.getTimeUsedDisplayType() == 1) {
				((TextView) findViewById(R.id.tvlabelTimeUsed)).setText(getString(R.string.LblText_DaysRemaining) + ":");
				((TextView) findViewById(R.id.tvTimeUsed)).setText(Html
						.fromHtml("<b>" + targetRepository.getDaysRemaining() + "</b>"));
			} else if (AppSettings.getTimeUsedDisplayType() == 2) {
				((TextView) findViewById(R.id.tvTimeUsed)).setText(Html
						.fromHtml("<b>" + timeUsedPercent + "%</b>"));
			}
		} catch (Exception e) {
			ErrorLogger.logError("loadData", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Clears BeatSelection.shortcutMode and returns RESULT_OK. It is reached from the next item,
	 * from a B2B RESULT_OK, and from the isBackKey launch in onCreate.
	 */
	public void onNextClicked() {
		ErrorLogger.logInfo("DashBoard - btnNext", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
		BeatSelection.shortcutMode = false;
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * When character 0 of accessFlags is not '0', the user must confirm the exit; "No" only
	 * dismisses the dialog. The "Yes" handler disables its button so that extra taps cannot finish
	 * the activity again. Both exit paths clear DashBoard.finishRequested and return
	 * RESULT_CANCELED.
	 */
	public final void confirmExit() {
		try {
			ErrorLogger.logInfo("DashBoard - setBackView", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
			if (AppConfig.accessFlags.charAt(0) != '0') {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_ExitQues)).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ErrorLogger.logInfo("go back - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
						((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						DashBoard.finishRequested = false;
						setResult(RESULT_CANCELED);
						finish();
					}
				}).setNegativeButton(getString(R.string.Msg_No), null).show();
			} else {
				DashBoard.finishRequested = false;
				setResult(RESULT_CANCELED);
				finish();
			}
		} catch (Exception e) {
			ErrorLogger.logError("setBackView", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * A route review return, which shares the main menu request code, is ignored unless its result
	 * is 1. A beat selection RESULT_OK is passed on to this activity's caller, and a B2B RESULT_OK
	 * acts as next. Every other combination does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == MainMenu.dashBoardRequestCode && resultCode != 1)
				return;

			if (requestCode == beatRequestCode && resultCode == RESULT_OK) {
				setResult(resultCode);
				finish();
			} else if (requestCode == b2bRequestCode && resultCode == RESULT_OK) {
				onNextClicked();
			}
		} catch (Exception e) {
			ErrorLogger.logError("onActivityResult", e, AppConstants.TAG);
		}
	}

	/**
	 * The close check runs before any layout is inflated. The sync alert is shown before the views
	 * are bound, and the view fields are assigned before loadData and loadQuota, which use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppUtils.shouldCloseActivity(this)) {
			finish();
			return;
		}

		setContentView(R.layout.xv2_dashboard);
		setupToolbar(true, true, true, false, false, new int[]{103, R.id.item_next}, null, getString(R.string.LblText_Dashboard));

		boolean eodSyncDone = this.getIntent().getBooleanExtra(AppConstants.EXTRA_EOD_SYNC_DONE, false);

		double eodTimeStamp = 0;
		// Uses the last EOD upload time, falling back to the SOD download time when that
		// preference is empty.
		String lastEODTime = AppUtils.getSharedPreference(XnappSync.EODUPLOADTIME_KEY, this);
		if (lastEODTime.equals(""))
			lastEODTime = AppUtils.getSharedPreference(XnappSync.SODDOWNLOADTIME_KEY,  this);

		String currentDateTime = AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss");
		eodTimeStamp = AppUtils.getTimeDifference(lastEODTime, currentDateTime);
		// Keeps only the text before the decimal point for the message; a string such as 26.5
		// becomes 26.
		lastEODTime = AppUtils.doubleToString(eodTimeStamp);
		lastEODTime = lastEODTime.substring(0, lastEODTime.indexOf("."));

		// The alert appears only when the intent does not report an EOD sync and the route status
		// is 3 or 4. Alert type 1 offers OK and Cancel, while type 2 offers OK only. OK returns
		// result code 100 and finishes.
		if (!eodSyncDone) {
			if (RouteSession.getRouteExecutionStatus() == 4 || RouteSession.getRouteExecutionStatus() == 3) {
				if (RouteInfo.getEodSyncAlertType() == 1 && eodTimeStamp > AppSettings.getSyncAlertLimit()) {
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_EOD_Sync) + " '" + lastEODTime + "' " + getString(R.string.Msg_SyncNow)).setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
							setResult(100);
							finish();
						}
					}).setNegativeButton(getString(R.string.Msg_Cancel), null).show();
				}  else if (RouteInfo.getEodSyncAlertType() == 2 && eodTimeStamp > AppSettings.getSyncAlertLimit()) {
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_EOD_Sync) + " '" + lastEODTime + "' " + getString(R.string.Msg_SyncNow)).setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
							setResult(100);
							finish();
						}
					}).show();
				}
			}
		}
		try {

			dashboardList = (ExpandableListView) findViewById(R.id.expandablelistView_Dashboard);
			quotaLayout = (LinearLayout)findViewById(R.id.linInfoQuota);
			capQuotaView = (TextView) findViewById(R.id.tvCapQuota);
			availableCapQuotaView = (TextView) findViewById(R.id.tvAvailableCapQuota);
			// Needs dashboardList bound just above, since loadData attaches the adapter to it.
			loadData();
			if (RouteInfo.getQuotaEnabled() != 0)
				loadQuota();
			// A separate QuotaQuery instance is used for the PJP and assortment counts;
			// targetRepository is left as loadData or loadQuota set it.
			QuotaQuery repository = new QuotaQuery(this);
			this.toolbar.setTitle(SalesmanDao.getSalesmanName());
			((TextView) findViewById(R.id.tvRoute)).setText(RouteInfo.getRouteName());
			((TextView) findViewById(R.id.tvDate)).setText(AppUtils.getCurrentDateTime("dd/MM/yyyy"));

			int totalPJP = repository.getTotalPjp();
			((TextView) findViewById(R.id.tvTotalPjp)).setText(String.valueOf(totalPJP));

			// The assortment section appears only when targets exist. The percentage is guarded
			// against a zero target; for example, 15 achieved of 20 gives 75.
			if (repository.hasAssortmentTargets()) {
				findViewById(R.id.assortment_outlet_details).setVisibility(View.VISIBLE);
				int totalTarget = repository.getAssortmentOutletCount(false);
				int totalAchievemnet = repository.getAssortmentOutletCount(true);

				((TextView) findViewById(R.id.tgt_value)).setText(String.valueOf(totalTarget));
				((TextView) findViewById(R.id.ach_value)).setText(String.valueOf(totalAchievemnet));

				double achPercentage = 0.0d;
				if (totalTarget > 0) {
					achPercentage = (Double.valueOf(totalAchievemnet) / totalTarget) * 100;
				}
				((TextView) findViewById(R.id.ach_percentage)).setText(AppUtils.formatPercentage(achPercentage));
			}

			// With no exit confirmation configured, an isBackKey launch moves straight on as if
			// next were pressed, finishing with RESULT_OK.
			if (AppConfig.accessFlags.charAt(0) == '0') {
				boolean isBackPressed = getIntent().getBooleanExtra("isBackKey", false);
				if (isBackPressed)
					onNextClicked();
			}

			ErrorLogger.logInfo("DashBoard - onCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");

		} catch (Exception e) {
			ErrorLogger.logError("onCreate", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		// The app-wide destroy hook runs before super.onDestroy.
		AppUtils.onActivityDestroy(this, "DashBoard - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events, so holding back opens only one dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			// Consume the back key; the activity only finishes through confirmExit
			return true;
		}
		// Other keys return false without calling super.onKeyDown.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The app-wide resume hook runs after super.onResume on every resume, not only the first.
		AppUtils.onActivityResume(this);
	}
}
