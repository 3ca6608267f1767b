/*
 * Prints a fiscal receipt on a Bluetooth fiscal printer from a list of item maps. printReport
 * stores the items, checks for a Bluetooth adapter and paired devices, and then calls
 * connectAndPrint. connectAndPrint uses runWithProgress to open an RFCOMM socket to the configured
 * address on a background thread while a modal progress dialog is shown. Once connected, it wraps
 * the socket streams in an FMP10KEN printer, and printFiscalReceipt sends header lines, one line
 * per item, a net-off amount and a cash total. Outcomes are kept in the shared status field and
 * reported through showStatus, and disconnect closes the printer and the socket afterwards.
 */
package app.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.ken.FMP10KEN;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class BluetoothFiscalPrinter {

    /**
     * Unit of work run off the UI thread by runWithProgress; run2 may throw, and runWithProgress
     * catches and logs whatever it throws.
     */
    public interface Job {
        void run2() throws Exception;
    }

    /**
     * Set by printReport before connectAndPrint runs, so connectAndPrint depends on printReport
     * having been called first.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned only after connect succeeds, so disconnect never sees a socket that failed to
     * connect.
     */
    public BluetoothSocket socket;
    /**
     * Built over the connected socket's streams and used by printFiscalReceipt for every command.
     */
    public FMP10KEN printer;

    /**
     * Passed to createRfcommSocketToServiceRecord so the socket targets the printer's serial-port
     * service record.
     */
    public static final UUID SERIAL_PORT_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Result code for showStatusMessage: 0 connection failure, 1 print error,
    // 2 printed, 4 no Bluetooth adapter, 5 no paired device
    public int status;
    public Context context;
    /**
     * Rows keyed by names such as DocumentNumber, ItemPrice and PromotionType; printReport sets it
     * and printFiscalReceipt reads it on the worker thread.
     */
    public ArrayList<Map<String, String>> receiptItems;

    public BluetoothFiscalPrinter(Context context) {
        this.context = context;
    }

    /**
     * Reads status at call time, so callers set the code before calling; the receipt argument is
     * passed through unchanged.
     */
    public final void showStatus(String receipt) {
        AppUtils.showStatusMessage(context, status, receipt);
    }

    public void connectAndPrint(final String address, final String receipt) {
        // Everything below runs on the worker thread, so the progress dialog stays up until
        // connecting, printing and disconnecting are all done.
        runWithProgress(new Job() {

            @Override
            public void run2() {
                try {
                    // With the adapter switched off, nothing is connected or printed and no status
                    // is shown; control goes straight to disconnect.
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter
                                .getRemoteDevice(address);
                        BluetoothSocket s = device
                                .createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                        try {
                            s.connect();
                        } catch (IOException e) {
                            // The failed socket is closed before the exception is rethrown,
                            // because it is not yet stored in the socket field that disconnect
                            // closes.
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                            throw e;
                        }
                        socket = s;
                        InputStream istream = s.getInputStream();
                        OutputStream ostream = s.getOutputStream();
                        printer = new FMP10KEN(istream, ostream);
                        // printFiscalReceipt catches its own errors and shows its own status, so
                        // disconnect runs after a successful print and after a failed one.
                        printFiscalReceipt(receipt);
                    }
                    disconnect();
                } catch (IllegalArgumentException e) {
                    // getRemoteDevice rejects a malformed address with IllegalArgumentException;
                    // that case and any connect failure are reported as status 0 and logged, and
                    // run2 returns normally.
                    status = 0;
                    showStatus(receipt);
                    ErrorLogger.logError("connect", e, this.getClass()
                            .getSimpleName());
                    return;
                } catch (Exception e) {
                    status = 0;
                    showStatus(receipt);
                    ErrorLogger.logError("connect", e, this.getClass()
                            .getSimpleName());
                    return;
                }
            }
        });
    }

    public void disconnect() {
        // Locks on this instance, so two disconnect calls cannot close the same printer or socket
        // at the same time.
        synchronized (this) {
            try {
                if (printer != null) {
                    try {
                        // Printer and socket are closed in separate try blocks, so a failing
                        // printer close still lets the socket close.
                        printer.close();
                    } catch (Exception e) {
                        ErrorLogger.logError("disconnect", e,
                                BluetoothFiscalPrinter.class.getSimpleName());
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        ErrorLogger.logError("disconnect", e,
                                BluetoothFiscalPrinter.class.getSimpleName());
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("disconnect", e,
                        BluetoothFiscalPrinter.class.getSimpleName());
            }
        }
    }

    public final void runWithProgress(final Job job) {
        try {
            // Not cancelable and not closed by touches outside it, so the user cannot leave while
            // the job is running.
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("Please wait...");
            pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    // Returning true consumes every key, including Back, so the dialog can only be
                    // closed by the dismiss call in the worker.
                    return true;
                }
            });
            pDialog.show();
            // The job runs on a new plain thread; runWithProgress returns as soon as the thread
            // starts.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        job.run2();
                    } catch (FiscalPrinterException e) {
                        // A printer-reported error is only logged, while I/O and other failures
                        // also call disconnect to release the link.
                        ErrorLogger.logError("invokeHelper", e, this
                                .getClass().getSimpleName());
                    } catch (IOException e) {
                        ErrorLogger.logError("invokeHelper", e, this
                                .getClass().getSimpleName());
                        disconnect();
                    } catch (Exception e) {
                        ErrorLogger.logError("invokeHelper", e, this
                                .getClass().getSimpleName());
                        disconnect();
                    } finally {
                        // Runs whether the job succeeds or throws, so the dialog never stays on
                        // screen after the job ends.
                        pDialog.dismiss();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            ErrorLogger.logError("invokeHelper", e, BluetoothFiscalPrinter.class.getSimpleName());
        }

    }

    public final void printFiscalReceipt(String receipt) {
        try {
            // Runs before any receipt content is sent, and then opens a fiscal check with default
            // values.
            printer.checkAndResolve();
            printer.openFiscalCheckWithDefaultValues();

            String docNumber = "";
            String prefix = "";
            String netOffAmount = "";
            // When several rows carry a document number or prefix, the last non-null value wins;
            // prefix "INV" with number "0042" prints "Receipt Number: INV0042".
            for (Map<String, String> map : receiptItems) {
                if (map.get("DocumentNumber") != null) {
                    docNumber = map.get("DocumentNumber");
                }
                if (map.get("DocumentPrefix") != null) {
                    prefix = map.get("DocumentPrefix");
                }
            }

            // Every header line uses the same command code; the first sends a single space, and
            // the others combine customer, salesman and today's date as dd/MM/yyyy.
            printer.customCommand(54, " ");
            printer.customCommand(54, "Receipt Number: " + prefix + docNumber);
            printer.customCommand(54, "POP: " + CustomerInfo.getPop());
            printer.customCommand(54, "Sales Date: "
                    + AppUtils.formatDate("dd/MM/yyyy"));
            printer.customCommand(
                    54,
                    "Delivery Receipt: " + SalesmanDao.getSalesmanCode() + "-"
                            + SalesmanDao.getSalesmanName());
            printer.customCommand(92, String.valueOf(2));

            String description;
            // Branches are checked in order: free good first, then promotion type, then a net-off
            // row, then a plain priced line, so a row is handled by the first branch that matches.
            for (Map<String, String> map : receiptItems) {
                description = map.get("ItemDescription");
                // Descriptions longer than 22 characters are cut; a 30-character description keeps
                // its first 22 characters.
                if (description != null && description.length() > 22) {
                    description = description.substring(0, 22);
                }
                if (map.get("IsFreeGood") != null
                        && map.get("IsFreeGood").equals("1")) {
                    // a failed free-good line is logged and the receipt goes on
                    try {
                        // A free good prints price 0 under the letter A instead of B, and a
                        // failure here is logged without stopping the other lines.
                        printer.customCommand(49,
                                description + "\n"
                                        + map.get("DisplayItemQuantity") + "\t" + "A"
                                        + String.valueOf(0) + "*"
                                        + map.get("ItemQuantity"));
                    } catch (Exception e) {
                        ErrorLogger.logError("printFiscalReceipt", e, BluetoothFiscalPrinter.class.getSimpleName());
                    }

                } else if (map.get("PromotionType") != null) {

                    String promoType = map.get("PromotionType");
                    String price;
                    String priceIncTax;
                    String itemTotal;
                    // Promotion type 1 adds a fixed amount off to the line, given after ";-".
                    if (promoType.equals(String.valueOf(1))) {
                        price = map.get("ItemPrice");

                        priceIncTax = price;
                        // tax mode 4: print the price with tax added
                        if (AppSettings.getTaxMode() == 4) {
                            // With tax mode 4, ItemPrice 10.50 and TaxPercentage 16 give 10.5 +
                            // 10.5 × 16 / 100 = 12.18 after rounding to two places; other modes
                            // send ItemPrice as it is.
                            priceIncTax = String.valueOf(AppUtils
                                    .roundTo(
                                            AppUtils.parseAmount(map
                                                    .get("ItemPrice"))
                                                    + AppUtils.parseAmount(map.get("ItemPrice"))
                                                    * AppUtils.parseAmount(map.get("TaxPercentage")) / 100.0,
                                            2));
                        }

                        // The line discount is ItemTotalPromotion times ItemQuantity, so 2.50 and
                        // 3 give 7.5, sent as ";-7.5" after the quantity.
                        itemTotal = String.valueOf(AppUtils
                                .roundTo(
                                        AppUtils.parseAmount(map
                                                .get("ItemTotalPromotion"))
                                                * AppUtils.parseAmount(map
                                                .get("ItemQuantity")), 2));

                        // The line is the description, a newline, the display quantity, a tab, the
                        // letter B, the price, "*" and the quantity.
                        printer.customCommand(49,
                                description
                                        + "\n"
                                        + map.get("DisplayItemQuantity")
                                        + "\t"
                                        + "B"
                                        + priceIncTax
                                        + "*"
                                        + map.get("ItemQuantity")
                                        + ";-"
                                        + itemTotal
                        );

                    } else if (map.get("PromotionType") != null
                            && map.get("PromotionType").equals(String.valueOf(2))) {
                        // Promotion type 2 adds a percentage off, rounded to two places and sent
                        // after ",-"; PromotionPercent 12.345 becomes 12.35.
                        String promotionPercent;
                        price = map.get("ItemPrice");

                        priceIncTax = price;
                        if (AppSettings.getTaxMode() == 4) {
                            priceIncTax = String.valueOf(AppUtils
                                    .roundTo(
                                            AppUtils.parseAmount(map
                                                    .get("ItemPrice"))
                                                    + AppUtils.parseAmount(map.get("ItemPrice"))
                                                    * AppUtils.parseAmount(map.get("TaxPercentage")) / 100.0,
                                            2));
                        }
                        promotionPercent = String.valueOf(AppUtils.roundTo(AppUtils
                                        .parseAmount(map.get("PromotionPercent")), 2)
                        );

                        printer.customCommand(49,
                                description
                                        + "\n"
                                        + map.get("DisplayItemQuantity")
                                        + "\t"
                                        + "B"
                                        + priceIncTax
                                        + "*"
                                        + map.get("ItemQuantity")
                                        + ","
                                        + "-"
                                        + promotionPercent
                        );

                    } else {
                        // Any other promotion type is treated like a row without a promotion: a
                        // net-off row sets the net-off amount, and otherwise a plain priced line
                        // is printed.
                        if (map.get("NetOffAmountWithTax") != null) {
                            netOffAmount = map
                                    .get("NetOffAmountWithTax");
                        } else {
                            price = map.get("ItemPrice");

                            priceIncTax = price;
                            if (AppSettings.getTaxMode() == 4) {
                                priceIncTax = String.valueOf(AppUtils
                                        .roundTo(
                                                AppUtils.parseAmount(map
                                                        .get("ItemPrice"))
                                                        + AppUtils.parseAmount(map.get("ItemPrice"))
                                                        * AppUtils.parseAmount(map
                                                        .get("TaxPercentage")) / 100.0,
                                                2));
                            }
                            printer.customCommand(49,
                                    description
                                            + "\n"
                                            + map.get("DisplayItemQuantity")
                                            + "\t"
                                            + "B"
                                            + priceIncTax
                                            + "*"
                                            + map.get("ItemQuantity"));
                        }
                    }

                } else if (map.get("NetOffAmountWithTax") != null) {
                    // Rows with NetOffAmountWithTax print nothing themselves; if several rows
                    // carry one, the last value is kept for the single deduction after the loop.
                    netOffAmount = map.get("NetOffAmountWithTax");
                } else {

                    String price = map.get("ItemPrice");

                    String priceIncTax = price;
                    if (AppSettings.getTaxMode() == 4) {
                        priceIncTax = String.valueOf(AppUtils.roundTo(
                                AppUtils.parseAmount(map.get("ItemPrice"))
                                        + AppUtils.parseAmount(map.get("ItemPrice"))
                                        * AppUtils.parseAmount(map.get("TaxPercentage")) / 100.0,
                                2));
                    }

                    // Plain line with no discount suffix, priced with tax added only in tax mode
                    // 4, as in the promotion branches.
                    printer.customCommand(49,
                            description
                                    + "\n"
                                    + map.get("DisplayItemQuantity")
                                    + "\t"
                                    + "B"
                                    + priceIncTax
                                    + "*"
                                    + map.get("ItemQuantity"));
                }
            }
            // The kept net-off value is parsed and rounded to two places, then sent once with a
            // leading minus sign before the cash total.
            netOffAmount = String.valueOf(AppUtils.roundTo(
                    AppUtils.parseAmount(netOffAmount), 2));
            printer.command51Variant0Version2("-" + netOffAmount);
            printer.totalInCash();
            printer.closeFiscalCheck();
            // Status 2 is set only after closeFiscalCheck returns, so any earlier failure leaves a
            // failure code instead.
            status = 2;
        } catch (FiscalPrinterException e) {
            // Printer, argument, I/O and other errors all map to status 1 and are logged; socket
            // and host errors map to status 0.
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", e, BluetoothFiscalPrinter.class.getSimpleName());
        } catch (SocketException | UnknownHostException e) {
            // connection failures are reported through the status only
            status = 0;
        } catch (IllegalArgumentException e) {
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", e, BluetoothFiscalPrinter.class.getSimpleName());
        } catch (IOException e) {
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", e, BluetoothFiscalPrinter.class.getSimpleName());
        } catch (Exception e) {
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", e, BluetoothFiscalPrinter.class.getSimpleName());
        } finally {
            // Runs on every path, so each print attempt shows exactly one status from this method.
            showStatus(receipt);
        }
    }

    public void printReport(ArrayList<Map<String, String>> items,
                            String receipt) {
        try {
            // Stored before connecting because printFiscalReceipt reads receiptItems later on the
            // worker thread.
            receiptItems = items;
            String address = AppConfig.bluetoothAddress;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                // With no adapter, status 4 is shown right away and no thread or dialog is
                // started.
                status = 4;
            } else {
                int btCount = bluetoothAdapter.getBondedDevices().size();
                // Only the count of bonded devices is checked; the address from AppConfig is not
                // matched against them.
                if (btCount != 0) {
                    connectAndPrint(address, receipt);
                    // Returns so that the status shown later by the print or connect path is the
                    // only one shown.
                    return;
                } else {
                    status = 5;
                }
            }
            showStatus(receipt);
        } catch (Exception e) {
            // Only failures thrown here are logged; failures on the worker thread are handled
            // inside connectAndPrint.
            ErrorLogger.logError("printReport", e, BluetoothFiscalPrinter.class.getSimpleName());
        }
    }

}
