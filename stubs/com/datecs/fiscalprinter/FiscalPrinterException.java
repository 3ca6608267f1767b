// Stand-in for the Datecs fiscal printer SDK (a fiscal printer can't be had here): the error a
// printer command reports.
package com.datecs.fiscalprinter;

public class FiscalPrinterException extends Exception {
    public FiscalPrinterException(String message) {
        super(message);
    }
}
