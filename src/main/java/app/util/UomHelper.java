package app.util;

import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Units of measure of an item. Each RtProduct row of an item code names a unit (UnitsOfMeasure) holding
 * Numerator / Denominator base units; the base unit (1) always counts. A quantity in base units is shown broken
 * down over the units from the largest: 27 pieces of an item packed 12 to a case read "2/3".
 */
public class UomHelper {

	/** One unit of an item: its name and the base units it holds. */
	public static class Unit {
		public String name;
		public double factor;

		public Unit(String name, double factor) {
			this.name = name;
			this.factor = factor;
		}
	}

	/** The units of the item with this item code (or item number), largest first; one base unit when unknown. */
	public static List<Unit> getUnitFactors(Context context, String item) {
		List<Unit> units = new ArrayList<>();
		DatabaseHelper db = DatabaseHelper.getInstance();
		if (db != null && item != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT UnitsOfMeasure, Numerator, Denominator FROM RtProduct WHERE ItemCode = "
						+ "(SELECT ItemCode FROM RtProduct WHERE ItemCode = ? OR CAST(ItemNumber AS TEXT) = ? LIMIT 1)",
						new String[]{item.trim(), item.trim()});
				while (cursor.moveToNext()) {
					double numerator = cursor.isNull(1) ? 1 : cursor.getDouble(1);
					double denominator = cursor.isNull(2) || cursor.getDouble(2) == 0 ? 1 : cursor.getDouble(2);
					double factor = numerator / denominator;
					boolean known = false;
					for (Unit u : units) {
						known |= u.factor == factor;
					}
					if (factor > 0 && !known) {
						units.add(new Unit(cursor.getString(0), factor));
					}
				}
			} catch (Exception e) {
				ErrorLogger.logError("getUnitFactors", e, UomHelper.class.getSimpleName());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		boolean hasBase = false;
		for (Unit u : units) {
			hasBase |= u.factor == 1;
		}
		if (!hasBase) {
			units.add(new Unit("", 1));
		}
		Collections.sort(units, (a, b) -> Double.compare(b.factor, a.factor));
		return units;
	}

