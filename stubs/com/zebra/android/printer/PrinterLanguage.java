// Stand-in for the Zebra printer SDK: the command languages of a printer.
package com.zebra.android.printer;

public enum PrinterLanguage {
    ZPL, CPCL
}
