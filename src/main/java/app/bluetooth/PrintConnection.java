package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Bluetooth connection to the Zebra printer at AppConfig.printerAddress that stays open between
 * prints until disconnect or close. Prints run on the caller's thread; the result is reported
 * through AppUtils.showPrintStatus.
 */
public class PrintConnection {

	public Context context;
	public ZebraPrinterConnection connection;
	/**
	 * True while the connection is open.
	 */
	public boolean connected = false;
	/**
	 * Result codes as in ZebraLabelPrinter: 2 printed, 0 connection error, 1 any other exception,
	 * 4 no Bluetooth adapter, 5 no paired devices.
	 */
	public int status;

	public PrintConnection(Context context) {
		this.context = context;
	}

	/**
	 * Opens the connection when it is not open yet.
	 */
	private void connect() throws ZebraPrinterConnectionException {
		if (!connected) {
			connection = new BluetoothPrinterConnection(AppConfig.printerAddress);
			connection.open();
			connected = true;
		}
	}

	/**
	 * Prints the logo asset (none when blank) as a CPCL image, then the text.
	 */
	public void printWithLogo(String logoAsset, String text, String docNumbers) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				status = 4;
				return;
			} else if (adapter.getBondedDevices().size() == 0) {
				status = 5;
				return;
			}
			connect();

			if (logoAsset != null && !logoAsset.trim().equals("")) {
				// printImage takes a file path, so the asset is first copied to STORAGE_DIR.
				File img = new File(AppConstants.STORAGE_DIR + "/" + logoAsset);
				InputStream in = context.getAssets().open(logoAsset);
				try {
					OutputStream out = new FileOutputStream(img);
					try {
						byte[] buffer = new byte[1024];
						int len;
						while ((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				ZebraPrinter printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, connection);
				printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
				printer.getGraphicsUtil().printImage(img.getPath(), 190, 0, 200, 203, false);
			}

			connection.write("! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ".getBytes());
			connection.write(text.getBytes());
			status = 2;
		} catch (ZebraPrinterConnectionException e) {
			status = 0;
			disconnect();
			ErrorLogger.e("printWithLogo", e, PrintConnection.class.getSimpleName());
		} catch (Exception e) {
			status = 1;
			ErrorLogger.e("printWithLogo", e, PrintConnection.class.getSimpleName());
		} finally {
			AppUtils.showPrintStatus(context, status, docNumbers);
		}
	}

	public void print(String logoAsset, String text, String docNumbers) {
		printWithLogo(logoAsset, text, docNumbers);
	}

	public void sendLabel(String logoAsset, String text, String docNumbers) {
		printWithLogo(logoAsset, text, docNumbers);
	}

	/**
	 * Closes and reopens an open connection.
	 */
	public void resetConnection() {
		disconnect();
		try {
			connect();
		} catch (ZebraPrinterConnectionException e) {
			ErrorLogger.e("resetConnection", e, PrintConnection.class.getSimpleName());
		}
	}

	public void disconnect() {
		try {
			if (connection != null)
				connection.close();
		} catch (ZebraPrinterConnectionException e) {
			ErrorLogger.e("disconnect", e, PrintConnection.class.getSimpleName());
		} finally {
			connection = null;
			connected = false;
		}
	}

	public void close() {
		disconnect();
	}
}
