/*
 * Prints a fiscal delivery receipt on a paired Bluetooth fiscal printer and reports the outcome
 * through a numeric status. printReport stores the receipt rows and checks for an adapter and
 * paired devices. It then hands the configured printer address to connect, which runs on a worker
 * thread behind a blocking progress dialog. That thread opens an RFCOMM socket, wraps its streams
 * in the fiscal printer driver, prints the rows with printFiscalReceipt and then closes driver and
 * socket through disconnect. The items, adapter, spooler, socket and status fields carry state
 * between these steps, so printReport must set items and adapter before connect runs.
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
import app.data.CustomerContext;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConfig;
import app.util.AppConstants;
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
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter {

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when opening the printer socket.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Driver built over the socket streams in connect; printFiscalReceipt sends every command
     * through it and disconnect closes it.
     */
    public FMP10TZA spooler;
    public BluetoothSocket socket;
    public BluetoothAdapter adapter;

    /**
     * Receipt rows set by printReport and read by key; a row carrying NetOffAmount is treated as a
     * subtotal discount, not a sale line.
     */
    public ArrayList<Map<String, String>> items;
    /**
     * printReport sets 4 when no adapter exists and 5 when nothing is paired; connect and
     * printFiscalReceipt set the other codes before showResult reads them.
     */
    public int status;

    /**
     * Work run on the worker thread by runInBackground; anything it throws is logged there.
     */
    public interface BackgroundTask {
        void execute() throws Exception;
    }

    public Context context;

    public BluetoothPrinter(Context context) {
        this.context = context;
    }

    /**
     * Passes the current status with the caller's message, so status must be set before this is
     * called.
     */
    public final void showResult(final String msg) {
        AppUtils.showPrintStatus(context, status, msg);
    }

    public void connect(final String address, final String msg) {
        runInBackground(new BackgroundTask() {
            @Override
            public void execute() {
                try {
                    // When the adapter is disabled no socket is opened and only disconnect runs,
                    // so no result is shown.
                    if (adapter.isEnabled()) {
                        BluetoothDevice device = adapter.getRemoteDevice(address);
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                        // If connect fails, the new socket is closed here because it is not yet
                        // stored in the field that disconnect closes; the error is rethrown so the
                        // outer catch sets status 0.
                        try {
                            socket.connect();
                        } catch (IOException e) {
                            try {
                                socket.close();
                            } catch (IOException closeError) {
                                ErrorLogger.e("connect", closeError, BluetoothPrinter.class.getSimpleName());
                            }
                            throw e;
                        }

                        // Stored only after connect succeeds, so disconnect later closes this
                        // socket.
                        BluetoothPrinter.this.socket = socket;

                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();

                        spooler = new FMP10TZA(in, out);

                        printFiscalReceipt(msg);
                    }

                    // Runs after printing whether or not it succeeded, since printFiscalReceipt
                    // handles its own errors and shows its own result.
                    disconnect();
                } catch (IllegalArgumentException e) {
                    status = 0;
                    showResult(msg);
                    ErrorLogger.e("connect", e, this.getClass().getSimpleName());
                } catch (Exception e) {
                    status = 0;
                    showResult(msg);
                    ErrorLogger.e("connect", e, this.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Synchronized so close calls from different threads do not interleave; driver and socket are
     * closed in separate try blocks, so a failure closing the driver still lets the socket close.
     */
    public void disconnect() {
        synchronized (this) {
            try {
                if (spooler != null) {
                    try {
                        spooler.close();
                    } catch (Exception e) {
                        ErrorLogger.e("disconnect", e, BluetoothPrinter.class.getSimpleName());
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        ErrorLogger.e("disconnect", e, BluetoothPrinter.class.getSimpleName());
                    }
                }
            } catch (Exception e) {
                ErrorLogger.e("disconnect", e, BluetoothPrinter.class.getSimpleName());
            }
        }
    }

    /**
     * Shows the dialog on the calling thread, then runs the task on a new thread; the finally
     * block dismisses the dialog whether the task succeeds or throws.
     */
    public final void runInBackground(final BackgroundTask task) {
        try {
            final ProgressDialog progress = new ProgressDialog(context);
            // These flags and the key listener keep the user from dismissing the dialog while the
            // printer is busy.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Please wait...");
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consume all key events so the dialog cannot be dismissed
                    return true;
                }
            });
            progress.show();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.execute();
                    } catch (FiscalPrinterException e) {
                        ErrorLogger.e("invokeHelper", e, this.getClass().getSimpleName());
                    } catch (IOException e) {
                        ErrorLogger.e("invokeHelper", e, this.getClass().getSimpleName());
                        disconnect();
                    } catch (Exception e) {
                        ErrorLogger.e("invokeHelper", e, this.getClass().getSimpleName());
                        disconnect();
                    } finally {
                        progress.dismiss();
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            ErrorLogger.e("invokeHelper", e, BluetoothPrinter.class.getSimpleName());
        }
    }

    /**
     * Sends the header, one sale line per item, a subtotal discount and the cash total, then
     * closes the receipt; the finally block shows the result once per attempt, whatever the
     * outcome.
     */
    public final void printFiscalReceipt(final String msg) {
        try {
            spooler.checkAndResolve();

            String documentNumber = "";
            String documentPrefix = "";
            String netOffAmount = "";
            // Keeps the last non-null DocumentNumber and DocumentPrefix across all rows; prefix
            // INV and number 42 give "Invoice No: INV42", and both stay empty when no row has
            // them.
            for (Map<String, String> item : items) {
                if (item.get("DocumentNumber") != null) {
                    documentNumber = item.get("DocumentNumber");
                }
                if (item.get("DocumentPrefix") != null) {
                    documentPrefix = item.get("DocumentPrefix");
                }
            }

            spooler.cmd48v0b0("1", "0000", "1");

            spooler.cmd38v0b0();

            spooler.cmd54v0b0("Delivery Receipt ");
            spooler.cmd92v0b0("3");
            spooler.cmd54v0b0("Invoice No: " + documentPrefix + documentNumber);
            spooler.cmd54v0b0("Outlet    : " + CustomerContext.getOutletName());
            spooler.cmd54v0b0("Address   : " + CustomerContext.getOutletAddress());
            spooler.cmd54v0b0("Date      : " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            spooler.cmd54v0b0("PJP       : " + RouteInfo.getPjpName());
            spooler.cmd54v0b0("DSR Name  : " + SalesmanDao.getSalesmanName());
            spooler.cmd54v0b0("Section   : " + AppConstants.sectionName);
            spooler.cmd54v0b0("Customer Sign: ________________");
            spooler.cmd54v0b0("DSR Sign     : ________________");
            spooler.cmd92v0b0("3");

            // Free goods parse ItemQuantity with Double.parseDouble; a missing or non-numeric
            // quantity throws NumberFormatException, an IllegalArgumentException, which yields
            // status 1.
            for (Map<String, String> item : items) {
                String itemDescription = item.get("ItemDescription");

                String itemTax = item.get("TaxPercentage");
                String taxGroup;
                // Any nonzero tax percentage maps to group A, zero to group B.
                if (AppUtils.toDouble(itemTax) != 0) {
                    taxGroup = "A";
                } else {
                    taxGroup = "B";
                }

                // Descriptions longer than 22 characters are cut to their first 22.
                if (itemDescription != null && itemDescription.length() > 22) {
                    itemDescription = itemDescription.substring(0, 22);
                }

                // Free goods always use group A and carry a discount equal to the full line value:
                // unit price 10.0 and quantity 3 give "-30.0", so the line nets to zero.
                if (item.get("IsFreeGood") != null && item.get("IsFreeGood").equals("1")) {
                    String roundedPrice = AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")), 2) + "";
                    // For sale type 4 the unit price includes tax: price 100 with tax 16 gives 100
                    // + 16 = 116.0; otherwise it is the price rounded to two places.
                    String unitPrice = AppSettings.getSaleType() == 4 ? (AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + (AppUtils.toDouble(item.get("ItemPrice")) * AppUtils.toDouble(item.get("TaxPercentage")) / 100), 2) + "") : roundedPrice;
                    double totalDiscount = AppUtils.round((Double.parseDouble(unitPrice) * Double.parseDouble(item.get("ItemQuantity"))), 2);

                    spooler.cmd49v0b2(item.get("ItemCode"), itemDescription, "A", unitPrice, item.get("ItemQuantity"), "", "-" + totalDiscount);
                } else if (item.get("PromotionType") != null && item.get("PromotionType").equals(String.valueOf(1))) {
                    String roundedPrice = AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")), 2) + "";
                    String unitPrice = AppSettings.getSaleType() == 4 ? (AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + (AppUtils.toDouble(item.get("ItemPrice")) * AppUtils.toDouble(item.get("TaxPercentage")) / 100), 2) + "") : roundedPrice;
                    String itemPromoTotal = AppUtils.round(AppUtils.toDouble(item.get("ItemTotalPromotion")) * AppUtils.toDouble(item.get("ItemQuantity")), 2) + "";
                    spooler.cmd49v0b1(item.get("ItemCode"), itemDescription, taxGroup, unitPrice, item.get("ItemQuantity"), " ", "-" + itemPromoTotal);
                } else if (item.get("PromotionType") != null && item.get("PromotionType").equals(String.valueOf(2))) {
                    String roundedPrice = AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")), 2) + "";
                    String unitPrice = AppSettings.getSaleType() == 4 ? (AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + (AppUtils.toDouble(item.get("ItemPrice")) * AppUtils.toDouble(item.get("TaxPercentage")) / 100), 2) + "") : roundedPrice;
                    String itemPromotionPercentage = AppUtils.round(AppUtils.toDouble(item.get("PromotionPercent")), 2) + "";
                    spooler.cmd49v0b1(item.get("ItemCode"), itemDescription, taxGroup, unitPrice, item.get("ItemQuantity"), " ", "-" + itemPromotionPercentage);
                } else if (item.get("NetOffAmount") == null) {
                    String roundedPrice = AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")), 2) + "";
                    String unitPrice = AppSettings.getSaleType() == 4 ? (AppUtils.round(AppUtils.toDouble(item.get("ItemPrice")) + (AppUtils.toDouble(item.get("ItemPrice")) * AppUtils.toDouble(item.get("TaxPercentage")) / 100), 2) + "") : roundedPrice;
                    double discountAmount = 0;
                    if (item.get("ItemTotalPromotion") != null && AppUtils.toDouble(item.get("ItemTotalPromotion")) != 0) {
                        discountAmount = AppUtils.toDouble(item.get("ItemTotalPromotion")) / AppUtils.toDouble(item.get("ItemPrice")) * 100;
                    }
                    String itemPromotionPercentage = AppUtils.round(discountAmount, 2) + "";
                    spooler.cmd49v0b1(item.get("ItemCode"), itemDescription, taxGroup, unitPrice, item.get("ItemQuantity"), " ", "-" + itemPromotionPercentage);
                } else {
                    // Net-off rows carry no item, only the amount applied as subtotal discount
                    netOffAmount = AppSettings.getSaleType() == 4 ? item.get("NetOffAmountWithTax") : item.get("NetOffAmount");
                }
            }

            // Only the last net-off row counts, since each one overwrites the amount; sale type 4
            // takes the tax-inclusive figure, and the result is rounded to two places before being
            // sent as a negative subtotal discount.
            netOffAmount = AppUtils.round(AppUtils.toDouble(netOffAmount), 2) + "";
            // SocketException and UnknownHostException extend IOException, so they must be caught
            // before it. Status 0 marks a connection failure, 1 a printer, I/O or other failure
            // and 2 success.
            spooler.cmd51v0b2("11", "-" + netOffAmount);
            // Status 2 is set only after both the cash total and the receipt close succeed.
            spooler.totalInCash();
            spooler.closeFiscalCheck();
            status = 2;
        } catch (FiscalPrinterException e) {
            status = 1;
            ErrorLogger.e("printFiscalReceipt", e, BluetoothPrinter.class.getSimpleName());
        } catch (SocketException e) {
            status = 0;
        } catch (UnknownHostException e) {
            status = 0;
        } catch (IllegalArgumentException e) {
            status = 1;
            ErrorLogger.e("printFiscalReceipt", e, BluetoothPrinter.class.getSimpleName());
        } catch (IOException e) {
            status = 1;
            ErrorLogger.e("printFiscalReceipt", e, BluetoothPrinter.class.getSimpleName());
        } catch (Exception e) {
            status = 1;
            ErrorLogger.e("printFiscalReceipt", e, BluetoothPrinter.class.getSimpleName());
        } finally {
            showResult(msg);
        }
    }

    /**
     * Keeps the rows for printFiscalReceipt and checks the device before connecting; when paired
     * devices exist it returns once connect has started, so the worker thread shows the result
     * later. The address comes from AppConfig and is not checked against the paired set.
     */
    public void printReport(final ArrayList<Map<String, String>> items, final String message) {
        try  {
            this.items = items;
            String address = AppConfig.printerAddress;

            adapter = BluetoothAdapter.getDefaultAdapter();

            // A null default adapter means the device has no Bluetooth and gives status 4; an
            // empty paired set gives status 5; both reach showResult at once.
            if (adapter == null) {
                this.status = 4;
            } else {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                if (pairedDevices.size() != 0) {
                    connect(address, message);
                    return;
                } else {
                    this.status = 5;
                }
            }

            showResult(message);
        } catch (Exception e) {
            ErrorLogger.e("printReport", e, BluetoothPrinter.class.getSimpleName());
        }
    }
}
