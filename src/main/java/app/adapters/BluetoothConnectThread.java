package app.adapters;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.ErrorLogger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serial (RFCOMM) link to a paired Bluetooth printer. Connects on its own thread and reports state
 * changes (MESSAGE_STATE_CHANGE, arg1 = state) and the connected device's name (MESSAGE_DEVICE_NAME,
 * "device_name") to the handler. States: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothConnectThread {

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private int state;
    private BluetoothSocket socket;
    private OutputStream outStream;
    private int attempt;

    public BluetoothConnectThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.state = STATE_NONE;
    }

    public synchronized int getConnectionState() {
        return state;
    }

    private synchronized void setState(int newState, String deviceName) {
        state = newState;
        Message msg = handler.obtainMessage(BluetoothPrinterConnector.MESSAGE_STATE_CHANGE, newState, -1);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** Starts a new session: any earlier link is closed. */
    public synchronized void startSession() {
        closeSocket();
        setState(STATE_LISTEN, null);
    }

    /** Connects to the device in the background; getConnectionState() turns 3 once connected. */
    public synchronized void connect(final BluetoothDevice device) {
        closeSocket();
        final int myAttempt = attempt;
        setState(STATE_CONNECTING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(app.bluetooth.BluetoothPrinter.SERIAL_PORT_UUID);
                    s.connect();
                    synchronized (BluetoothConnectThread.this) {
                        if (attempt != myAttempt) {
                            s.close();
                            return;
                        }
                        OutputStream out = s.getOutputStream();
                        socket = s;
                        outStream = out;
                        Message msg = handler.obtainMessage(BluetoothPrinterConnector.MESSAGE_DEVICE_NAME);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_name", device.getName());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        setState(STATE_CONNECTED, device.getName());
                    }
                } catch (Exception e) {
                    ErrorLogger.logError("connect", e, BluetoothConnectThread.class.getSimpleName());
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    synchronized (BluetoothConnectThread.this) {
                        if (attempt == myAttempt)
                            setState(STATE_NONE, null);
                    }
                }
            }
        }).start();
    }

    /** Sends the bytes over the open link. */
    public void write(byte[] data) throws IOException {
        OutputStream out;
        synchronized (this) {
            if (state != STATE_CONNECTED)
                throw new IOException("Not connected");
            out = outStream;
        }
        out.write(data);
        out.flush();
    }

    /** Closes the link. */
    public synchronized void stopSession() {
        closeSocket();
        setState(STATE_NONE, null);
    }

    private void closeSocket() {
        attempt++;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            ErrorLogger.logError("stopSession", e, BluetoothConnectThread.class.getSimpleName());
        }
        socket = null;
        outStream = null;
    }
}
