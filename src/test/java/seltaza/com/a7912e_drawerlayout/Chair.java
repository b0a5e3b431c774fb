package seltaza.com.a7912e_drawerlayout;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.concurrent.Callable;

/** Starts the app as the host does, with Robolectric's Bluetooth socket standing in for the chair. */
class Chair {
    static final String ADDRESS = "00:13:04:84:04:DD";
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BluetoothSocket socket;

    private Chair(boolean connect) throws Exception {
        MainActivity.mBluetoothServiceState = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(BTService.uuid);
        if (connect) {
            Robolectric.buildService(BTService.class, service).create().startCommand(0, 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return MainActivity.mBluetoothServiceState == 2;
                }
            });
        }
    }

    static Chair connected() throws Exception {
        return new Chair(true);
    }

    static Chair notConnected() throws Exception {
        return new Chair(false);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets the service's threads and the main looper run for a while. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The resource of the image a body-map view shows. */
    int image(int id) {
        return shadowOf(((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    void click(int... ids) throws Exception {
        for (int id : ids) {
            view(id).performClick();
        }
        settle();
    }

    void touch(View v, int action) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        settle();
    }

    /** The bytes the app has sent to the chair since the last call, as hex. */
    String sent() throws Exception {
        settle();
        InputStream in = shadowOf(socket).getOutputStreamSink();
        StringBuilder hex = new StringBuilder();
        while (in.available() > 0) {
            hex.append(String.format("%02X", in.read()));
        }
        return hex.toString();
    }

    /** The chair sends these bytes on the socket, in one write, and the service's reader takes them. */
    static void feed(final BluetoothSocket socket, int... bytes) throws Exception {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        shadowOf(socket).getInputStreamFeeder().write(frame);
        shadowOf(socket).getInputStreamFeeder().flush(); // wakes the reader at once
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return socket.getInputStream().available() == 0;
            }
        });
    }

    /** The chair sends these bytes. */
    void reply(int... bytes) throws Exception {
        feed(socket, bytes);
        settle();
    }

    /** The chair echoes the frame of a command: F2 cmd ~cmd. */
    void echo(int cmd) throws Exception {
        reply(0xF2, cmd, ~cmd & 0xFF);
    }
}
