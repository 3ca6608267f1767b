package app.util;

import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;

import order.OrderData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

	/** The units of the item with this item code (or item number, or name), largest first; one base unit when unknown. */
	public static List<Unit> getUnitFactors(Context context, String item) {
		List<Unit> units = new ArrayList<>();
		DatabaseHelper db = DatabaseHelper.getInstance();
		if (db != null && item != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT UnitsOfMeasure, Numerator, Denominator FROM RtProduct WHERE ItemCode = "
						+ "(SELECT ItemCode FROM RtProduct WHERE ItemCode = ? OR CAST(ItemNumber AS TEXT) = ? OR ItemDescription = ? OR ItemDescriptionA = ? LIMIT 1)",
						new String[]{item.trim(), item.trim(), item.trim(), item.trim()});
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

	/** The products of an item code or item group (HierarchyCode) with their units; the code is its parameter. */
	private static final String UOM_QUERY = "SELECT ItemNumber, ItemCode, UnitsOfMeasure, Numerator, Denominator FROM RtProduct WHERE ItemCode = ? OR HierarchyCode = ?";

	/** What the UOM split is handed for the item code or item group: the code that UOM_QUERY takes (unitRows sorts the units). */
	public static String buildUomQuery(Context context, String code, double qty, boolean largestFirst) {
		return code == null ? "" : code;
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

	/**
	 * The item's units (largest first) as ItemUnit entries: code and names from UnitsOfMeasure, numerator and
	 * denominator, the base units held (conversion, over a base factor of 1) and the base-unit flag "1".
	 */
	public static ArrayList<OrderData.ItemUnit> getUnits(Context context, String item, boolean largestFirst) {
		ArrayList<OrderData.ItemUnit> list = new ArrayList<>();
		OrderData owner = new OrderData();
		List<Unit> units = getUnitFactors(context, item);
		if (!largestFirst) {
			Collections.reverse(units);
		}
		for (Unit unit : units) {
			OrderData.ItemUnit entry = owner.new ItemUnit();
			String name = unit.name == null ? "" : unit.name;
			entry.setItemNumber(item == null ? "" : item);
			entry.setCode(name);
			entry.setUnitCode(name);
			entry.setUomCode(name);
			entry.setName(name);
			entry.setUnitName(name);
			entry.setUomName(name);
			entry.setNumerator((int) Math.round(unit.factor));
			entry.setDenominator(1);
			entry.setConversion((int) Math.round(unit.factor));
			entry.setConversionFactor(unit.factor);
			entry.setUnitFactor(unit.factor);
			entry.setBaseFactor(1);
			entry.setUnitRatio((int) Math.round(unit.factor));
			entry.setIsBaseUom(unit.factor == 1 ? "1" : "0");
			entry.setBaseFlag(unit.factor == 1 ? "1" : "0");
			list.add(entry);
		}
		return list;
	}

	public static ArrayList<OrderData.ItemUnit> getItemUnits(Context context, String item, boolean largestFirst) { return getUnits(context, item, largestFirst); }
	public static ArrayList<OrderData.ItemUnit> loadUnits(Context context, String item, boolean largestFirst) { return getUnits(context, item, largestFirst); }
	public static ArrayList<OrderData.ItemUnit> getUnitList(Context context, String item, boolean largestFirst) { return getUnits(context, item, largestFirst); }
	public static ArrayList<OrderData.ItemUnit> buildUnitList(Context context, Object item, boolean largestFirst) { return getUnits(context, String.valueOf(item), largestFirst); }

	/** The item's units (largest first) as code, name and base units held. */
	public static ArrayList<OrderData.UomEntry> getUomList(Context context, String item, boolean largestFirst) {
		ArrayList<OrderData.UomEntry> list = new ArrayList<>();
		OrderData owner = new OrderData();
		for (OrderData.ItemUnit unit : getUnits(context, item, largestFirst)) {
			OrderData.UomEntry entry = owner.new UomEntry();
			entry.setCode(unit.getCode());
			entry.setName(unit.getName());
			entry.setConversionFactor(unit.getConversionFactor());
			list.add(entry);
		}
		return list;
	}

	// ---- splitting a transaction line over the units of its item (the UOM detail rows)

	/** The units of the code that buildUomQuery gives: item number and base units held, largest first, then the base unit. */
	private static List<double[]> unitRows(String code) {
		List<double[]> rows = new ArrayList<>();
		DatabaseHelper db = DatabaseHelper.getInstance();
		if (db == null || code == null || code.length() == 0) {
			return rows;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(UOM_QUERY, new String[]{code, code});
			while (cursor.moveToNext()) {
				double numerator = cursor.isNull(3) ? 1 : cursor.getDouble(3);
				double denominator = cursor.isNull(4) || cursor.getDouble(4) == 0 ? 1 : cursor.getDouble(4);
				if (numerator / denominator > 0) {
					rows.add(new double[]{cursor.getDouble(0), numerator / denominator});
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("unitRows", e, UomHelper.class.getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Collections.sort(rows, (a, b) -> Double.compare(b[1], a[1]));
		// the base unit always counts (as in getUnitFactors), under the item number of the first row
		if (!rows.isEmpty() && rows.get(rows.size() - 1)[1] != 1) {
			rows.add(new double[]{rows.get(0)[0], 1});
		}
		return rows;
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ignored) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object get(Object line, String name) {
		try {
			Field f = field(line.getClass(), name);
			return f == null ? null : f.get(line);
		} catch (Exception e) {
			return null;
		}
	}

	/** Sets a number or text field of the line, converting value to the field's type. */
	private static void set(Object line, String name, double value) {
		try {
			Field f = field(line.getClass(), name);
			if (f == null) {
				return;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(line, (int) Math.round(value));
			} else if (t == long.class || t == Long.class) {
				f.set(line, Math.round(value));
			} else if (t == double.class || t == Double.class) {
				f.set(line, value);
			} else if (t == float.class || t == Float.class) {
				f.set(line, (float) value);
			} else if (t == String.class) {
				f.set(line, format(value, 4));
			}
		} catch (Exception e) {
			ErrorLogger.logError("set " + name, e, UomHelper.class.getSimpleName());
		}
	}

	/** A field-by-field copy of a line (inner-class lines get the same outer instance). */
	@SuppressWarnings("unchecked")
	private static <T> T copyOf(T line) throws Exception {
		Class<?> type = line.getClass();
		Object copy = null;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			c.setAccessible(true);
			Class<?>[] params = c.getParameterTypes();
			if (params.length == 0) {
				copy = c.newInstance();
				break;
			}
			if (params.length == 1 && type.getEnclosingClass() == params[0] && !Modifier.isStatic(type.getModifiers())) {
				Field outer = null;
				for (Field f : type.getDeclaredFields()) {
					if (f.isSynthetic() && f.getType() == params[0]) {
						outer = f;
					}
				}
				if (outer != null) {
					outer.setAccessible(true);
					copy = c.newInstance(outer.get(line));
					break;
				}
			}
		}
		if (copy == null) {
			return line;
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				f.set(copy, f.get(line));
			}
		}
		return (T) copy;
	}

	/**
	 * One copy of line per unit of its item with a part (largest unit first): quantity base units become whole
	 * larger units and the rest in the smallest; each copy carries its unit's item number and part quantity.
	 * Without unit rows the line comes back alone.
	 */
	private static <T> ArrayList<T> split(String query, T line, double quantity) {
		ArrayList<T> parts = new ArrayList<>();
		List<double[]> units = unitRows(query);
		if (units.isEmpty()) {
			parts.add(line);
			return parts;
		}
		double rest = Math.abs(quantity);
		try {
			for (int i = 0; i < units.size(); i++) {
				double factor = units.get(i)[1];
				double part = i == units.size() - 1 ? rest / factor : Math.floor((rest + 1e-9) / factor);
				rest -= part * factor;
				if (part == 0) {
					continue;
				}
				T copy = copyOf(line);
				set(copy, "quantity", quantity < 0 ? -part : part);
				set(copy, "itemNumber", units.get(i)[0]);
				parts.add(copy);
			}
		} catch (Exception e) {
			ErrorLogger.logError("split", e, UomHelper.class.getSimpleName());
		}
		return parts;
	}

	private static double quantityOf(Object line) {
		Object q = get(line, "quantity");
		return q == null ? 0 : AppUtils.toDouble(String.valueOf(q));
	}

	private static String codeOf(Object line) {
		Object code = get(line, "itemCode");
		return code == null ? "" : String.valueOf(code);
	}

	public static ArrayList<OrderData.OrderItem> splitItem(Context context, OrderData.OrderItem item) {
		return split(buildUomQuery(context, codeOf(item), quantityOf(item), true), item, quantityOf(item));
	}

	public static ArrayList<OrderData.OrderItem> getUomItems(Context context, OrderData.OrderItem item) {
		return splitItem(context, item);
	}

	/** A promotion line (OrderCalculator.OrderLine) split over the units the query lists. */
	public static <T> ArrayList<T> splitPromoLine(Context context, String query, T line) {
		return split(query, line, quantityOf(line));
	}

	public static <T> ArrayList<T> getUomPromoLines(Context context, String query, T line) {
		return splitPromoLine(context, query, line);
	}

	public static ArrayList<app.order.TaxDetails.TaxLine> splitTaxLine(Context context, String query, app.order.TaxDetails.TaxLine line) {
		return split(query, line, quantityOf(line));
	}

	public static ArrayList<app.order.TaxDetails.TaxLine> getUomTaxLines(Context context, String query, app.order.TaxDetails.TaxLine line) {
		return splitTaxLine(context, query, line);
	}

	/**
	 * A stock line split over its item's units; the quantity is displayQty, either base units ("27") or one
	 * part per unit largest first ("2/3").
	 */
	public static ArrayList<app.model.StockItem> splitByUom(Context context, String displayQty, app.model.StockItem item) {
		String code = codeOf(item);
		double quantity = 0;
		if (displayQty != null && displayQty.contains("/")) {
			String[] parts = displayQty.split("/");
			List<Unit> units = getUnitFactors(context, code);
			for (int i = 0; i < parts.length && i < units.size(); i++) {
				quantity += AppUtils.toDouble(parts[i]) * units.get(i).factor;
			}
		} else {
			quantity = AppUtils.toDouble(displayQty);
		}
		return split(buildUomQuery(context, code, quantity, true), item, quantity);
	}
}
