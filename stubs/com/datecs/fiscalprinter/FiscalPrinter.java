// Stand-in for the Datecs fiscal printer SDK (a fiscal printer can't be had here): the base of the
// printer models. Each command sent is appended as one text line ("cmd<number> <fields>") to
// files/printers/fiscal.prn under the app's files dir, so a run can read what was printed.
package com.datecs.fiscalprinter;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FiscalPrinter {
    private OutputStream out;
    private boolean checkOpen;

    public FiscalPrinter(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null)
            throw new IOException("No connection to the printer");
    }

    public static File printerFile() {
        File dir;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            dir = new File(app.getFilesDir(), "printers");
        } catch (Exception e) {
            dir = new File("printers");
        }
        return new File(dir, "fiscal.prn");
    }

    protected void send(int command, String... fields) throws FiscalPrinterException, IOException {
        if (out == null) {
            File file = printerFile();
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, true);
        }
        StringBuilder line = new StringBuilder("cmd").append(command);
        for (String f : fields)
            line.append(' ').append(f);
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Status check; a receipt left open by an earlier run is cancelled. */
    public void checkAndResolve() throws FiscalPrinterException, IOException {
        if (checkOpen)
            send(60);
        checkOpen = false;
    }

    protected void openCheck(int command, String... fields) throws FiscalPrinterException, IOException {
        send(command, fields);
        checkOpen = true;
    }

    protected void inCheck(int command, String... fields) throws FiscalPrinterException, IOException {
        if (!checkOpen)
            throw new FiscalPrinterException("Fiscal check is not open (command " + command + ")");
        send(command, fields);
    }

    public void totalInCash() throws FiscalPrinterException, IOException {
        inCheck(53, "P");
    }

    public void closeFiscalCheck() throws FiscalPrinterException, IOException {
        inCheck(56);
        checkOpen = false;
    }

    public void close() throws IOException {
        if (out != null)
            out.close();
        out = null;
    }
}
