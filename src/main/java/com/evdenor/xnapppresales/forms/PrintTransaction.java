package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import app.bluetooth.PrintConnection;
import app.data.AppSettings;
import app.data.CustomerTaxInfo;
import app.data.RouteSession;
import app.report.DocumentRemover;
import app.report.VoucherXmlGenerator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import com.evdenor.xnappsales.ulth.R;
import order.OrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrintTransaction extends XnappBaseActivity {

    public PrintConnection printHelper;
    public ListView documentListView;
    public ArrayList<HashMap<String, String>> documentList;
    public DocumentRemover database;
    public ArrayList<HashMap<String, String>> mainDocumentRows = new ArrayList<>();
    public CheckBox headerCheckBox;
    public boolean selectionEnabled = true;
    public String[] columnKeys = new String[]{"RouteKey", "DocumentNumber", "DocumentType",
        "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked", "SavedDocument",
        "TransactionKey", "VisitKey", "TransmitIndicator"};
    public int copyCount;
    public String printStatusText = "";
    public boolean reprintMode = false;
    public boolean active = true;
    public boolean autoPrint = false;

    public int printMode = 0;
    public static int copyCount2;

    public String tinNumber = "";

    public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only print-result broadcasts that name at least one document are handled; any other
            // broadcast reaching this receiver is ignored.
            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT") && !intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase("")) {
                // Status codes: 2 is success, and 0, 1 and 3 to 7 each show their own message. Any
                // other value does nothing.
                int installPrintStatus = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
                String documentNumbers = intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");

                Toast toast;
                if (installPrintStatus == 0) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 1) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 3) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 2) {
                    if (documentNumbers != null) {
                        // Document numbers arrive pipe-separated, so "A1|A2" updates two rows.
                        // Empty pieces, such as the one before a leading "|", are skipped for the
                        // row update and removal.
                        for (String document : documentNumbers.split("\\|")) {
                            if (!document.equals("") && document.length() > 0) {
                                for (int i = 0; i < documentList.size(); i++) {
                                    HashMap<String, String> rowDetail = documentList.get(i);
                                    if (rowDetail.get(columnKeys[1]).equals(document)) {
                                        // Each successful print adds one to NoofCopies ("2"
                                        // becomes "3") and unticks the row so it is not sent
                                        // again.
                                        rowDetail.put(columnKeys[3], String.valueOf(AppUtils.toInt(rowDetail.get(columnKeys[3])) + 1));
                                        rowDetail.put(columnKeys[6], "0");
                                        documentList.set(i, rowDetail);
                                        // The filtered list and mainDocumentRows hold separate
                                        // entries, so the updated row is copied into the main list
                                        // by document number.
                                        updateMainListDetails(rowDetail);
                                    }
                                }
                                database.removeDocument(document);
                            }

                            // This toast sits inside the split loop, so it appears once per piece
                            // of the document list.
                            if (AppSettings.getAppType().equalsIgnoreCase(AppConstants.MODE_XML)) {
                                Toast.makeText(PrintTransaction.this, "XML Created", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // The header box and adapter are reset after all documents are processed, so
                    // the list redraws with the new copy counts and cleared ticks.
                    headerCheckBox.setChecked(false);
                    documentListView.setAdapter(new TransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, documentList));
                } else if (installPrintStatus == 4) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 5) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 6) {
                    toast = Toast.makeText(PrintTransaction.this, AppConfig.MESSAGE_PREFIX + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 7) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    };


    /**
     * Asks which TIN goes into the voucher XML, then generates it with the current print type and
     * copy count. The dialog cannot be cancelled, so OK with a valid choice is the only way it
     * closes.
     */
    public void showTinSelectionDialog(Activity activity, VoucherXmlGenerator generator,
                                       ArrayList<OrderData.OrderItem> items,
                                       Map<String, String> params) {

        final Dialog dialog = new Dialog(activity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTitle("SELECT TIN NUMBER");
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialoffor_print_ethiopia);


        final RadioButton defaultRadio = dialog.findViewById(R.id.rbDefaultTinNumber);
        final RadioButton enteredRadio = dialog.findViewById(R.id.rbEnteredTinNumber);
        final EditText tinInput = dialog.findViewById(R.id.etEnterTinNo);
        Button okButton = dialog.findViewById(R.id.btnOk);

        // By default select default
        defaultRadio.setChecked(true);

        // Manual entry stays disabled until the entered-TIN option is chosen.
        tinInput.setEnabled(false);

        // Set default text
        defaultRadio.setText("Include TIN Number");

        // Disable auto keyboard popup
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        /* ---------------- Radio Button Logic ---------------- */

        defaultRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each listener unchecks the other button, so exactly one option stays selected.
            // Setting a button to the state it already has does not fire its listener again.
            if (isChecked) {
                tinInput.setEnabled(false);
                defaultRadio.setChecked(true);
                enteredRadio.setChecked(false);

                defaultRadio.setTextColor(
                        getResources().getColor(R.color.white)
                );
                enteredRadio.setTextColor(
                        getResources().getColor(R.color.keypad_key_selected)
                );
            }
        });

        enteredRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tinInput.setEnabled(true);
                // The keyboard is forced up only when manual entry is chosen; the window starts
                // with it hidden.
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                );

                enteredRadio.setChecked(true);
                defaultRadio.setChecked(false);

                enteredRadio.setTextColor(
                        getResources().getColor(R.color.white)
                );
                defaultRadio.setTextColor(
                        getResources().getColor(R.color.keypad_key_selected)
                );
            }
        });

        /* ---------------- OK Button Logic ---------------- */

        okButton.setOnClickListener(v -> {

            // Set TIN value
            if (defaultRadio.isChecked()) {
                // The default option ignores the text field and takes the TIN from
                // CustomerTaxInfo.
                tinNumber = CustomerTaxInfo.getDefaultTin();
            } else if (enteredRadio.isChecked()) {
                tinNumber = tinInput.getText().toString();
            }

            // Validation: Entered TIN but empty field
            if (enteredRadio.isChecked() && tinNumber.isEmpty()) {
                Toast.makeText(
                        PrintTransaction.this,
                        "Please Enter TIN Number",
                        Toast.LENGTH_SHORT
                ).show();
                // Returning before dismiss keeps the dialog open so the user can type a TIN.
                return;
            }

            generator.generateXml(
                    PrintTransaction.this,
                    items,
                    params,
                    getPrintType(),
                    copyCount,
                    tinNumber
            );

            // The dialog closes only after generateXml returns.
            dialog.dismiss();
        });

        dialog.show();
    }



    /**
     * Replaces the first main-list row whose DocumentNumber matches and does nothing when none
     * match. A row without a document number throws, and the exception is caught and logged.
     */
    public final void updateMainListDetails(HashMap<String, String> row) {
        try {
            for (int i = 0; i < this.mainDocumentRows.size(); i++) {
                if (this.mainDocumentRows.get(i).get(this.columnKeys[1]).equals(row.get(this.columnKeys[1]))) {
                    this.mainDocumentRows.set(i, row);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainListDetails", e, getClass().getSimpleName());
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public boolean onMenuOptionSelected(MenuItem item) {
        ErrorLogger.logInfo("onOptionsItemSelected Case " + item.getItemId(), getClass().getSimpleName(), 2, "NAV");
        // Ids 1 to 5 choose which document set loadTransactionDetails shows; 107, 137, 138 and 139
        // act on the current selection.
        switch (item.getItemId()) {
            case 1:
                // Reprint (item 138) is offered only when the app type includes printer mode and
                // the print setting is 1.
                this.toolbar.getMenu().findItem(138).setVisible(AppSettings.getAppType().contains(AppConstants.MODE_PRINTER) && AppSettings.getPrintSetting() == 1);
                this.active = true;
                loadTransactionDetails(AppFlags.enabled, false);
                return true;
            case 2:
                this.toolbar.getMenu().findItem(138).setVisible(AppSettings.getAppType().contains(AppConstants.MODE_PRINTER) && AppSettings.getPrintSetting() == 1);
                this.active = true;
                // Device mode 2 loads set 10 instead of set 2.
                if (AppSettings.getDeviceMode() != 2) {
                    loadTransactionDetails(2, false);
                    return true;
                }
                loadTransactionDetails(10, false);
                return true;
            case 3:
                this.toolbar.getMenu().findItem(138).setVisible(false);
                this.active = false;
                ErrorLogger.logInfo("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                loadTransactionDetails(3, false);
                return true;
            case 4:
                this.toolbar.getMenu().findItem(138).setVisible(false);
                // In sales mode, a TIN status of 1 turns on autoPrint before the list loads.
                if (AppSettings.getAppType().equalsIgnoreCase(AppConstants.MODE_SALES)) {
                    if (CustomerTaxInfo.getTinStatus() == 1) {
                        autoPrint = true;
                    }
                }
                this.active = false;
                ErrorLogger.logInfo("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                // Route type 4 uses AppFlags.enabled, 6 uses set 10, and any other type uses set
                // 2. This tab alone passes true as the second argument.
                if (RouteSession.getRouteType() == 4) {
                    loadTransactionDetails(AppFlags.enabled, true);
                } else if (RouteSession.getRouteType() == 6) {
                    loadTransactionDetails(10, true);
                } else {
                    loadTransactionDetails(2, true);
                }
                return true;
            case 5:
                loadTransactionDetails(10, false);
                return true;
            case 107:
                // Item 107 prints normally; item 138 sets reprintMode before the same
                // onPrintClicked call.
                this.reprintMode = false;
                onPrintClicked();
                return true;
            case 137:
                printSelectedDocuments();
                return true;
            case 138:
                this.reprintMode = true;
                this.active = false;
                onPrintClicked();
                return true;
            case 139:
                shareDocument();
                return true;
            default:
                // Returning false for unknown ids tells the caller the item was not handled here.
                return false;
        }

    }


}
