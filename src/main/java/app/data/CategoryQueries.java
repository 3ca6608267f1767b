package app.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Xml;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import data.VisitContext;

import order.NormCatalog;
import order.OrderData;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Look-ups over the app database for the screens and reports: categories and hierarchies, divisions, value lists,
 * balances, stock, prices, quotas, media and document footers. Most run the named template
 * clsCategoryQueries_<Method> with ?RouteKey, ?VisitKey, ?CustomerID of the session and the method's arguments
 * (?Name for an argument called name); the rest read the database or the files directly.
 */
public class CategoryQueries {

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    private static String sql(String method, LinkedHashMap<String, String> params) {
        return db().getSessionQuery("clsCategoryQueries_" + method, params);
    }

    /** The rows of the method's template, or null when there is no template or it fails. */
    private static Cursor rows(String method, LinkedHashMap<String, String> params) {
        try {
            String sql = sql(method, params);
            return sql.equals("") ? null : db().rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.logError(method, e, CategoryQueries.class.getSimpleName());
            return null;
        }
    }

    private static double number(String method, LinkedHashMap<String, String> params) {
        Cursor c = rows(method, params);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String text(String method, LinkedHashMap<String, String> params) {
        Cursor c = rows(method, params);
        if (c == null) {
            return "";
        }
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** The columns of the first row as numbers (an empty array when there is no row). */
    private static double[] numbers(String method, LinkedHashMap<String, String> params) {
        Cursor c = rows(method, params);
        if (c == null) {
            return new double[0];
        }
        try {
            if (!c.moveToFirst()) {
                return new double[0];
            }
            double[] values = new double[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.isNull(i) ? 0 : c.getDouble(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    /** The columns of the first row as texts (an empty array when there is no row). */
    private static String[] texts(String method, LinkedHashMap<String, String> params) {
        Cursor c = rows(method, params);
        if (c == null) {
            return new String[0];
        }
        try {
            if (!c.moveToFirst()) {
                return new String[0];
            }
            String[] values = new String[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.isNull(i) ? "" : c.getString(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    /** The first column of every row. */
    private static ArrayList<String> list(String method, LinkedHashMap<String, String> params) {
        ArrayList<String> values = new ArrayList<>();
        Cursor c = rows(method, params);
        if (c == null) {
            return values;
        }
        try {
            while (c.moveToNext()) {
                values.add(c.isNull(0) ? "" : c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    private static void run(String method, LinkedHashMap<String, String> params) {
        try {
            String sql = sql(method, params);
            if (!sql.equals("")) {
                db().execute(sql, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError(method, e, CategoryQueries.class.getSimpleName());
        }
    }

    // ---------------------------------------------------------------- database state, dates, media

    /** True when the table exists in the app database. */
    public static boolean tableExists(Context context, String table) {
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", new String[]{table});
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (Exception e) {
            ErrorLogger.logError("tableExists", e, CategoryQueries.class.getSimpleName());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** True when the database holds its session control row (a complete start-of-day download). */
    public static boolean hasSessionControl(Context context) {
        if (!tableExists(context, "RtSessionControl")) {
            return false;
        }
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT COUNT(*) FROM RtSessionControl", null);
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (Exception e) {
            ErrorLogger.logError("hasSessionControl", e, CategoryQueries.class.getSimpleName());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The pattern of the sync dates kept. */
    public static String getDateFormat() {
        return "yyyy-MM-dd";
    }

    public static String getCurrentDate(Context context) {
        return new SimpleDateFormat(getDateFormat(), Locale.US).format(new Date());
    }

    public static String getCurrentDateTime(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Keeps the date of the last start-of-day sync (preference LASTSYNCDATE, with its pattern). */
    public static void saveSyncDate(String date, String pattern) {
        android.content.SharedPreferences prefs = AppUtils.appPreferences();
        if (prefs != null) {
            prefs.edit().putString("LASTSYNCDATE", date).putString("LASTSYNCDATEFORMAT", pattern).apply();
        }
    }

    /** True when the last start-of-day sync was on an earlier day than date (its end of day is still due). */
    public static boolean isEodPending(String date) {
        android.content.SharedPreferences prefs = AppUtils.appPreferences();
        String last = prefs == null ? "" : AppConfig.getString(prefs, "LASTSYNCDATE", "");
        return last.length() > 0 && !last.equals(date);
    }

    private static ArrayList<String> files(String dir) {
        ArrayList<String> names = new ArrayList<>();
        File[] list = new File(dir).listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Names of the media files downloaded (rootDir/Images). */
    public static ArrayList<String> getMediaFiles() {
        return files(AppConstants.rootDir + "/Images");
    }

    public static ArrayList<String> getAllMediaFiles() {
        return getMediaFiles();
    }

    /**
     * Media still to download: the DownloadPath of media rows whose file is not where XnappSync.downloadMediaFiles
     * puts it (Task files under rootDir/Images/Merchandising_Inbound by the URL's name, others in rootDir/Images as
     * FileName and the URL's extension).
     */
    public static ArrayList<String> getPendingMedia(Context context) {
        ArrayList<String> pending = new ArrayList<>();
        Cursor c = getMediaCursor(context, 0);
        if (c == null) {
            return pending;
        }
        try {
            int col = c.getColumnIndex("DownloadPath");
            int nameCol = c.getColumnIndex("FileName");
            while (c.moveToNext()) {
                String path = col < 0 || c.isNull(col) ? "" : c.getString(col);
                String name = nameCol < 0 || c.isNull(nameCol) ? "" : c.getString(nameCol);
                File file = name.equalsIgnoreCase("Task")
                        ? new File(AppConstants.rootDir + "/Images/Merchandising_Inbound/" + path.substring(path.lastIndexOf('/') + 1))
                        : new File(AppConstants.rootDir + "/Images/" + name + (path.contains(".") ? path.substring(path.lastIndexOf('.')) : ""));
                if (path.length() > 0 && !file.exists()) {
                    pending.add(path);
                }
            }
        } finally {
            c.close();
        }
        return pending;
    }

    /** True when media is still pending (MainMenu stores PENDINGMEDIADOWNLOAD 1 on true). */
    public static boolean isPendingEmpty(ArrayList<String> pending) {
        return pending != null && !pending.isEmpty();
    }

    // ---------------------------------------------------------------- quotas with the service

    /** Location quota of the customer from the sync service (see QueryFilter.buildQuotaMessage). */
    public static Message buildSyncMessage(Context context, int customerId) {
        return QueryFilter.buildQuotaMessage(context, customerId);
    }

    public static Message createQueryMessage(Context context, String customerCode) {
        return QueryFilter.buildQuotaMessage(context, CustomerInfo.getCustomerId());
    }

    public static Message loadLocationQuota(Context context, String customerCode) {
        return QueryFilter.buildQuotaMessage(context, CustomerInfo.getCustomerId());
    }

    public static Message refreshQuota(Context context, String customerCode) {
        return QueryFilter.buildQuotaMessage(context, CustomerInfo.getCustomerId());
    }

    public static Message updateLocationQuota(Context context, String customerCode) {
        return QueryFilter.buildQuotaMessage(context, CustomerInfo.getCustomerId());
    }

    public static Message updatePromotionQuota(Context context, String customerCode) {
        return QueryFilter.buildQuotaMessage(context, CustomerInfo.getCustomerId());
    }

    // ---------------------------------------------------------------- documents

    /**
     * The saved transaction of the key as the XML that the Print screen reads: Transaction, its RtCstTrnHeader (the
     * header's totals, the session's route number, its delivery date or else the date it was saved; an invoice keeps its
     * tax and amount payable as TaxAmount and NetPayable) and one RtCstTrnDetail a line (item code and description of the
     * product, the unit of the line's quantity, its net amount, and from its tax row its tax code, rate and tax a unit).
     */
    public static StringWriter buildInvoiceWriter(int transactionKey, ArrayList<OrderData.OrderItem> items, int transactionType, Context context) {
        StringWriter writer = new StringWriter();
        String key = String.valueOf(transactionKey);
        String unitTax = "(SELECT T.TaxAmount / D.ItemQuantity FROM RtTrnTaxDetail AS T WHERE T.TransactionKey = D.TransactionKey "
                + "AND T.ItemNumber = D.ItemNumber AND COALESCE(D.IsFreeGood, 0) = 0 LIMIT 1)";
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(writer);
            xml.startTag("", "Transaction");
            writeRows(xml, "RtCstTrnHeader", db().rawQuery("SELECT H.RouteKey, H.VisitKey, H.TransactionKey, H.TransactionType, H.DocumentPrefix, "
                    + "H.DocumentNumber, H.DivisionID, ? AS RouteNumber, H.CustomerID, H.FiscalDate, H.DSDNumber, H.PresoldOrderPrefix, "
                    + "COALESCE(NULLIF(H.OrderDeliveryDate, ''), H.TransactionDateTime) AS OrderDeliveryDate, H.OrderDeliveryRoute, "
                    // with no total saved (a van document's header), its lines' net: returned and damaged quantities taken off
                    + "COALESCE(H.TotalQuantity, (SELECT SUM(CASE WHEN D.TransactionType IN (2, 3) THEN -D.ItemQuantity ELSE D.ItemQuantity END) "
                    + "FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey)) AS TotalQuantity, "
                    + "H.TotalDebitSales, H.TotalCreditSales, H.TotalOtherItems, H.TotalDamagedReturns, COALESCE(H.TotalTaxes, H.TaxAmount) AS TotalTaxes, "
                    + "COALESCE(H.BalanceDueAmount, H.NetPayable) AS BalanceDueAmount, H.PaymentType, H.PriceChanged, H.TransmitIndicator, "
                    + "COALESCE(H.NetOffAmount, 0) AS NetOffAmount, H.Purpose, H.CostCenterID, H.ProfitCenterID, H.HeaderDiscountTaxOffset, "
                    // with the route's header discount on it, as the order's own header has it (the fiscal printers know the
                    // header row by it and print no item line for it)
                    + "COALESCE(H.NetOffAmount, 0) * (100 + ?) / 100 AS NetOffAmountWithTax, 0 AS DTPromotionAmount "
                    + "FROM RtCstTrnHeader AS H WHERE H.TransactionKey = ?",
                    new String[]{String.valueOf(RouteSession.getRouteNumber()), String.valueOf(AppSettings.getHeaderDiscountPercent()), key}));
            writeRows(xml, "RtCstTrnDetail", db().rawQuery("SELECT D.TransactionType, D.ItemNumber, P.ItemCode, P.ItemDescription, D.ItemQuantity, "
                    + "D.DisplayItemQuantity, D.ItemPrice, COALESCE(D.ItemDeposit, 0) AS ItemDeposit, COALESCE(D.ItemTotalPromotion, 0) AS ItemTotalPromotion, "
                    // a sold line's tax a unit: its tax row's amount over its quantity
                    + "COALESCE(" + unitTax + ", D.ItemExciseTax, 0) AS ItemExciseTax, COALESCE(" + unitTax + ", D.ItemTaxAmount1, 0) AS ItemTaxAmount1, "
                    + "COALESCE(D.IsFreeGood, 0) AS IsFreeGood, "
                    + "CASE WHEN D.IsFreeGood = 1 THEN 0 ELSE D.ItemQuantity * (D.ItemPrice - COALESCE(D.ItemTotalPromotion, 0)) END AS NetAmount, "
                    // the unit of the line's quantity: the item's base unit (the row of its code holding 1 base unit)
                    + "(SELECT B.UnitsOfMeasure FROM RtProduct AS B WHERE B.ItemCode = P.ItemCode "
                    + "AND COALESCE(B.Numerator, 1) = COALESCE(NULLIF(B.Denominator, 0), 1) LIMIT 1) AS UnitsOfMeasure, P.EANNumber, COALESCE((SELECT R.TaxPercentage FROM RtTrnTaxDetail AS T INNER JOIN RtTaxRate AS R ON R.TaxCode = T.TaxCode "
                    + "WHERE T.TransactionKey = D.TransactionKey AND T.ItemNumber = D.ItemNumber LIMIT 1), 0) AS TaxPercentage, "
                    + "COALESCE((SELECT T.TaxCode FROM RtTrnTaxDetail AS T WHERE T.TransactionKey = D.TransactionKey AND T.ItemNumber = D.ItemNumber LIMIT 1), P.TaxID) AS TaxID, "
                    + "D.ROWID AS SequenceNumber FROM RtCstTrnDetail AS D LEFT OUTER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber "
                    + "WHERE D.TransactionKey = ? ORDER BY D.ROWID", new String[]{key}));
            xml.endTag("", "Transaction");
            xml.endDocument();
        } catch (Exception e) {
            ErrorLogger.logError("buildInvoiceWriter", e, CategoryQueries.class.getSimpleName());
        }
        return writer;
    }

    /**
     * The saved collection of the key as the Print screen reads it: Transaction, its RtCstTrnHeader, one ARDetails an
     * invoice settled and one RTCCD a payment (its InvoiceNumber numbers the payments).
     */
    public static StringWriter buildCollectionWriter(int transactionKey) {
        StringWriter writer = new StringWriter();
        String[] key = {String.valueOf(transactionKey)};
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(writer);
            xml.startTag("", "Transaction");
            writeRows(xml, "RtCstTrnHeader", db().rawQuery("SELECT DocumentPrefix, DocumentNumber, TransactionDateTime, COALESCE(DivisionID, 1) AS DivisionID "
                    + "FROM RtCstTrnHeader WHERE TransactionKey = ?", key));
            // the receipts read PaidAmount as what the invoice has been paid in all, this collection's part included
            writeRows(xml, "ARDetails", db().rawQuery("SELECT InvoicePrefix, InvoiceNumber, InvoiceDate, TotalInvoiceAmount, AlreadyPaid, AlreadyPaid + PaidAmount AS PaidAmount, "
                    + "BalanceAmount, SAPNo FROM RtARDetail WHERE TransactionKey = ?", key));
            writeRows(xml, "RTCCD", db().rawQuery("SELECT CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, "
                    + "UpdateIndicator, Comment, CCDID AS InvoiceNumber FROM RtCCD WHERE TransactionKey = ? ORDER BY CCDID", key));
            xml.endTag("", "Transaction");
            xml.endDocument();
        } catch (Exception e) {
            ErrorLogger.logError("buildCollectionWriter", e, CategoryQueries.class.getSimpleName());
        }
        return writer;
    }

    /** One element named tag a row of the cursor, a child element a column that holds a value; the cursor is closed. */
    private static void writeRows(XmlSerializer xml, String tag, Cursor c) throws java.io.IOException {
        try {
            while (c.moveToNext()) {
                xml.startTag("", tag);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (!c.isNull(i)) {
                        // a REAL column is written to 15 significant digits, trailing zeros dropped (getString gives six)
                        String value = c.getType(i) == Cursor.FIELD_TYPE_FLOAT
                                ? new BigDecimal(c.getDouble(i), new MathContext(15)).stripTrailingZeros().toPlainString() : c.getString(i);
                        AppUtils.writeElements(xml, new String[]{c.getColumnName(i)}, new String[]{value});
                    }
                }
                xml.endTag("", tag);
            }
        } finally {
            c.close();
        }
    }

    /** The print log's document of a saved order: its transaction XML (the number is the header's). */
    public static StringWriter buildPrintLog(int transactionKey, ArrayList<OrderData.OrderItem> items, String documentPrefix, String documentNumber, Context context) {
        return buildInvoiceWriter(transactionKey, items, AppFlags.enabled, context);
    }

    /** Promotion lines of a document (template GetPromotionLines), one map of column name to text per row. */
    public static ArrayList<HashMap<String, String>> getPromotionLines(Context context, String routeKey, String visitKey, String documentPrefix, int documentNumber) {
        ArrayList<HashMap<String, String>> lines = new ArrayList<>();
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?RouteKey", String.valueOf(routeKey));
        p.put("\\?VisitKey", String.valueOf(visitKey));
        p.put("\\?DocumentPrefix", String.valueOf(documentPrefix));
        p.put("\\?DocumentNumber", String.valueOf(documentNumber));
        Cursor c = rows("GetPromotionLines", p);
        if (c == null) {
            return lines;
        }
        try {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
                }
                lines.add(row);
            }
        } finally {
            c.close();
        }
        return lines;
    }

    /** Van stock per item number (template LoadVanStockMap: ItemNumber, quantity). */
    public static Map<String, Double> loadVanStockMap(Context context) {
        Map<String, Double> map = new HashMap<>();
        Cursor c = rows("LoadVanStockMap", new LinkedHashMap<>());
        if (c == null) {
            return map;
        }
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.isNull(1) ? 0 : c.getDouble(1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** The item number of the item with this item code (or EAN number when byEan), "" when none. */
    public static String findItemByScan(Context context, String code, boolean byEan) {
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT ItemNumber FROM RtProduct WHERE " + (byEan ? "EANNumber" : "ItemCode") + " = ? LIMIT 1", new String[]{code});
            return c.moveToFirst() ? c.getString(0) : "";
        } catch (Exception e) {
            ErrorLogger.logError("findItemByScan", e, CategoryQueries.class.getSimpleName());
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Stores a photo's path in the given column of the visit's transaction row (template UpdateColumnValue). */
    public static void updateColumnValue(Context context, Object routeCode, Object visitCode, int id, String value, String column) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?RouteCode", String.valueOf(routeCode));
        p.put("\\?VisitCode", String.valueOf(visitCode));
        p.put("\\?Id", String.valueOf(id));
        p.put("\\?Value", AppUtils.quote(value));
        p.put("\\?Column", column);
        run("UpdateColumnValue", p);
    }

    // ---------------------------------------------------------------- norms

    /** The norm (KPI) items of the customer (template GetNormItems: NormID, NormCode, NormName, Target, Achieved). */
    public static ArrayList<NormCatalog.NormItem> getNormItems(Context context) {
        ArrayList<NormCatalog.NormItem> items = new ArrayList<>();
        Cursor c = rows("GetNormItems", new LinkedHashMap<>());
        if (c == null) {
            return items;
        }
        try {
            NormCatalog catalog = new NormCatalog();
            while (c.moveToNext()) {
                NormCatalog.NormItem item = catalog.new NormItem();
                item.setNormId(c.getInt(0));
                item.setCode(c.isNull(1) ? "" : c.getString(1));
                item.setDescription(c.isNull(2) ? "" : c.getString(2));
                item.setTarget(c.isNull(3) ? 0 : c.getDouble(3));
                item.setTargetAchieved(c.isNull(4) ? 0 : c.getInt(4));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Records the customer's norm items for a norm mode (template ApplyNormFilter: ?Mode, ?NormID per item). */
    public static void applyNormFilter(Context context, int mode, ArrayList<NormCatalog.NormItem> normItems) {
        for (NormCatalog.NormItem item : normItems) {
            LinkedHashMap<String, String> p = new LinkedHashMap<>();
            p.put("\\?Mode", String.valueOf(mode));
            p.put("\\?NormID", String.valueOf(item.getNormId()));
            run("ApplyNormFilter", p);
        }
    }

    /** The item price for the quantity (price breaks), 0 when there is none. */
    public static double buildItemFilter(Context context, String itemNumber, int baseQty) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        p.put("\\?BaseQty", String.valueOf(baseQty));
        return number("BuildItemFilter", p);
    }

    /** All customer categories. */
    public static Cursor getAllCategoriesCursor(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetAllCategoriesCursor", p);
    }

    /** All product hierarchy entries. */
    public static Cursor getAllHierarchyCursor(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetAllHierarchyCursor", p);
    }

    /** Van stock available of the item. */
    public static double getAvailableQty(Context context, String itemNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        return number("GetAvailableQty", p);
    }

    /** On-account balance of the customer. */
    public static double getBalanceAmount(String customerCode, Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerCode", String.valueOf(customerCode));
        return number("GetBalanceAmount", p);
    }

    /** On-account balance of the customer as text. */
    public static String getBalanceText(String customerCode, Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerCode", String.valueOf(customerCode));
        return text("GetBalanceText", p);
    }

    /** Balances of the customer (the columns of the first row). */
    public static double[] getBalances(Context context, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        return numbers("GetBalances", p);
    }

    /** 1 when the unit is the item's base pack. */
    public static int getBasePackFlag(Context context, String itemNumber, String uomCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        p.put("\\?UomCode", String.valueOf(uomCode));
        return (int) number("GetBasePackFlag", p);
    }

    /** Cap quota of the customer. */
    public static String getCapQuotaValue(int customerId, Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        return text("GetCapQuotaValue", p);
    }

    /** Display capacity of the customer. */
    public static String getCapacity(int customerId, Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        return text("GetCapacity", p);
    }

    /** Product categories of a category type. */
    public static Cursor getCategories(Context context, int categoryId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CategoryId", String.valueOf(categoryId));
        return rows("GetCategories", p);
    }

    /** Product categories of a category type. */
    public static Cursor getCategoriesCursor(Context context, int categoryIndex) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CategoryIndex", String.valueOf(categoryIndex));
        return rows("GetCategoriesCursor", p);
    }

    /** Category of the customer for a stock text. */
    public static String getCategory(Context context, int customerId, String stockText) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        p.put("\\?StockText", String.valueOf(stockText));
        return text("GetCategory", p);
    }

    /** Categories of a level. */
    public static Cursor getCategoryCursor(Context context, int level) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        return rows("GetCategoryCursor", p);
    }

    /** Description of a category code of a type. */
    public static String getCategoryDescription(Context context, String code, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Code", String.valueOf(code));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryDescription", p);
    }

    /** Description of a category code of a type. */
    public static String getCategoryDescriptionByCode(Context context, String code, String type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Code", String.valueOf(code));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryDescriptionByCode", p);
    }

    /** Label of a category type. */
    public static String getCategoryLabel(Context context, String table, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Table", String.valueOf(table));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryLabel", p);
    }

    /** Name of a category. */
    public static String getCategoryName(Context context, String key, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Key", String.valueOf(key));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryName", p);
    }

    /** Name of a category. */
    public static String getCategoryNameByKey(Context context, String key, String type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Key", String.valueOf(key));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryNameByKey", p);
    }

    /** Name of a category. */
    public static String getCategoryNameFor(Context context, String key, String type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Key", String.valueOf(key));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryNameFor", p);
    }

    /** Category text printed on documents. */
    public static String getCategoryText(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetCategoryText", p);
    }

    /** Name of a category type. */
    public static String getCategoryTypeName(Context context, String table, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Table", String.valueOf(table));
        p.put("\\?Type", String.valueOf(type));
        return text("GetCategoryTypeName", p);
    }

    /** Category value of an item group. */
    public static String getCategoryValue(Context context, String groupKey, int priceBasis) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?GroupKey", String.valueOf(groupKey));
        p.put("\\?PriceBasis", String.valueOf(priceBasis));
        return text("GetCategoryValue", p);
    }

    /** Child hierarchy codes of the selected hierarchy. */
    public static ArrayList<String> getChildHierarchyCodes(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return list("GetChildHierarchyCodes", p);
    }

    /** Latitude and longitude of the customer. */
    public static double[] getCoordinates(Context context, String customerCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerCode", String.valueOf(customerCode));
        return numbers("GetCoordinates", p);
    }

    /** Cost of an item. */
    public static double getCostByCode(Context context, String key, int qty) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Key", String.valueOf(key));
        p.put("\\?Qty", String.valueOf(qty));
        return number("GetCostByCode", p);
    }

    /** Address lines of the customer (the columns of the first row). */
    public static String[] getCustomerDetails(Context context, String customerKey) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerKey", String.valueOf(customerKey));
        return texts("GetCustomerDetails", p);
    }

    /** Group name of the customer. */
    public static String getCustomerGroupName(Context context, int customerId, String groupId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        p.put("\\?GroupId", String.valueOf(groupId));
        return text("GetCustomerGroupName", p);
    }

    /** Customer hierarchy entries of a level under a parent. */
    public static Cursor getCustomerHierarchy(Context context, int level, String parent, boolean all) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        p.put("\\?Parent", String.valueOf(parent));
        p.put("\\?All", String.valueOf(all));
        return rows("GetCustomerHierarchy", p);
    }

    /** Latitude and longitude of the customer. */
    public static double[] getCustomerLocation(Context context, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        return numbers("GetCustomerLocation", p);
    }

    /** Media file names of the customer. */
    public static ArrayList<String> getCustomerMediaFiles(Context context, String customerKey) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerKey", String.valueOf(customerKey));
        return list("GetCustomerMediaFiles", p);
    }

    /** Default division of the route. */
    public static int getDefaultDivisionId(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetDefaultDivisionId", p);
    }

    /** Description of a code of a type. */
    public static String getDescription(Context context, int code, String type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Code", String.valueOf(code));
        p.put("\\?Type", String.valueOf(type));
        return text("GetDescription", p);
    }

    /** Divisions of the route. */
    public static Cursor getDivisionCursor(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetDivisionCursor", p);
    }

    /** Name of a division. */
    public static String getDivisionName(Context context, int divisionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?DivisionId", String.valueOf(divisionId));
        return text("GetDivisionName", p);
    }

    /** Divisions of the route. */
    public static Cursor getDivisions(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetDivisions", p);
    }

    /** Exchange rate of the second currency. */
    public static double getExchangeRate(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return number("GetExchangeRate", p);
    }

    /** Footer text of documents. */
    public static String getFooterText(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetFooterText", p);
    }

    /** GRN documents waiting for upload. */
    public static int getGrnCount(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetGrnCount", p);
    }

    /** Content text of an item group. */
    public static String getGroupContent(Context context, int groupId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?GroupId", String.valueOf(groupId));
        return text("GetGroupContent", p);
    }

    /** Product hierarchy entries. */
    public static Cursor getHierarchies(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetHierarchies", p);
    }

    /** Product hierarchy entries of a level under a parent (null: all). */
    public static Cursor getHierarchies(Context context, int level, String parent) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        p.put("\\?Parent", String.valueOf(parent));
        return rows("GetHierarchies", p);
    }

    /** Product hierarchy entries of a level under a parent (null: all). */
    public static Cursor getHierarchyByLevel(Context context, int level, String parent) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        p.put("\\?Parent", String.valueOf(parent));
        return rows("GetHierarchyByLevel", p);
    }

    /** Hierarchy codes of the products sold. */
    public static ArrayList<String> getHierarchyCodes(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return list("GetHierarchyCodes", p);
    }

    /** Product hierarchy entries. */
    public static Cursor getHierarchyCursor(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetHierarchyCursor", p);
    }

    /** Product hierarchy entries of a level under a parent (null: all). */
    public static Cursor getHierarchyCursor(Context context, int level, String parent) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        p.put("\\?Parent", String.valueOf(parent));
        return rows("GetHierarchyCursor", p);
    }

    /** Inventory name of a division. */
    public static String getInventoryName(Context context, int divisionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?DivisionId", String.valueOf(divisionId));
        return text("GetInventoryName", p);
    }

    /** Footer text of invoices. */
    public static String getInvoiceFooter(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetInvoiceFooter", p);
    }

    /** Details of an item in a transaction. */
    public static Cursor getItemDetails(Context context, String itemNumber, int transactionKey) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        p.put("\\?TransactionKey", String.valueOf(transactionKey));
        return rows("GetItemDetails", p);
    }

    /** Hierarchy codes of the items in stock. */
    public static ArrayList<String> getItemHierarchyCodes(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return list("GetItemHierarchyCodes", p);
    }

    /** Price of the item for the customer; the base price when there is none. */
    public static double getItemPrice(Context context, String itemNumber, double basePrice) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        p.put("\\?BasePrice", String.valueOf(basePrice));
        Cursor c = rows("GetItemPrice", p);
        double price = basePrice;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                price = c.getDouble(0);
            }
            c.close();
        }
        return price;
    }

