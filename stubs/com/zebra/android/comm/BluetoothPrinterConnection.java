// Stand-in for the Zebra printer SDK (a Bluetooth printer can't be had here): the "printer" at a MAC
// address is a file, files/printers/<address>.prn under the app's files dir; every byte sent to it
// is appended there, so a run can read what was printed.
package com.zebra.android.comm;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothPrinterConnection implements ZebraPrinterConnection {
    public final String macAddress;
    private OutputStream out;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public static File printerFile(String macAddress) {
        File dir;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            dir = new File(app.getFilesDir(), "printers");
        } catch (Exception e) {
            dir = new File("printers");
        }
        return new File(dir, String.valueOf(macAddress).replace(':', '_') + ".prn");
    }

    public void open() throws ZebraPrinterConnectionException {
        if (macAddress == null || macAddress.trim().isEmpty())
            throw new ZebraPrinterConnectionException("No printer address");
        try {
            File file = printerFile(macAddress);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, true);
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }

    public void write(byte[] data) throws ZebraPrinterConnectionException {
        if (out == null)
            throw new ZebraPrinterConnectionException("Connection is not open");
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }

    public void close() throws ZebraPrinterConnectionException {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        } finally {
            out = null;
        }
    }

    public boolean isConnected() {
        return out != null;
    }
}
