package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CustomizedFormBuilder;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import model.DashboardItem;

import java.util.ArrayList;

/**
 * Adds a new customer to the day's route or edits a customer's contact details.
 * Extras: CustomerStatus 0 new customer, 1 edit of a new (not yet synced, type -2) customer,
 * 2 edit of an existing customer; CustomerId for the edits. A new customer gets the next free
 * negative CustomerID, CustomerType -2 and SalesMode 0 (cash: no credit set up), and joins the end of the route list; an edit marks
 * the customer modified (IsModified 1). RESULT_OK once saved. The V1 screens add the customised
 * fields of their form section (getFormCode); mandatory ones must be filled, and the values are
 * stored in RtCustomerFormValues.
 */
public class CustomerAddEdit extends XnappBaseFragmentActivity {

    /** RtCustomer columns of the form fields, in the order of fieldIds. */
    public static final String[] COLUMNS = {"CustomerName", "CustomerNameA", "Address1", "Address2", "Address3",
            "City", "Zip", "Phone", "Email", "ContactPerson"};
    public static final int[] FIELD_IDS = {R.id.etCustomerName, R.id.etCustomerNameA, R.id.etAddress1, R.id.etAddress2,
            R.id.etAddress3, R.id.etCity, R.id.etZip, R.id.etPhone, R.id.etEmail, R.id.etContactPerson};

    public XnappPreSalesMain app;
    public int customerStatus;
    public int customerId;
    public EditText[] fields = new EditText[FIELD_IDS.length];
    public ArrayList<DashboardItem> customFields = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XnappPreSalesMain) getApplicationContext();
        customerStatus = getIntent().getIntExtra("CustomerStatus", 0);
        customerId = getIntent().getIntExtra("CustomerId", 0);
        setContentView(R.layout.customer_add_edit);
        setupToolbars(false, false, true, false, false, null, null, getScreenTitle());
        for (int i = 0; i < FIELD_IDS.length; i++) {
            fields[i] = (EditText) findViewById(FIELD_IDS[i]);
        }
        if (customerStatus != 0) {
            loadCustomer();
        }
        loadCustomFields();
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate() && save()) {
                    Toast.makeText(CustomerAddEdit.this, getString(R.string.Msg_CustomerSaved), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public String getScreenTitle() {
        return getString(customerStatus == 0 ? R.string.TitleText_AddCustomer : R.string.TitleText_EditCustomer);
    }

    /** Form code of the customised fields; none here. */
    public String getFormCode() {
        return null;
    }

    /** Key the customised values are stored under. */
    public Object getSavedKey() {
        return customerId;
    }

    public void loadCustomFields() {
        try {
            if (getFormCode() != null) {
                ArrayList<DashboardItem> items = new CustomizedFormBuilder(this).loadCustomizedData(this,
                        (LinearLayout) findViewById(R.id.linCustomFields), getFormCode(), getFormCode() + "_BODY");
                if (items != null) {
                    customFields = items;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadCustomFields", ex, getClass().getSimpleName());
        }
    }

    public String getValue(DashboardItem item) {
        return item.getView() instanceof TextView ? ((TextView) item.getView()).getText().toString().trim() : "";
    }

    public void saveCustomFields() {
        for (DashboardItem item : customFields) {
            app.dbHelper.execSQL("INSERT OR REPLACE INTO RtCustomerFormValues (CustomerID, FormCode, FieldCode, FieldValue) VALUES (?, ?, ?, ?)",
                    new Object[]{getSavedKey(), getFormCode(), item.getCode(), getValue(item)});
        }
    }

    public String fieldText(int index) {
        return fields[index].getText().toString().trim();
    }

    public void loadCustomer() {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT * FROM RtCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    int column = cursor.getColumnIndex(COLUMNS[i]);
                    if (column >= 0 && !cursor.isNull(column)) {
                        fields[i].setText(cursor.getString(column));
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadCustomer", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The name and the mandatory customised fields must be filled. */
    public boolean validate() {
        if (fieldText(0).length() == 0) {
            Toast.makeText(this, getString(R.string.Msg_CustomerNameMandatory), Toast.LENGTH_SHORT).show();
            return false;
        }
        for (DashboardItem item : customFields) {
            if (item.isMandatory() && getValue(item).length() == 0) {
                Toast.makeText(this, getString(R.string.Msg_Mandatory_Field, item.getLabel()), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public boolean save() {
        try {
            Object[] values = new Object[COLUMNS.length + 1];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = fieldText(i);
            }
            if (customerStatus == 0) {
                customerId = nextNewCustomerId();
                values[COLUMNS.length] = customerId;
                app.dbHelper.execSQL("INSERT INTO RtCustomer (" + join(COLUMNS) + ", CustomerID, CustomerCode, CustomerStatus, CustomerType, BillToCustomer, Name, "
                                + "CategoryCode, CustomerClass, AreaType, SalesMode) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'NEW' || ?, 1, -2, '', ?, '', '', '', 0)",
                        append(append(values, -customerId), values[0]));
                app.dbHelper.execSQL("INSERT INTO RtRouteCustomer (CustomerID, SequenceNumber, ServiceStatus, IsChecked, IsExisting) "
                        + "SELECT ?, COALESCE(MAX(SequenceNumber), 0) + 1, 0, 0, 0 FROM RtRouteCustomer", new Object[]{customerId});
            } else {
                values[COLUMNS.length] = values[0];
                app.dbHelper.execSQL("UPDATE RtCustomer SET " + join(COLUMNS).replace(",", " = ?,") + " = ?, Name = ?, IsModified = 1 WHERE CustomerID = ?",
                        append(values, customerId));
            }
            saveCustomFields();
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError("save", ex, getClass().getSimpleName());
            return false;
        }
    }

    /** New customers take negative ids below every id in use: -1, -2 ... */
    public int nextNewCustomerId() {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT MIN(COALESCE(MIN(CustomerID), 0), 0) - 1 FROM RtCustomer", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static String join(String[] columns) {
        StringBuilder text = new StringBuilder();
        for (String column : columns) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(column);
        }
        return text.toString();
    }

    public static Object[] append(Object[] values, Object value) {
        Object[] result = new Object[values.length + 1];
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }
}
