/*
 * Drives a Bluetooth-connected chair from one screen. Taps, checkbox changes and press-and-hold
 * touches become DataFrame operations, which sendCmdOperation hands to BTService by broadcast.
 * Frames coming back through BluetoothServiceReceiver are decoded bit by bit into body-map images,
 * level icons and dialogs. BTService reports each frame it writes, and that frame is compared with
 * F2 replies and resent until a retry limit flags failure. setFrmLayout hides the menu panels
 * together before showing one, and selected states of checkbox groups are set by hand so each
 * group acts as a radio group. A countdown started by mode or program choices shows the remaining
 * minutes and powers the chair off at zero.
 */
package seltaza.com.a7912e_drawerlayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import seltaza.com.a7912e_drawerlayout.custom.CustomizedActivity;
import seltaza.com.a7912e_drawerlayout.protocal.AppLanguageUtils;
import seltaza.com.a7912e_drawerlayout.protocal.DataFrame;
import seltaza.com.a7912e_drawerlayout.protocal.SeltazaUtil;
import seltaza.com.a7912e_drawerlayout.update.UpdateManager;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener{

    public static final String TAG = "MAIN_activity";

    private DrawerLayout drawer;

    /**
     * Menu panels that setFrmLayout hides together before it shows the one asked for. Several
     * checkbox handlers then reveal a parent panel as well, so more than one of these can be
     * visible at the same time.
     */
    private FrameLayout auto_menu_frm;
    private FrameLayout auto_stretching_menu_frm;
    private FrameLayout special_menu_frm;
    private FrameLayout manual_menu_frm;
    private FrameLayout manual_width_layout;
    private FrameLayout manual_speed_layout;
    private FrameLayout pressure_menu_frm;
    private FrameLayout pressure_second_menu_frm;
    private FrameLayout other_menu_frm;
    private FrameLayout other_second_menu_frm;
    private FrameLayout manual_second_menu_frm;
    private FrameLayout manual_position_menu_layout;
    /**
     * Set to the newest instance in onCreate, which gives static code access to the running
     * activity.
     */
    public static MainActivity instance = null;
    private LinearLayout width_speed_layout;

    /**
     * Program checkboxes of the auto and stretching menus. setCheckedTrueAndCmd clears their
     * selected state together with the special group, so a single program in either menu shows as
     * chosen.
     */
    private CheckBox ckb_yoga;
    private CheckBox ckb_recovery;
    private CheckBox ckb_relief;
    private CheckBox ckb_relaxation;
    private CheckBox ckb_athlete;
    private CheckBox ckb_active_stretch;
    private CheckBox ckb_sv_chiro_stretch;
    private CheckBox ckb_dynamic_stretch;
    private CheckBox ckb_music_sync;
    private CheckBox ckb_streching;

    /**
     * Special-program checkboxes. They are cleared as one group with the auto programs whenever
     * any program is picked.
     */
    private CheckBox ckb_office;
    private CheckBox ckb_golfer;
    private CheckBox ckb_senior;
    private CheckBox ckb_sport;

    /**
     * Manual-menu tabs. setManualChecked leaves exactly one of these four selected after each
     * call.
     */
    private CheckBox ckb_mode;
    private CheckBox ckb_position;
    private CheckBox ckb_width;
    private CheckBox ckb_speed;

    /**
     * Cycle buttons: each check change advances width_flag or speed_flag and sends the level for
     * the step it was on.
     */
    private CheckBox ckb_width_second;
    private CheckBox ckb_speed_second;

    /**
     * Massage range choices, kept mutually exclusive by hand in onCheckedChanged.
     */
    private CheckBox ckb_overall;
    private CheckBox ckb_partial;
    private CheckBox ckb_fixed_point;

    /**
     * Mode checkboxes. setModeChecked makes the picked one the only selected mode, and each mode
     * case enables or disables ckb_width and ckb_speed to suit it.
     */
    private CheckBox ckb_knead;
    private CheckBox ckb_tap;
    private CheckBox ckb_knock;
    private CheckBox ckb_knead_tap;
    private CheckBox ckb_shiatsu;
    private CheckBox ckb_roller;
    private CheckBox ckb_heating;
    private CheckBox ckb_music;
    private CheckBox ckb_update;
    private CheckBox ckb_roller_second;

    /**
     * Press-and-hold point controls. They are driven from onTouch, not by check changes, so the
     * point moves only while a finger is down.
     */
    private CheckBox ckb_up;
    private CheckBox ckb_down;


    /**
     * Air-pressure areas. setAirPressureCmd selects one of them and resets ckb_air_pressure_second
     * to the middle label.
     */
    private CheckBox ckb_air_upper;
    private CheckBox ckb_air_full;
    private CheckBox ckb_air_waist;
    private CheckBox ckb_air_lower;
    private CheckBox ckb_air_pressure_second;

    private CheckBox ckb_leg_heat;

    private LinearLayout leftDrawerBtn;
    private LinearLayout rightDrawerBtn;

    private ImageView img_back_down;
    private ImageView img_back_up;
    private ImageView img_leg_down;
    private ImageView img_leg_up;

    private ImageView img_zero;

    private ImageView img_leg_heat;
    private ImageView img_waist_heat;
    private ImageView img_power_on;

    private ImageView img_pause;

    private Button btn_auto;
    private Button btn_special;
    private Button btn_manual;
    private Button btn_bottom_zero;
    private Button btn_pressure;
    private Button btn_other;

    private Button btn_english;
    private Button btn_korean;

    private Button btn_time10;
    private Button btn_time20;
    private Button btn_time30;
    private Button btn_time45;
    private Button btn_time60;

    private Button btn_bluetooth;
    private Button btn_language;
    private Button btn_customer;
    private Button btn_timer;
    private Button btn_touch_sound;

    private LinearLayout left_language_layout;
    private LinearLayout left_time_layout;

    private TextView  text;
    private TextView txt_time;

    private ImageView img_foot_air;
    private ImageView img_body_roller;
    private ImageView img_leg_air;
    private ImageView img_leg_one_air;
    private ImageView img_leg_two_air;
    private ImageView img_leg_three_air;
    private ImageView img_shoulder_air;
    private ImageView img_arm_air;

    private ImageView img_hips1;
    private ImageView img_hips2;

    private ImageView img_back1;
    private ImageView img_back12;
    private ImageView img_back21;
    private ImageView img_back22;

    private ImageView img_neck11;
    private ImageView img_neck12;

    private ImageView img_waist11;
    private ImageView img_waist12;
    private ImageView img_waist21;
    private ImageView img_waist22;

    private ImageView img_state_roller;
    private ImageView img_state_speed;
    private ImageView img_state_strength;
    private ImageView img_state_width;

    private RelativeLayout container_layout;

    private  SoundPool   soundPool;  //声音池
    /**
     * Sound ids loaded in initMusicId. checkState plays key 1 for the automatic shoulder notice
     * and key 2 when the manual shoulder dialog opens.
     */
    private SparseIntArray musicid ;
    private HashMap<Integer, Integer> musicId;

    /**
     * Only tested for null in onStart, so that the service is started once per activity instance.
     */
    private BTService btService;
    /**
     * Last frame passed to sendCmd. ensureFeedBack resends it when an F2 reply does not match the
     * frame BTService reported as written.
     */
    private byte[] currentSendData;
    /**
     * Last state reported by BTService through BT_STATE_CHANGE. The field is static, so every
     * instance shares it. sendCmd and the roller handler compare it with BTService.STATE_CONNECTED
     * before anything is written.
     */
    public static int mBluetoothServiceState;
    private BluetoothAdapter btAdapter;
    private BluetoothServiceReceiver receiver;
    /**
     * Set in attachBaseContext, before onCreate runs, because initView reads the stored language
     * and timer from it.
     */
    private MyApplication application;

    private UpdateManager mUpdateManager;

    /**
     * Boxed flags given values in initView. They must be non-null before onClick unboxes mPower.
     */
    private Boolean mPower;
    private Boolean mPause;
    /**
     * Becomes true when the resend counter is used up. ensureFeedBack then ignores F2 replies
     * until sendCmdOperation clears it with the next command.
     */
    private Boolean mCommunicationFailed;
    /**
     * Remembers that the location permission has been asked for at least once by this activity.
     */
    private boolean mPermissionRequested;
    /**
     * True while a session countdown runs. It decides whether setCountTime resumes from the
     * minutes shown and whether setTime restarts the timer or only shows the new length.
     */
    private Boolean time_flag = false;
    private Boolean width_enable_flag, speed_enable_flag;

    /**
     * Hex strings of the last received frame. Index 0 holds the frame type that ensureFeedBack
     * dispatches on, such as F1, F2 or F5.
     */
    private String[] mReceiveData;
    /**
     * Hex strings of the last frame BTService reported as written (MSG_WRITE_CMD). F2 replies are
     * compared with it.
     */
    private String[] mSendData;

    /**
     * Zero-gravity step shared by btn_bottom_zero and img_zero. It starts at 1, and successive
     * presses send ZERO1, ZERO2, ZERO3 and then ZERO_OFF before coming back to 1.
     */
    public int zero_gravity_num_flag = 1;
    /**
     * Session length in minutes. It is loaded from MyApplication in initView and replaced by
     * setTime.
     */
    public int currentTime;
    private MyCountDownTimer countTime;
    /**
     * Preferences file "address" that keeps the last chosen device address under the key
     * "address".
     */
    private SharedPreferences sp;
    private String start_address;

    /**
     * Request code for DeviceListActivity. onActivityResult connects only for this code together
     * with RESULT_OK.
     */
    public static final int requestConnect = 1;
    /**
     * Resend counter for mismatched F2 replies. It starts at 1, ensureFeedBack gives up once it
     * reaches 5, and it is reset to 0 on a match or when giving up.
     */
    private int mCounter = 1;

    /**
     * Bundle types carried in BTService.BUNDLE_TYPE and dispatched by BluetoothServiceReceiver,
     * together with the constants declared further down.
     */
    public static final int MESSAGE_TOAST = 4;
    public static final int MSG_READ = 5;
    private Boolean zero_flag = false;

    /**
     * Which program group was used last. Opening the auto or the special menu clears that menu's
     * highlights unless its own group was the last one used.
     */
    private Boolean   auto_btn_flag = false;
    private Boolean   special_btn_flag = false;
    /**
     * Manual-mode guards. mode_flag is set once any mode is picked and gates the position, width
     * and speed tabs. knead_flag blocks the width tab for the knead modes, and shiatsu_flag blocks
     * the speed tab for shiatsu.
     */
    private Boolean   mode_flag = false;
    private Boolean   knead_flag = false;
    private Boolean   shiatsu_flag = false;

    /**
     * These hold the next step of each cycle button, not the current level. Width and speed start
     * at 3, so the first press sends the wide or high level. Air intensity starts at 4, and
     * setAirPressureCmd resets it to 4, so the next press sends AIR_STRENGTH_4.
     */
    private int    width_flag = 3;
    private int    speed_flag = 3;
    private int    air_intensity_flag = 4;
    /**
     * Also picks the high or low roller status icon in setAirPosition. ckb_roller_second toggles
     * it between 0 and 1, and turning ckb_roller on sets it to 1.
     */
    private int    roller_fast_flag = 0 ; //roller 0 slow

    /**
     * Edge flags. Each shoulder dialog opens once when its status bit turns on and is dismissed
     * once when the bit turns off, however many frames repeat the same bit.
     */
    private int    AutoShoulderFlag = 0, ShoulderFlag = 0;
    /**
     * Auto-shoulder notice and manual shoulder-adjust dialog. checkState dismisses them only after
     * the matching flag went to 1, which is also when they were created.
     */
    private AlertDialog dialog;
    private AlertDialog adjustShoulderDialog;
    private Button btnShoulderUp, btnShoulderDown;

    /**
     * Action of the broadcasts sent to BTService. Each carries a "cmd" extra: REQUIRE_WRITE
     * together with a "command" frame, or REQUIRE_CONNECT together with an "address".
     */
    public static final    String BT_SERVICE_RECEIVER_ACTION = "BLUETOOTHSERVICE_RECEIVER_ACTION";

    public static final int BT_STATE_CHANGE = 1;
    public static final int MSG_DEVICE_NAME = 2;
    public static final int MSG_WRITE_CMD   = 3;

    /**
     * Session lengths in minutes. setTime multiplies them by 60000 to get the countdown length in
     * milliseconds.
     */
    public static final int TIME_10        = 10;
    public static final int TIME_20        =  20;
    public static final int TIME_30        =  30;
    public static final int TIME_45        = 45;
    public static final int TIME_60        = 60;

    /**
     * Request code for the coarse-location permission request.
     */
    public static final int REQUEST_PERMISSION_BT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is shown. sp is opened here because onStart,
        // which runs next, reads the stored address from it.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        instance = this;
        sp = getSharedPreferences("address", Context.MODE_PRIVATE);
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Runs before onCreate. The application object is taken from newBase because this runs
        // before the activity's own context is attached. The base context is then wrapped with the
        // saved language, so every resource this activity loads resolves in that language.
        application = (MyApplication)newBase.getApplicationContext();
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, application.getAppLanguage(newBase)));
        log("Main activity attachbaseContext get Language is " + application.getAppLanguage(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter nothing below runs, so no receiver is registered and no
        // service is started.
        if(btAdapter == null){
            return;
        }
        // Asks the user to turn Bluetooth on without waiting for the answer. The service below
        // therefore starts only if Bluetooth was already on, or on a later onStart.
        if(!btAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        }
        // Registered once and kept until onDestroy. It receives the service's state changes, read
        // frames and write reports.
        if(receiver == null){
            IntentFilter positiveActionFilter = new IntentFilter("com.btservice.receiver");
            receiver = new BluetoothServiceReceiver();
            registerReceiver(receiver, positiveActionFilter);
        }
        // Falls back to a built-in default address when no device has been chosen yet through
        // connectDevice.
        start_address = sp.getString("address","00:13:04:84:04:DD");
        // btService being non-null stops the service from being started again on later onStart
        // calls. The stored address is passed to BTService as the "address" extra.
        if(btService == null && btAdapter.isEnabled()) {
            btService = new BTService();
            Intent intent = new Intent(MainActivity.this , BTService.class);
            intent.putExtra("address", start_address);
            startService(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Called on every resume while the permission is denied; checkPermission itself limits how
        // often the prompt repeats.
        checkPermission();
        // Restores the touch-sound button highlight from the application setting when the sound is
        // on.
        if(application.isTouchSoundOn()){
            btn_touch_sound.setSelected(true);
            SeltazaUtil.setTextBlueColor(getBaseContext(), btn_touch_sound);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tear-down: closes the menus, resets the mode guards, stops BTService, unregisters the
        // receiver and releases the sound pool, after which checkState could no longer play
        // sounds.
        setFrmLayout(auto_menu_frm, View.INVISIBLE);
        log("on destroy");
        time_flag = false;
        mode_flag = true;
        knead_flag = true;
        shiatsu_flag = false;
        stopService(new Intent(MainActivity.this,BTService.class)); //停止Service
        if (receiver != null)
            unregisterReceiver(receiver);//取消注册receiver
        soundPool.release();
    }

    public void sendCmdOperation(DataFrame.Operation op_cmd){
        // Every chair command passes through here. DataFrame builds the frame for op_cmd, and
        // mCommunicationFailed is cleared before sending, so ensureFeedBack checks replies again.
        byte[] msg_buff = DataFrame.getDataFrame(op_cmd);
        mCommunicationFailed = false; // a new command is acknowledged afresh
        sendCmd(msg_buff);
    }

    public void sendCmd(byte[] send){
        // When the shared state is not connected, the frame is dropped and only a toast appears.
        // An empty frame is ignored. Otherwise the frame is kept in currentSendData for resends
        // and broadcast to BTService as REQUIRE_WRITE.
        if(mBluetoothServiceState != BTService.STATE_CONNECTED){
            SeltazaUtil.showToast(getApplicationContext(), "bluetooth not connected", Toast.LENGTH_LONG);

        }else{
            if(send.length>0){
                currentSendData = send;
                Intent mIntent = new Intent(BT_SERVICE_RECEIVER_ACTION);
                mIntent.putExtra("cmd", BTService.REQUIRE_WRITE);
                mIntent.putExtra("command", currentSendData);
                sendBroadcast(mIntent);
            }
        }
    }

    private void checkPermission(){
        // Coarse location is requested under REQUEST_PERMISSION_BT, and onRequestPermissionsResult
        // only logs the outcome.
        if(ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION )
                == PackageManager.PERMISSION_DENIED ) {
            // ask once; after a denial, ask again only while the rationale is to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) && mPermissionRequested) {
                return;
            }
            mPermissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSION_BT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant is logged. A denial changes no state here, so the next onResume calls
        // checkPermission again.
        switch ( requestCode ) {
            case  REQUEST_PERMISSION_BT: //受限权限处于请求状态
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) { //权限已被授予
                    log("permission granted");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    private void log(String msg)
    {
        Log.d(TAG, msg);
    }
    private void initMusicId( ){
        // Loads the two notification sounds into a pool of up to 12 streams. checkState plays them
        // by the keys 1 and 2.
        soundPool  =  new SoundPool(12, AudioManager.STREAM_MUSIC, 0 );
        musicid  =  new SparseIntArray();
        musicid.put(1,soundPool.load(this, R.raw.auto_detection,  1 ));
        musicid.put(2,soundPool.load(this, R.raw.jiangao,  1 ));

        musicId = new HashMap<>();
        musicId.put(1, soundPool.load(this, R.raw.auto_detection, 1 ));
        musicId.put(2, soundPool.load(this, R.raw.jiangao,  1 ));
    }
    private void initView() {

        initMusicId();
        // The boxed flags get values before any listener can unbox them.
        mPower = false;
        mPause = false;
        mCommunicationFailed = false;
        // One empty string each, so index 0 can be read before the first frame arrives.
        mReceiveData = new String[]{""};
        mSendData = new String[] {""};

        img_power_on = (ImageView)findViewById(R.id.img_power);
        img_pause   = (ImageView)findViewById(R.id.img_pause);
        img_pause.setOnClickListener(this);

        img_power_on.setOnClickListener(this);
        container_layout = (RelativeLayout)findViewById(R.id.container_layout) ;
        // Touching the background closes open menus and drawer sub-panels through onTouch.
        container_layout.setOnTouchListener(this);

        img_state_roller = (ImageView)findViewById(R.id.img_state_roller);
        img_state_speed  = (ImageView)findViewById(R.id.img_state_speed);
        img_state_strength = (ImageView)findViewById(R.id.img_state_strength);
        img_state_width    = (ImageView)findViewById(R.id.img_state_width);

        img_foot_air       = (ImageView)findViewById(R.id.img_foot);
        img_body_roller    = (ImageView)findViewById(R.id.img_foot_roller);
        img_leg_air        = (ImageView)findViewById(R.id.img_leg);
        img_leg_one_air    = (ImageView)findViewById(R.id.img_leg_one);
        img_leg_two_air    = (ImageView)findViewById(R.id.img_leg_two);
        img_leg_three_air  = (ImageView)findViewById(R.id.img_leg_three);
        img_shoulder_air   = (ImageView)findViewById(R.id.img_arm2);
        img_arm_air        = (ImageView)findViewById(R.id.img_arm);

        img_hips1       = (ImageView)findViewById(R.id.img_hips_one);
        img_hips2       = (ImageView)findViewById(R.id.img_hips_two);

        img_waist11   = (ImageView)findViewById(R.id.img_waist11);
        img_waist12   = (ImageView)findViewById(R.id.img_waist12);
        img_waist21   = (ImageView)findViewById(R.id.img_waist21);
        img_waist22   = (ImageView)findViewById(R.id.img_waist22);

        img_back1    =  (ImageView)findViewById(R.id.img_back1);
        img_back12   =  (ImageView)findViewById(R.id.img_back12);
        img_back21   =  (ImageView)findViewById(R.id.img_back21);
        img_back22   =  (ImageView)findViewById(R.id.img_back22);

        img_neck11    = (ImageView)findViewById(R.id.img_neck11);
        img_neck12    = (ImageView)findViewById(R.id.img_neck12);

        ckb_mode = (CheckBox)findViewById(R.id.ckb_mode);
        ckb_position = (CheckBox)findViewById(R.id.ckb_position);
        ckb_width = (CheckBox)findViewById(R.id.ckb_width);
        ckb_speed = (CheckBox)findViewById(R.id.ckb_speed);
        // The manual tabs react to check changes. Each tap toggles the checkbox and calls
        // onCheckedChanged, whether it becomes checked or unchecked.
        ckb_mode.setOnCheckedChangeListener(this);
        ckb_position.setOnCheckedChangeListener(this);
        ckb_width.setOnCheckedChangeListener(this);
        ckb_speed.setOnCheckedChangeListener(this);


        ckb_width_second = (CheckBox)findViewById(R.id.ckb_width_second) ;
        ckb_speed_second =  (CheckBox)findViewById(R.id.ckb_speed_second);
        ckb_overall   = (CheckBox)findViewById(R.id.ckb_overall);
        ckb_partial   = (CheckBox)findViewById(R.id.ckb_partial);
        ckb_fixed_point = (CheckBox)findViewById(R.id.ckb_fixed_point);
        ckb_up        = (CheckBox)findViewById(R.id.ckb_up);
        ckb_down      = (CheckBox)findViewById(R.id.ckb_down);
        ckb_overall.setOnCheckedChangeListener(this);
        ckb_partial.setOnCheckedChangeListener(this);
        ckb_fixed_point.setOnCheckedChangeListener(this);
        // Up and down use touch listeners instead of check listeners, so the point moves only
        // while held. onTouch consumes the touch, so the boxes never toggle.
        ckb_up.setOnTouchListener(this);
        ckb_down.setOnTouchListener(this);

        ckb_width_second.setOnCheckedChangeListener(this);
        ckb_speed_second.setOnCheckedChangeListener(this);

        ckb_knead = (CheckBox)findViewById(R.id.ckb_knead);
        ckb_tap    = (CheckBox)findViewById(R.id.ckb_tap);
        ckb_knock  = (CheckBox)findViewById(R.id.ckb_knock);
        ckb_knead_tap = (CheckBox)findViewById(R.id.ckb_knead_tap);
        ckb_shiatsu = (CheckBox)findViewById(R.id.ckb_shiatsu);
        ckb_knead.setOnCheckedChangeListener(this);
        ckb_tap.setOnCheckedChangeListener(this);
        ckb_knock.setOnCheckedChangeListener(this);
        ckb_knead_tap.setOnCheckedChangeListener(this);
        ckb_shiatsu.setOnCheckedChangeListener(this);

        ckb_roller = (CheckBox)findViewById(R.id.ckb_roller);
        ckb_heating = (CheckBox)findViewById(R.id.ckb_heating);
        ckb_music   = (CheckBox)findViewById(R.id.ckb_music);
        ckb_update  = (CheckBox)findViewById(R.id.ckb_update);
        ckb_roller_second = (CheckBox)findViewById(R.id.ckb_roller_second);
        ckb_leg_heat = (CheckBox)findViewById(R.id.ckb_leg_heating);
        ckb_roller.setOnCheckedChangeListener(this);
        ckb_heating.setOnCheckedChangeListener(this);
        ckb_leg_heat.setOnCheckedChangeListener(this);
        // Music and update act on plain clicks and are handled in onClick, not in
        // onCheckedChanged.
        ckb_music.setOnClickListener(this);
        ckb_update.setOnClickListener(this);
        ckb_roller_second.setOnCheckedChangeListener(this);

        auto_stretching_menu_frm = (FrameLayout)findViewById(R.id.auto_stretching_menu_layout);
        auto_menu_frm            = (FrameLayout)findViewById(R.id.auto_menu_layout);

        ckb_yoga                 = (CheckBox)findViewById(R.id.ckb_yoga_stretching);
        ckb_recovery             = (CheckBox)findViewById(R.id.ckb_fast_recovery);
        ckb_relief               = (CheckBox)findViewById(R.id.ckb_pain_relief);
        ckb_relaxation           = (CheckBox)findViewById(R.id.ckb_relaxation);
        ckb_athlete              = (CheckBox)findViewById(R.id.ckb_athlete);

        ckb_active_stretch       = (CheckBox)findViewById(R.id.ckb_active_stretching);
        ckb_dynamic_stretch      = (CheckBox)findViewById(R.id.ckb_dynamic_stretching);
        ckb_sv_chiro_stretch     = (CheckBox)findViewById(R.id.ckb_sv_chiro_stretching);
        ckb_music_sync           = (CheckBox)findViewById(R.id.ckb_music_sync);

        ckb_yoga.setOnCheckedChangeListener(this);
        ckb_recovery.setOnCheckedChangeListener(this);
        ckb_relief.setOnCheckedChangeListener(this);
        ckb_relaxation.setOnCheckedChangeListener(this);
        ckb_athlete.setOnCheckedChangeListener(this);
        ckb_active_stretch.setOnCheckedChangeListener(this);
        ckb_sv_chiro_stretch.setOnCheckedChangeListener(this);
        ckb_dynamic_stretch.setOnCheckedChangeListener(this);
        ckb_music_sync.setOnCheckedChangeListener(this);

        ckb_office               = (CheckBox)findViewById(R.id.ckb_office);
        ckb_golfer               = (CheckBox)findViewById(R.id.ckb_golfer);
        ckb_senior               = (CheckBox)findViewById(R.id.ckb_senior_mode);
        ckb_sport                = (CheckBox)findViewById(R.id.ckb_sport);

        ckb_office.setOnCheckedChangeListener(this);
        ckb_golfer.setOnCheckedChangeListener(this);
        ckb_senior.setOnCheckedChangeListener(this);
        ckb_sport.setOnCheckedChangeListener(this);

        btn_auto = (Button)findViewById(R.id.btn_bottom_auto);
        btn_special = (Button)findViewById(R.id.btn_bottom_special);
        btn_manual = (Button)findViewById(R.id.btn_bottom_manual);
        btn_bottom_zero = (Button)findViewById(R.id.btn_bottom_zero);
        btn_pressure     = (Button)findViewById(R.id.btn_bottom_pressure);
        btn_other = (Button)findViewById(R.id.btn_bottom_other);

        btn_auto.setOnClickListener(this);
        btn_special.setOnClickListener(this);
        btn_manual.setOnClickListener(this);
        btn_bottom_zero.setOnClickListener(this);
        btn_pressure.setOnClickListener(this);
        btn_other.setOnClickListener(this);

        special_menu_frm = (FrameLayout) findViewById(R.id.special_menu_layout);
        manual_menu_frm = (FrameLayout) findViewById(R.id.manual_menu_layout) ;
        pressure_menu_frm = (FrameLayout)findViewById(R.id.air_pressure_menu_layout);
        other_menu_frm    = (FrameLayout)findViewById(R.id.other_menu_frmlayout) ;
        width_speed_layout = (LinearLayout)findViewById(R.id.width_speed_linearlayout) ;
        manual_position_menu_layout  = (FrameLayout)findViewById(R.id.manual_position_menu_layout) ;
        manual_second_menu_frm = (FrameLayout)findViewById(R.id.manual_second_menu_layout);
        manual_width_layout = (FrameLayout)findViewById(R.id.manual_width_menu_layout);
        manual_speed_layout = (FrameLayout) findViewById(R.id.manual_speed_menu_layout);

        ckb_streching              = (CheckBox)findViewById(R.id.ckb_stretching);
        ckb_streching.setOnCheckedChangeListener(this);

        pressure_second_menu_frm = (FrameLayout)findViewById(R.id.air_pressure_second_menu_layout) ;
        other_second_menu_frm    = (FrameLayout)findViewById(R.id.other_second_menu_layout) ;

        ckb_air_upper = (CheckBox)findViewById(R.id.ckb_air_upper);
        ckb_air_full = (CheckBox)findViewById(R.id.ckb_air_full);
        ckb_air_waist = (CheckBox)findViewById(R.id.ckb_air_waist);
        ckb_air_lower = (CheckBox)findViewById(R.id.ckb_air_lower);
        ckb_air_pressure_second = (CheckBox)findViewById(R.id.ckb_air_pressure_second);
        ckb_air_pressure_second.setOnCheckedChangeListener(this);

        ckb_air_upper.setOnCheckedChangeListener(this);
        ckb_air_full.setOnCheckedChangeListener(this);
        ckb_air_waist.setOnCheckedChangeListener(this);
        ckb_air_lower.setOnCheckedChangeListener(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawerBtn = (LinearLayout) findViewById(R.id.left_btn);
        rightDrawerBtn = (LinearLayout) findViewById(R.id.right_btn);
        leftDrawerBtn.setOnClickListener(this);
        rightDrawerBtn.setOnClickListener(this);

        img_back_down = (ImageView) findViewById(R.id.img_back_down);
        img_back_up = (ImageView) findViewById(R.id.img_back_up);
        img_leg_down = (ImageView) findViewById(R.id.img_leg_down);
        img_leg_up = (ImageView)findViewById(R.id.img_leg_up);

        img_zero = (ImageView)findViewById(R.id.img_zero);

        img_leg_heat = (ImageView) findViewById(R.id.img_leg_heat);
        img_waist_heat = (ImageView)findViewById(R.id.img_waist_heat);

        img_zero.setOnClickListener(this);

        // The back and leg rests move only while pressed. onTouch sends a move command on press
        // and a stop command on release.
        img_back_down.setOnTouchListener(this);
        img_back_up.setOnTouchListener(this);
        img_leg_down.setOnTouchListener(this);
        img_leg_up.setOnTouchListener(this);

        //left_section
        btn_english = (Button) findViewById(R.id.left_btn_english);
        btn_korean = (Button) findViewById(R.id.left_btn_korean);
        btn_korean.setOnClickListener(this);
        btn_english.setOnClickListener(this);

        //Time
        txt_time            = (TextView) findViewById(R.id.txt_time);
        btn_time10          = (Button) findViewById(R.id.left_btn_time_ten);
        btn_time20          = (Button) findViewById(R.id.left_btn_time_twenty);
        btn_time30          = (Button) findViewById(R.id.left_btn_time_thirty);
        btn_time45          = (Button) findViewById(R.id.left_btn_time_forty);
        btn_time60          = (Button) findViewById(R.id.left_btn_time_fifty);
        btn_time30.setOnClickListener(this);
        btn_time20.setOnClickListener(this);
        btn_time10.setOnClickListener(this);
        btn_time45.setOnClickListener(this);
        btn_time60.setOnClickListener(this);

        String str_language = application.getAppLanguage(MainActivity.this);
        // Any stored language other than "en" highlights the Korean button.
        if (str_language.equals("en")){

            log("str language is en" + str_language );
            SeltazaUtil.setTextBlueColor(getBaseContext(), btn_english);
        }else {
            log("str language is ko " + str_language);
            SeltazaUtil.setTextBlueColor(getBaseContext(), btn_korean);
        }
        currentTime = application.getCurrentTimer();
        // Only 10, 20 and 30 get a highlight at start-up. Any other stored value appears only as
        // the number in txt_time.
        switch (currentTime)
        {
            case TIME_10:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time10);
                break;
            case TIME_20:
                SeltazaUtil.setTextBlueColor(getBaseContext(),btn_time20);
                break;
            case TIME_30:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time30);
                break;
            default:
                break;
        }
        txt_time.setText("" + currentTime);

        btn_bluetooth = (Button) findViewById(R.id.left_btn_bt);
        btn_language       = (Button) findViewById(R.id.left_btn_language);
        btn_customer       = (Button) findViewById(R.id.left_btn_customer);
        btn_timer           = (Button) findViewById(R.id.left_btn_timer);
        btn_touch_sound    = (Button) findViewById(R.id.left_btn_touch_sound);
        left_language_layout = (LinearLayout)findViewById(R.id.left_llayout_language);
        left_time_layout    = (LinearLayout)findViewById(R.id.left_llayout_time);
        btn_customer.setOnClickListener(this);
        btn_touch_sound.setOnClickListener(this);
        btn_timer.setOnClickListener(this);
        btn_language.setOnClickListener(this);
        btn_bluetooth.setOnClickListener(this);

        // Closing either drawer also hides the language and timer sub-panels, so they start closed
        // the next time it opens.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                left_language_layout.setVisibility(View.INVISIBLE);
                left_time_layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Only a successful return from the device picker started with requestConnect leads to a
        // connection attempt.
        switch (requestCode) {
            case requestConnect:
                if (resultCode == RESULT_OK) {
                    connectDevice(intent);
                }
                break;
            default:
                break;
        }
    }

    public void connectDevice(Intent data) {
        // Stores the chosen address so the next onStart starts the service with it, then asks the
        // running BTService by broadcast to connect now. commit writes the preference
        // synchronously before the broadcast goes out.
        String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        sp.edit().putString("address", address).commit();
        Intent mIntent = new Intent(BT_SERVICE_RECEIVER_ACTION);
        mIntent.putExtra("cmd", BTService.REQUIRE_CONNECT);
        mIntent.putExtra("address", address);
        sendBroadcast(mIntent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_pause:

                // Pause sends POWER_STOP. The paused look is applied only when a reply carries the
                // stop code, in checkReceiveData.
                sendCmdOperation(DataFrame.Operation.POWER_STOP);
                break;

            case R.id.img_power:
                // mPower follows replies, not taps. It changes only in checkReceiveData, so
                // tapping again before the reply arrives sends the same command again.
                if(!mPower) {
                    sendCmdOperation(DataFrame.Operation.POWER_ON);
                }
                else{
                    sendCmdOperation(DataFrame.Operation.POWER_OFF);
                }

                break;
            case R.id.btn_bottom_auto:
                setFrmLayout(auto_menu_frm, View.VISIBLE);
                setTextColor(btn_auto, true);
                // Clears the five auto highlights when the last program chosen came from the
                // special menu.
                if(auto_btn_flag == false ){
                    ckb_yoga.setSelected(false);
                    ckb_recovery.setSelected(false);
                    ckb_relief.setSelected(false);
                    ckb_relaxation.setSelected(false);
                    ckb_athlete.setSelected(false);
                }

                break;
            case R.id.btn_bottom_special:
                setTextColor(btn_special, true);
                setFrmLayout(special_menu_frm, View.VISIBLE);
                // Clears the special highlights when the last program chosen came from the auto
                // menu.
                if(special_btn_flag == false ){
                    ckb_office.setSelected(false);
                    ckb_golfer.setSelected(false);
                    ckb_senior.setSelected(false);
                    ckb_sport.setSelected(false);
                }
                break;

            case R.id.btn_bottom_manual:
                setTextColor(btn_manual, true);
                setFrmLayout(manual_menu_frm, View.VISIBLE);
                break;

            case R.id.btn_bottom_zero:
                // Steps through the zero-gravity cycle. From 1: send ZERO1, select the button and
                // image, go to 2. From 2: ZERO2, go to 3. From 3: ZERO3, go to 0. From 0:
                // ZERO_OFF, deselect and restore the plain label, go back to 1.
                switch (zero_gravity_num_flag) {
                    case 0:
                        zero_gravity_num_flag++;
                        btn_bottom_zero.setSelected(false);
                        img_zero.setSelected(false);
                        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_bottom_zero);
                        sendCmdOperation(DataFrame.Operation.ZERO_OFF);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity);
                        setTextColor(btn_bottom_zero, false);
                        break;
                    case 1:
                        zero_gravity_num_flag++;
                        btn_bottom_zero.setSelected(true);
                        img_zero.setSelected(true);

                        sendCmdOperation(DataFrame.Operation.ZERO1);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity1);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    case 2:
                        zero_gravity_num_flag++;
                        sendCmdOperation(DataFrame.Operation.ZERO2);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity2);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    case 3:
                        zero_gravity_num_flag = 0;
                        sendCmdOperation(DataFrame.Operation.ZERO3);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity3);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    default:
                        break;

                }
                break;
            case R.id.btn_bottom_pressure:
                setTextColor(btn_pressure, true);
                setFrmLayout(pressure_menu_frm, View.VISIBLE);
                break;
            case R.id.btn_bottom_other:
                setTextColor(btn_other, true);
                setFrmLayout(other_menu_frm, View.VISIBLE);
                break;
            case R.id.img_zero:
                // Same cycle as the bottom zero button, sharing zero_gravity_num_flag, so the two
                // stay in step. This path also closes any open menu.
                switch (zero_gravity_num_flag) {
                    case 0:
                        zero_gravity_num_flag++;
                        btn_bottom_zero.setSelected(false);
                        img_zero.setSelected(false);
                        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_bottom_zero);
                        sendCmdOperation(DataFrame.Operation.ZERO_OFF);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity);
                        setTextColor(btn_bottom_zero, false);
                        break;
                    case 1:
                        zero_gravity_num_flag++;
                        btn_bottom_zero.setSelected(true);
                        img_zero.setSelected(true);

                        sendCmdOperation(DataFrame.Operation.ZERO1);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity1);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    case 2:
                        zero_gravity_num_flag++;
                        sendCmdOperation(DataFrame.Operation.ZERO2);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity2);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    case 3:
                        zero_gravity_num_flag = 0;
                        sendCmdOperation(DataFrame.Operation.ZERO3);
                        btn_bottom_zero.setText(R.string.txt_zero_gravity3);
                        setTextColor(btn_bottom_zero, true);
                        break;
                    default:
                        break;

                }
                setFrmLayout(auto_menu_frm, View.INVISIBLE);
                break;
            case R.id.ckb_update:
                // The update check needs a network connection. Any exception from the update
                // manager is caught and only printed.
                if(!SeltazaUtil.checkNetWorkStatus(getBaseContext())){
                    SeltazaUtil.showToast(getBaseContext(), getResources().getString(R.string.net_not_available), Toast.LENGTH_LONG);
                    return;
                }
                try{
                    mUpdateManager = new UpdateManager(this);
                    mUpdateManager.checkToUpdate();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.ckb_music:
                Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                startActivity(intent);
                break;
            case R.id.left_btn:
                drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.right_btn:
                drawer.openDrawer(Gravity.RIGHT);
                break;
            case R.id.left_btn_time_ten:
                // Each timer button passes its minutes and matching DataFrame operation to
                // setTime, which highlights it, sends the command and adjusts the countdown.
                setTime(TIME_10, DataFrame.Operation.TIMER_10);
                break;
            case R.id.left_btn_time_twenty:
                setTime(TIME_20, DataFrame.Operation.TIME_20);
                break;
            case R.id.left_btn_time_thirty:
                setTime(TIME_30,DataFrame.Operation.TIME_30);
                break;
            case R.id.left_btn_time_forty:
                setTime(TIME_45, DataFrame.Operation.TIMER_45);
                break;
            case R.id.left_btn_time_fifty:
                setTime(TIME_60,  DataFrame.Operation.TIMER_60);
                break;
            case R.id.left_btn_korean:
                setLanguage("ko");
                break;
            case R.id.left_btn_english:
                setLanguage("en");
                break;
            case R.id.left_btn_bt:

                // Opens the device picker after closing the sub-panels. Its result comes back to
                // onActivityResult with requestConnect.
                left_time_layout.setVisibility(View.INVISIBLE);
                left_language_layout.setVisibility(View.INVISIBLE);
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, requestConnect);

                break;
            case R.id.left_btn_timer:
                // Shows the timer sub-panel and hides the language one. The highlight set here
                // survives only while the panel stays shown, as checked after the switch.
                btn_timer.setSelected(true);
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_timer);
                left_time_layout.setVisibility(View.VISIBLE);
                left_language_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.left_btn_language:
                btn_language.setSelected(true);
                left_language_layout.setVisibility(View.VISIBLE);
                left_time_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.left_btn_customer:
                Intent customerIntent = new Intent(this, CustomizedActivity.class);
                startActivity(customerIntent);
                break;
            case R.id.left_btn_touch_sound:
                left_time_layout.setVisibility(View.INVISIBLE);
                left_language_layout.setVisibility(View.INVISIBLE);
                // Toggles the touch-sound setting kept in MyApplication and mirrors it in the
                // button's selected state and text colour.
                if (!application.isTouchSoundOn()){
                    btn_touch_sound.setSelected(true);
                    application.setTouchSoundSwitch(true);
                    SeltazaUtil.setTextBlueColor(getBaseContext(), btn_touch_sound);
                }else
                {
                    application.setTouchSoundSwitch(false);
                    btn_touch_sound.setSelected(false);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), btn_touch_sound);
                }
                break;
        }
        // Any click that leaves a sub-panel hidden also resets its drawer button. isShown is false
        // too when an ancestor, such as a closed drawer, is not visible.
        if (!left_time_layout.isShown())
        {
            btn_timer.setSelected(false);
            SeltazaUtil.setTextBlackColor(getBaseContext(), btn_timer);
        }
        if (!left_language_layout.isShown()) {
            btn_language.setSelected(false);
            SeltazaUtil.setTextBlackColor(getBaseContext(), btn_language);
        }
        // Uses | so that every comparison is evaluated. Only the listed ids play a touch sound;
        // the drawer's language, Bluetooth, customer, timer-panel and touch-sound buttons do not.
        boolean play_touch_sound =( (v.getId() == R.id.ckb_update) | (v.getId() == R.id.ckb_music)| ( v.getId()== R.id.left_btn_time_fifty) | (v.getId() == R.id.left_btn_time_forty)
                | (v.getId() == R.id.left_btn_time_thirty) | (v.getId() == R.id.left_btn_time_twenty) | (v.getId()== R.id.left_btn_time_ten)
                |(v.getId() == R.id.btn_bottom_other) | (v.getId() == R.id.img_zero) | (v.getId() == R.id.btn_bottom_pressure)
                | (v.getId() == R.id.btn_bottom_manual) | (v.getId() == R.id.btn_bottom_special) | (v.getId() == R.id.btn_bottom_auto)
                |(v.getId() == R.id.btn_bottom_zero) | (v.getId() == R.id.left_btn) | (v.getId() == R.id.right_btn)
                |(v.getId() == R.id.img_power) | (v.getId() == R.id.img_pause));
        if(play_touch_sound) SeltazaUtil.performTouchSound(MainActivity.this);
    }
    public void setTime(int time, DataFrame.Operation time_cmd){
        // Highlights the chosen length and turns the other four black.
        switch (time){
            case TIME_10:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time10);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time20);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time30);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time45);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time60);
                break;
            case TIME_20:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time20);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time30);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time10);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time45);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time60);
                break;
            case TIME_30:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time30);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time20);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time10);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time45);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time60);
                break;
            case TIME_45:
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time45);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time60);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time30);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time20);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time10);
                break;
            // TIME_60 has no break of its own and runs into default, which only breaks.
            case TIME_60:
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time45);
                SeltazaUtil.setTextBlueColor(getBaseContext(), btn_time60);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time30);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time20);
                SeltazaUtil.setTextBlackColor(getBaseContext(), btn_time10);
            default:
                break;
        }
        // With a countdown running, it restarts at the new length only when that differs from the
        // stored timer. Otherwise the number is only shown, and setCountTime later starts from
        // currentTime. Example: 20 gives 20 * 1000 * 60 = 1,200,000 ms, with one tick each minute.
        currentTime = time;
        sendCmdOperation(time_cmd);
        if(time_flag){
            if(currentTime != application.getCurrentTimer()) {
                if (countTime != null) {
                    countTime.cancel();
                }
                countTime = new MyCountDownTimer(currentTime * 1000 * 60, 1000 * 60);
                countTime.start();
            }
        }
        else {
            txt_time.setText("" + currentTime);
        }
        // Persisted after the command and countdown handling, so the comparison above still sees
        // the previous value.
        application.setCurrentTimer(currentTime);
    }

    public void setLanguage(String language){
        // Saves the choice, applies it to the activity and application contexts, then recreate
        // rebuilds the activity so attachBaseContext wraps the new one in the chosen language.
        application.setAppLanguage(MainActivity.this,language);
        AppLanguageUtils.changeAppLanguage(MainActivity.this, language);
        AppLanguageUtils.changeAppLanguage(application.getApplicationContext(), language);
        MainActivity.this.recreate();
    }
    protected void setAirPosition(byte state_byte){

        byte arm_ia;
        byte     legs_ia ;
        byte foot_ia;
        byte leg_ia;
        byte roller_ia;

        // Shifting and then masking with 1 leaves a single bit as 0 or 1, even when the byte is
        // negative and sign-extended.
        arm_ia        = (byte) (state_byte >> 5 & 1) ;
        if(arm_ia ==1){
            setImg(img_arm_air, R.mipmap.img_arm_on);
        }else {
            setImg(img_arm_air, R.mipmap.img_arm_off);
        }
        legs_ia        = (byte) (state_byte >> 3 & 1) ;
        if(legs_ia ==1){
            setImg(img_leg_one_air, R.mipmap.img_leg_one_on);
            setImg(img_leg_two_air, R.mipmap.img_leg_two_on);
            setImg(img_leg_three_air, R.mipmap.img_leg_three_on);
        }else {
            setImg(img_leg_one_air, R.mipmap.img_leg_one_off);
            setImg(img_leg_two_air, R.mipmap.img_leg_two_off);
            setImg(img_leg_three_air, R.mipmap.img_leg_three_off);
        }

        leg_ia    = (byte) (state_byte >> 2 & 1);
        if(leg_ia ==1){
            setImg(img_leg_air, R.mipmap.img_leg_on);
        }else {
            setImg(img_leg_air, R.mipmap.img_leg_off);
        }

        foot_ia = (byte)(state_byte >>1 &1) ;
        if(foot_ia ==1){
            setImg(img_foot_air, R.mipmap.img_foot_on);
        }else {
            setImg(img_foot_air, R.mipmap.img_foot_off);
        }
        roller_ia = (byte)(state_byte >>0 &1);
        if(roller_ia ==1){
            setImg(img_body_roller,R.mipmap.img_foot_roller_on );
            // The roller status icon shows the last roller speed chosen in the app, not a value
            // taken from the frame.
            if(roller_fast_flag==1) img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_roller_high));
            else img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_roller_low));
        }else {
            img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_state_speed_strength_off));
            setImg(img_body_roller, R.mipmap.img_foot_roller_off);
        }
    }

    public void setImg(ImageView img, int id){
        // A fresh bitmap is decoded from resources on every call, and the status handlers make
        // many such calls for each frame.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
        img.setImageBitmap(bmp);
    }

    private void checkState(byte[] data) {
        // Walks an F1 status frame from index 1, since index 0 is the type byte. Each index is a
        // fixed status byte. Index 5 and anything past 10 are skipped, and a short frame simply
        // updates fewer items.
        byte other_flag = 0;
        for (int i = 1; i < data.length; i++) {
            byte datanew = data[i];
            switch (i){
                case 1: //legState, lower part
                    setAirPosition(datanew);
                    break;
                case 2://shoulder state
                    // Bit 6 of byte 2 switches the shoulder air image.
                    other_flag = (byte)(datanew >> 6 & 1);
                    if(other_flag ==1){
                        setImg(img_shoulder_air, R.mipmap.img_arm2_on);

                    }else {
                        setImg(img_shoulder_air,R.mipmap.img_arm2_off);
                    }
                    break;
                case 3:
                    // Bit 6 of byte 3 shows or hides the waist heat icon.
                    other_flag = (byte)(datanew >> 6 &1);
                    if(other_flag ==1){
                        img_waist_heat.setVisibility(View.VISIBLE);
                    }else {
                        img_waist_heat.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    // Byte 4 carries the strength level in bits 4 and 5 and the leg heat in bit 6.
                    setStrength(datanew);
                    setLegHeatVisible(datanew);
                    break;

                case 6:
                    // Byte 6 can overwrite the strength icon set from byte 4. The mask is 1 when
                    // bit 5 is clear and 3 when it is set. Example: 0x10 gives 1 & 1 = 1 and shows
                    // the state-4 image. 0x20 gives 2 & 3 = 2 and shows the level-3 image. 0x30
                    // gives 3, and the icon is left as byte 4 set it.
                    int speed_intensity = (datanew>>5&1)*2+1;
                    speed_intensity = (datanew >>4) & speed_intensity;
                    if (speed_intensity==1){
                        img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_strength_state4));
                    }
                    else{
                        if(speed_intensity ==2) {
                            Log.d(TAG, "inensity 6th is " + speed_intensity);
                            img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve3));
                        }
                    }
                    break;
                case 7:
                    // Byte 7 gives the speed icon in its low four bits and the manual-shoulder
                    // request in bit 6.
                    setSpeed(datanew);

                    other_flag = (byte)(datanew >>6 &1);
                    // A rising bit 6 opens the manual shoulder dialog once and plays sound 2. A
                    // falling bit dismisses it; adjustShoulderDialog exists by then because the
                    // rising edge created it.
                    if(other_flag ==1 && ShoulderFlag == 0){
                        ShoulderFlag = 1;
                        verifyShoulderHeight();
                        soundPool.play(musicid.get(2), 0.1f, 0.1f, 1, 0, 1f); //播放音樂
                    }else if(other_flag == 0 && ShoulderFlag == 1){
                        adjustShoulderDialog.dismiss();
                        ShoulderFlag = 0;
                    }
                    break;
                case 8:
                    // Byte 8 chooses which body region is lit.
                    setMachinePosition(datanew);
                    break;
                case 9:
                    // Byte 9 gives the width level.
                    setWidth(datanew);
                    break;
                case    10:
                    // A rising bit 1 of byte 10 shows a plain auto-shoulder message, which
                    // touching outside cannot close, and plays sound 1. A falling bit dismisses
                    // it.
                    other_flag = (byte)(datanew>>1&1);
                    if(other_flag == 1 && AutoShoulderFlag == 0){
                        AutoShoulderFlag = 1;
                        dialog = new AlertDialog.Builder(MainActivity.this).setMessage(""+getResources().getString(R.string.auto_shoulder)).show();
                        dialog.setCanceledOnTouchOutside(false);
                        soundPool.play(musicid.get(1), 0.1f, 0.1f, 1, 0, 1f); //播放音樂
                    }else if(AutoShoulderFlag == 1 && other_flag == 0){
                        AutoShoulderFlag = 0;
                        dialog.dismiss();
                    }

                    break;
            }
        }
    }

    protected void verifyShoulderHeight(){
        // Builds the manual shoulder dialog unless one is already showing, so repeated requests do
        // not stack dialogs. Its up and down buttons move the shoulder only while held, and Cancel
        // just closes the dialog.
        if(adjustShoulderDialog != null && adjustShoulderDialog.isShowing()){
            return;
        }
        View textEntryView = getLayoutInflater().inflate(R.layout.adjust_shoulder_height, null);
        adjustShoulderDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getResources().getString(R.string.manual_shoulder))
                .setView(textEntryView).setNegativeButton(R.string.cancel, null).show();
        adjustShoulderDialog.setCanceledOnTouchOutside(false);

        btnShoulderUp = (Button)textEntryView.findViewById(R.id.btn_shoulder_up);
        btnShoulderDown = (Button)textEntryView.findViewById(R.id.btn_shoulder_down);

        btnShoulderUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the button still get its normal pressed and click handling
                // after the command is sent.
                shoulderUp(event);
                return false;
            }
        });

        btnShoulderDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shoulderDown(event);
                return false;
            }
        });
    }

    private void shoulderUp(MotionEvent event){
        // Press starts the upward move and release or cancel stops it, so the shoulder never keeps
        // moving after the finger leaves. The selected state mirrors the hold.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_UP);
            btnShoulderUp.setSelected(true);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_STOP);
            btnShoulderUp.setSelected(false);
        }
    }

    private void shoulderDown(MotionEvent event){
        // Same hold-to-move pattern as shoulderUp, in the downward direction.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_DOWN);
            btnShoulderDown.setSelected(true);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_STOP);
            btnShoulderDown.setSelected(false);
        }
    }

    private void ensureFeedBack(byte[] readBuf, int length) {
        // Converts the first length bytes to hex strings; index 0 is the frame type that the
        // checks below dispatch on.
        mReceiveData = SeltazaUtil.bytesToHexStrings(readBuf, length);
        // Status frames go only to checkState and skip the echo check entirely.
        if(mReceiveData[0].toUpperCase().equals("F1")) {
            checkState(readBuf);
            return;
        }

        // F5 replies update power and pause state and then fall through, but the F2 test below
        // cannot match them.
        if (mReceiveData[0].toUpperCase().equals("F5")){
            checkReceiveData(readBuf);
        }

        // After a failure, no more F2 replies are checked until the next sendCmdOperation.
        if (mCommunicationFailed)

            return;
        // A reply matching the last written frame, or arriving while mSendData is null, resets the
        // counter and updates state. A mismatch waits 50 ms and resends currentSendData. From the
        // initial 1, four mismatches resend four times and reach 5, and the next F2 reply sets
        // mCommunicationFailed. After a match the counter is 0, which allows five resends.
        if (mReceiveData[0].toUpperCase().equals("F2")) {
            if (mCounter < 5) {
                if (mSendData == null || SeltazaUtil.compareStingArray(mSendData, mReceiveData)) {
                    mCounter = 0;
                    checkReceiveData(readBuf);
                    Log.d(TAG,"mReceive data and send data equale");
                } else {
                    Log.d(TAG,"mReceive data and send data not equale");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendCmd(currentSendData);
                    mCounter++;
                }
            } else {
                mCounter = 0;
                mReceiveData = new String[]{""};
                mCommunicationFailed = true;
            }
        }
    }
    private void checkReceiveData(byte[] readBuf) {

        Log.d(TAG, "check receive data readBuf[1] is " + readBuf[1]);
        if (readBuf[1] == DataFrame.mPower_On){
            mPower = true;
            changePowerState();
        }

        // Power off ends the session: it clears the minutes, cancels the countdown and clears
        // time_flag, so the next mode or program starts a fresh countdown from currentTime.
        if(readBuf[1] == DataFrame.mPower_off){
            txt_time.setText("0");
            time_flag = false;
            if(countTime != null){
                countTime.cancel();
            }

            mPower = false;
            img_pause.setSelected(false);
            changePowerState();
            SeltazaUtil.showToast(getApplicationContext(), getResources().getString(R.string.power_off), Toast.LENGTH_LONG);
        }
        // Stop marks the pause button selected and shows 0 minutes.
        if (readBuf[1] == DataFrame.mStop){
            img_pause.setSelected(true);
            txt_time.setText("0");
        }
    }

    public void changePowerState(){
        // The power image's selected state mirrors mPower.
        img_power_on.setSelected(mPower);
    }

    private void setCountTime(){

        if(countTime!= null){
            countTime.cancel();
        }
        int min = 0 ;
        if(time_flag == true){
            min = Integer.parseInt(txt_time.getText().toString()) ;
        }else {
            min = currentTime;
        }
        countTime = new MyCountDownTimer(min*1000*60, 60*1000);
        countTime.start();
        time_flag = true;

    }
    /**
     * Ticks once a minute and keeps txt_time in whole minutes. When it finishes it sends POWER_OFF
     * through sendCmdOperation, so the usual connected check applies.
     */
    class MyCountDownTimer extends CountDownTimer{

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the full length at once. Example: 1,200,000 ms shows 20.
            txt_time.setText("" +  millisInFuture/(60*1000) );
        }

        @Override
        public void onFinish() {
            txt_time.setText("0");
            sendCmdOperation(DataFrame.Operation.POWER_OFF);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up, so a minute already begun still counts. Example: with 1,199,000 ms left
            // this gives 19 + 1 = 20.
            long minutes = millisUntilFinished/(60*1000)+1;
            txt_time.setText(""+  minutes  );
            txt_time.setTextColor(Color.WHITE);
        }
    }

    private void setFrmLayout(View currentLayout, int visibility){
        // Relies on View.VISIBLE, INVISIBLE and GONE being 0, 4 and 8. Adding 4 turns a VISIBLE
        // request into INVISIBLE for the other panels, and an INVISIBLE request into GONE. The
        // stretching panel adds 8, so it becomes GONE whenever a panel is shown. Passing INVISIBLE
        // shows no panel at all, which is how the menus are closed.
        auto_menu_frm.setVisibility(visibility + 4);
        auto_stretching_menu_frm.setVisibility(visibility + 8);
        special_menu_frm.setVisibility(visibility + 4);
        manual_menu_frm.setVisibility(visibility + 4);
        manual_second_menu_frm.setVisibility(View.GONE);
        manual_position_menu_layout.setVisibility(View.GONE);
        width_speed_layout.setVisibility(View.GONE);
        manual_width_layout.setVisibility(visibility + 4);
        manual_speed_layout.setVisibility(visibility + 4);
        pressure_menu_frm.setVisibility(visibility + 4);
        other_menu_frm.setVisibility(visibility + 4);
        pressure_second_menu_frm.setVisibility(visibility +4);
        other_second_menu_frm.setVisibility(View.GONE);
        // The requested panel is shown last, after the whole group was hidden.
        if(visibility != View.INVISIBLE)
            currentLayout.setVisibility(visibility);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any finger lift on a listened view closes the menus and drawer sub-panels before the
        // view's own action. Returning true consumes every touch, so these views get no click or
        // check handling.
        if(event.getAction() == MotionEvent.ACTION_UP ) {
            setFrmLayout(auto_menu_frm, View.INVISIBLE);
            left_time_layout.setVisibility(View.INVISIBLE);
            left_language_layout.setVisibility(View.INVISIBLE);

        }
        switch (v.getId()) {

            case R.id.img_back_up:
                backUp(event);
                break;
            case R.id.img_back_down:
                backDown(event);
                break;
            case R.id.img_leg_up:
                legUp(event);
                break;
            case  R.id.img_leg_down:
                legDown(event);
                break;
            case R.id.ckb_up:
                pointUp(event);
                break;
            case R.id.ckb_down:
                pointDown(event);
                break;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on both checking and unchecking, so most cases act on every tap and ignore
        // isChecked. Only the roller, heat and touch-sound cases use it.
        switch (buttonView.getId()){
            case R.id.left_btn_touch_sound:
                if(isChecked)
                    application.setTouchSoundSwitch(true);
                else
                    application.setTouchSoundSwitch(false);
                break;
            case R.id.ckb_stretching:
                // Shows the auto and stretching panels together. setCheckedTrueAndCmd only
                // highlights ckb_streching and starts the countdown, because it returns before
                // sending a command for that box.
                setFrmLayout(auto_stretching_menu_frm, View.VISIBLE);
                special_menu_frm.setVisibility(View.GONE);
                manual_menu_frm.setVisibility(View.INVISIBLE);
                setCheckedTrueAndCmd(ckb_streching, DataFrame.Operation.YOGA_STRETCHING);
                auto_menu_frm.setVisibility(View.VISIBLE);
                auto_stretching_menu_frm.setVisibility(View.VISIBLE);
                break;
            case R.id.ckb_fast_recovery:
                // Marks the auto group as last used, so reopening the auto menu keeps this
                // highlight.
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_recovery, DataFrame.Operation.FAST_RECOVERY);
                break;
            case R.id.ckb_pain_relief:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_relief,DataFrame.Operation.PAIN_RELIEF);
                break;
            case R.id.ckb_relaxation:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_relaxation, DataFrame.Operation.RELAXATION);
                break;
            case R.id.ckb_athlete:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_athlete, DataFrame.Operation.ATHLETE);
                break;
            case R.id.ckb_active_stretching:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_active_stretch,  DataFrame.Operation.ACTIVE_STRETCHING);
                // Stretching programs also highlight the stretching parent again after
                // setCheckedTrueAndCmd cleared it.
                ckb_streching.setSelected(true);
                break;
            case R.id.ckb_sv_chiro_stretching:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_sv_chiro_stretch, DataFrame.Operation.SV_CHIRO_STRETCHING);
                ckb_streching.setSelected(true);
                break;
            case R.id.ckb_dynamic_stretching:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_dynamic_stretch, DataFrame.Operation.DYNAMIC_STRETCHING);
                ckb_streching.setSelected(true);
                break;
            case R.id.ckb_music_sync:
                auto_btn_flag  = true;
                special_btn_flag = false;
                setCheckedTrueAndCmd(ckb_music_sync,  DataFrame.Operation.MUSIC_SYNC);
                break;
            case R.id.ckb_office:
                // Marks the special group as last used, so reopening the special menu keeps this
                // highlight.
                auto_btn_flag  = false;
                special_btn_flag = true;
                setCheckedTrueAndCmd(ckb_office, DataFrame.Operation.OFFICE_PERSON);
                break;
            case R.id.ckb_golfer:
                auto_btn_flag  = false;
                special_btn_flag = true;
                setCheckedTrueAndCmd(ckb_golfer, DataFrame.Operation.GOLFER);
                break;
            case R.id.ckb_senior_mode:
                auto_btn_flag  = false;
                special_btn_flag = true;
                setCheckedTrueAndCmd(ckb_senior, DataFrame.Operation.SENIOR_MODE);
                break;
            case R.id.ckb_sport:
                auto_btn_flag  = false;
                special_btn_flag = true;
                setCheckedTrueAndCmd(ckb_sport, DataFrame.Operation.DYNAMIC_SPORT);
                break;
            case R.id.ckb_mode:
                // Shows the mode sub-panel inside the manual menu and selects the mode tab.
                setFrmLayout(manual_second_menu_frm, View.VISIBLE);
                special_menu_frm.setVisibility(View.GONE);
                manual_menu_frm.setVisibility(View.VISIBLE);
                setManualChecked((CheckBox) buttonView);
                break;
            case R.id.ckb_position:
                // The position tab opens only after some mode has been picked.
                if(!mode_flag) return;
                setFrmLayout(manual_position_menu_layout, View.VISIBLE);
                special_menu_frm.setVisibility(View.GONE);
                manual_menu_frm.setVisibility(View.VISIBLE);
                setManualChecked((CheckBox) buttonView);
                break;
            case R.id.ckb_width:
                // Width needs a mode that is not a knead mode. Opening the width panel always
                // sends WIDTH_MIDDLE, but width_flag keeps its step, so the cycle button's next
                // press continues from its own position.
                if(!mode_flag || knead_flag) return;
                ckb_width_second.setSelected(true);
                setFrmLayout(width_speed_layout, View.VISIBLE);
                special_menu_frm.setVisibility(View.GONE);
                manual_width_layout.setVisibility(View.VISIBLE);
                manual_menu_frm.setVisibility(View.VISIBLE);
                setManualChecked((CheckBox) buttonView);
                sendCmdOperation(DataFrame.Operation.WIDTH_MIDDLE);
                break;
            case R.id.ckb_width_second:
                // Width cycle from the initial 3: send WIDE and go to 1, then NARROW and go to 2,
                // then MIDDLE and go to 3, and repeat.
                switch (width_flag){
                    case 1:
                        ckb_width_second.setText(getResources().getString(R.string.txt_narrow));
                        width_flag ++;
                        sendCmdOperation(DataFrame.Operation.WIDTH_NARROW);
                        break;
                    case 2:
                        ckb_width_second.setText(getResources().getString(R.string.txt_middle));
                        sendCmdOperation(DataFrame.Operation.WIDTH_MIDDLE);
                        width_flag ++;
                        break;
                    case 3:
                        ckb_width_second.setText(getResources().getString(R.string.txt_wide));
                        sendCmdOperation(DataFrame.Operation.WIDTH_WIDE);
                        width_flag = 1;
                        break;
                }
                break;
            case R.id.ckb_speed:
                // Speed needs a mode other than shiatsu. Opening the speed panel always sends
                // SPEED_TWO and leaves speed_flag unchanged.
                if(!mode_flag || shiatsu_flag) return;
                ckb_speed_second.setSelected(true);
                setFrmLayout(width_speed_layout, View.VISIBLE);
                special_menu_frm.setVisibility(View.GONE);
                manual_speed_layout.setVisibility(View.VISIBLE);
                manual_menu_frm.setVisibility(View.VISIBLE);
                setManualChecked((CheckBox) buttonView);
                sendCmdOperation(DataFrame.Operation.SPEED_TWO);
                break;
            case R.id.ckb_speed_second:
                // Speed cycle from the initial 3: send SPEED_THREE and go to 1, then SPEED_ONE and
                // go to 2, then SPEED_TWO and go to 3.
                switch (speed_flag){
                    case 1:
                        ckb_speed_second.setText(getResources().getString(R.string.txt_speed_low));
                        speed_flag++;
                        sendCmdOperation(DataFrame.Operation.SPEED_ONE);
                        break;
                    case  2:
                        ckb_speed_second.setText(getResources().getString(R.string.txt_middle));
                        sendCmdOperation(DataFrame.Operation.SPEED_TWO);
                        speed_flag ++;
                        break;
                    case 3:
                        ckb_speed_second.setText(getResources().getString(R.string.txt_speed_high));
                        sendCmdOperation(DataFrame.Operation.SPEED_THREE);
                        speed_flag = 1;
                        break;
                }
                break;
            case R.id.ckb_overall:
                // Overall, partial and fixed point are kept exclusive by hand before the matching
                // range command is sent.
                ckb_overall.setSelected(true);
                ckb_partial.setSelected(false);
                ckb_fixed_point.setSelected(false);
                sendCmdOperation(DataFrame.Operation.FULL_BODY);
                break;
            case R.id.ckb_partial:
                ckb_overall.setSelected(false);
                ckb_partial.setSelected(true);
                ckb_fixed_point.setSelected(false);
                sendCmdOperation(DataFrame.Operation.PARTIAL);
                break;
            case R.id.ckb_fixed_point:
                ckb_overall.setSelected(false);
                ckb_partial.setSelected(false);
                ckb_fixed_point.setSelected(true);
                sendCmdOperation(DataFrame.Operation.FIXED_POINT);
                break;
            case R.id.ckb_knead:
                // Each mode case sets the three guards, enables the width or speed tab that fits
                // the mode, sends the mode through setModeChecked and starts the session countdown
                // again.
                mode_flag = true;
                knead_flag = true;
                shiatsu_flag = false;
                ckb_width.setEnabled(false);
                ckb_speed.setEnabled(true);
                setModeChecked(ckb_knead, DataFrame.Operation.KNEAD);
                setCountTime();
                break;
            case R.id.ckb_tap:
                mode_flag = true;
                knead_flag = false;
                shiatsu_flag = false;
                ckb_width.setEnabled(true);
                ckb_speed.setEnabled(true);
                setModeChecked(ckb_tap, DataFrame.Operation.TAP);
                setCountTime();
                break;
            case R.id.ckb_knock:
                mode_flag = true;
                knead_flag = false;
                shiatsu_flag = false;
                ckb_width.setEnabled(true);
                ckb_speed.setEnabled(true);
                setModeChecked(ckb_knock, DataFrame.Operation.KNOCK);
                setCountTime();
                break;
            case  R.id.ckb_knead_tap:
                mode_flag = true;
                knead_flag = true;
                shiatsu_flag = false;
                ckb_width.setEnabled(false);
                ckb_speed.setEnabled(true);
                setModeChecked(ckb_knead_tap, DataFrame.Operation.KNEAD_TAP);
                setCountTime();
                break;
            case R.id.ckb_shiatsu:
                mode_flag = true;
                knead_flag = false;
                shiatsu_flag = true;
                ckb_width.setEnabled(true);
                ckb_speed.setEnabled(false);
                setModeChecked(ckb_shiatsu, DataFrame.Operation.SHIATSU);
                setCountTime();
                break;
            case R.id.ckb_roller:
                // The roller turns on only when the box is checked and the link is connected.
                // Unchecking, or checking while disconnected, sends ROLLER_OFF instead, and
                // sendCmd drops that with a toast when disconnected. Turning on sets the step to
                // 1, so the next cycle press sends ROLLER_SLOW_ON.
                if(isChecked && mBluetoothServiceState == BTService.STATE_CONNECTED){
                    sendCmdOperation(DataFrame.Operation.ROLLER_FAST_ON);
                    setCountTime();
                    roller_fast_flag = 1;
                    ckb_roller_second.setSelected(true);
                    pressure_second_menu_frm.setVisibility(View.GONE);
                    other_second_menu_frm.setVisibility(View.VISIBLE);
                }else{
                    sendCmdOperation(DataFrame.Operation.ROLLER_OFF);
                    pressure_second_menu_frm.setVisibility(View.GONE);
                    other_second_menu_frm.setVisibility(View.INVISIBLE);
                }
                ckb_roller.setSelected(isChecked);
                break;
            case R.id.ckb_roller_second:
                // Toggles between fast and slow. The label and command follow the step being left.
                switch (roller_fast_flag){
                    case 0:
                        roller_fast_flag++;
                        ckb_roller_second.setText(getResources().getString(R.string.txt_roller_fast));
                        sendCmdOperation(DataFrame.Operation.ROLLER_FAST_ON);
                        break;
                    case 1:
                        roller_fast_flag--;
                        ckb_roller_second.setText(getResources().getString(R.string.txt_roller_slow));
                        sendCmdOperation(DataFrame.Operation.ROLLER_SLOW_ON);
                        break;
                }
                break;
            case R.id.ckb_heating:
                // Heat boxes send on or off according to isChecked and close both second-level
                // panels.
                if(isChecked){
                    sendCmdOperation(DataFrame.Operation.HEAT_WAIST_ON);
                }else{
                    sendCmdOperation(DataFrame.Operation.HEAT_WAIST_OFF);
                }
                ckb_heating.setSelected(isChecked);
                pressure_second_menu_frm.setVisibility(View.GONE);
                other_second_menu_frm.setVisibility(View.INVISIBLE);
                break;
            case R.id.ckb_leg_heating:
                if(isChecked){
                    sendCmdOperation(DataFrame.Operation.HEAT_LEG_ON);
                }else{
                    sendCmdOperation(DataFrame.Operation.HEAT_LEG_OFF);
                }
                ckb_leg_heat.setSelected(isChecked);
                pressure_second_menu_frm.setVisibility(View.GONE);
                other_second_menu_frm.setVisibility(View.INVISIBLE);
                break;
            case R.id.ckb_air_upper:
                // Upper, waist and lower send AIR_STOP before starting the new area; full body
                // does not.
                sendCmdOperation(DataFrame.Operation.AIR_STOP);
                setAirPressureCmd(ckb_air_upper, DataFrame.Operation.AIR_UPPER);
                break;
            case R.id.ckb_air_full:
                setAirPressureCmd(ckb_air_full, DataFrame.Operation.AIR_WHOLE);
                break;
            case R.id.ckb_air_waist:
                sendCmdOperation(DataFrame.Operation.AIR_STOP);
                setAirPressureCmd(ckb_air_waist, DataFrame.Operation.AIR_WAIST_BACK);
                break;
            case R.id.ckb_air_lower:
                sendCmdOperation(DataFrame.Operation.AIR_STOP);
                setAirPressureCmd(ckb_air_lower, DataFrame.Operation.AIR_LOWER);
                break;
            case R.id.ckb_air_pressure_second:
                // Intensity cycle. From 4, as set by setAirPressureCmd, presses send high (4),
                // highest (5), lowest (1), low (2) and middle (3), and then start over at 4.
                switch (air_intensity_flag){
                    case 1:
                        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_lowest));
                        sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_1);
                        air_intensity_flag++;
                        break;
                    case 2:
                        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_low));
                        sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_2);
                        air_intensity_flag++;
                        break;
                    case 3:
                        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_middle));
                        sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_3);
                        air_intensity_flag++;
                        break;
                    case 4:
                        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_high));
                        sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_4);
                        air_intensity_flag++;
                        break;
                    case 5:
                        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_Highest));
                        sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_5);
                        air_intensity_flag = 1;
                        break;
                }
                break;
        }

        boolean playTouchSound= ((buttonView.getId() == R.id.ckb_stretching) |                 //pay attention to "|" not "||"
                (buttonView.getId() == R.id.ckb_fast_recovery) | (buttonView.getId() == R.id.ckb_pain_relief)
                |( buttonView.getId() == R.id.ckb_relaxation) | (buttonView.getId() == R.id.ckb_athlete)
                | (buttonView.getId() == R.id.ckb_music_sync)
                |(buttonView.getId() == R.id.ckb_active_stretching) | (buttonView.getId() == R.id.ckb_sv_chiro_stretching)
                |(buttonView.getId() == R.id.ckb_dynamic_stretching) | (buttonView.getId() == R.id.ckb_office)
                |(buttonView.getId() == R.id.ckb_golfer) | (buttonView.getId() == R.id.ckb_senior_mode)
                |(buttonView.getId() == R.id.ckb_sport) | (buttonView.getId() == R.id.ckb_mode)
                | (buttonView.getId() == R.id.ckb_position) | (buttonView.getId() == R.id.ckb_width)
                | (buttonView.getId() == R.id.ckb_speed) | (buttonView.getId() == R.id.ckb_overall)
                | (buttonView.getId() == R.id.ckb_partial) | (buttonView.getId() == R.id.ckb_fixed_point)
                | (buttonView.getId() == R.id.ckb_air_full) | (buttonView.getId() == R.id.ckb_air_upper)
                |(buttonView.getId() == R.id.ckb_air_waist) | (buttonView.getId() == R.id.ckb_air_lower)
                |(buttonView.getId() == R.id.ckb_roller) | (buttonView.getId() == R.id.ckb_heating)
                |(buttonView.getId() == R.id.ckb_leg_heating) );
        if(playTouchSound) SeltazaUtil.performTouchSound(MainActivity.this);
    }

    public void setManualChecked(CheckBox btn){
        // Clears all four manual tabs before selecting btn, so exactly one is selected afterwards.
        ckb_mode.setSelected(false);
        ckb_position.setSelected(false);
        ckb_width.setSelected(false);
        ckb_speed.setSelected(false);
        btn.setSelected(true);
    }
    public void setModeChecked(CheckBox btn, DataFrame.Operation cmd){
        // Clears all five mode boxes, selects btn and then sends cmd.
        ckb_knock.setSelected(false);
        ckb_tap.setSelected(false);
        ckb_knead_tap.setSelected(false);
        ckb_shiatsu.setSelected(false);
        ckb_knead.setSelected(false);
        btn.setSelected(true);
        sendCmdOperation(cmd);
    }
    public void setCheckedTrueAndCmd(CheckBox ckb, DataFrame.Operation cmd){
        // Clears every auto, stretching and special highlight before selecting ckb. The countdown
        // is started before sending, so the timer runs even if sendCmd drops the frame while
        // disconnected. Nothing is sent for ckb_streching.
        ckb_yoga.setSelected(false);
        ckb_recovery.setSelected(false);
        ckb_relief.setSelected(false);
        ckb_relaxation.setSelected(false);
        ckb_athlete.setSelected(false);
        ckb_active_stretch.setSelected(false);
        ckb_sv_chiro_stretch.setSelected(false);
        ckb_dynamic_stretch.setSelected(false);
        ckb_music_sync.setSelected(false);
        ckb_streching.setSelected(false);

        ckb_office.setSelected(false);
        ckb_golfer.setSelected(false);
        ckb_senior.setSelected(false);
        ckb_sport.setSelected(false);
        ckb.setSelected(true);
        setCountTime();
        if(ckb == ckb_streching) {
            Log.d(TAG, "ckb==ckb_streching");
            return;
        }
        sendCmdOperation(cmd);
    }

    public void setAirPressureCmd(CheckBox ckb, DataFrame.Operation cmd){
        // Choosing an area resets the intensity label to middle and the step to 4, selects only
        // this area, shows the intensity panel and then sends the area command.
        ckb_air_pressure_second.setText(getResources().getString(R.string.txt_middle));
        ckb_air_pressure_second.setSelected(true);
        air_intensity_flag = 4;
        ckb_air_lower.setSelected(false);
        ckb_air_waist.setSelected(false);
        ckb_air_full.setSelected(false);
        ckb_air_upper.setSelected(false);
        ckb.setSelected(true);
        pressure_second_menu_frm.setVisibility(View.VISIBLE);
        sendCmdOperation(cmd);
    }

    public  void setTextColor(Button button, boolean flag){
        // Resets the five menu buttons to unselected and black, then sets the given button's
        // selected state to flag and turns its text blue when flag is true. A button outside the
        // five, such as the zero-gravity button, can be passed too.
        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_auto);
        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_special);
        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_manual);
        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_pressure);
        SeltazaUtil.setTextBlackColor(getBaseContext(), btn_other);
        btn_auto.setSelected(false);
        btn_special.setSelected(false);
        btn_manual.setSelected(false);
        btn_pressure.setSelected(false);
        btn_other.setSelected(false);
        button.setSelected(flag);
        if (flag)
        {
            SeltazaUtil.setTextBlueColor(getBaseContext(), button);
        }
    }

    protected void setSpeed(byte state_byte)
    {
        // Reads two 2-bit levels from byte 7: bits 0-1, and bits 2-3 with bit 3 worth 2 and bit 2
        // worth 1. It shows the larger of the two. Example: 0x06 gives 2 from bit 1 and 1 from bit
        // 2, so level 2 is shown.
        int state  , speedLevel_one,speedLevel_two;
        speedLevel_one = (state_byte >> 0 & 1)*1 + (state_byte >>1 &1)* 2;
        speedLevel_two = (state_byte >> 3&1)*2 +(state_byte >>2&1)*1;
        if(speedLevel_two>speedLevel_one){
            state = speedLevel_two;
        }
        else {
            state = speedLevel_one;
        }
        switch (state){
            case 0:
                img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_state_speed_strength_off));
                break;
            case 1:
                img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_speed_leve1));
                break;
            case 2:
                img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_speed_leve2));
                break;
            case 3:
                img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_speed_leve3));
                break;
        }
    }
    protected void setLegHeatVisible(byte state_bit){
        byte img_leg_heat_flag;
        // Bit 6 of byte 4 shows or hides the leg heat icon.
        img_leg_heat_flag   = (byte) (state_bit >> 6 & 1) ;
        if(img_leg_heat_flag ==1){
            img_leg_heat.setVisibility(View.VISIBLE);
        }else {
            img_leg_heat.setVisibility(View.INVISIBLE);
        }
    }

    protected void setStrength(byte data){
        // Bits 4 (worth 1) and 5 (worth 2) of byte 4 give a level from 0 to 3; for example 0x30
        // gives 3. checkState handles byte 6 after byte 4, so byte 6 may replace this icon within
        // the same frame.
        int system_pressure_level;
        system_pressure_level   = (data >> 4 & 1)*1 +(data >>5&1)*2;
        Log.d(TAG, "strength 4th img is" + system_pressure_level);
        switch (system_pressure_level){
            case 0:
                Log.d(TAG, "img state strenght" + img_state_strength + " mipmap " + R.mipmap.img_state_speed_strength_off);
                img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_state_speed_strength_off));
                break;
            case 1:
                img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_speed_leve1));
                break;
            case 2:
                img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_strength_state2));
                break;
            case 3:
                img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_speed_leve2));
                break;
        }
    }
    protected void setMachinePosition(byte state_byte){
        // Builds a 4-bit value from bits 0-3 of byte 8 and lights one region: 0 for the hips, 3
        // for waist11/12, 4 for waist21/22, 6 for back1/12, 7 for back21/22 and 8 for the neck.
        // Other values leave the images as they were. Example: 0x06 has bits 1 and 2 set, so 2 + 4
        // = 6.
        byte waist_flag;
        byte hip_flag;
        byte other_flag ;
        byte other_flag_second;
        int state_waist;

        waist_flag        = (byte) (state_byte >> 0 & 1) ;
        hip_flag        = (byte) (state_byte >> 1 & 1) ;
        other_flag        = (byte) (state_byte >> 2 & 1) ;
        other_flag_second = (byte) (state_byte >>3 &1);
        state_waist  =  waist_flag*1 + hip_flag*2 +other_flag *4 + other_flag_second*8 ;
        switch (state_waist){
            case 0:
                setImg(img_hips1,R.mipmap.img_hips_one_on);
                setImg(img_hips2,R.mipmap.img_hips_two_on);

                setImg(img_waist11, R.mipmap.img_waist_one_off);
                setImg(img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(img_waist21, R.mipmap.img_waist_two_off);
                setImg(img_waist22, R.mipmap.img_waist_two_right_off);

                setImg(img_back1, R.mipmap.img_back_one_off);
                setImg(img_back12,R.mipmap.img_back_one_left_off);
                setImg(img_back21, R.mipmap.img_back_two_off);
                setImg(img_back22,R.mipmap.img_back_two_right_off);

                setImg(img_neck11, R.mipmap.img_neck_off);
                setImg(img_neck12, R.mipmap.img_neck_right_off);
                break;
            case 3:
                setImg(img_waist11, R.mipmap.img_waist_one_on);
                setImg(img_waist12, R.mipmap.img_waist_one_right_on);
                setImg(img_waist21, R.mipmap.img_waist_two_off);
                setImg(img_waist22, R.mipmap.img_waist_two_right_off);

                setImg(img_back1, R.mipmap.img_back_one_off);
                setImg(img_back12,R.mipmap.img_back_one_left_off);
                setImg(img_back21, R.mipmap.img_back_two_off);
                setImg(img_back22,R.mipmap.img_back_two_right_off);

                setImg(img_hips1,R.mipmap.img_hips_one_off);
                setImg(img_hips2,R.mipmap.img_hips_two_off);

                setImg(img_neck11, R.mipmap.img_neck_off);
                setImg(img_neck12, R.mipmap.img_neck_right_off);
                break;
            case 4:
                setImg(img_waist21, R.mipmap.img_waist_two_on);
                setImg(img_waist22, R.mipmap.img_waist_two_right_on);
                setImg(img_waist11, R.mipmap.img_waist_one_off);
                setImg(img_waist12, R.mipmap.img_waist_one_right_off);

                setImg(img_back1, R.mipmap.img_back_one_off);
                setImg(img_back12,R.mipmap.img_back_one_left_off);
                setImg(img_back21, R.mipmap.img_back_two_off);
                setImg(img_back22,R.mipmap.img_back_two_right_off);

                setImg(img_hips1,R.mipmap.img_hips_one_off);
                setImg(img_hips2,R.mipmap.img_hips_two_off);

                setImg(img_neck11, R.mipmap.img_neck_off);
                setImg(img_neck12, R.mipmap.img_neck_right_off);
                break;
            case 6:
                setImg(img_back1, R.mipmap.img_back_one_on);
                setImg(img_back12, R.mipmap.img_back_one_left_on);
                setImg(img_waist11, R.mipmap.img_waist_one_off);
                setImg(img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(img_waist21, R.mipmap.img_waist_two_off);
                setImg(img_waist22, R.mipmap.img_waist_two_right_off);

                setImg(img_back21, R.mipmap.img_back_two_off);
                setImg(img_back22, R.mipmap.img_back_two_right_off);

                setImg(img_hips1,R.mipmap.img_hips_one_off);
                setImg(img_hips2,R.mipmap.img_hips_two_off);

                setImg(img_neck11, R.mipmap.img_neck_off);
                setImg(img_neck12, R.mipmap.img_neck_right_off);
                break;
            case 7:
                setImg(img_back21, R.mipmap.img_back_two_on);
                setImg(img_back22, R.mipmap.img_back_two_right_on);
                setImg(img_waist11, R.mipmap.img_waist_one_off);
                setImg(img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(img_waist21, R.mipmap.img_waist_two_off);
                setImg(img_waist22, R.mipmap.img_waist_two_right_off);

                setImg(img_back1, R.mipmap.img_back_one_off);
                setImg(img_back12, R.mipmap.img_back_one_left_off);

                setImg(img_hips1,R.mipmap.img_hips_one_off);
                setImg(img_hips2,R.mipmap.img_hips_two_off);

                setImg(img_neck11, R.mipmap.img_neck_off);
                setImg(img_neck12, R.mipmap.img_neck_right_off);
                break;
            case 8:
                setImg(img_neck11, R.mipmap.img_neck_on);
                setImg(img_neck12, R.mipmap.img_neck_right_on);

                setImg(img_waist11, R.mipmap.img_waist_one_off);
                setImg(img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(img_waist21, R.mipmap.img_waist_two_off);
                setImg(img_waist22, R.mipmap.img_waist_two_right_off);

                setImg(img_back21, R.mipmap.img_back_two_off);
                setImg(img_back22, R.mipmap.img_back_two_right_off);

                setImg(img_back1, R.mipmap.img_back_one_off);
                setImg(img_back12, R.mipmap.img_back_one_left_off);

                setImg(img_hips1,R.mipmap.img_hips_one_off);
                setImg(img_hips2,R.mipmap.img_hips_two_off);
        }
    }

    protected void setWidth(byte state_byte){
        int width_level;
        // Bits 4 (worth 1) and 5 (worth 2) of byte 9 give the width state: 0 off, 1 wide, 2
        // middle, 3 narrow. Example: 0x20 gives 2, which shows middle.
        width_level   = (state_byte >> 4 & 1)*1 +(state_byte >>5&1)*2;
        switch (width_level){
            case 0:
                img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_width_state_off));
                break;
            case 1:
                img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_width_wide));
                break;
            case 2:
                img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_width_middle));
                break;
            case 3:
                img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.img_width_narrow));
                break;
        }
    }

    public void backUp(MotionEvent event){
        // Moves only while held: press sends BACK_UP and release sends BACK_STOP. Only ACTION_DOWN
        // and ACTION_UP are acted on.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            img_back_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.BACK_UP);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            sendCmdOperation(DataFrame.Operation.BACK_STOP);
            img_back_up.setSelected(false);
        }
    }

    public void backDown(MotionEvent event){
        // Same hold-to-move pattern as backUp, sending BACK_DOWN and then BACK_STOP.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            img_back_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.BACK_DOWN);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            sendCmdOperation(DataFrame.Operation.BACK_STOP);
            img_back_down.setSelected(false);
        }
    }
    public void legUp(MotionEvent event){
        // Hold to raise the leg rest: LEG_UP on press and LEG_STOP on release.
        if(event.getAction() == MotionEvent.ACTION_DOWN){

            img_leg_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.LEG_UP);
        }else if(event.getAction() == MotionEvent.ACTION_UP){

            img_leg_up.setSelected(false);
            sendCmdOperation(DataFrame.Operation.LEG_STOP);
        }
    }
    public void legDown(MotionEvent event){
        // Hold to lower the leg rest: LEG_DOWN on press and LEG_STOP on release.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            img_leg_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.LEG_DOWN);
        }else if(event.getAction() == MotionEvent.ACTION_UP ){
            img_leg_down.setSelected(false);
            sendCmdOperation(DataFrame.Operation.LEG_STOP);
        }
    }
    public void pointUp(MotionEvent event){
        // Hold to move the point up: POINT_UP on press and POINT_STOP on release.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ckb_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.POINT_UP);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            ckb_up.setSelected(false);
            sendCmdOperation(DataFrame.Operation.POINT_STOP);
        }
    }
    public void pointDown(MotionEvent event){
        // Hold to move the point down: POINT_DOWN on press and POINT_STOP on release.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ckb_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.POINT_DOWN);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            ckb_down.setSelected(false);
            sendCmdOperation(DataFrame.Operation.POINT_STOP);
        }
    }


    /**
     * Dispatches BTService broadcasts by BUNDLE_TYPE. A receiver registered with registerReceiver
     * runs on the main thread, so ensureFeedBack's 50 ms wait and all UI updates happen there.
     */
    public class BluetoothServiceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.btservice.receiver".equals(intent.getAction())){
                Bundle bundle = intent.getExtras();
                switch (bundle.getInt(BTService.BUNDLE_TYPE)) {
                    case BT_STATE_CHANGE:
                        // Updates the shared state that sendCmd checks before writing. Any state
                        // other than connected clears the Bluetooth button highlight.
                        mBluetoothServiceState = bundle.getInt("state");
                        if(mBluetoothServiceState == BTService.STATE_CONNECTED){
                            SeltazaUtil.showToast(MainActivity.this, "bluetooth connected", Toast.LENGTH_LONG);
                            btn_bluetooth.setSelected(true);
                            SeltazaUtil.setTextBlueColor(getBaseContext(), btn_bluetooth);
                        }else{
                            btn_bluetooth.setSelected(false);
                            SeltazaUtil.setTextBlackColor(getBaseContext(), btn_bluetooth);
                        }
                        break;
                    case MSG_READ:
                        // Only the first length bytes of buffer are meaningful, and that count is
                        // passed on to ensureFeedBack.
                        byte[] readBuf = bundle.getByteArray("buffer");
                        int length = bundle.getInt("length");
                        Log.d(TAG, "read: length=" + length + "   " + SeltazaUtil.bytesToHexString(readBuf,length));
                        ensureFeedBack(readBuf,length);
                        break;
                    case MSG_WRITE_CMD:
                        byte[] writeBuff = bundle.getByteArray("buffer");
                        // Records the frame just written, so the next F2 reply can be compared
                        // with it.
                        mSendData = SeltazaUtil.bytesToHexStrings(writeBuff, writeBuff.length);
                        break;
                    case MESSAGE_TOAST:
                        String display = bundle.getString("toast");
                        break;
                    case MSG_DEVICE_NAME:
                        String mConnectedDeviceName = bundle.getString("device_name");
                        break;
                }
            }
        }

   }
}
