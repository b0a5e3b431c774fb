/*
 * Resolves a requested language code to one of the locales in mAllLanguages, falling back to the
 * device locale when its language is listed and to English otherwise, then applies the result to a
 * Context. changeAppLanguage writes the locale into the context's Resources configuration in
 * place. applicationAttachBaseContext, on Android N and later, returns a new Context built from a
 * configuration holding that locale, and below N returns the context as given. attachBaseContext
 * returns its context unchanged on every version.
 */
package seltaza.com.a7912e_drawerlayout.protocal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class AppLanguageUtils {
    /**
     * Keys are the codes from Constants; a code counts as supported only if it is a key here. Only
     * English and Korean are present, so SPANISH and SIMPLIFIED_CHINESE resolve through the
     * fallbacks.
     */
    public static HashMap<String, Locale> mAllLanguages;
    static {
        // Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser
        // fills the map.
        mAllLanguages = new HashMap<String, Locale>(8){{
            put(Constants.ENGLISH, Locale.ENGLISH);
            put(Constants.KOREAN, Locale.KOREA);
            //增加语言支持 要同时在此设置国际化代码
        }};
    }

    public static void changeAppLanguage(Context context, String language) {
        // 本地语言设置
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // An unsupported or null code never yields null here; it becomes the device locale or
        // Locale.ENGLISH.
        Locale myLocale = getLocaleByLanguage(language);
        Log.d("AppLanguageUtils","set langeage local is "+myLocale);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            configuration.locale = myLocale;
        } else {
            configuration.locale = myLocale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * HashMap accepts a null key, so null simply returns false here rather than throwing.
     */
    private static boolean isSupportLanguage(String language){
        return mAllLanguages.containsKey(language);
    }

    /**
     * Only a null code tries the device locale; any other unsupported code goes straight to
     * English. Example: with a Korean device, null gives "ko", but "fr" gives "en".
     */
    public static String getSupportLanguage(String language){
        if (isSupportLanguage(language)) {
            Log.d("AppLanguageUtils","language is supported return String ");
            return language;
        }else{
            if (language == null) {
                Locale systemlocal =Locale.getDefault() ;
                for (String key : mAllLanguages.keySet()) {
                    Locale temp = mAllLanguages.get(key);
                    // Compares just the language part, so device locales ko_KR and ko_KP both
                    // match the Korean entry.
                    if (TextUtils.equals(temp.getLanguage(),systemlocal.getLanguage())) {
                        return systemlocal.getLanguage();
                    }
                }
            }
            Log.d("AppLanguageUtils","language is not supported return String ");
            //默认返回english
            return Constants.ENGLISH;
        }
    }

    /**
     * Unlike getSupportLanguage, any unsupported code (not only null) falls back to the device
     * locale, and that locale is returned whole, country included: "fr" on an en_US device yields
     * en_US, not Locale.ENGLISH.
     */
    public static Locale getLocaleByLanguage(String language) {
        if (isSupportLanguage(language)) {
            Log.d("AppLanguageUtils","language is supported return Local");
            return mAllLanguages.get(language);
        }else{
            Locale systemlocal =Locale.getDefault() ;
            for (String key : mAllLanguages.keySet()) {
                Locale temp = mAllLanguages.get(key);
                if (TextUtils.equals(temp.getLanguage(),systemlocal.getLanguage())) {
                    return systemlocal;
                }
            }
            Log.d("AppLanguageUtils","language is not supported return Local ");
            return Locale.ENGLISH;
        }
    }
    /**
     * attach BaseActivity  CompatDelegate
     * @param context
     * @return
     */
    public static Context attachBaseContext(Context context,String language){
        // Both branches return the same object, so no locale is applied through this method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Log.d("AppLanguageUtils","Verson SDK_INT>version N "+context);
            return context;
        }
        return context;
    }
    /**
     * attach Application  context
     * @param context
     * @return
     */
    public static Context applicationAttachBaseContext(Context context,String language){
        // Below N nothing is applied here, so the locale on those versions comes only from
        // changeAppLanguage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Log.d("AppLanguageUtils","Verson SDK_INT>version N "+context);
            return updateResources(context,language);
        }
        return context;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context,String language) {
        Resources resources = context.getResources();
        Locale locale = getLocaleByLanguage(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        Log.d("AppLanguageUtils","updateResources "+locale+configuration);
        // The returned Context carries the new configuration; the context passed in keeps its own
        // resources, so callers must use the return value.
        return context.createConfigurationContext(configuration);
    }
}
