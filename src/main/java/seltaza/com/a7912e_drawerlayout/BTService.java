/*
 * Keeps one Bluetooth serial-port (RFCOMM) link to a device and passes its traffic to the app
 * through broadcasts. A connect request arrives as a start intent or as a REQUIRE_CONNECT
 * broadcast. connect() starts a ConnectThread, which opens the socket off the main thread and
 * hands it to connected(); that starts a ConnectedThread, which reads frames and broadcasts each
 * complete one. mState, ADDRESS and STOPFLAG are shared across threads: STOPFLAG tells a
 * deliberate stop from a lost link, and a lost link reconnects to the last ADDRESS.
 */
package seltaza.com.a7912e_drawerlayout;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import seltaza.com.a7912e_drawerlayout.protocal.AppLanguageUtils;
import seltaza.com.a7912e_drawerlayout.protocal.SeltazaUtil;

public final class BTService extends Service {
    final String TAG = "BT_SERVICE";
    BluetoothAdapter mAdapter;
    private static boolean D = true;
    private static String ADDRESS = "";
    static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // serial port profile
    static final int STATE_NONE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    /**
     * Current link state, one of the STATE_ constants; set under the service lock by setSate, and
     * set directly by both worker threads when they fail.
     */
    private int mState = STATE_NONE;

    /**
     * Values of the "cmd" extra that BluetoothServiceReceiver acts on; any other value, including
     * the missing-extra default -1, is ignored.
     */
    static final int REQUIRE_CONNECT = 0;
    static final int REQUIRE_WRITE = 1;
    /**
     * Bundle key whose int value tells receivers which kind of message a broadcast carries.
     */
    static final String BUNDLE_TYPE = "BT_Service";

    private BluetoothServiceReceiver btServiceReceiver;

    /**
     * Set false when a ConnectThread is built and true once its socket connects; run() returns
     * early while it stays false.
     */
    private boolean connected;
    private ConnectedThread mConnectedThread;
    private ConnectThread mConnectThread;
    /**
     * True while no link is meant to be up, so a read error after stop() ends the reader without a
     * reconnect.
     */
    private static boolean STOPFLAG = false;
    /**
     * Set in onCreate; onStartCommand only connects once it is true.
     */
    private static boolean serviceCreatFlag = false;