    /** Hierarchy level configuration of a table. */
    public static Cursor getLevelConfig(Context context, String table) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Table", String.valueOf(table));
        return rows("GetLevelConfig", p);
    }

    /** Name of a hierarchy level. */
    public static String getLevelName(Context context, String table, int level) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Table", String.valueOf(table));
        p.put("\\?Level", String.valueOf(level));
        return text("GetLevelName", p);
    }

    /** Entries of a value list (such as reasons). */
    public static Cursor getListItems(Context context, int listId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ListId", String.valueOf(listId));
        return rows("GetListItems", p);
    }

    /** Entries of a value list. */
    public static Cursor getListValues(Context context, int listId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ListId", String.valueOf(listId));
        return rows("GetListValues", p);
    }

    /** Value of the stock loaded. */
    public static double getLoadedValue(Context context, boolean alternate) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Alternate", String.valueOf(alternate));
        return number("GetLoadedValue", p);
    }

    /** Value of a lookup code. */
    public static String getLookupValue(Context context, String code) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Code", String.valueOf(code));
        return text("GetLookupValue", p);
    }

    /** Master division of the route. */
    public static int getMasterDivisionId(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetMasterDivisionId", p);
    }

    /** Media to download of a type (DownloadPath, FileName). */
    public static Cursor getMediaCursor(Context context, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetMediaCursor", p);
    }

    /** Opening van stock of the item. */
    public static String getOpeningStock(Context context, String itemNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        return text("GetOpeningStock", p);
    }

    /** Order clause of the order lists. */
    public static String getOrderFilter(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetOrderFilter", p);
    }

    /** Order and invoice totals of the customer (the columns of the first row). */
    public static double[] getOutstanding(Context context, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        return numbers("GetOutstanding", p);
    }

    /** Product hierarchy entries of a level under a parent. */
    public static Cursor getProductHierarchy(Context context, int level, String parent) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Level", String.valueOf(level));
        p.put("\\?Parent", String.valueOf(parent));
        return rows("GetProductHierarchy", p);
    }

    /** Description of a promotion. */
    public static String getPromotionDescription(Context context, int promotionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PromotionId", String.valueOf(promotionId));
        return text("GetPromotionDescription", p);
    }

    /** Name of a prospect channel. */
    public static String getProspectChannelName(Context context, int channelId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ChannelId", String.valueOf(channelId));
        return text("GetProspectChannelName", p);
    }

    /** Suffix of the item queries. */
    public static String getQuerySuffix(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetQuerySuffix", p);
    }

    /** Reasons of a list. */
    public static Cursor getReasonCursor(Context context, int listId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ListId", String.valueOf(listId));
        return rows("GetReasonCursor", p);
    }

    /** Footer text of receipts. */
    public static String getReceiptFooter(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetReceiptFooter", p);
    }

    /** Footer text of reports. */
    public static String getReportFooter(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetReportFooter", p);
    }

    /** Customer hierarchy codes allowed on the route. */
    public static ArrayList<String> getRouteHierarchyCodes(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return list("GetRouteHierarchyCodes", p);
    }

    /** Sales category names of the customer. */
    public static ArrayList<String> getSalesCategories(Context context, int salesCategory) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?SalesCategory", String.valueOf(salesCategory));
        return list("GetSalesCategories", p);
    }

    /** Sales of an item. */
    public static Cursor getSalesCursor(Context context, String basePack) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?BasePack", String.valueOf(basePack));
        return rows("GetSalesCursor", p);
    }

    /** Sales history of an item for the customer (SalesDate, SalesQty). */
    public static Cursor getSalesHistory(Context context, String productCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ProductCode", String.valueOf(productCode));
        return rows("GetSalesHistory", p);
    }

    /** Order clause of the item lists. */
    public static String getSortOrder(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return text("GetSortOrder", p);
    }

    /** Text of a customer status. */
    public static String getStatusText(Context context, String code, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Code", String.valueOf(code));
        p.put("\\?Type", String.valueOf(type));
        return text("GetStatusText", p);
    }

    /** Warehouse stock of an item, by its code (the first order screen's rows). */
    public static String getStockQuantity(Context context, String productCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ProductCode", String.valueOf(productCode));
        return text("GetStockQuantity", p);
    }

    /** Unit price of an item in a price list. */
    public static String getUnitPrice(Context context, String priceCode, String itemCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PriceCode", String.valueOf(priceCode));
        p.put("\\?ItemCode", String.valueOf(itemCode));
        return text("GetUnitPrice", p);
    }

    /** Units of measure. */
    public static Cursor getUnitsOfMeasure(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetUnitsOfMeasure", p);
    }

    /** Units of measure. */
    public static Cursor getUomCursor(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetUomCursor", p);
    }

    /** Quantity of the item already taken. */
    public static int getUsedQuantity(Context context, String itemNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemNumber", String.valueOf(itemNumber));
        return (int) number("GetUsedQuantity", p);
    }

    /** Warehouse stock of an item. */
    public static String getWarehouseStock(Context context, String key) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Key", String.valueOf(key));
        return text("GetWarehouseStock", p);
    }

    /** True when the customer has orders or invoices in this visit. */
    public static boolean hasOrdersForCustomer(Context context, String customerCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerCode", String.valueOf(customerCode));
        p.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        p.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
        return number("HasOrdersForCustomer", p) > 0;
    }

    /** True when media downloads are pending: media rows whose file is not on the device (getPendingMedia). */
    public static boolean hasPendingMedia(Context context) {
        return !getPendingMedia(context).isEmpty();
    }

    /** True when the plan has items. */
    public static boolean hasPromotionItems(Context context, int planNumber, double quota, double achieved, String uom) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?Quota", String.valueOf(quota));
        p.put("\\?Achieved", String.valueOf(achieved));
        p.put("\\?Uom", String.valueOf(uom));
        return number("HasPromotionItems", p) > 0;
    }

    /** True when the category is active. */
    public static boolean isCategoryActive(Context context, int categoryCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CategoryCode", String.valueOf(categoryCode));
        return number("IsCategoryActive", p) > 0;
    }

    /** True when the item group is allowed for the customer. */
    public static boolean isCategoryAllowed(Context context, int itemGroup) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemGroup", String.valueOf(itemGroup));
        return number("IsCategoryAllowed", p) > 0;
    }

    /** True when the promotion quota is not used up. */
    public static boolean isPromotionQuotaAvailable(Context context, int planNumber, double maxQuota, double achievedQuota, String uom) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?MaxQuota", String.valueOf(maxQuota));
        p.put("\\?AchievedQuota", String.valueOf(achievedQuota));
        p.put("\\?Uom", String.valueOf(uom));
        return number("IsPromotionQuotaAvailable", p) > 0;
    }

    /** True when the quota is not used up. */
    public static boolean isQuotaAvailable(Context context, String planNumber, String quotaCode, int quotaLevel, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        p.put("\\?QuotaLevel", String.valueOf(quotaLevel));
        p.put("\\?CustomerId", String.valueOf(customerId));
        return number("IsQuotaAvailable", p) > 0;
    }

    /** Categories of a type. */
    public static Cursor loadCategories(Context context, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("LoadCategories", p);
    }

    /** Makes the division the current one. */
    public static void loadDivision(Context context, int divisionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?DivisionId", String.valueOf(divisionId));
        run("LoadDivision", p);
    }

    /** Makes the division the current one. */
    public static void selectDivision(Context context, int divisionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?DivisionId", String.valueOf(divisionId));
        run("SelectDivision", p);
    }

    /** Sales history of an item. */
    public static Cursor querySalesHistory(Context context, String articleCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ArticleCode", String.valueOf(articleCode));
        return rows("QuerySalesHistory", p);
    }

    /** Stores the visit summary of the current visit. */
    public static void saveVisitData(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        run("SaveVisitData", p);
    }

    /** Stores the visit summary of the current visit. */
    public static void updateVisitSummary(Context context) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        run("UpdateVisitSummary", p);
    }

    /** Accounts of the customer in a division. */
    public static int getAccountCount(Context context, int divisionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?DivisionId", String.valueOf(divisionId));
        return (int) number("GetAccountCount", p);
    }

    /** Balance due (index 0) and credit balance (index 1) of the customer; zeros when unknown. */
    public static double[] getCustomerBalances(Context context, String customerCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerCode", String.valueOf(customerCode));
        double[] found = numbers("GetCustomerBalances", p);
        double[] balances = new double[Math.max(2, found.length)];
        System.arraycopy(found, 0, balances, 0, found.length);
        return balances;
    }

    /** The customer's next delivery date after the date given (same dd/MM/yy form); the date itself when none. */
    public String getDeliveryDate(Context context, String date, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Date", AppUtils.quote(date));
        p.put("\\?CustomerId", String.valueOf(customerId));
        String next = text("GetDeliveryDate", p);
        return next.length() == 0 ? date : next;
    }

    public String getDeliveryDateText(Context context, String date, int customerId) {
        return getDeliveryDate(context, date, customerId);
    }
}
