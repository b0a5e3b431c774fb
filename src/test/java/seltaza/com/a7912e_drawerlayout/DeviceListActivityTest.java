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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private static final String PAIRED = "00:11:22:33:44:55";
    private static final String FOUND = "AA:BB:CC:DD:EE:01";

    @Test
    public void chosenDeviceIsSavedAndConnected() throws Exception {
        MainActivity.mBluetoothServiceState = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice(PAIRED);
        shadowOf(paired).setName("Chair");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BTService.class, service).create().startCommand(0, 1);
        waitUntilConnected(null); // the saved address
        // the host hands out one shared socket; a device makes a new one per link
        ShadowBluetoothDevice.reset();

        main.findViewById(R.id.left_btn_bt).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
        ListView pairedList = (ListView) list.findViewById(R.id.list_paired_devices);
        assertEquals("Chair\n" + PAIRED, pairedList.getItemAtPosition(0));

        list.findViewById(R.id.btn_scan).performClick();
        assertTrue(adapter.isDiscovering());
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(FOUND)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView other = (ListView) list.findViewById(R.id.list_other_devices);
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(FOUND, result.getStringExtra("device_address"));

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FOUND, main.getSharedPreferences("address", 0).getString("address", null));
        waitUntilConnected(adapter.getRemoteDevice(FOUND).createRfcommSocketToServiceRecord(BTService.uuid));
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BT_SERVICE")) {
            asked |= item.msg.equals("get device " + FOUND);
        }
        assertTrue(asked);
    }

    private static void waitUntilConnected(BluetoothSocket socket) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (MainActivity.mBluetoothServiceState == 2 && (socket == null || socket.isConnected())) {
                return;
            }
            Thread.sleep(10);
        }
        assertEquals(2, MainActivity.mBluetoothServiceState);
        assertTrue(socket == null || socket.isConnected());
    }
}
