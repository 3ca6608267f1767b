// Stand-in for the Datecs FMP-10 (Tanzania) fiscal printer of the Datecs SDK: the called commands,
// written to the file of FiscalPrinter.
package com.datecs.fiscalprinter.tza;

import com.datecs.fiscalprinter.FiscalPrinter;
import com.datecs.fiscalprinter.FiscalPrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FMP10TZA extends FiscalPrinter {
    public FMP10TZA(InputStream in, OutputStream out) throws IOException {
        super(in, out);
    }

    /** Opens a fiscal check: operator, password, till. */
    public void cmd48v0b0(String operator, String password, String till) throws FiscalPrinterException, IOException {
        openCheck(48, operator, password, till);
    }

    /** Number of items sold so far. */
    public void cmd38v0b0() throws FiscalPrinterException, IOException {
        inCheck(38);
    }

    /** Free text line. */
    public void cmd54v0b0(String text) throws FiscalPrinterException, IOException {
        inCheck(54, text);
    }

    /** Separator line of the given type. */
    public void cmd92v0b0(String type) throws FiscalPrinterException, IOException {
        inCheck(92, type);
    }

    /** Sale of an item with a discount amount. */
    public void cmd49v0b2(String code, String name, String taxGroup, String price, String quantity,
                          String unit, String discount) throws FiscalPrinterException, IOException {
        inCheck(49, code, name, taxGroup, price, quantity, unit, discount);
    }

    /** Sale of an item with a discount percentage. */
    public void cmd49v0b1(String code, String name, String taxGroup, String price, String quantity,
                          String unit, String discount) throws FiscalPrinterException, IOException {
        inCheck(49, code, name, taxGroup, price, quantity, unit, discount);
    }

    /** Subtotal with a discount. */
    public void cmd51v0b2(String type, String discount) throws FiscalPrinterException, IOException {
        inCheck(51, type, discount);
    }
}
