/*
 * Robolectric tests that drive MainActivity through Chair, which connects a BTService to a shadow
 * socket and lets a test click views, read the written bytes as hex and reply as the chair would.
 * Each test checks one feature by the frames it sends, the views it selects, shows or relabels,
 * and the toasts, dialogs and sounds that follow. Frames written by the app have the form F1 cmd
 * ~cmd, so cmd 0x10 gives F110EF, and echo answers F2 cmd ~cmd. sent() drains the socket, so each
 * assert covers only the frames written since the previous call. Time-based behaviour is driven by
 * advancing the main looper's clock.
 */
package seltaza.com.a7912e_drawerlayout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import seltaza.com.a7912e_drawerlayout.custom.CustomizedActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application, cast to MyApplication wherever saved settings are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a view's current label, which tests use to follow level cycles.
     */
    private static String text(Chair chair, int id) {
        return ((TextView) chair.view(id)).getText().toString();
    }

    private static boolean shown(Chair chair, int id) {
        return chair.view(id).getVisibility() == View.VISIBLE;
    }

    /** The start: README's start command runs this test. */
    @Test
    public void startAsksForBluetoothWhenOffAndConnectsToTheSavedAddressWhenOn() throws Exception {
        // Bluetooth is still off here, so the activity asks for the location permission and for
        // enabling Bluetooth, and starts no service.
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(off).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(off).getNextStartedActivity(); // the permission request, started last
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // commit writes synchronously, so the address is already stored when the next activity
        // reads it.
        app.getSharedPreferences("address", 0).edit().putString("address", "00:11:22:33:44:55").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.txt_auto), ((TextView) main.findViewById(R.id.btn_bottom_auto)).getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BTService.class.getName(), service.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55", service.getStringExtra("address"));
        // Robolectric only records startService, so the test builds and starts the service itself.
        Robolectric.buildService(BTService.class, service).create().startCommand(0, 1); // the host's part
        Chair.settle();
        assertTrue(main.findViewById(R.id.left_btn_bt).isSelected());
    }

    @Test
    public void connectReportsConnectingThenConnectedAndSelectsTheBluetoothButtonInBlue() throws Exception {
        Chair chair = Chair.connected();
        StringBuilder states = new StringBuilder();
        // Collects every state extra broadcast so far, in order. "12" means connecting, then
        // connected.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra("state")) {
                states.append(sent.getIntExtra("state", -1));
            }
        }
        assertEquals("12", states.toString());
        assertTrue(chair.socket.isConnected());
        Button bt = chair.view(R.id.left_btn_bt);
        assertTrue(bt.isSelected());
        assertEquals(app.getColor(R.color.text_blue), bt.getCurrentTextColor());
        assertTrue(ShadowToast.showedToast("bluetooth connected"));
    }

    @Test
    public void sendWritesTheFrameOnlyWhenConnected() throws Exception {
        Chair idle = Chair.notConnected();
        idle.click(R.id.img_pause);
        assertEquals("bluetooth not connected", ShadowToast.getTextOfLatestToast());
        assertEquals("", idle.sent());

        Chair chair = Chair.connected();
        chair.click(R.id.img_pause);
        // 0x12 with its complement 0xED, sent only on the connected chair.
        assertEquals("F112ED", chair.sent());
    }

    @Test
    public void powerAndPauseButtonsSendTheirFrames() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.img_power);
        assertEquals("F110EF", chair.sent());
        // The echo of 0x10 confirms power and selects its view.
        chair.echo(0x10);
        assertTrue(chair.view(R.id.img_power).isSelected());
        chair.click(R.id.img_power, R.id.img_pause);
        // The second power press sends 0x11, where the first sent 0x10.
        assertEquals("F111EEF112ED", chair.sent());
    }

    @Test
    public void echoIsAcceptedAndAWrongOneResentAtMostFiveTimes() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.img_pause);
        // Drains the pause frame so the next sent() sees only a resend.
        chair.sent();
        chair.echo(0x10);
        // An echo of 0x10 after sending 0x12 does not match, so the app resends the last frame and
        // leaves pause unselected.
        assertEquals("F112ED", chair.sent());
        assertFalse(chair.view(R.id.img_pause).isSelected());
        chair.echo(0x12);
        assertTrue(chair.view(R.id.img_pause).isSelected());

        // An F5 frame carrying 0x11 clears pause, zeroes the shown time and shows the power-off
        // toast.
        chair.reply(0xF5, 0x11, 0xEE);
        assertFalse(chair.view(R.id.img_pause).isSelected());
        assertEquals("0", text(chair, R.id.txt_time));
        assertEquals(app.getString(R.string.power_off), ShadowToast.getTextOfLatestToast());

        chair.click(R.id.img_power);
        chair.sent();
        // Five mismatched echoes cause five resends; the sixth mismatch causes none.
        for (int i = 0; i < 5; i++) {
            chair.echo(0x12);
            assertEquals("F110EF", chair.sent());
        }
        chair.echo(0x12);
        assertEquals("", chair.sent());
        // Once the resends are spent, even the matching echo leaves power unselected.
        chair.echo(0x10);
        assertFalse(chair.view(R.id.img_power).isSelected());
    }

    @Test
    public void statusFrameUpdatesTheBodyMapAndOpensAndClosesTheShoulderDialogs() throws Exception {
        Chair chair = Chair.connected();
        SoundPool sounds = ReflectionHelpers.getField(chair.activity, "soundPool");
        // A status frame: header F1 and eleven data bytes. The asserts that follow name the image
        // each view must show for these bytes.
        chair.reply(0xF1, 0x2F, 0x40, 0x40, 0x70, 0, 0, 0x42, 0x03, 0x10, 0, 0);
        assertEquals(R.mipmap.img_arm_on, chair.image(R.id.img_arm));
        assertEquals(R.mipmap.img_leg_two_on, chair.image(R.id.img_leg_two));
        assertEquals(R.mipmap.img_foot_roller_on, chair.image(R.id.img_foot_roller));
        assertEquals(R.mipmap.img_roller_low, chair.image(R.id.img_state_roller));
        assertEquals(R.mipmap.img_arm2_on, chair.image(R.id.img_arm2));
        assertTrue(shown(chair, R.id.img_waist_heat) && shown(chair, R.id.img_leg_heat));
        assertEquals(R.mipmap.img_speed_leve2, chair.image(R.id.img_state_strength));
        assertEquals(R.mipmap.img_speed_leve2, chair.image(R.id.img_state_speed));
        assertEquals(R.mipmap.img_waist_one_on, chair.image(R.id.img_waist11));
        assertEquals(R.mipmap.img_hips_one_off, chair.image(R.id.img_hips_one));
        assertEquals(R.mipmap.img_width_wide, chair.image(R.id.img_state_width));

        AlertDialog shoulder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shoulder.isShowing());
        assertEquals(app.getString(R.string.manual_shoulder), shadowOf(shoulder).getTitle().toString());
        // soundPool is read by reflection so the test can check that the prompt was played.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.jiangao));
        View up = shoulder.findViewById(R.id.btn_shoulder_up);
        chair.touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(up.isSelected());
        chair.touch(up, MotionEvent.ACTION_UP);
        // Holding shoulder-up sends 5C and releasing it sends 5E.
        assertEquals("F15CA3F15EA1", chair.sent());

        // A different status closes the manual shoulder dialog, opens the auto one and updates the
        // body map.
        chair.reply(0xF1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0);
        assertFalse(shoulder.isShowing());
        AlertDialog auto = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(auto.isShowing());
        assertEquals(app.getString(R.string.auto_shoulder), shadowOf(auto).getMessage().toString());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.auto_detection));
        assertFalse(shown(chair, R.id.img_waist_heat));
        assertEquals(R.mipmap.img_hips_one_on, chair.image(R.id.img_hips_one));

        // A status with every data byte zero closes the auto dialog.
        chair.reply(0xF1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertFalse(auto.isShowing());
    }

    @Test
    public void autoProgramsSendTheirCodeMarkTheChoiceAndStartTheCountdown() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.btn_bottom_auto);
        assertTrue(shown(chair, R.id.auto_menu_layout));
        chair.click(R.id.ckb_stretching);
        assertTrue(shown(chair, R.id.auto_stretching_menu_layout));
        chair.click(R.id.ckb_active_stretching);
        assertTrue(chair.view(R.id.ckb_stretching).isSelected());
        assertEquals("F19669", chair.sent());
        // No frame is sent at 19 minutes. By 21 minutes the program's countdown has ended and the
        // stop code 0x11 goes out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertEquals("", chair.sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2)); // the countdown reads back its shown minutes
        assertEquals("F111EE", chair.sent());
        // The echo confirms the stop before the next program is chosen.
        chair.echo(0x11);

        chair.click(R.id.ckb_fast_recovery);
        assertEquals("F120DF", chair.sent());
        assertTrue(chair.view(R.id.ckb_fast_recovery).isSelected());
        // Choosing another auto program moves the mark away from the old one.
        assertFalse(chair.view(R.id.ckb_active_stretching).isSelected());
    }

    @Test
    public void specialProgramsSendTheirCodeAndMarkTheChoice() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.btn_bottom_special);
        assertTrue(shown(chair, R.id.special_menu_layout));
        assertFalse(shown(chair, R.id.auto_menu_layout));
        chair.click(R.id.ckb_golfer, R.id.ckb_senior_mode);
        // Two specials in a row send both codes, 92 then 93, and only the last one stays marked.
        assertEquals("F1926DF1936C", chair.sent());
        assertTrue(chair.view(R.id.ckb_senior_mode).isSelected());
        assertFalse(chair.view(R.id.ckb_golfer).isSelected());
    }

    @Test
    public void manualModeAndPositionSendTheirCodesAndPointMovesWhileHeld() throws Exception {
        Chair chair = Chair.connected();
        // Position before any mode opens nothing; its menu shows only after a mode such as knead
        // is picked.
        chair.click(R.id.btn_bottom_manual, R.id.ckb_position);
        assertFalse(shown(chair, R.id.manual_position_menu_layout));
        chair.click(R.id.ckb_mode);
        assertTrue(shown(chair, R.id.manual_second_menu_layout));
        chair.click(R.id.ckb_knead, R.id.ckb_position);
        assertTrue(shown(chair, R.id.manual_position_menu_layout));
        chair.click(R.id.ckb_fixed_point);
        assertTrue(chair.view(R.id.ckb_fixed_point).isSelected());
        View up = chair.view(R.id.ckb_up);
        chair.touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(up.isSelected());
        chair.touch(up, MotionEvent.ACTION_UP);
        // Knead sends 32 and fixed point sends 45, then holding up sends 46 and releasing sends
        // 48.
        assertEquals("F132CDF145BAF146B9F148B7", chair.sent());
    }

    @Test
    public void modeRulesEnableWidthAndSpeedWhichCycleThroughTheirLevels() throws Exception {
        Chair chair = Chair.connected();
        // Knead leaves width disabled and shiatsu leaves speed disabled, so only the mode codes go
        // out.
        chair.click(R.id.ckb_knead, R.id.ckb_width);
        assertFalse(chair.view(R.id.ckb_width).isEnabled());
        assertEquals("F132CD", chair.sent());
        chair.click(R.id.ckb_shiatsu, R.id.ckb_speed);
        assertFalse(chair.view(R.id.ckb_speed).isEnabled());
        assertEquals("F138C7", chair.sent());

        chair.click(R.id.ckb_width);
        assertTrue(shown(chair, R.id.manual_width_menu_layout));
        // Opening width sends 4D, then three steps send 4C, 4E and 4D, wrapping back to the level
        // labelled middle.
        chair.click(R.id.ckb_width_second, R.id.ckb_width_second, R.id.ckb_width_second);
        assertEquals("F14DB2F14CB3F14EB1F14DB2", chair.sent());
        assertEquals(app.getString(R.string.txt_middle), text(chair, R.id.ckb_width_second));

        chair.click(R.id.ckb_tap, R.id.ckb_speed);
        assertTrue(shown(chair, R.id.manual_speed_menu_layout));
        // Tap sends 34 and opening speed sends 51, then three steps send 52, 50 and 51, ending at
        // middle.
        chair.click(R.id.ckb_speed_second, R.id.ckb_speed_second, R.id.ckb_speed_second);
        assertEquals("F134CBF151AEF152ADF150AFF151AE", chair.sent());
        assertEquals(app.getString(R.string.txt_middle), text(chair, R.id.ckb_speed_second));
    }

    @Test
    public void airPressureAreasAndStrengthCycle() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.btn_bottom_pressure);
        assertTrue(shown(chair, R.id.air_pressure_menu_layout));
        // Two clicks write three frames, 6E then 64 and 60, and choosing full deselects upper.
        chair.click(R.id.ckb_air_upper, R.id.ckb_air_full);
        assertEquals("F16E91F1649BF1609F", chair.sent());
        assertTrue(shown(chair, R.id.air_pressure_second_menu_layout));
        assertFalse(chair.view(R.id.ckb_air_upper).isSelected());
        for (int i = 0; i < 5; i++) {
            chair.click(R.id.ckb_air_pressure_second);
        }
        // Five strength steps send 73, 74, 70, 71 and 72, so the cycle wraps after 74; the label
        // ends at middle strength.
        assertEquals("F1738CF1748BF1708FF1718EF1728D", chair.sent());
        assertEquals(app.getString(R.string.txt_strength_middle), text(chair, R.id.ckb_air_pressure_second));
    }

    @Test
    public void otherMenuRollerHeatAndMusic() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.btn_bottom_other, R.id.ckb_roller);
        assertTrue(shown(chair, R.id.other_second_menu_layout));
        chair.click(R.id.ckb_roller_second);
        assertEquals(app.getString(R.string.txt_roller_slow), text(chair, R.id.ckb_roller_second));
        chair.click(R.id.ckb_roller_second, R.id.ckb_roller);
        assertFalse(chair.view(R.id.ckb_roller).isSelected());
        chair.click(R.id.ckb_heating, R.id.ckb_heating, R.id.ckb_leg_heating);
        assertTrue(chair.view(R.id.ckb_leg_heating).isSelected());
        // The roller and heat clicks write seven frames, in click order.
        assertEquals("F1CE31F1CC33F1CE31F1CB34F17A85F17B84F17887", chair.sent());
        chair.click(R.id.ckb_music);
        // Music starts the system music player instead of sending a frame.
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void zeroGravityCyclesFromTheBottomButtonAndTheImage() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.btn_bottom_zero);
        assertEquals(app.getString(R.string.txt_zero_gravity1), text(chair, R.id.btn_bottom_zero));
        assertTrue(chair.view(R.id.img_zero).isSelected());
        chair.click(R.id.img_zero, R.id.btn_bottom_zero);
        assertEquals(app.getString(R.string.txt_zero_gravity3), text(chair, R.id.btn_bottom_zero));
        chair.click(R.id.img_zero);
        assertEquals(app.getString(R.string.txt_zero_gravity), text(chair, R.id.btn_bottom_zero));
        assertFalse(chair.view(R.id.btn_bottom_zero).isSelected());
        // Four zero-gravity presses send A9, A8, 8C and 8D. The label steps through the levels and
        // back to plain, where the button is no longer selected.
        assertEquals("F1A956F1A857F18C73F18D72", chair.sent());
    }

    @Test
    public void reclineMovesWhileHeldAndStopsOnRelease() throws Exception {
        Chair chair = Chair.connected();
        for (int id : new int[] {R.id.img_back_up, R.id.img_back_down, R.id.img_leg_up, R.id.img_leg_down}) {
            chair.touch(chair.view(id), MotionEvent.ACTION_DOWN);
            assertTrue(chair.view(id).isSelected());
            chair.touch(chair.view(id), MotionEvent.ACTION_UP);
            assertFalse(chair.view(id).isSelected());
        }
        // Each button pair in order: back up 84 then 85, back down 83 then 85, leg up 80 then 82,
        // leg down 81 then 82. Releasing either button of a pair sends that pair's shared stop
        // code.
        assertEquals("F1847BF1857AF1837CF1857AF1807FF1827DF1817EF1827D", chair.sent());
    }

    @Test
    public void timerIsSentSavedShownAndRestartsARunningCountdown() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.left_btn_timer);
        assertTrue(shown(chair, R.id.left_llayout_time));
        chair.click(R.id.left_btn_time_forty);
        // The forty button sends C4 but stores and shows 45 minutes.
        assertEquals("F1C43B", chair.sent());
        assertEquals(45, ((MyApplication) app).getCurrentTimer());
        assertEquals("45", text(chair, R.id.txt_time));
        assertEquals(app.getColor(R.color.text_blue), ((Button) chair.view(R.id.left_btn_time_forty)).getCurrentTextColor());

        // With a mode running, the ten-minute timer sends C1. The stop 0x11 goes out only after
        // the full 10 minutes, and the time then shows 0.
        chair.click(R.id.ckb_tap, R.id.left_btn_time_ten);
        assertEquals("F134CBF1C13E", chair.sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("", chair.sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("F111EE", chair.sent());
        assertEquals("0", text(chair, R.id.txt_time));
    }

    @Test
    public void koreanIsSavedAndTheScreenComesBackInKorean() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.left_btn_language);
        assertTrue(shown(chair, R.id.left_llayout_language));
        chair.click(R.id.left_btn_korean);
        assertEquals("ko", ((MyApplication) app).getAppLanguage(app));
        // The controller is asked for its current instance, which must show Korean text.
        MainActivity again = chair.controller.get();
        assertEquals("자동", ((TextView) again.findViewById(R.id.btn_bottom_auto)).getText().toString());
    }

    @Test
    public void touchSoundIsSavedAndClicksOnlyWhenOn() throws Exception {
        Chair chair = Chair.connected();
        chair.click(R.id.left_btn_touch_sound, R.id.img_pause);
        assertTrue(((MyApplication) app).isTouchSoundOn());
        assertTrue(chair.view(R.id.left_btn_touch_sound).isSelected());
        // With touch sound on, the pause click plays one tone; after it is turned off the count
        // stays at 1.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        chair.click(R.id.left_btn_touch_sound, R.id.img_pause);
        assertFalse(((MyApplication) app).isTouchSoundOn());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void customerOpensItsScreenInTheSavedLanguageAndBackCloses() throws Exception {
        ((MyApplication) app).setAppLanguage(app, "ko");
        // Applies the saved language to the application's configuration before the activity is
        // built.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        Chair chair = Chair.connected();
        chair.click(R.id.left_btn_customer);
        Intent started = shadowOf(chair.activity).getNextStartedActivity();
        assertEquals(CustomizedActivity.class.getName(), started.getComponent().getClassName());
        CustomizedActivity customer = Robolectric.buildActivity(CustomizedActivity.class, started).setup().get();
        assertEquals("서비스가 필요하시면 의자를 구입하신 대리점에 문의해 주십시오.",
                ((TextView) customer.findViewById(R.id.txt_customer_text)).getText().toString());
        customer.findViewById(R.id.btn_customer_back).performClick();
        assertTrue(customer.isFinishing());
    }

    @Test
    public void drawersOpenFromTheirButtonsAndClosingOrTouchingHidesMenus() throws Exception {
        Chair chair = Chair.connected();
        DrawerLayout drawer = chair.view(R.id.drawer_layout);
        chair.click(R.id.left_btn);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        chair.click(R.id.left_btn_timer);
        assertTrue(shown(chair, R.id.left_llayout_time));
        drawer.closeDrawers();
        slide(drawer);
        assertFalse(shown(chair, R.id.left_llayout_time));
        chair.click(R.id.right_btn);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        chair.click(R.id.btn_bottom_other);
        assertTrue(shown(chair, R.id.other_menu_frmlayout));
        View screen = chair.view(R.id.container_layout);
        // A touch release on the main container hides the open menu.
        shadowOf(screen).getOnTouchListener().onTouch(screen, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(shown(chair, R.id.other_menu_frmlayout));
    }

    /**
     * Advances the clock in 16 ms frames and lets the drawer compute its scroll, so an open or
     * close animation can finish; 60 frames come to just under one second.
     */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
