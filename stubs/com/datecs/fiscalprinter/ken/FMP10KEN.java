// Stand-in for the Datecs FMP-10 (Kenya) fiscal printer of the Datecs SDK: the called commands,
// written to the file of FiscalPrinter.
package com.datecs.fiscalprinter.ken;

import com.datecs.fiscalprinter.FiscalPrinter;
import com.datecs.fiscalprinter.FiscalPrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FMP10KEN extends FiscalPrinter {
    public FMP10KEN(InputStream in, OutputStream out) throws IOException {
        super(in, out);
    }

    public void openFiscalCheckWithDefaultValues() throws FiscalPrinterException, IOException {
        openCheck(48, "1", "0000", "1");
    }

    public void customCommand(int command, String data) throws FiscalPrinterException, IOException {
        inCheck(command, data);
    }

    public void command51Variant0Version2(String discount) throws FiscalPrinterException, IOException {
        inCheck(51, discount);
    }
}
