/*
 * Lets the user pick a Bluetooth device and returns its address to the screen that started it.
 * onCreate fills one list with bonded devices and registers a receiver. The scan button clears the
 * second list and starts discovery, and the receiver adds each unbonded device it finds and
 * re-enables the button when discovery ends. A tap on either list cancels discovery, cuts the
 * address out of the row text and finishes with RESULT_OK, putting the address in the result
 * intent under EXTRA_DEVICE_ADDRESS. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package seltaza.com.a7912e_drawerlayout;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class DeviceListActivity extends Activity {

    public static final String TAG = "DEVICE_LIST";

    /**
     * Key under which the caller reads the chosen MAC address from the result intent.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> pairedDevicesAdapter;
    private ArrayAdapter<String> otherDevicesAdapter;
    private Button btn_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first so that leaving by back, or any finish without a tap, reports a cancel; only
        // the click listener replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        pairedDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        otherDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        ListView pairedListView = (ListView) findViewById(R.id.list_paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        // Both lists share one listener, which works because every row text, paired or found, ends
        // in the address.
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView otherListView = (ListView) findViewById(R.id.list_other_devices);
        otherListView.setAdapter(otherDevicesAdapter);
        otherListView.setOnItemClickListener(deviceClickListener);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Found devices arrive only through this receiver, so it must be registered before a scan
        // can start; onDestroy unregisters it.
        registerReceiver(receiver, filter);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Each bonded device becomes one row, in the format deviceText builds.
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            pairedDevicesAdapter.add(deviceText(device));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running so it does not outlive this screen.
        btAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }

    private void doDiscovery() {
        log("start discovery");
        // The button stays disabled until ACTION_DISCOVERY_FINISHED re-enables it.
        btn_scan.setEnabled(false);
        btn_scan.setText(R.string.scanning);
        // Old results are dropped; the receiver checks for duplicates against this list only.
        otherDevicesAdapter.clear();
        // A scan that is already running is cancelled, so that startDiscovery always begins a
        // fresh one.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        btAdapter.startDiscovery();
    }

    /**
     * The row text is "name\naddress", or only the address when the name is null; the click
     * listener depends on the address coming after the last newline. For example, a device named
     * Chair gives "Chair\n" followed by its address.
     */
    private String deviceText(BluetoothDevice device) {
        String name = device.getName();
        if (name == null) {
            return device.getAddress();
        }
        return name + "\n" + device.getAddress();
    }

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops the scan before leaving, because a tap ends this screen.
            btAdapter.cancelDiscovery();
            String info = (String) parent.getItemAtPosition(position);
            // For a nameless row, lastIndexOf returns -1, so +1 starts the substring at 0 and the
            // whole row is taken as the address. For "Chair\n..." the substring starts right after
            // the newline.
            String address = info.substring(info.lastIndexOf('\n') + 1);
            log("chosen device " + address);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices already appear in the paired list, so only unbonded ones are
                // added here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String text = deviceText(device);
                    // getPosition compares by equals, so a device reported twice during one scan
                    // with the same text is listed once.
                    if (otherDevicesAdapter.getPosition(text) < 0) {
                        otherDevicesAdapter.add(text);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                log("discovery finished");
                // Restores the button that doDiscovery disabled and relabelled.
                btn_scan.setEnabled(true);
                btn_scan.setText(R.string.button_scan);
            }
        }
    };

    private void log(String msg) {
        Log.d(TAG, msg);
    }
}
