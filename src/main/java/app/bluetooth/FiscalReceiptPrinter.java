/*
 * Prints a fiscal receipt on a Bluetooth fiscal printer from a list of receipt-line maps.
 * printReport stores the lines and checks the adapter. connectDevice then opens an RFCOMM socket
 * on a worker thread behind a modal progress dialog and wraps its streams in the FMP10TZA driver.
 * printFiscalReceipt sends a header, one command per item line, the net-off amount, totalInCash
 * and closeFiscalCheck. The status field is shared by these steps: each path that reports a result
 * sets it before showMessage hands it to AppUtils.showPrintStatus, and disconnect releases the
 * driver and socket after an attempt.
 */
package app.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.tza.FMP10TZA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class FiscalReceiptPrinter {
    /**
     * The Bluetooth Serial Port Profile service UUID, used to open the RFCOMM channel to the
     * printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;
    /**
     * Result code read by showMessage. printReport sets 4 when there is no adapter and 5 when
     * nothing is paired. printFiscalReceipt sets 2 on success, 1 on printer or data errors and 0
     * on socket errors, and connectDevice sets 0 when connecting fails.
     */
    private int status;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only after connect succeeds; a socket that fails to connect is closed inside
     * connectDevice instead.
     */
    private BluetoothSocket socket;
    private FMP10TZA fiscalPrinter;

    /**
     * Set by printReport before connecting and read later on the worker thread by
     * printFiscalReceipt; each map holds string fields such as ItemCode, ItemPrice and
     * TaxPercentage.
     */
    private ArrayList<Map<String, String>> receiptLines;

    public FiscalReceiptPrinter(Context context) {
        this.context = context;
    }

    /**
     * Shows the status field together with the given text, so callers must set status first.
     */
    private void showMessage(String fiscalStatus) {
        AppUtils.showPrintStatus(context, status, fiscalStatus);
    }

    /**
     * Relies on printReport having set bluetoothAdapter and receiptLines; a null adapter throws
     * inside the task and ends in the status-0 path below.
     */
    public void connectDevice(final String macAddress, final String status) {
        runWithProgress(new ProgressTask() {
            @Override
            public void execute() {
                try {
                    // When the adapter is off, nothing is sent and no message is shown; only
                    // disconnect runs.
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        try {
                            socket.connect();
                        } catch (IOException connectError) {
                            // Closes the unconnected socket before rethrowing so it is not left
                            // open; the outer catch then reports status 0.
                            socket.close();
                            throw connectError;
                        }

                        FiscalReceiptPrinter.this.socket = socket;
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();
                        fiscalPrinter = new FMP10TZA(in, out);

                        // printFiscalReceipt catches its own exceptions and shows the result, so
                        // failures reaching the catch below come from connecting or opening the
                        // streams.
                        printFiscalReceipt(status);
                    }
                    // Reached after printFiscalReceipt returns, whatever its result, and also when
                    // the adapter is off.
                    disconnect();
                } catch (Exception e) {
                    FiscalReceiptPrinter.this.status = 0;
                    showMessage(status);
                    ErrorLogger.logError("connect", e, getClass().getSimpleName());
                }
            }
        });
    }

    public void disconnect()
    {
        // Locks on this object so two threads cannot run the closes at once; each close has its
        // own catch, so a failing driver close still lets the socket close.
        synchronized (this) {
            try {
                if (fiscalPrinter != null) {
                    try {
                        fiscalPrinter.close();
                    }
                    catch (Exception ex) {
                        ErrorLogger.logError("disconnect", ex, FiscalReceiptPrinter.class.getSimpleName());
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    }
                    catch (IOException ex) {
                        ErrorLogger.logError("disconnect", ex, FiscalReceiptPrinter.class.getSimpleName());
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("disconnect", e, FiscalReceiptPrinter.class.getSimpleName());
            }
        }
    }

    /**
     * Work that runRunWithProgress runs off the calling thread; a FiscalPrinterException from
     * execute is only logged, and any other exception is logged and also triggers disconnect.
     */
    public interface ProgressTask {
        void execute() throws FiscalPrinterException;
    }

    private void runWithProgress(final ProgressTask task) {
        try {
            // The dialog is created and shown here, so the caller must be on a thread that can
            // show UI, normally the UI thread.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            // The listener returns true for every key, consuming it. Together with the two calls
            // above, this means only the worker's finally block can dismiss the dialog.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            progressDialog.show();

            // The task runs on a new thread so the caller returns at once; results are reported by
            // the task itself, not returned.
            Thread workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            task.execute();
                        } catch (FiscalPrinterException e) {
                            ErrorLogger.logError("invokeHelper", e, getClass().getSimpleName());
                        } catch (Exception e) {
                            ErrorLogger.logError("invokeHelper", e, getClass().getSimpleName());
                            disconnect();
                        }
                    }
                    finally {
                        // Dismissed in finally so the dialog closes on every outcome.
                        progressDialog.dismiss();
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e) {
            // Only failures building the dialog or starting the thread arrive here, and in that
            // case the task never runs.
            ErrorLogger.logError("invokeHelper", e, FiscalReceiptPrinter.class.getSimpleName());
        }
    }

    private void printFiscalReceipt(String fiscalStatus)
    {
        try {
            // A FiscalPrinterException here ends with status 1 before any receipt command is sent.
            fiscalPrinter.checkAndResolve();

            String docNumber = "", docPrefix = "", netOff = "";
            // The document number and prefix may sit on any line, and a later line with the field
            // overrides an earlier one. For example, prefix INV and number 42 print as Receipt
            // Number: INV42.
            for (Map<String, String> item : receiptLines)
            {
                if (item.get("DocumentNumber") != null)
                    docNumber = item.get("DocumentNumber");

                if (item.get("DocumentPrefix") != null)
                    docPrefix = item.get("DocumentPrefix");
            }

            fiscalPrinter.cmd48v0b0("1", "0000", "1");
            fiscalPrinter.cmd38v0b0();

            // The header text lines are sent between cmd92v0b0 calls with 3 and 2, after cmd48v0b0
            // and cmd38v0b0 and before any item.
            fiscalPrinter.cmd92v0b0("3");
            fiscalPrinter.cmd54v0b0("Receipt Number: " + docPrefix + docNumber);
            fiscalPrinter.cmd54v0b0("POP: " + CustomerInfo.getPop());
            fiscalPrinter.cmd54v0b0("TIN: " + CustomerTaxInfo.getTin());
            fiscalPrinter.cmd54v0b0("Sales Date: " + AppUtils.getCurrentDate("dd/MM/yyyy"));
            fiscalPrinter.cmd54v0b0("Delivery Receipt: " + SalesmanDao.getSalesmanCode() + "-" + SalesmanDao.getSalesmanName());
            fiscalPrinter.cmd92v0b0("2");


            // Each line takes the first matching case in this order: free good, promotion type 1,
            // promotion type 2, net-off line, then ordinary item. Only the net-off case sends no
            // item command.
            for (Map<String, String> item : receiptLines)
            {
                String itemName = item.get("ItemDescription"), itemPrice = "", finalItemPrice = "";
                // Tax group B when the line's tax percentage is zero, A otherwise; free goods
                // ignore this and always send A.
                String taxPercent = (AppUtils.toDouble(item.get("TaxPercentage")) == 0.0 ? "B" : "A");

                // Descriptions are cut to their first 22 characters; a null description is passed
                // on as null.
                if (itemName != null && itemName.length() > 22)
                    itemName = itemName.substring(0, 22);

                if (item.get("IsFreeGood") != null && item.get("IsFreeGood").equals("1"))
                {
                    itemPrice = item.get("ItemPrice");
                    // In tax mode 4 the printed price includes the tax
                    finalItemPrice = String.valueOf((AppSettings.getTaxMode() == 4 ?
                            AppUtils.round((AppUtils.toDouble(item.get("ItemPrice")) + ((AppUtils.toDouble(item.get("ItemPrice"))
                                    * AppUtils.toDouble(item.get("TaxPercentage"))) / 100.0)), 2)
                            : AppUtils.round(AppUtils.toDouble(itemPrice), 2)));

                    // The discount is the whole line value at the printed price. For example,
                    // price 10 with tax 16 in mode 4 gives 11.6, and with quantity 3 gives 34.8,
                    // sent as -34.8. ItemQuantity goes through Double.parseDouble, so a null or
                    // non-numeric quantity throws and the receipt ends with status 1.
                    double discAmt = (AppUtils.round(Double.parseDouble(finalItemPrice) * Double.parseDouble(item.get("ItemQuantity")), 2));

                    fiscalPrinter.cmd49v0b2(item.get("ItemCode"), itemName, "A", finalItemPrice, item.get("ItemQuantity"), "",
                            "-" + String.valueOf(discAmt));
                }
                else if (item.get("PromotionType") != null && item.get("PromotionType").equals(String.valueOf(1)))
                {
                    String discAmt = "";

                    itemPrice = item.get("ItemPrice");
                    finalItemPrice = String.valueOf(AppSettings.getTaxMode() == 4 ?
                            AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + ((AppUtils.toDouble(item.get("ItemPrice"))
                                    * AppUtils.toDouble(item.get("TaxPercentage"))) / 100.0), 2)
                            : AppUtils.round(AppUtils.toDouble(itemPrice), 2));

                    // A fixed amount per unit times quantity: promotion 0.5 on quantity 4 sends
                    // -2.0.
                    discAmt = String.valueOf(
                            AppUtils.round(AppUtils.toDouble(item.get("ItemTotalPromotion")) * AppUtils.toDouble(item.get("ItemQuantity")), 2));

                    fiscalPrinter.cmd49v0b1(item.get("ItemCode"), itemName, taxPercent, finalItemPrice, item.get("ItemQuantity"),
                            " ", "-" + discAmt);
                }
                else if (item.get("PromotionType") != null && item.get("PromotionType").equals(String.valueOf(2)))
                {
                    String discAmt = "";

                    itemPrice = item.get("ItemPrice");
                    finalItemPrice = String.valueOf(AppSettings.getTaxMode() == 4 ?
                            AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + ((AppUtils.toDouble(item.get("ItemPrice"))
                                    * AppUtils.toDouble(item.get("TaxPercentage"))) / 100.0), 2)
                            : AppUtils.round(AppUtils.toDouble(itemPrice), 2));

                    // The percent is sent rounded to two places and does not depend on quantity:
                    // 12.5 sends -12.5.
                    discAmt = String.valueOf(AppUtils.round(AppUtils.toDouble(item.get("PromotionPercent")), 2));

                    fiscalPrinter.cmd49v0b1(item.get("ItemCode"), itemName, taxPercent, finalItemPrice, item.get("ItemQuantity"),
                            " ", "-" + discAmt);
                }
                else if (item.get("NetOffAmount") != null)
                    netOff = (AppSettings.getTaxMode() == 4 ? item.get("NetOffAmountWithTax") : item.get("NetOffAmount"));
                else
                {
                    double discAmt = 0.0;
                    itemPrice = item.get("ItemPrice");
                    finalItemPrice = String.valueOf(AppSettings.getTaxMode() == 4 ?
                            AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + ((AppUtils.toDouble(item.get("ItemPrice"))
                                    * AppUtils.toDouble(item.get("TaxPercentage"))) / 100.0), 2)
                            : AppUtils.round(AppUtils.toDouble(itemPrice), 2));

                    // The discount is the percentage ItemTotalPromotion takes off the price, so price
                    // 10 and promotion 4 send "-40.0". A missing or zero promotion sends "-0.0".
                    double discWithTax = AppUtils.toDouble(item.get("ItemTotalPromotion"));
                    if (item.get("ItemTotalPromotion") != null && discWithTax != 0.0)
                        discAmt = discWithTax / AppUtils.toDouble(item.get("ItemPrice")) * 100;

                    fiscalPrinter.cmd49v0b1(item.get("ItemCode"), itemName, taxPercent, finalItemPrice, item.get("ItemQuantity"),
                            " ", "-" + String.valueOf(AppUtils.round(discAmt, 2)));
                }
            }

            // Rounded and sent negated with the fixed first argument 11, after all items and
            // before totalInCash and closeFiscalCheck.
            netOff = String.valueOf(AppUtils.round(AppUtils.toDouble(netOff), 2));
            fiscalPrinter.cmd51v0b2("11", "-" + netOff);
            fiscalPrinter.totalInCash();
            fiscalPrinter.closeFiscalCheck();

            // Set only when every command above has returned; any exception leaves 0 or 1 instead.
            status = 2;
        }
        catch (FiscalPrinterException ex) {
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", ex, FiscalReceiptPrinter.class.getSimpleName());
        }
        catch (SocketException | UnknownHostException ex) {
            // Socket failures set 0 without logging. An IllegalArgumentException sets 1.
            status = 0;
        }
        catch (IllegalArgumentException ex) {
            // A NumberFormatException from Double.parseDouble is an IllegalArgumentException and
            // lands here.
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", ex, FiscalReceiptPrinter.class.getSimpleName());
        }
        catch (IOException ex) {
            // SocketException and UnknownHostException are IOException subclasses, so their catch
            // must stay above this one to keep status 0 for them.
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", ex, FiscalReceiptPrinter.class.getSimpleName());
        }
        catch (Exception ex) {
            status = 1;
            ErrorLogger.logError("printFiscalReceipt", ex, FiscalReceiptPrinter.class.getSimpleName());
        } finally {
            // The message is shown on every outcome, after status has been set.
            showMessage(fiscalStatus);
        }
    }

    public void printReport(ArrayList<Map<String, String>> receiptData, final String fiscalStatus) {
        try {
            // The list is kept by reference and read later on the worker thread, so changes made
            // to it before printing ends reach the receipt.
            this.receiptLines = receiptData;
            final String macAddress = AppConfig.printerMacAddress;

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                status = 4;
            } else {
                // Only checks that some device is paired; AppConfig.printerMacAddress is not
                // checked against the bonded set.
                if (bluetoothAdapter.getBondedDevices().size() == 0) {
                    status = 5;
                } else {
                    connectDevice(macAddress, fiscalStatus);
                    // Returning skips the message below, because the worker thread reports the
                    // result once printing ends.
                    return;
                }
            }

            // Reached only with status 4 or 5.
            showMessage(fiscalStatus);
        } catch (Exception e) {
            // Exceptions here are logged without any message to the user.
            ErrorLogger.logError("printReport", e, FiscalReceiptPrinter.class.getSimpleName());
        }
    }
}
