package seltaza.com.a7912e_drawerlayout.protocal;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import seltaza.com.a7912e_drawerlayout.MyApplication;
import seltaza.com.a7912e_drawerlayout.R;

public class SeltazaUtil {
    private static ToneGenerator toneGenerator;

    /**
     * The first length bytes as one hex string, e.g. F1 10 EF gives "F110EF".
     */
    public static String bytesToHexString(byte[] bytes, int length) {
        return TextUtils.join("", bytesToHexStrings(bytes, length));
    }

    /**
     * One two-digit hex string per byte, e.g. F2 10 EF gives {"F2", "10", "EF"}.
     */
    public static String[] bytesToHexStrings(byte[] bytes, int length) {
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = String.format("%02X", bytes[i] & 0xFF);
        }
        return strings;
    }

    /**
     * Whether a reply echoes the sent frame: the app sends F1 cmd ~cmd and the chair answers
     * F2 cmd ~cmd, so the header byte is not compared and every other byte must match.
     */
    public static boolean compareStingArray(String[] send, String[] receive) {
        if (send.length != receive.length) {
            return false;
        }
        for (int i = 1; i < send.length; i++) {
            if (!send[i].equalsIgnoreCase(receive[i])) {
                return false;
            }
        }
        return true;
    }

    public static void setTextBlueColor(Context context, Button button) {
        button.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
    }

    public static void setTextBlackColor(Context context, Button button) {
        button.setTextColor(ContextCompat.getColor(context, R.color.text_black));
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Plays the key click, only while touch sound is on.
     */
    public static void performTouchSound(Context context) {
        if (!((MyApplication) context.getApplicationContext()).isTouchSoundOn()) {
            return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
    }
}
