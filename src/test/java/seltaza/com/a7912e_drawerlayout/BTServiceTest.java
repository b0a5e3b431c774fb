package seltaza.com.a7912e_drawerlayout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.*;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
    static final String ADDR = "00:13:04:84:04:DD";
    final Application app = RuntimeEnvironment.getApplication();
    final List<byte[]> reads = new ArrayList<>();
    boolean connected;
    BluetoothSocket socket;
    ServiceController<BTService> service;

    @Before public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR).createRfcommSocketToServiceRecord(BTService.uuid);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                if (i.getIntExtra("BT_Service", 0) == 1) connected = i.getIntExtra("state", 0) == 2;
                if (i.getIntExtra("BT_Service", 0) == 5)   // the service reuses the buffer: copy it now
                    reads.add(Arrays.copyOf(i.getByteArrayExtra("buffer"), i.getIntExtra("length", 0)));
            }
        }, new IntentFilter("com.btservice.receiver"));
        service = Robolectric.buildService(BTService.class, new Intent().putExtra("address", ADDR)).create();
    }

    void await(Callable<Boolean> cond) throws Exception {
        Chair.waitFor(cond);
        assertTrue(cond.call());
    }

    void chairSends(int... b) throws Exception {
        Chair.feed(socket, b);
    }

    byte[] sent() throws Exception {
        byte[] b = new byte[shadowOf(socket).getOutputStreamSink().available()];
        shadowOf(socket).getOutputStreamSink().read(b);
        return b;
    }

    @Test public void chairFramesArriveWholeAndJunkIsSkipped() throws Exception {
        service.startCommand(0, 1);
        await(() -> connected);
        chairSends(0xF1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        await(() -> reads.size() == 1);
        chairSends(0xF2, 0x10, 0xEF);
        await(() -> reads.size() == 2);
        chairSends(0x00, 0x55, 0xAA, 0xF5, 0x12, 0xED);   // junk, then a frame
        await(() -> reads.size() == 3);
        assertArrayEquals(new byte[]{(byte) 0xF1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, reads.get(0));
        assertArrayEquals(new byte[]{(byte) 0xF2, 0x10, (byte) 0xEF}, reads.get(1));
        assertArrayEquals(new byte[]{(byte) 0xF5, 0x12, (byte) 0xED}, reads.get(2));
    }

    @Test public void writeGoesOutOnlyWhenConnected() throws Exception {
        Intent write = new Intent("BLUETOOTHSERVICE_RECEIVER_ACTION").putExtra("cmd", 1)
                .putExtra("command", new byte[]{(byte) 0xF1, 0x10, (byte) 0xEF});
        app.sendBroadcast(write);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, sent().length);
        service.startCommand(0, 1);
        await(() -> connected);
        app.sendBroadcast(write);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x10, (byte) 0xEF}, sent());
    }
}
