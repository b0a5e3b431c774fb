/*
 * Drives the main activity's update button against a local HTTP server that serves version.json
 * and the file it names from a temporary folder. Each test clicks the button, then polls by idling
 * the main looper and sleeping so background work can finish, until a dialog, a started activity
 * or a toast appears. A newer version leads through the confirm dialog to an installer intent; no
 * network, an unchanged version or an unreachable server each end in a toast.
 */
package seltaza.com.a7912e_drawerlayout.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import seltaza.com.a7912e_drawerlayout.MainActivity;
import seltaza.com.a7912e_drawerlayout.R;
import stubs.UpdateServer;

/** The Update button against the update server stand-in (stubs/UpdateServer) on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static final byte[] APK = "not a real apk".getBytes();
    private HttpServer server;

    /**
     * Writes version.json with the given versionCode, versionName 1.1 and apk app.apk, plus the
     * apk bytes, then starts the server on port 8765 over that folder and keeps it for stopServer.
     */
    private void serve(int versionCode) throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        Files.write(new File(dir, "version.json").toPath(),
                ("{\"versionCode\":" + versionCode + ",\"versionName\":\"1.1\",\"apk\":\"app.apk\"}").getBytes());
        Files.write(new File(dir, "app.apk").toPath(), APK);
        server = UpdateServer.start(8765, dir);
    }

    @After
    public void stopServer() {
        // server is null when a test never started one or has already stopped it.
        if (server != null) server.stop(0);
    }

    /** Runs the main looper once and lets the update threads work a little; callers do it at most 250 times (5 s). */
    private static void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        serve(2);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ckb_update).performClick();
        AlertDialog dialog = null;
        for (int n = 0; n < 250 && dialog == null; n++) {
            pump();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no update dialog", dialog);
        // The dialog message must include the versionName 1.1 written by serve.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent install = null;
        for (int n = 0; n < 250 && install == null; n++) {
            pump();
            // Drains every recorded start on each pass and keeps only a VIEW intent, so starts
            // with other actions are skipped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
            }
        }
        assertNotNull("installer not started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The installer's file must hold exactly the bytes served as app.apk, which shows the
        // download completed.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void noNetworkSameVersionOrNoServerToasts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network must give the not-available toast; the saved info is put back
        // afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.net_not_available), toastAfterUpdate(activity));
        shadowOf(network).setActiveNetworkInfo(connected);
        // versionCode 1 is expected to count as already the latest.
        serve(1);
        assertEquals(activity.getString(R.string.update_latest), toastAfterUpdate(activity));
        server.stop(0);
        // Cleared so stopServer does not stop it a second time.
        server = null;
        assertEquals(activity.getString(R.string.update_failed), toastAfterUpdate(activity));
    }

    private static String toastAfterUpdate(MainActivity activity) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(R.id.ckb_update).performClick();
        String text = null;
        for (int n = 0; n < 250 && text == null; n++) {
            pump();
            text = ShadowToast.getTextOfLatestToast();
        }
        // Null if no toast appears within 250 pumps, which the caller's assertEquals then reports.
        return text;
    }
}
