// Stand-in for the BI300 Bluetooth barcode scanner SDK's BI300Service (device not available here):
// keeps the members the app calls. m(device) reports "connecting", then "connected" and the device
// name to the handler (what 1 = state change in arg1, what 4 = device name); l(text) takes what the
// app writes back; r() reports "not connected". Scanned data arrive as what 2 with the bytes in obj
// and their count in arg1, which a run can post to the same handler.
package com.mypidion.BI300SDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BI300Service {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler handler;

    public BI300Service(Context context, Handler handler) {
        this.handler = handler;
    }

    // connect
    public synchronized void m(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        setState(STATE_CONNECTED);
        Message msg = handler.obtainMessage(4);
        Bundle b = new Bundle();
        b.putString("device_name", device != null && device.getName() != null ? device.getName() : "BI300");
        msg.setData(b);
        handler.sendMessage(msg);
    }

    // write
    public synchronized void l(String text) {
    }

    // stop
    public synchronized void r() {
        setState(STATE_NONE);
    }

    private void setState(int newState) {
        handler.obtainMessage(1, newState, -1).sendToTarget();
    }
}
