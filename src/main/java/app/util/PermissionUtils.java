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

	/** The URI a camera app writes the photo fileName in dir to. */
	public static Uri getFileUri(Activity activity, String dir, String fileName) {
		File file = new File(dir);
		if (!file.getName().equals(fileName)) {
			file = new File(dir, fileName);
		}
		return Uri.fromFile(file);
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
}
