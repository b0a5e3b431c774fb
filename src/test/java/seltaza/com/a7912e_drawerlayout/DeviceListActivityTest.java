/*
 * One end-to-end test from a connected main screen through the device list and back. It bonds a
 * named device, connects through Chair to the saved address, opens the list from the drawer's
 * Bluetooth button and checks the paired row. It then starts a scan, delivers an ACTION_FOUND
 * broadcast itself and taps the found row. The result is passed back to the main activity, which
 * must save the new address under "address" and bring the service to state 2 on a connected socket
 * for that device, with the service logging the address it asked for.
 */
package seltaza.com.a7912e_drawerlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import java.util.Collections;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private static final String PAIRED = "00:11:22:33:44:55";
    private static final String FOUND = "AA:BB:CC:DD:EE:01";

    @Test
    public void chosenDeviceIsSavedAndConnected() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(PAIRED);
        shadowOf(paired).setName("Chair");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        MainActivity main = Chair.connected().activity; // to the saved address
        assertEquals(2, MainActivity.mBluetoothServiceState);
        // the host hands out one shared socket; a device makes a new one per link
        ShadowBluetoothDevice.reset();

        main.findViewById(R.id.left_btn_bt).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
        ListView pairedList = (ListView) list.findViewById(R.id.list_paired_devices);
        // The row text comes from deviceText: the name, a newline, then the address.
        assertEquals("Chair\n" + PAIRED, pairedList.getItemAtPosition(0));

        list.findViewById(R.id.btn_scan).performClick();
        assertTrue(adapter.isDiscovering());
        // The found device is delivered the way the system reports one during discovery; idle then
        // runs the receiver on the main looper.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(FOUND)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView other = (ListView) list.findViewById(R.id.list_other_devices);
        // performItemClick with the adapter's own row view calls the shared listener just as a tap
        // would.
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(FOUND, result.getStringExtra("device_address"));

        // Hands the result back to the launching activity as its activity result.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FOUND, main.getSharedPreferences("address", 0).getString("address", null));
        // This test waits for this socket to connect, not just for state 2, because the state was
        // already 2 from the first link.
        final BluetoothSocket socket = adapter.getRemoteDevice(FOUND).createRfcommSocketToServiceRecord(BTService.uuid);
        Chair.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.mBluetoothServiceState == 2 && socket.isConnected();
            }
        });
        assertTrue(socket.isConnected());
        assertEquals(2, MainActivity.mBluetoothServiceState);
        boolean asked = false;
        // The service's own log shows which address it asked the adapter for.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BT_SERVICE")) {
            asked |= item.msg.equals("get device " + FOUND);
        }
        assertTrue(asked);
    }
}