    public BTService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        STOPFLAG = true;
        serviceCreatFlag = true;
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        btServiceReceiver = new BluetoothServiceReceiver();
        mState = STATE_NONE;
        log("on create");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.BT_SERVICE_RECEIVER_ACTION);
        registerReceiver(btServiceReceiver, intentFilter, Manifest.permission.BT_SERVICE, null); // only this app may send

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the stored app language before the service uses any resources;
        // the cast requires the application class to be MyApplication.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(base, ((MyApplication) base.getApplicationContext()).getAppLanguage(base)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may restart the service with a null intent, and then there is no address to
        // connect to.
        if (intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        // Kept in the static ADDRESS so connectionLost can reconnect to the same device later.
        ADDRESS = intent.getStringExtra("address");

        if (ADDRESS != null  & serviceCreatFlag) {
            BluetoothDevice device = mAdapter.getRemoteDevice(ADDRESS);
            connect(device);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; commands come only through the broadcast receiver or start intents.
        return null;
    }

    private void log(String str) {
        if (D) {
            Log.d(TAG, str);
        }
    }

    // broadcasts the new connection state
    public synchronized void setSate(final int state) {
        // Set under the service lock before the broadcast, so a write() that follows sees the new
        // state.
        mState = state;
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, MainActivity.BT_STATE_CHANGE);
        bundle.putInt("state", state);
        log("send broadcast state " + state);
        showMsg(bundle);

    }

    public void showMsg(Bundle bundle) {
        // All messages share this one action; receivers tell them apart by the BUNDLE_TYPE extra.
        Intent intent = new Intent("com.btservice.receiver");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * A pending attempt is closed only when the state is CONNECTING, and any live link is always
     * closed, before a fresh ConnectThread starts.
     */
    public synchronized void connect(BluetoothDevice device) {
        if(mState ==STATE_CONNECTING){
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(device);
        mConnectThread.start();

        // connect() holds the service lock until it returns, so connected() from the new thread
        // waits and CONNECTING is always broadcast before CONNECTED.
        setSate(STATE_CONNECTING);
        log("connecting (device)+mConnectedThread  " + mConnectedThread);
    }

    /**
     * ConnectThread clears mConnectThread before calling here, so this cancel never closes the
     * socket being handed in.
     */
    public synchronized void connected(BluetoothDevice device, BluetoothSocket socket) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name and address go out before the CONNECTED state broadcast.
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, MainActivity.MSG_DEVICE_NAME);
        bundle.putString("device_name", device.getName());
        bundle.putString("address", device.getAddress());
        showMsg(bundle);

        setSate(STATE_CONNECTED);
        STOPFLAG = false;
        log("connected(device ,socket)  ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("on destroy");
        // stop() closes both sockets, which makes any blocking read or connect in the worker
        // threads throw and end.
        stop();
        STOPFLAG = true; // the link closed by stop() is not a lost one
        if (btServiceReceiver != null) {
            unregisterReceiver(btServiceReceiver);
        }
    }

    public synchronized void stop() {
        // Set first so the reader thread, woken by the socket close below, sees a deliberate stop
        // and does not reconnect.
        STOPFLAG = true;
        Log.d(TAG, "stop + mConnectThread" + mConnectThread + "mConnectedThread" + mConnectedThread);
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Sends raw bytes only while CONNECTED; in any other state the command is dropped without
     * notice.
     */
    public void write(byte[] command) {
        log("write cmd is " + SeltazaUtil.bytesToHexString(command, command.length));
        ConnectedThread connectedThread;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;

            // The thread reference is taken under the lock and the blocking socket write runs
            // outside it, so a slow write does not hold up connect or stop.
            connectedThread = mConnectedThread;
        }

        connectedThread.write(command);

    }

    /**
     * Broadcasts a "lost" toast message, then reconnects to the saved ADDRESS.
     */
    private void connectionLost() {
        log("connection lost");

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, MainActivity.MESSAGE_TOAST);
        bundle.putString("toast", "lost");
        showMsg(bundle);

        // The reader sets mState to CONNECTING before calling here, so this check passes and a new
        // ConnectThread starts from the reader's thread before it leaves its loop.
        if(mState != STATE_CONNECTED){
            connect(mAdapter.getRemoteDevice(ADDRESS)); // connect again
        }
    }

    /**
     * Opens the RFCOMM socket on its own thread because BluetoothSocket.connect() blocks until it
     * succeeds or fails.
     */
    public class ConnectThread extends Thread {

        private final BluetoothSocket mSocket;
        private final BluetoothDevice mDevice;

        public ConnectThread(BluetoothDevice device) {

            mDevice = device;
            // Resets the shared flag when the thread is built, before run() starts.
            connected = false;
            BluetoothSocket tmp = null;
            try {
                // If creation fails, the socket stays null and run() ends at once.
                tmp = mDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = tmp;
        }

        @Override
        public void run() {

            // Cancel discovery before connecting
            mAdapter.cancelDiscovery();

            super.run();
            if (mSocket == null) { // the socket could not be created
                log("no socket");
                return;
            }
            try {
                // Blocks until the link is up or the attempt fails.
                mSocket.connect();
                connected = true;
            } catch (IOException e) {
                log("socket.connection exception  " + connected);
                // A failed attempt ends this thread without a retry; the state is set here without
                // a broadcast.
                mState = STATE_CONNECTING;
                e.printStackTrace();
                // Close the socket
                try {
                    mSocket.close();
                } catch (IOException e2) {
                    log("socket.close exception");
                    e2.printStackTrace();
                }
            }

            if (!connected) {
                log("connected =false return");
                    return;
            }
            log("connected+" + connected);

            // Clearing the field under the lock keeps connected() from closing this socket as a
            // stale attempt.
            synchronized (BTService.this) {
                mConnectThread = null;
            }
            connected(mDevice, mSocket);
        }

        /**
         * Closing the socket makes a blocked connect() in run() throw, which ends the thread.
         */
        public void cancel() {
            log("connectThread cancel");
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Handles app commands: REQUIRE_CONNECT with an "address" extra, and REQUIRE_WRITE with a
     * "command" byte array.
     */
    public class BluetoothServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.BT_SERVICE_RECEIVER_ACTION.equals(intent.getAction())) {
                int cmd = intent.getIntExtra("cmd", -1);
                switch (cmd) {
                    case REQUIRE_CONNECT: // connect

                        // A requested connect clears the stop state, so a later read error
                        // triggers a reconnect.
                        STOPFLAG = false;
                        ADDRESS = intent.getStringExtra("address");

                        BluetoothDevice device = mAdapter.getRemoteDevice(ADDRESS);
                        log("get device "+ADDRESS);
                        connect(device);

                        break;
                    case REQUIRE_WRITE: // write
                        byte[] buffer = intent.getByteArrayExtra("command");
                        write(buffer);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads framed data from the open socket in a loop until an IOException, and writes commands
     * to it.
     */
    private class ConnectedThread extends Thread {

        private final BluetoothSocket mmSocket;
        private final InputStream mInpuStream;
        private final OutputStream mOutputStream;

        public ConnectedThread(BluetoothSocket conectSocket) {
            mmSocket = conectSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Either stream stays null if the socket fails to provide it.
            mInpuStream = tmpIn;
            mOutputStream = tmpOut;
        }

        @Override
        public void run() {
            super.run();
            log("connectedThread run()  minputstream moutputStream " + mInpuStream + " ---" + mOutputStream);
            // buffer takes up to three bytes per read, readBuffer assembles one frame of at most
            // 12 bytes, and revData holds the checked frame that is broadcast.
            byte[] buffer = new byte[3];
            byte[] readBuffer = new byte[12];
            byte[] revData = new byte[100];
            int dataSum = 0;
            STOPFLAG = false; // a read error is now a lost link, unless stop() sets the flag
            while (true) {
                int readCount;
                try {
                    // skip reads until a frame header (0xF1, 0xF2 or 0xF5) arrives
                    do {
                        readCount = mInpuStream.read(buffer);
                    } while (buffer[0] != (byte) (0xF1) && buffer[0] != (byte) (0xF5) && buffer[0] != (byte) (0xF2) && dataSum <= 12);

                    // 0xF1 frames are 12 bytes long
                    int matchCount = 0;
                    // Example: a read returns F1 a b, so readCount is 3; the three bytes are
                    // copied once into readBuffer, and the loop reads up to 9 more at offset 3
                    // until 12 are in.
                    while (buffer[0] == (byte) (0xF1) && readCount < 12) {
                        if (matchCount == 0) {
                            System.arraycopy(buffer, 0, readBuffer, 0, readCount);
                            matchCount++;
                        }
                        int count = mInpuStream.read(readBuffer, readCount, 12 - readCount);
                        // A negative count means the stream ended; it is turned into an
                        // IOException so the link-loss path runs.
                        if (count < 0)
                            throw new IOException("stream ended");
                        readCount += count;

                        log("Receive buffers is " + SeltazaUtil.bytesToHexString(readBuffer, readBuffer.length));
                    }
                    // 0xF2 and 0xF5 frames are 3 bytes long
                    if (buffer[0] == (byte) (0xF2) || buffer[0] == (byte) (0xF5)) {
                        if (readCount < 3) {
                            try {
                                // Tops the 3-byte frame up in buffer, then copies it to readBuffer
                                // so both frame kinds are read from there.
                                readCount += mInpuStream.read(buffer, readCount, 3 - readCount);
                            } catch (IOException e) {
                                throw e;
                            }
                        }
                        System.arraycopy(buffer, 0, readBuffer, 0, readCount);
                    }
                    byte[] frame = new byte[readCount];
                    System.arraycopy(readBuffer, 0, frame, 0, readCount);

                    // dataSum counts how many leading bytes pass the header check below.
                    dataSum = 0;
                    for (int index = 0; index < readCount; index++) {
                        if (index > 0) { // stop at the next frame header
                            if (frame[index] == (byte) (0xF1) || frame[index] == (byte) (0xF2) || frame[index] == (byte) (0xF5)) {
                                break;
                            }
                        }
                        // Example: a 12-byte F1 frame whose sixth byte is F5 stops at index 5,
                        // giving dataSum 5, so neither broadcast below fires and the frame is
                        // dropped.
                        revData[index] = frame[index];
                        dataSum++;
                    }

                    if (dataSum == 12 && revData[0] == (byte) (0xF1)) {
                        Log.d("BT_SERVICE", "return data sum=12" + SeltazaUtil.bytesToHexString(revData, dataSum));
                        Bundle bundle = new Bundle();
                        bundle.putInt(BUNDLE_TYPE, MainActivity.MSG_READ);
                        // revData is sent whole (100 bytes), so receivers must use the "length"
                        // extra to know how much is valid.
                        bundle.putByteArray("buffer", revData);
                        bundle.putInt("length", dataSum);
                        showMsg(bundle);
                        dataSum = 0;
                    }

                    if (dataSum == 3 && (revData[0] == (byte) (0xF2) || revData[0] == (byte) (0xF5))) {
                        Log.d("BT_SERVICE", "return data sum=3" + SeltazaUtil.bytesToHexString(revData, dataSum));
                        Bundle bundle = new Bundle();
                        bundle.putInt(BUNDLE_TYPE, MainActivity.MSG_READ);
                        bundle.putByteArray("buffer", revData);
                        bundle.putInt("length", dataSum);
                        showMsg(bundle);
                        dataSum = 0;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // The state drops to CONNECTING without a broadcast; STOPFLAG then decides
                    // between simply ending and reconnecting.
                    mState =STATE_CONNECTING;
                    if(STOPFLAG){
                        break;
                    }
                    connectionLost();
                    break;
                }
            }

        }

        /**
         * Writes on the caller's thread and echoes the sent bytes as MSG_WRITE_CMD; a failed write
         * is only logged.
         */
        public void write(byte[] buffer) {
            try {
                mOutputStream.write(buffer);

                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_TYPE, MainActivity.MSG_WRITE_CMD);
                bundle.putByteArray("buffer", buffer);

                showMsg(bundle);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket makes the blocked read in run() throw, which ends the loop.
         */
        public void cancel() {
            log("connectedThread cancel");
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
