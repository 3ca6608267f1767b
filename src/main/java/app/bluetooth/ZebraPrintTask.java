/*
 * Sends text to the printer at AppConfig.printerAddress on a background thread through the app's
 * own connection layer. PrinterCommandBuilder turns the text into a payload, and
 * PrinterConnectionFactory supplies the connection, which is connected only if it is not already.
 * The result code goes to AppUtils.handlePrintStatus.
 */
package app.bluetooth;

import android.content.Context;
import android.os.Looper;

import app.command.CommandOptions;
import app.command.PrinterCommandBuilder;
import app.connection.PrinterConnection;
import app.connection.PrinterConnectionFactory;
import app.util.AppConfig;
import app.util.AppUtils;

public class ZebraPrintTask {

	public PrinterConnection connection;
	public Context context;
	public byte[] payload = new byte[]{0x00} ;
	public  int status ;
	public String data ;

	 public ZebraPrintTask ( Context context ) {
	 	this.context =  context ;
	 }

	/**
	 * The text is stored in the data field before the thread starts, and the thread reads it from
	 * there. Success gives status 2 after a fixed ten-second wait and a disconnect; interruption
	 * gives 0; any other exception gives 1 plus an attempted disconnect whose errors are ignored.
	 */
	public void printData (final String text, final String cmd) {
		this.data = text ;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {


					Looper.prepare();
					payload = new byte[]{0x00} ;
					PrinterCommandBuilder builder = new PrinterCommandBuilder("j");
					CommandOptions anOptions = new CommandOptions();
					builder.append(data);
					payload = builder.build();
					connection = null;
					connection = PrinterConnectionFactory.getConnection(AppConfig.printerAddress);

					if (!connection.isConnected()) {
						connection.connect();
					}

					connection.write(payload);
					Thread.sleep(10000);
					connection.disconnect();
					status = 2;

				} catch (InterruptedException e) {
					status = 0;
					e.printStackTrace();
				} catch (Exception e) {
					status = 1;
					e.printStackTrace();
					if (connection != null) {
						try {
							connection.disconnect();
						} catch (Exception ignored) {
						}
					}
				}
				finally {
				    AppUtils.handlePrintStatus(context, status, cmd);
				}
			}
		}).start();
	}
}
