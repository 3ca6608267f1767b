/*
 * Sends a text message to one paired Bluetooth printer on a worker thread and reports the outcome
 * as a numeric state. sendInBackground stores the text and starts a thread running connectAndSend.
 * connectAndSend finds the bonded device whose address equals AppConfig.printerAddress, opens a
 * BluetoothConnectThread, polls until it connects, writes the bytes and stops the session. Every
 * exit, including early returns and caught exceptions, hands connectionState and the title to
 * AppUtils.handlePrintResult in the finally block. The handler runs on the main looper and records
 * the device name posted by the connection thread.
 */
package app.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;

public class BluetoothPrinterConnector {

    /**
     * Outcome code read by AppUtils.handlePrintResult: 4 no adapter, 5 nothing paired, 6 printer
     * not among paired devices, 7 while writing, 2 after the write, 0 socket or host error, 1
     * other I/O error, 3 any other failure, including the connect timeout.
     */
    public int connectionState;
    public Context context;
    public Activity activity;

    public BluetoothPrinterConnector(Context context){
        this.context = context;
        activity = (Activity)context;
    }

    /**
     * Set by sendInBackground before the thread starts; connectAndSend encodes it with the
     * platform default charset.
     */
    public String message = "";
    public String deviceName;
    // Message types sent by the connection's handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;

    /**
     * Posts the toast to the UI thread so it can be called from the worker thread in
     * connectAndSend.
     */
    public final void showToast (final String text){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context ,text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void connectAndSend(String printTitle) {
        // Reset on the worker thread, while the handler writes it on the main thread.
        deviceName = "";
        BluetoothAdapter bluetoothAdapter;
        BluetoothConnectThread connectThread;
        int secondsLeft;
        // Looper.prepare throws if the thread already has a Looper, so each call needs a fresh
        // thread, which sendInBackground provides.
        Looper.prepare();
        connectThread=null;

        try {

            String toastText;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter ==null) {
                // A return inside the try still runs the finally block, so these early exits are
                // reported too.
                connectionState = 4;
                return;
            }


            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() == 0) {
                connectionState = 5;
                return;
            }

            BluetoothDevice btTarget = null;

            for (BluetoothDevice d : pairedDevices) {
                // Case-sensitive compare: AppConfig.printerAddress holds the address as BTPrinterConfig
                // stores it, in the case the device reports.
                if (d.getAddress().compareTo(AppConfig.printerAddress) == 0) {
                    btTarget=d;
                    break;
                }
            }
            if (btTarget == null) {
                connectionState = 6;
                return;
            }

            connectThread = new BluetoothConnectThread(context, handler);
            // attempt to connect to printer
            connectThread.startSession();

            toastText = "connecting to " + btTarget.getName() + "(" + btTarget.getAddress() + ")...";
            showToast(toastText);
            connectThread.connect(btTarget);

            // wait up to 8 seconds for connection to be established
            secondsLeft = 8;
            // Checks once per second; after eight checks without STATE_CONNECTED the Throwable
            // below is caught as state 3. A connection seen after three sleeps leaves secondsLeft
            // at 5 and carries on.
            while (connectThread.getConnectionState() != BluetoothConnectThread.STATE_CONNECTED) {
                Thread.sleep(1000);
                secondsLeft--;
                if (secondsLeft == 0)
                    throw new Throwable("Unable To connect to " + btTarget.getName() + "!");
            }
            showToast(toastText);

            byte[] data = message.getBytes();
            connectionState = 7;
            showToast(toastText);
            connectThread.write(data);
            Thread.sleep(2000);
            connectionState = 2;

            return;
        } catch (SocketException | UnknownHostException ex) {
            ex.getMessage();
            connectionState = 0;
        } catch (IOException ex) {
            ex.getMessage();
            connectionState = 1;
        } catch (Throwable ex)  {
            ex.getMessage();
            connectionState = 3;
        } finally {
            // connectThread is still null when the method returned before creating it, so only an
            // opened session is stopped.
            if (connectThread !=null)
                connectThread.stopSession();
            AppUtils.handlePrintResult(context, connectionState, printTitle);

        }
    }

    /**
     * Each call overwrites message and starts a new thread; the caller returns at once and the
     * result arrives through AppUtils.handlePrintResult.
     */
    public void sendInBackground(final String data,final String title){
        message = data;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndSend(title);
            }
        });
        thread.start();
    }

    // Receives state changes and the connected device's name
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    deviceName = msg.getData().getString("device_name");
                    showToast("Connected to " + deviceName);
                    break;

                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // Other arg1 values are ignored; only the connecting state updates
                        // deviceName from the message bundle.
                        case BluetoothConnectThread.STATE_CONNECTING:
                            deviceName = msg.getData().getString("device_name");
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
