/*
 * Checks how language codes map to a supported code and to a Locale under different system
 * defaults, and that changing the app language switches which string resources are returned.
 */
package seltaza.com.a7912e_drawerlayout.protocal;

import static org.junit.Assert.assertEquals;
import static seltaza.com.a7912e_drawerlayout.protocal.AppLanguageUtils.*;

import android.content.Context;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import seltaza.com.a7912e_drawerlayout.R;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageUtilsTest {
    /**
     * The default Locale is shared by the whole JVM, so it is saved here and restored after each
     * test to keep it from leaking into other tests.
     */
    final Locale saved = Locale.getDefault();

    @After public void restore() { Locale.setDefault(saved); }

    @Test public void unsupportedFallsBackToSystemOnlyWhenSupported() {
        Locale.setDefault(Locale.FRANCE);
        assertEquals("en", getSupportLanguage("en"));
        assertEquals("ko", getSupportLanguage("ko"));
        assertEquals("en", getSupportLanguage(null));
        assertEquals(Locale.KOREA, getLocaleByLanguage("ko"));
        assertEquals(Locale.ENGLISH, getLocaleByLanguage("es"));
        // With Korean as the default, null yields "ko", yet "es" still yields "en" from
        // getSupportLanguage while getLocaleByLanguage("es") gives Locale.KOREA.
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko", getSupportLanguage(null));
        assertEquals("en", getSupportLanguage("es"));
        assertEquals(Locale.KOREA, getLocaleByLanguage("es"));
    }

    @Test public void changeAppLanguageSwitchesResources() {
        Context c = RuntimeEnvironment.getApplication();
        changeAppLanguage(c, "ko");
        assertEquals("전원", c.getString(R.string.txt_power));
        changeAppLanguage(c, "en");
        assertEquals("Power", c.getString(R.string.txt_power));
    }
}
