/*
 * Robolectric tests of BTService against a shadow Bluetooth socket. setUp turns the adapter on and
 * takes a socket for the test address. It also records the service's broadcasts, connection states
 * and received frames, into two lists, and creates the service for that address. Each test then
 * starts the service and polls with await. The tests check that incoming bytes are split into
 * whole frames with leading junk dropped, that a write broadcast reaches the socket only once
 * connected and not when sent from another package, and that a dropped link is reported and
 * connected again.
 */
package seltaza.com.a7912e_drawerlayout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.*;
import android.content.pm.PackageInfo;
import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
    static final String ADDR = "00:13:04:84:04:DD";
    final Application app = RuntimeEnvironment.getApplication();
    final List<byte[]> reads = new ArrayList<>();
    final List<Integer> states = new ArrayList<>();
    BluetoothSocket socket;
    ServiceController<BTService> service;

    @Before public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The test's handle on the link the service will connect. It is used to feed bytes in and
        // to read what the service writes.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR).createRfcommSocketToServiceRecord(BTService.uuid);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                // Kind 1 carries a connection state and kind 5 a received frame; other kinds are
                // ignored here.
                if (i.getIntExtra("BT_Service", 0) == 1) states.add(i.getIntExtra("state", 0));
                if (i.getIntExtra("BT_Service", 0) == 5)   // the service reuses the buffer: copy it now
                    reads.add(Arrays.copyOf(i.getByteArrayExtra("buffer"), i.getIntExtra("length", 0)));
            }
        }, new IntentFilter("com.btservice.receiver"));
        // Only created here; each test starts the connect with startCommand, so a write sent
        // before that finds no link.
        service = Robolectric.buildService(BTService.class, new Intent().putExtra("address", ADDR)).create();
    }

    void await(Callable<Boolean> cond) throws Exception {
        // waitFor gives up at its poll limit without failing, so the assert is what turns a
        // timeout into a test failure.
        Chair.waitFor(cond);
        assertTrue(cond.call());
    }

    void chairSends(int... b) throws Exception {
        Chair.feed(socket, b);
    }

    byte[] sent() throws Exception {
        // Drains everything the service has written since the last call, using available() to size
        // the buffer.
        byte[] b = new byte[shadowOf(socket).getOutputStreamSink().available()];
        shadowOf(socket).getOutputStreamSink().read(b);
        return b;
    }

    @Test public void chairFramesArriveWholeAndJunkIsSkipped() throws Exception {
        service.startCommand(0, 1);
        // Waits for state 2, which the other tests treat as connected, before any bytes are fed.
        await(() -> states.contains(2));
        // A 12-byte frame with header F1; the next one is a 3-byte frame with header F2. Each must
        // arrive as one read of exactly that length.
        chairSends(0xF1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        await(() -> reads.size() == 1);
        chairSends(0xF2, 0x10, 0xEF);
        await(() -> reads.size() == 2);
        // The bytes 00 55 AA come before the F5 header and must not appear in any read.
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
        // Nothing goes out before startCommand, because no link exists yet.
        assertEquals(0, sent().length);
        service.startCommand(0, 1);
        await(() -> states.contains(2));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The same action and extras, sent from another package's context.
        app.createPackageContext(other.packageName, 0).sendBroadcast(write);   // another app may not command the chair
        shadowOf(getMainLooper()).idle();
        assertEquals(0, sent().length);
        app.sendBroadcast(write);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x10, (byte) 0xEF}, sent());
    }

    @Test public void aDroppedLinkIsReportedAndConnectedAgain() throws Exception {
        service.startCommand(0, 1);
        await(() -> states.contains(2));
        // The reset makes the reconnect create a new socket instead of reusing the one that
        // failed.
        ShadowBluetoothDevice.reset();   // the next connect gets a fresh socket
        Thread chair = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        chair.start();
        chair.join();   // the chair's end of the link is gone, so the service's next read fails
        // Expected states are connecting and connected for the first link, then the same pair
        // again after the drop.
        await(() -> states.equals(Arrays.asList(1, 2, 1, 2)));
    }
}
