/*
 * checkToUpdate and download each do their network work on a new thread and post the outcome back
 * through a Handler on the main looper, so dialogs, toasts and the installer start all run on the
 * UI thread. The flow goes from checkToUpdate to showUpdateDialog when the server's versionCode is
 * larger, then to download when the positive button is pressed, and to install once the file is
 * written. Both network steps share read, which loads a whole response into memory. A failure
 * while fetching, parsing or writing ends in an update_failed toast instead of an exception.
 */
package seltaza.com.a7912e_drawerlayout.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import seltaza.com.a7912e_drawerlayout.R;
import seltaza.com.a7912e_drawerlayout.protocal.SeltazaUtil;

/**
 * Asks the update server (string update_server_url) for the newest version,
 * offers it when it is newer than this app, downloads the apk and starts the installer.
 * The server answers e.g. {"versionCode":2,"versionName":"1.1","apk":"app.apk"};
 * "apk" is relative to the version URL, or absolute.
 */
public class UpdateManager {

    public static final String TAG = "UpdateManager";

    private Context mContext;
    private Handler mHandler;

    public UpdateManager(Context context) {
        mContext = context;
        // The Handler is bound to the main looper, not the caller's looper, so posted results
        // always run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void checkToUpdate() {
        final String versionUrl = mContext.getString(R.string.update_server_url);
        log("check " + versionUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults mark failure. apkUrl stays null unless every field parsed, and
                // the posted check treats a null apkUrl as failure.
                int code = -1;
                String name = null;
                URL apkUrl = null;
                try {
                    URL url = new URL(versionUrl);
                    JSONObject json = new JSONObject(new String(read(url), "UTF-8"));
                    code = json.getInt("versionCode");
                    name = json.getString("versionName");
                    // The two-argument URL constructor resolves a relative "apk" against the
                    // version URL: a version URL ending in /v/version.json and apk "app.apk" give
                    // the same path ending in /v/app.apk. An absolute value replaces the version
                    // URL entirely.
                    apkUrl = new URL(url, json.getString("apk"));
                } catch (Exception e) {
                    log("check failed: " + e);
                }
                // Copied into finals because the anonymous Runnable can capture only effectively
                // final locals.
                final int newCode = code;
                final String newName = name;
                final URL newApkUrl = apkUrl;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newApkUrl == null) {
                            toast(R.string.update_failed);
                        } else if (newCode > getVersionCode()) {
                            showUpdateDialog(newName, newApkUrl);
                        } else {
                            toast(R.string.update_latest);
                        }
                    }
                });
            }
        }).start();
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            log("no version code: " + e);
            return 0;
        }
    }

    /**
     * The negative button has no listener and only dismisses the dialog. Nothing is downloaded
     * unless the positive button is pressed.
     */
    private void showUpdateDialog(String versionName, final URL apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.update_title)
                .setMessage(mContext.getString(R.string.update_message, versionName))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(apkUrl);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private void download(final URL apkUrl) {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setMessage(mContext.getString(R.string.update_downloading));
        // Not cancelable, so the dialog stays up until the worker's result is posted and dismisses
        // it.
        progress.setCancelable(false);
        progress.show();
        // The file name is fixed in the app's external files directory, so each download
        // overwrites the previous one.
        final File file = new File(mContext.getExternalFilesDir(null), "update.apk");
        log("download " + apkUrl + " to " + file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // close runs in finally even when read throws, and ok becomes true only after
                    // both the write and the close succeed.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(read(apkUrl));
                    } finally {
                        out.close();
                    }
                    ok = true;
                } catch (Exception e) {
                    log("download failed: " + e);
                }
                final boolean done = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed on both outcomes before branching.
                        progress.dismiss();
                        if (done) {
                            install(file);
                        } else {
                            toast(R.string.update_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file Uri is typed as an Android package archive, so the system package installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static byte[] read(URL url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 5 s to connect and 10 s for each read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an exception, which both callers turn into their
            // failure path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // Reads 8 KB chunks until end of stream. The whole body is buffered, so the size of
            // the apk sets the memory used.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } finally {
            // The connection is released on every path, including the error throw above.
            conn.disconnect();
        }
    }

    private void toast(int resId) {
        SeltazaUtil.showToast(mContext, mContext.getString(resId), Toast.LENGTH_SHORT);
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }
}
