/*
 * Checks that the language receiver restarts the main activity in a new, cleared task, both when
 * onReceive is called directly and when a broadcast with its action is delivered.
 */
package seltaza.com.a7912e_drawerlayout.language_switcher;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import seltaza.com.a7912e_drawerlayout.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next recorded activity start, so each call consumes one; if nothing was started, i
     * is null and the call fails.
     */
    void assertMainRestarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        int f = FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(f, i.getFlags() & f);
    }

    @Test public void onlyItsActionRestartsMain() {
        new LanguageReceiver().onReceive(app, new Intent("other"));
        assertNull(shadowOf(app).getNextStartedActivity());
        new LanguageReceiver().onReceive(app, new Intent("com.language.receiver"));
        assertMainRestarted();
    }

    @Test public void manifestRegistersIt() {
        app.sendBroadcast(new Intent("com.language.receiver").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it must be idled before checking for the
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertMainRestarted();
    }
}
