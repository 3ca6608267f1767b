package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Customised form definitions (table RtCustomizedFormFields): the fields a form section shows,
 * in layout, row and column order, and the version of a form.
 */
public class CustomerProfileDao {

    public XnappPreSalesMain app;

    public CustomerProfileDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public long getScalar(String sql, String formCode, String sectionCode) {
        long value = 0;
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery(sql, new String[]{formCode, sectionCode});
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getScalar", ex, CustomerProfileDao.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /** Version of the form section; 0 when it has no customised fields. */
    public long getFormVersion(String formCode, String sectionCode) {
        return getScalar("SELECT COALESCE(MAX(FormVersion), 0) FROM RtCustomizedFormFields WHERE FormCode = ? AND SectionCode = ?", formCode, sectionCode);
    }

    /** Number of customised fields of the form section. */
    public long getFieldCount(String formCode, String sectionCode) {
        return getScalar("SELECT COUNT(*) FROM RtCustomizedFormFields WHERE FormCode = ? AND SectionCode = ?", formCode, sectionCode);
    }

    public long countByKeys(String formCode, String sectionCode) {
        return getFieldCount(formCode, sectionCode);
    }

    /** The field definitions of the form section, with the columns CustomizedFormBuilder reads. */
    public Cursor queryCustomizedFields(String formCode, String sectionCode) {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT * FROM RtCustomizedFormFields WHERE FormCode = ? AND SectionCode = ? "
                    + "ORDER BY FieldLayoutNumber, FieldRowNumber, FieldColumnNumber", new String[]{formCode, sectionCode});
        } catch (Exception ex) {
            ErrorLogger.logError("queryCustomizedFields", ex, CustomerProfileDao.class.getSimpleName());
        }
        return cursor;
    }
}
