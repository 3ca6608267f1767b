/*
 * Prints a ZPL text format on a Bluetooth Zebra printer. For models matching CPCL_PRINTER or
 * CPCL_PRINTER_ALT, it also switches the device language to zpl and back to line_print around the
 * text and can print an asset image afterwards. printLabel does everything on a new thread, uses
 * mode as the label length, and reports the status field through AppUtils.showPrintStatus in its
 * finally block. Because of that, early returns and failures are reported too.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import app.data.AppSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ZebraReceiptPrinter {

    private Context context;
    private int status;
    private BluetoothAdapter adapter;
    /**
     * Sent as the ^LL label length of the format, so mode 400 gives ^XA^LL400.
     */
    int mode = 0;

    /**
     * Sent first on the two CPCL models: sets the device language to zpl and adds ZPL setup so the
     * text format that follows is read as ZPL.
     */
    String zplInit = "! U1 setvar \"device.languages\" \"zpl\" \r\n~SD14\r\n^XA^MMT,N^MNN,0^XZ";
    /**
     * Sent after the text format to set the device language back to line_print before the CPCL
     * image commands.
     */
    String cpclInit = "! U1 setvar \"device.languages\" \"line_print\" \r\n";

    public ZebraReceiptPrinter(final Context context, final int mode) {
        this.context = context;
        this.mode = mode;
    }

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public void printLabel(final String stringToPrint, final String lineConfig, final String assetName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZebraPrinterConnection thePrinterConn = null;
                try {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter == null) {
                        // Returning inside the try still reaches finally, which reports status 4
                        // or 5.
                        status = 4;
                        return;
                    }
                    else if (adapter.getBondedDevices().size() == 0) {
                        status = 5;
                        return;
                    }

                    String macAddress = AppConfig.printerMacAddress;
                    //To create the connection with the Zebra Printer..
                    thePrinterConn = new BluetoothPrinterConnection(macAddress);
                    Looper.prepare();
                    thePrinterConn.open();

                    // stringToPrint is appended right after a caret, so it must begin with a ZPL
                    // command name without its own caret, for example FO20,20^FDText^FS.
                    String labelPrintCommand = "^XA^LL" + mode + "^LH10,10^CWT,TT0003M_.TTF^CFT21,21^CI28^" + stringToPrint + "^XZ";

                    // Only these two models take the language-switching path and can print the
                    // image; all others get the format alone.
                    if ( AppSettings.getPrinterModel().equalsIgnoreCase(AppConstants.CPCL_PRINTER) || AppSettings.getPrinterModel().equalsIgnoreCase(AppConstants.CPCL_PRINTER_ALT)) {
                        //To access the printer API  and pass the ZPL Command to print.
                        ZebraPrinter printer = ZebraPrinterFactory.getInstance(thePrinterConn);

                        printer.getToolsUtil().sendCommand(zplInit);
                        printer.getToolsUtil().sendCommand(labelPrintCommand);
                        printer.getToolsUtil().sendCommand(cpclInit);
                        ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, thePrinterConn);

                        if (!assetName.trim().equals("")) {
                            AssetManager assetManager = context.getAssets();
                            // Copied to a file because printImage takes a path; nested finally
                            // blocks close the output and then the input stream even if copying
                            // fails.
                            InputStream inputImage = assetManager.open(assetName);
                            try {

                            File file = new File(AppConstants.storagePath + "/" + assetName);
                            if (file.exists())
                                file.delete();

                            OutputStream out = new FileOutputStream(file);
                            try {
                            byte[] byteBuffer = new byte[1024];
                            int read = 0;
                            while ((read = inputImage.read(byteBuffer)) > 0) {
                                out.write(byteBuffer, 0, read);
                            }
                            } finally {
                                out.close();
                            }
                            } finally {
                                inputImage.close();
                            }

                            ZebraPrinter cpclPrinter = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, thePrinterConn);
                            // CPCL utility commands that set journal mode, form feed and feed
                            // length before the image is sent.
                            cpclPrinter.getToolsUtil().sendCommand("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
                            cpclPrinter.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
                            // Prints the copied image at x 150, y 0, scaled to 561 by 150.
                            cpclPrinter.getGraphicsUtil().printImage(AppConstants.storagePath  + "/" + assetName, 150, 0, 561, 150, false);
                        }
                    }
                    else
                    {
                        ZebraPrinter zplPrinter = new ZebraPrinterZpl(thePrinterConn);
                        zplPrinter.getToolsUtil().sendCommand(labelPrintCommand);
                    }

                    // Success is set before the one-second wait; an interrupt during the wait
                    // changes it to 0.
                    status = 2;

                    Thread.sleep(1000);
                    thePrinterConn.close();
                    Looper.myLooper().quit();

                } catch (ZebraPrinterConnectionException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (Exception e) {
                    status = 1;
                    e.printStackTrace();
                } finally {
                    // Closes a connection left open by a failure after open.
                    if (thePrinterConn != null && thePrinterConn.isConnected()) {
                        try {
                            thePrinterConn.close();
                        } catch (ZebraPrinterConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                    AppUtils.showPrintStatus(context, status, lineConfig);
                }
            }
        }).start();
    }
}
