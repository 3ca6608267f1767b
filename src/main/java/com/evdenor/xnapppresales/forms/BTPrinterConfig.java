package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConfig;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Picks a paired Bluetooth device for ConfigV1 (extra "Mode": "Printer" or "Scanner"). The chosen
 * address is left on the application object (printerAddress for the printer, scannerAddress for the
 * scanner), where ConfigV1 reads both on RESULT_OK.
 */
public class BTPrinterConfig extends XnappBaseActivity {

	private final ArrayList<String> addresses = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.TitleText_PrinterSelection));
		final String mode = getIntent().getStringExtra("Mode");
		TextView message = (TextView) findViewById(R.id.txt_ListMessage);
		ListView list = (ListView) findViewById(R.id.lv_MenuList);

		ArrayList<String> names = new ArrayList<>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			message.setText(getString(R.string.Msg_Bluetoothnotsuppored));
		} else {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				addresses.add(device.getAddress());
				names.add(device.getName() + "\n" + device.getAddress());
			}
			if (addresses.isEmpty())
				message.setText(getString(R.string.Msg_NopairedPrinter));
		}
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XnappPreSalesMain mainApp = (XnappPreSalesMain) getApplicationContext();
				// ConfigV1 sets both fields from the application object: the one not picked yet keeps its saved address
				if (mainApp.printerAddress == null)
					mainApp.printerAddress = AppConfig.printerAddress;
				if (mainApp.scannerAddress == null)
					mainApp.scannerAddress = AppConfig.scannerAddress;
				if ("Scanner".equalsIgnoreCase(mode))
					mainApp.scannerAddress = addresses.get(position);
				else
					mainApp.printerAddress = addresses.get(position);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
