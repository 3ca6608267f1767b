// Stand-in for the Zebra printer SDK: a printer that sends commands as text and images as a
// monochrome graphic command (ZPL ^GF, or CPCL EG) over its connection.
package com.zebra.android.printer.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ZebraPrinterZpl implements ZebraPrinter, ZebraPrinter.ToolsUtil, ZebraPrinter.GraphicsUtil {
    public final ZebraPrinterConnection connection;
    public final PrinterLanguage language;

    public ZebraPrinterZpl(ZebraPrinterConnection connection) {
        this(connection, PrinterLanguage.ZPL);
    }

    public ZebraPrinterZpl(ZebraPrinterConnection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    public ToolsUtil getToolsUtil() {
        return this;
    }

    public GraphicsUtil getGraphicsUtil() {
        return this;
    }

    public void sendCommand(String command) throws ZebraPrinterConnectionException {
        connection.write(command.getBytes(StandardCharsets.UTF_8));
    }

    public void reset() throws ZebraPrinterConnectionException {
        sendCommand(language == PrinterLanguage.CPCL ? "! U1 do \"device.reset\" \"\"\r\n" : "~JR\r\n");
    }

    public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat)
            throws ZebraPrinterConnectionException, IOException {
        Bitmap source = BitmapFactory.decodeFile(imageFilePath);
        if (source == null)
            throw new IOException("Cannot read image " + imageFilePath);
        Bitmap image = Bitmap.createScaledBitmap(source, width > 0 ? width : source.getWidth(),
                height > 0 ? height : source.getHeight(), false);
        int rowBytes = (image.getWidth() + 7) / 8;
        StringBuilder hex = new StringBuilder();
        for (int row = 0; row < image.getHeight(); row++) {
            for (int b = 0; b < rowBytes; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int col = b * 8 + i;
                    int pixel = col < image.getWidth() ? image.getPixel(col, row) : 0xFFFFFFFF;
                    int lum = ((pixel >> 16 & 0xFF) + (pixel >> 8 & 0xFF) + (pixel & 0xFF)) / 3;
                    if (lum < 128 && (pixel >>> 24) > 0)
                        bits |= 0x80 >> i;
                }
                hex.append(String.format("%02X", bits));
            }
        }
        String command = language == PrinterLanguage.CPCL
                ? "EG " + rowBytes + " " + image.getHeight() + " " + x + " " + y + " " + hex + "\r\n"
                : "^XA^FO" + x + "," + y + "^GFA," + rowBytes * image.getHeight() + "," + rowBytes * image.getHeight()
                        + "," + rowBytes + "," + hex + "^FS^XZ";
        sendCommand(command);
    }
}