	/**
	 * qty base units broken down over the given factors (largest first), joined by "/": factors 12 and 1 make
	 * 27 read "2/3". A fraction stays on the last part; a negative quantity gets one leading "-".
	 */
	public static String breakdown(double qty, double[] factors) {
		double rest = Math.abs(qty);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < factors.length; i++) {
			double part;
			if (i == factors.length - 1) {
				part = rest / factors[i];
			} else {
				part = Math.floor((rest + 1e-9) / factors[i]);
				rest = rest - part * factors[i];
			}
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(format(part, 2));
		}
		return (qty < 0 ? "-" : "") + sb;
	}

	private static double[] factors(Context context, String item) {
		List<Unit> units = getUnitFactors(context, item);
		double[] f = new double[units.size()];
		for (int i = 0; i < f.length; i++) {
			f[i] = units.get(i).factor;
		}
		return f;
	}

	/** The quantity of the item in base units shown over its units ("2/3"). */
	public static String formatWithUom(Context context, String item, double qty, boolean allUnits) {
		return breakdown(qty, factors(context, item));
	}

	public static String formatQuantity(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String formatQuantity(Context context, String item, int itemType, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	/** qty base units shown as cases of conversion base units and pieces ("2/3" for 27 at 12). */
	public static String formatQuantity(Context context, int conversion, double qty, boolean allUnits) {
		return conversion > 1 ? breakdown(qty, new double[]{conversion, 1}) : breakdown(qty, new double[]{1});
	}

	public static String formatQty(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String formatUomQuantity(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String formatStockQuantity(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String formatUomBreakdown(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String getQuantityText(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String getDisplayQuantity(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String toCaseUnits(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String toCaseUnitText(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String convertQty(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String format(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }
	public static String formatValue(Context context, String item, double qty, boolean allUnits) { return formatWithUom(context, item, qty, allUnits); }

	/** As formatWithUom, decimals giving the places of the last part. */
	public static String formatQtyFor(Context context, String item, double qty, int decimals, boolean allUnits) {
		return formatWithUom(context, item, AppUtils.round(qty, decimals), allUnits);
	}

	/** As formatWithUom, followed by the unit name given. */
	public static String formatQuantityWithUom(Context context, String item, String uom, double qty, boolean allUnits) {
		return formatWithUom(context, item, qty, allUnits) + (uom == null || uom.length() == 0 ? "" : " " + uom);
	}

	/** As formatWithUom, after the norm code label. */
	public static String formatUomLabel(Context context, String item, String label, double qty, boolean allUnits) {
		return (label == null || label.length() == 0 ? "" : label + " ") + formatWithUom(context, item, qty, allUnits);
	}

	/** qty of the unit holding conversion base units, shown over the item's units. */
	public static String formatCaseQuantity(Context context, String item, String uom, double conversion, double qty, boolean allUnits) {
		return formatWithUom(context, item, qty * (conversion > 0 ? conversion : 1), allUnits);
	}

	/** Base units in the item's largest unit (units per case). */
	public static double getPackSize(Context context, String item) {
		return getUnitFactors(context, item).get(0).factor;
	}

	public static double unitsPerPack(Context context, String item) { return getPackSize(context, item); }
	public static double getUnitsPerCase(Context context, String item) { return getPackSize(context, item); }

	/** Base units in one of the named unit (matched by UnitsOfMeasure over all items); 1 when unknown. */
	public static double getPieceCount(Context context, String unitCode) {
		DatabaseHelper db = DatabaseHelper.getInstance();
		if (db == null || unitCode == null) {
			return 1;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT Numerator, Denominator FROM RtProduct WHERE UnitsOfMeasure = ? LIMIT 1", new String[]{unitCode});
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				double denominator = cursor.isNull(1) || cursor.getDouble(1) == 0 ? 1 : cursor.getDouble(1);
				return cursor.getDouble(0) / denominator;
			}
		} catch (Exception e) {
			ErrorLogger.logError("getPieceCount", e, UomHelper.class.getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 1;
	}

	/** A per-base-unit amount (price) for one of the item's largest unit when perCase, else unchanged. */
	public static double getUomAmount(Context context, String item, double amount, boolean perCase) {
		return perCase ? amount * getPackSize(context, item) : amount;
	}

	/** The case size of the item as text ("12"). */
	public static String getCaseUomValue(Context context, String item) {
		return format(getPackSize(context, item), 2);
	}

	/** A suggested order quantity in base units shown over the item's units. */
	public static String getSoText(Context context, String item, double qty) {
		return formatWithUom(context, item, qty, true);
	}

	/** A suggested quantity rounded up to whole cases of the item, in base units. */
	public static double getSoValue(Context context, String item, double qty) { return computeSuggestedQty(context, item, qty); }
	public static String getUomText(Context context, String item, double qty) { return getSoText(context, item, qty); }

	/** The target quantity rounded up to whole cases of the item, in base units. */
	public static double computeSuggestedQty(Context context, String item, double target) {
		double pack = getPackSize(context, item);
		return target <= 0 ? 0 : Math.ceil(target / pack) * pack;
	}

	public static double parseDouble(String text) {
		return AppUtils.toDouble(text);
	}

	/** value with up to places decimals and no trailing zeros (2.50 reads "2.5", 2.0 reads "2"). */
	public static String format(double value, int places) {
		return AppUtils.toPlainString(AppUtils.round(value, places));
	}

	public static double round(double value, int places) {
		return AppUtils.round(value, places);
	}

	/**
	 * The query listing the products of an item code or item group (HierarchyCode) with their units
	 * (ItemNumber, ItemCode, UnitsOfMeasure, Numerator, Denominator), largest unit first.
	 */
	public static String buildUomQuery(Context context, String code, double qty, boolean largestFirst) {
		String quoted = AppUtils.quote(code == null ? "" : code);
		return "SELECT ItemNumber, ItemCode, UnitsOfMeasure, Numerator, Denominator FROM RtProduct WHERE ItemCode = " + quoted
				+ " OR HierarchyCode = " + quoted + " ORDER BY (Numerator / COALESCE(NULLIF(Denominator, 0), 1)) " + (largestFirst ? "DESC" : "ASC");
	}

	public static String getUomFilter(Context context, String code, double qty, boolean largestFirst) {
		return buildUomQuery(context, code, qty, largestFirst);
	}

	/** A quantity of the unit uom (its base units; qty base units when uom is empty) shown over the item's units. */
	public static String calculateQty(Context context, String item, String uom, int itemType, int qty, boolean allUnits) {
		double base = qty;
		if (uom != null && uom.length() > 0) {
			for (Unit unit : getUnitFactors(context, item)) {
				if (uom.equalsIgnoreCase(unit.name)) {
					base = qty * unit.factor;
				}
			}
		}
		return formatWithUom(context, item, base, allUnits);
	}

	/** The base units of the item's unit uom as text ("24" for a case of 24); "" when the unit is unknown. */
	public static String formatAltQty(Context context, String item, String uom) {
		for (Unit unit : getUnitFactors(context, item)) {
			if (uom != null && uom.equalsIgnoreCase(unit.name)) {
				return format(unit.factor, 4);
			}
		}
		return "";
	}
}
