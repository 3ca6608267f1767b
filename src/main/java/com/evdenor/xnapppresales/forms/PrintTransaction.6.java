package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import data.AppSettings;
import app.data.CustomerInfo;
import app.report.DocumentRemover;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintTransaction extends XnappBaseActivity {

    public DocumentRemover database;

    public ArrayList<HashMap<String, String>> documentList;
    public ArrayList<HashMap<String, String>> mainDocumentRows = new ArrayList<HashMap<String, String>>();

    public ListView documentListView;

    /**
     * Code elsewhere reads these keys by position (6 is IsChecked, 7 SavedDocument, 8
     * TransactionKey, 9 VisitKey, 10 TransmitIndicator). Reordering the array changes what those
     * lookups return.
     */
    public String[] columnKeys = {
            "RouteKey",
            "DocumentNumber",
            "DocumentType",
            "NoofCopies",
            "DocumentTypeDesc",
            "Availability",
            "IsChecked",
            "SavedDocument",
            "TransactionKey",
            "VisitKey",
            "TransmitIndicator"
    };

    public CheckBox headerCheckBox;
    public boolean selectionEnabled = true;

    /**
     * A row counts as selected only when its IsChecked value is exactly "1".
     */
    public final int countChecked() {
        int count = 0;
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).get(columnKeys[6]).equals("1")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Parses the order report XML into maps of header and detail fields.
     */
    public final ArrayList<Map<String, String>> parseOrderReport(String xmlContent, int transactionType) {
        Map<String, String> rowSummary = new HashMap<String, String>();
        Map<String, String> rowDetail = new HashMap<String, String>();
        ArrayList<Map<String, String>> xmlData = new ArrayList<Map<String, String>>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xmlContent));

            int eventType = parser.getEventType();

            String tagName = "";
            String parentTag = "";

            // Must equal the length of rowSummaryFieldNames (34). A larger value indexes past the
            // array, and the catch below then returns only what was parsed so far.
            final int TAGS_IN_ROW_SUMMARY = 34;
            String[] rowSummaryFieldNames = {
                    "LocationID",
                    "RouteKey",
                    "VisitKey",
                    "TransactionType",
                    "DocumentPrefix",
                    "DocumentNumber",
                    "DivisionID",
                    "RouteNumber",
                    "CustomerID",
                    "FiscalDate",
                    "DSDNumber",
                    "PresoldOrderPrefix",
                    "PresoldOrderNumber",
                    "OrderDeliveryDate",
                    "OrderDeliveryRoute",
                    "NoSaleReasonCode",
                    "TotalQuantity",
                    "TotalDebitSales",
                    "TotalCreditSales",
                    "TotalOtherItems",
                    "TotalDamagedReturns",
                    "TotalTaxes",
                    "BalanceDueAmount",
                    "PaymentType",
                    "CreditLimitExceeded",
                    "PriceChanged",
                    "VoidIndicator",
                    "TransmitIndicator",
                    "NetOffAmount",
                    "Purpose",
                    "LoyaltyPoints",
                    "CostCenterID",
                    "ProfitCenterID",
                    "NetOffAmountWithTax"
            };

            // Must equal the length of rowDetailFieldNames (24), for the same reason as the header
            // count.
            final int TAGS_IN_ROW_DETAIL = 24;
            String[] rowDetailFieldNames = {
                    "LocationID",
                    "RouteKey",
                    "VisitKey",
                    "TransactionKey",
                    "TransactionType",
                    "ItemNumber",
                    "ItemCode",
                    "ItemQuantity",
                    "AlternativeQty",
                    "UnitCost",
                    "ItemPrice",
                    "ItemDeposit",
                    "ItemTotalPromotion",
                    "ItemExciseTax",
                    "PriceChgIndicator",
                    "IsFreeGood",
                    "ItemDescription",
                    "NetAmount",
                    "UnitsOfMeasure",
                    "ItemWeight",
                    "DisplayItemQuantity",
                    "PromotionType",
                    "PromotionPercent",
                    "TaxPercentage"
            };
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName().trim();

                    if (tagName.equals("RtCstTrnHeader")) {
                        parentTag = "RtCstTrnHeader";
                    } else if (tagName.equals("RtCstTrnDetail")) {
                        parentTag = "RtCstTrnDetail";
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Whitespace-only text between tags is skipped. Without this check,
                    // indentation would overwrite field values with blanks.
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (parentTag.equals("RtCstTrnHeader")) {
                            for (int i = 0; i < TAGS_IN_ROW_SUMMARY; i++) {
                                // Only tags named in the list are kept, and only while inside the
                                // most recently opened header or detail element. Other tags are
                                // ignored.
                                if (tagName.equals(rowSummaryFieldNames[i])) {
                                    // the shared header map is appended once per header field
                                    rowSummary.put(rowSummaryFieldNames[i], parser.getText().trim());
                                    xmlData.add(rowSummary);
                                    break;
                                }
                            }
                        } else if (parentTag.equals("RtCstTrnDetail")) {
                            for (int i = 0; i < TAGS_IN_ROW_DETAIL; i++) {
                                if (tagName.equals(rowDetailFieldNames[i])) {
                                    rowDetail.put(rowDetailFieldNames[i], parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = parser.getName().trim();
                    if (tagName.equals("RtCstTrnDetail")) {
                        // Each detail element closes into its own map, and a fresh map is started
                        // for the next one. Fields are never carried over between item lines.
                        xmlData.add(rowDetail);
                        rowDetail = new HashMap<String, String>();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            ErrorLogger.e("getOrderReport", e, this.getClass().getSimpleName());
        }

        return xmlData;
    }

    public final void initialize() {
        try {
            documentListView = (ListView) findViewById(com.evdenor.xnappsales.ulth.R.id.listView_PrintTrans);
            headerCheckBox = (CheckBox) findViewById(com.evdenor.xnappsales.ulth.R.id.chkboxHeader);
            headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean status) {
                    try {
                        // A row unchecking itself clears this flag before unchecking the header,
                        // so this listener re-enables it and returns instead of clearing every
                        // row. A user tap on the header arrives with the flag set and goes on to
                        // update all rows.
                        if (!PrintTransaction.getSelectionEnabled(PrintTransaction.this)) {
                            PrintTransaction.setSelectionEnabled(PrintTransaction.this, true);
                            return;
                        }
                        HashMap<String, String> row;
                        for (int i = 0; i < PrintTransaction.getDocumentRows(PrintTransaction.this).size(); i++) {
                            row = (HashMap<String, String>) PrintTransaction.getDocumentRows(PrintTransaction.this).get(i);
                            if (status) {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(i, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            } else {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(i, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            }
                        }
                        // Rebinding the adapter redraws every row so each row checkbox shows the
                        // new IsChecked value.
                        PrintTransaction.getDocumentListView(PrintTransaction.this).setAdapter(new TransactionAdapter(
                                PrintTransaction.this,
                                com.evdenor.xnappsales.ulth.R.layout.print_transaction_main,
                                PrintTransaction.getDocumentRows(PrintTransaction.this)));
                    } catch (Exception e) {
                        ErrorLogger.e("initialize - onCheckedChanged", e, this.getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, this.getClass().getSimpleName());
        }
    }

    public final void loadTransactionDetails(int documentType, boolean onlyByDocType) {
        try {
            // Clearing first keeps repeated loads from appending duplicate rows. When the cursor
            // is null, the list is still bound, but empty.
            mainDocumentRows.clear();
            Cursor cursor = database.getDocuments(documentType, CustomerInfo.getCustomer(), onlyByDocType);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put(columnKeys[0], cursor.getString(cursor.getColumnIndex("RouteKey")));
                        row.put(columnKeys[1], cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                        row.put(columnKeys[2], cursor.getString(cursor.getColumnIndex("DocumentType")));
                        row.put(columnKeys[3], cursor.getString(cursor.getColumnIndex("NoofCopies")));
                        row.put(columnKeys[4], cursor.getString(cursor.getColumnIndex("DocumentTypeDesc")));
                        row.put(columnKeys[5], cursor.getString(cursor.getColumnIndex("Availability")));
                        row.put(columnKeys[6], cursor.getString(cursor.getColumnIndex("IsChecked")));
                        row.put(columnKeys[7], cursor.getString(cursor.getColumnIndex("SavedDocument")));
                        row.put(columnKeys[8], cursor.getString(cursor.getColumnIndex("TransactionKey")));
                        row.put(columnKeys[9], cursor.getString(cursor.getColumnIndex("VisitKey")));
                        row.put(columnKeys[10], cursor.getString(cursor.getColumnIndex("TransmitIndicator")));
                        mainDocumentRows.add(row);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The adapter is rebound even for an empty result, so rows from an earlier load are
            // removed from the screen.
            documentListView.setAdapter(new TransactionAdapter(
                    PrintTransaction.this,
                    com.evdenor.xnappsales.ulth.R.layout.print_transaction_main,
                    mainDocumentRows));

        } catch (Exception e) {
            ErrorLogger.e("loadTransactionDetails", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Shares the order report built from the last selected order document.
     */
    public final String shareDocument() {
        String transXmlContent = "";
        try {
            ErrorLogger.i("shareDocument", this.getClass().getSimpleName(), 2, "NAV");
            boolean foundDocument = false;
            // Every selected row is visited, and each qualifying document type rebuilds the
            // report. As a result, the last qualifying selected row decides the content.
            for (int i = 0; i < documentList.size(); i++) {
                HashMap<String, String> row = documentList.get(i);
                if (row.get(columnKeys[6]).equals("1")) {
                    foundDocument = true;
                    int documentType = AppUtils.toInt(row.get(columnKeys[2]));
                    if (documentType == AppFlags.enabled || documentType == 2) {
                        transXmlContent = buildReportFromXml(row.get(columnKeys[7]));
                    }
                }
            }
            if (!foundDocument) {
                Toast.makeText(PrintTransaction.this, getString(com.evdenor.xnappsales.ulth.R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            } else {
                // If the selected rows have none of the accepted types, the content stays empty.
                // In that case nothing is shared and no message is shown.
                if (transXmlContent != null && !transXmlContent.trim().equals("")) {
                    final String[] ATTACHMENT_FILE_LIST;
                    // Devices before KitKat get a text attachment instead of a PDF. The extra
                    // attachment is added only when the share mode asks for it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (AppSettings.getShareMode().equals(AppConstants.SHARE_MODE_WITH_EXTRA)) {
                            ATTACHMENT_FILE_LIST = new String[]{
                                    "OrderDocument.pdf",
                                    AppConstants.EXTRA_ATTACHMENT
                            };
                        } else {
                            ATTACHMENT_FILE_LIST = new String[]{"OrderDocument.pdf"};
                        }
                    } else {
                        ATTACHMENT_FILE_LIST = new String[]{"OrderDocument.txt"};
                    }
                    AppUtils.shareFiles(CustomerInfo.getEmail(), 1, getString(com.evdenor.xnappsales.ulth.R.string.LblText_OrderReport), ATTACHMENT_FILE_LIST);
                }
            }

        } catch (Exception e) {
            ErrorLogger.e("shareDocument", e, this.getClass().getSimpleName());
        }
        // Returns the report content, or "" when nothing qualifying was selected or an exception
        // occurred.
        return transXmlContent;
    }

    public class RowHolder {
        public LinearLayout layout;
        public TextView docNumber;
        public TextView copies;
        public CheckBox checkBox;
    }

    /**
     * Shows the document rows with their number of copies and selection state.
     */
    public class TransactionAdapter extends BaseAdapter {

        public int layoutResourceId;

        // hands the rows to the activity and keeps the row layout
        public TransactionAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> documentRows
        ) {
            // Every new adapter replaces the activity's document rows with the list it is given.
            // The selection count, the share action and the header checkbox all read whichever
            // list was handed to an adapter most recently.
            PrintTransaction.setDocumentRows(PrintTransaction.this, documentRows);
            this.layoutResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return PrintTransaction.getDocumentRows(PrintTransaction.this).size();
        }

        /**
         * Rows are read directly from the activity's list by position, so no item object or stable
         * id is supplied.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                RowHolder holder;
                // Row views are recycled. Widgets are looked up once per inflated view and cached
                // in its tag.
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(layoutResourceId, null);
                    holder.layout = (LinearLayout) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.linPrintTransList);
                    holder.docNumber = (TextView) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvDocNo);
                    holder.copies = (TextView) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvCopies);
                    holder.checkBox = (CheckBox) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.chkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (RowHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.docNumber.setText(((HashMap<String, String>) PrintTransaction.getDocumentRows(PrintTransaction.this).get(position))
                            .get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[1]));
                    holder.copies.setText(((HashMap<String, String>) PrintTransaction.getDocumentRows(PrintTransaction.this).get(position))
                            .get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[3]));
                    final HashMap<String, String> row = (HashMap<String, String>) PrintTransaction.getDocumentRows(PrintTransaction.this).get(position);
                    // Only "1" shows as checked; any other stored value shows as unchecked.
                    if (row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6]).equals("1")) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean status) {
                            if (status) {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(position, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            } else {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(position, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);

                                // The flag is cleared around the header update so the header
                                // listener skips its select-all pass and only this row is
                                // unchecked. The flag is set again straight after, so later header
                                // taps still apply to every row.
                                PrintTransaction.setSelectionEnabled(PrintTransaction.this, false);
                                PrintTransaction.getSelectAllCheckBox(PrintTransaction.this).setChecked(false);
                                PrintTransaction.setSelectionEnabled(PrintTransaction.this, true);
                            }
                        }
                    });

                    holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            HashMap<String, String> row = (HashMap<String, String>) PrintTransaction.getDocumentRows(PrintTransaction.this).get(position);
                            int transactionKey = AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[8]));
                            int visitKey = AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[9]));

                            Intent intent = new Intent(PrintTransaction.this, GRNEntry.class);
                            intent.putExtra(GRNEntry.VISIT_KEY_EXTRA, visitKey);
                            intent.putExtra(GRNEntry.TRANSACTION_KEY_EXTRA, transactionKey);
                            // Editing is allowed only when TransmitIndicator parses to 0.
                            intent.putExtra(GRNEntry.EDIT_GRN_EXTRA, AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[10])) == 0);
                            PrintTransaction.this.startActivity(intent);
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                ErrorLogger.e("getView", e, TransactionAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

}
