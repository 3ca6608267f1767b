// Stand-in for the Zebra printer SDK: a printer reached through a connection.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

import java.io.IOException;

public interface ZebraPrinter {
    ToolsUtil getToolsUtil();

    GraphicsUtil getGraphicsUtil();

    interface ToolsUtil {
        void sendCommand(String command) throws ZebraPrinterConnectionException;

        void reset() throws ZebraPrinterConnectionException;
    }

    interface GraphicsUtil {
        void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat)
                throws ZebraPrinterConnectionException, IOException;
    }
}
