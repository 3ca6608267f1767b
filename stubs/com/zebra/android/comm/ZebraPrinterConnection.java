// Stand-in for the Zebra printer SDK (a device that can't be had here): a connection to a printer.
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    void write(byte[] data) throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;

    boolean isConnected();
}
