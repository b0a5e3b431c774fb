/*
 * Holds app-wide settings in shared preferences and applies the chosen language. The language code
 * lives in the default preferences under "Language", with "en" as the default. It is applied to
 * the base context in attachBaseContext, and again in onCreate and on each configuration change.
 * The touch-sound switch and the timer live in a separate "timer" file, and each getter reads that
 * file again rather than trusting its field.
 */
package seltaza.com.a7912e_drawerlayout;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import seltaza.com.a7912e_drawerlayout.protocal.AppLanguageUtils;

public class MyApplication extends Application {
    public static final String TAG = "MyAppliction";
    public static final String LANGUAGE = "Language";
    private final int ENGLISH = 1;
    private final int KOREAN = 2;
    private int mCurrentLanguage;
    public static boolean firstStart;
    private boolean mSwitchOn;
    private int mCurrentTimer = 20;
    public MyApplication application;
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "oncreate");
        sp = getApplicationContext().getSharedPreferences("timer", Context.MODE_PRIVATE);
        onLanguageChange();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The application has no base context yet at this point, so the language is read through
        // the passed context rather than this.
        super.attachBaseContext(AppLanguageUtils.applicationAttachBaseContext(base, getAppLanguage((base))));
        application = new MyApplication();
    }

    public String getAppLanguage(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(LANGUAGE, "en");
    }

    public void setAppLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the new value is stored before the call returns.
        preferences.edit().putString(LANGUAGE, language).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The stored language is applied again after every configuration change.
        onLanguageChange();
        Log.d(TAG, "onConfigurationChangedonlanguageChange " + getAppLanguage(this) + application);
    }

    private void onLanguageChange() {
        AppLanguageUtils.changeAppLanguage(this, AppLanguageUtils.getSupportLanguage(getAppLanguage(this)));
    }

    public boolean isTouchSoundOn() {
        mSwitchOn = sp.getBoolean("touchSwitch", false);
        return mSwitchOn;
    }

    public void setTouchSoundSwitch(boolean switchState) {
        mSwitchOn = switchState;
        sp.edit().putBoolean("touchSwitch", mSwitchOn).commit();
    }

    public void setCurrentTimer(int time) {
        this.mCurrentTimer = time;
        sp.edit().putInt("timer", mCurrentTimer).commit();
    }

    public int getCurrentTimer() {
        // Returns 20 until a timer value has been saved.
        this.mCurrentTimer = sp.getInt("timer", 20);
        return mCurrentTimer;
    }
}
