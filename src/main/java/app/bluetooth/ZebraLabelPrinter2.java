/*
 * Prints multi-line text as a ZPL label on a Bluetooth Zebra printer, optionally followed by an
 * image from the app's assets. printZpl does all the work on a new thread. It checks the adapter,
 * opens a connection to the configured MAC address, turns each text line into a hex-escaped field
 * placed 21 dots below the previous one, sends the format, then copies and prints the image. The
 * status field records the result and is reported in the finally block, so every path, including
 * early returns, ends in AppUtils.showPrintStatus.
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
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ZebraLabelPrinter2 {

    private Context context;
    private int status;
    private BluetoothAdapter adapter;

    private String assetName;

    public ZebraLabelPrinter2(final Context context) {
        this.context = context;
    }

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns one two-character uppercase hex string per byte, so bytes 0x41 and 0xFF give 41 and
     * FF; an empty array gives an empty result.
     */
    public static String[] toHexStrings(byte[] binary) {
        final char[] chars = new char[binary.length * 2];
        int charIdx = 0;
        final String[] hexes = new String[binary.length];
        for (int i = 0; i < binary.length; ++i) {
            // byte can't be converted directly to int as Java does not have
            // unsigned types
            int b = binary[i] & 0xff;
            // the higher 4 bits
            chars[charIdx++] = HEX_CHARS[b >>> 4];
            // the lower 4 bits
            chars[charIdx++] = HEX_CHARS[b & 0x0f];
            // The pair just written is read back from the buffer; chars itself is never returned.
            hexes[i] = "" + chars[charIdx - 2] + chars[charIdx - 1];
        }

        return hexes;
    }

    public void printZpl(final String assetName, final String stringToPrint, final String lineConfig) {
        this.assetName = assetName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZebraPrinterConnection thePrinterConn = null;
                try {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter == null) {
                        ZebraLabelPrinter2.this.status = 4;
                        // Returning inside the try still runs finally, so status 4 or 5 is
                        // reported.
                        return;
                    }
                    else if (adapter.getBondedDevices().size() == 0) {
                        ZebraLabelPrinter2.this.status = 5;
                        return;
                    }

                    String macAddress = AppConfig.printerMacAddress;
                    thePrinterConn = new BluetoothPrinterConnection(macAddress);
                    // Prepares a Looper on this new thread before opening the connection; it is
                    // quit only on the success path.
                    Looper.prepare();
                    thePrinterConn.open();

                    // Lines are split on CRLF only; text without CRLF becomes a single field.
                    String stringToPrintArray[] = stringToPrint.split("\r\n");
                    String data = "";
                    byte[] bytes;
                    int yAxis = 20;

                    for (int i = 0; i < stringToPrintArray.length; i++) {
                        bytes = stringToPrintArray[i].getBytes(StandardCharsets.UTF_8);
                        String[] hexStringArray = toHexStrings(bytes);
                        String hexLineData = "";

                        for (int j = 0; j < hexStringArray.length; j++) {
                            // Each byte becomes _HH, the escape that ^FH reads, so the UTF-8 bytes
                            // reach the printer unchanged and no text character is taken as a ZPL
                            // command. For example, Hi gives _48_69.
                            hexLineData = hexLineData + "_" + hexStringArray[j];
                        }

                        data = data + "^FO20," + yAxis + "^FH^FD" + hexLineData + "^FS";
                        // Lines start at y 20 and step by 21, matching the 21-dot font height set
                        // below; two lines sit at 20 and 41.
                        yAxis += 21;
                    }

                    // label length: position after the last line plus a bottom margin
                    yAxis += 50;

                    String fontPath = "E:TT0003M_.TTF";
                    // A non-empty configured font path replaces the default font file.
                    if (!AppSettings.getZebraFontPath().equals(""))
                        fontPath = AppSettings.getZebraFontPath();

                    // With two lines yAxis ends at 62 and becomes 112, so the format starts
                    // ^XA^LL112. ^CWT maps the font file to name T, and ^CFT21,21 makes it the
                    // default.
                    String labelPrintCommand = "^XA^LL" + yAxis + "^LH10,10^CWT," + fontPath + "^CFT21,21";

                    // ^PA is added only when the printer model equals
                    // AppConstants.BIDI_TEXT_PRINTER.
                    if (AppSettings.getPrinterModel().equalsIgnoreCase(AppConstants.BIDI_TEXT_PRINTER))
                        labelPrintCommand = labelPrintCommand + "^PA0,1,1,1^FS";

                    // ^CI28 comes before the fields so their bytes are read as UTF-8.
                    labelPrintCommand = labelPrintCommand + "^CI28" + data + "^XZ";
                    ZebraPrinterZpl printer = new ZebraPrinterZpl(thePrinterConn);
                    printer.getToolsUtil().sendCommand(labelPrintCommand);
                    printer.getToolsUtil().sendCommand("^XA^LL205^LH10,10^CWT," + fontPath + "^CFT21,21" +" CI28^^XZ");

                    // A blank asset name skips the image; a null one throws and ends with status
                    // 1.
                    if (!assetName.trim().equals("")) {
                        ZebraPrinter cpclPrinter = ZebraPrinterFactory.getInstance(thePrinterConn);
                        AssetManager assetManager = context.getAssets();
                        try (InputStream inputImage = assetManager.open(assetName)) {
                            // The asset is copied to a file because printImage takes a path; an
                            // older file of the same name is deleted first.
                            File file = new File(AppConstants.storagePath + "/" + assetName);
                            if (file.exists())
                                file.delete();

                            try (OutputStream out = new FileOutputStream(file)) {
                                byte[] byteBuffer = new byte[1024];
                                int read = 0;
                                while ((read = inputImage.read(byteBuffer)) > 0) {
                                    out.write(byteBuffer, 0, read);
                                }
                            }
                        }

                        // Prints the copied image at x 150, y 0, scaled to 200 by 203.
                        cpclPrinter.getGraphicsUtil().printImage(AppConstants.storagePath + "/" + assetName, 150, 0, 200, 203, false);
                        cpclPrinter.getToolsUtil().sendCommand("^xa^aa^fd ^fs^xz");
                    }
                    // Success is set before the one-second wait and close; an interrupt during the
                    // wait changes it to 0.
                    ZebraLabelPrinter2.this.status = 2;

                    Thread.sleep(1000);
                    thePrinterConn.close();
                    Looper.myLooper().quit();
                }
                catch (ZebraPrinterConnectionException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (Exception e) {
                    status = 1;
                    e.printStackTrace();
                } finally {
                    // Closes a connection left open by a failure after open; after a successful
                    // close it is skipped.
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
