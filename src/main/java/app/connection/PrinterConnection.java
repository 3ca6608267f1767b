package app.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serial (RFCOMM) link to the Bluetooth printer at one address.
 */
public class PrinterConnection {

	private final String address;
	private BluetoothSocket socket;
	private OutputStream outStream;

	public PrinterConnection(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public void connect() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			throw new IOException("Bluetooth is off");
		// The address may be kept without separators (AABBCCDDEEFF)
		String mac = address.contains(":") ? address : address.replaceAll("(..)(?!$)", "$1:");
		BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
		socket = device.createRfcommSocketToServiceRecord(app.bluetooth.BluetoothPrinter.SERIAL_PORT_UUID);
		try {
			socket.connect();
			outStream = socket.getOutputStream();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
			throw e;
		}
	}

	public void write(byte[] data) throws IOException {
		if (!isConnected())
			throw new IOException("Not connected");
		outStream.write(data);
		outStream.flush();
	}

	public void disconnect() throws IOException {
		if (socket != null)
			socket.close();
		socket = null;
		outStream = null;
	}
}
