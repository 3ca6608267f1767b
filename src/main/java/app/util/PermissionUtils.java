package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Patterns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of the screens, and small helpers the order and invoice screens share
 * (photo file URIs and rotation, amount texts, e-mail check).
 */
public class PermissionUtils {

	/**
	 * True when every permission is granted; otherwise asks for the missing ones under requestCode (the answer
	 * comes to the activity's onRequestPermissionsResult) and returns false.
	 */
	public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		return false;
	}

	public static boolean ensurePermission(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	public static boolean requestPermission(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	/** The content URI (the app's FileProvider) a camera app writes the photo fileName in dir to. */
	public static Uri getFileUri(Activity activity, String dir, String fileName) {
		File file = new File(dir);
		if (!file.getName().equals(fileName)) {
			file = new File(dir, fileName);
		}
		return FileUriUtils.getUriForFile(activity, file.getParent(), file.getName());
	}

	/** bitmap turned by degrees clockwise. */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		return rotateBitmap(bitmap, (float) degrees);
	}

	public static String formatAmount(double value) {
		return AppUtils.formatAmount(value);
	}

	public static String formatMoney(double value) {
		return AppUtils.formatAmount(value);
	}

	public static String formatAltAmount(double value) {
		return AppUtils.formatAmount(value);
	}

	/** An amount with thousands separators, e.g. 12,345.50. */
	public static String formatCompactAmount(double value) {
		return AppUtils.formatAmountGrouped(value);
	}

	public static boolean isValidEmail(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
	}

	/** Shows the filters in force as labels in filterLayout (hidden when every level is ALL). */
	public static void updateFilterChips(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		util.FilterViewHelper.applyFilters(activity, filterLayout, filters);
	}

	public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	/** An amount in thousands or millions when large: 1500 reads "1.50K", 2500000 "2.50M". */
	public static String formatAbbreviated(double value) {
		double abs = Math.abs(value);
		if (abs >= 1000000) {
			return AppUtils.formatAmount(value / 1000000.0) + "M";
		}
		if (abs >= 1000) {
			return AppUtils.formatAmount(value / 1000.0) + "K";
		}
		return AppUtils.formatAmount(value);
	}

	/** Shows the filters in force in the filter bar (as updateFilterChips). */
	public static void applyFilters(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	public static void applyFilterView(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	public static void updateFilterView(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	public static void showFilters(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	public static void saveFilters(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	public static void saveOrderState(Activity activity, android.widget.LinearLayout filterLayout,
			ArrayList<com.evdenor.xnapppresales.structures.FilterResponse> filters) {
		updateFilterChips(activity, filterLayout, filters);
	}

	/**
	 * Opens the keypad under an expanded row: the keypad shows, the quantity part unless the entry
	 * is cancelled, the unit part when a unit is picked, and the stock keypad panel in quantity mode
	 * or pre-order. With animate set the keypad slides in. Status is the line's status (1 locked:
	 * no unit part).
	 */
	public static void animateKeypad(android.view.View expandedRow, android.view.View keypad, boolean unitPicked,
			boolean quantityMode, boolean cancelled, android.view.View quantityPart, android.view.View unitPart,
			android.view.View keypadPanel, boolean preOrder, boolean animate, int status) {
		if (keypad == null) return;
		keypad.setVisibility(android.view.View.VISIBLE);
		if (quantityPart != null) quantityPart.setVisibility(cancelled ? android.view.View.GONE : android.view.View.VISIBLE);
		if (unitPart != null) unitPart.setVisibility(unitPicked && status != 1 ? android.view.View.VISIBLE : android.view.View.GONE);
		if (keypadPanel != null) keypadPanel.setVisibility(quantityMode || preOrder ? android.view.View.VISIBLE : android.view.View.GONE);
		if (expandedRow != null) expandedRow.bringToFront();
		if (animate) {
			android.view.animation.TranslateAnimation slide = new android.view.animation.TranslateAnimation(0, 0, keypad.getHeight(), 0);
			slide.setDuration(200);
			keypad.startAnimation(slide);
		}
	}

	/**
	 * Swipe state of a list row: slid open (the slide part shown instead of the row) when keepSlided,
	 * else the plain row. The end row and the swipe views show only for an expanded row; the
	 * separators show with them unless the line is fully filled.
	 */
	public static void setSwipeState(android.view.View row, android.view.View slideRow, boolean keepSlided,
			android.view.View header, boolean expanded, android.view.View endRow, android.view.View swipeViews,
			android.view.View separators, boolean stockOverride, boolean animate, boolean fullFill) {
		if (row != null) row.setVisibility(keepSlided ? android.view.View.GONE : android.view.View.VISIBLE);
		if (slideRow != null) slideRow.setVisibility(keepSlided ? android.view.View.VISIBLE : android.view.View.GONE);
		if (header != null) header.setVisibility(expanded ? android.view.View.VISIBLE : android.view.View.GONE);
		if (endRow != null) endRow.setVisibility(expanded ? android.view.View.VISIBLE : android.view.View.GONE);
		if (swipeViews != null) swipeViews.setVisibility(expanded ? android.view.View.VISIBLE : android.view.View.GONE);
		if (separators != null) separators.setVisibility(expanded && !fullFill ? android.view.View.VISIBLE : android.view.View.GONE);
	}
}
