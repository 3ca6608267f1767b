// Stand-in for the Zebra printer SDK: makes a printer for a connection; the stand-in printer speaks
// ZPL unless CPCL is asked for.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(ZebraPrinterConnection connection) {
        return new ZebraPrinterZpl(connection);
    }

    public static ZebraPrinter getInstance(PrinterLanguage language, ZebraPrinterConnection connection) {
        return new ZebraPrinterZpl(connection, language);
    }
}
