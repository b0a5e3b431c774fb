/*
 * Turns an Operation into a three-byte command frame: the fixed address byte, the operation's
 * one-byte code, and that code's bitwise complement. The byte constants hold one code per
 * operation; getDataFrame picks the code through a switch, stores it in the shared static
 * mCommand, then builds a new array from it. Two Operation values have no code, and getDataFrame
 * throws for them.
 */
package seltaza.com.a7912e_drawerlayout.protocal;

public class DataFrame {
    /**
     * First byte of every frame. The (byte) casts are needed because Java bytes are signed:
     * literals above 0x7F, such as 0xF1, do not fit without them and are stored as negatives (0xF1
     * is -15).
     */
    public static final byte mAddress = (byte) 0xF1;
    //电源操作
    public static final byte mPower_On = (byte) 0x10;
    public static final byte mPower_off = (byte) 0x11;
    public static final byte mStop = (byte) 0x12;
    //程序按钮
    public static final byte mYoga_Stretching_On = (byte) 0x24;
    public static final byte mPain_Relief_On = (byte)0x22;
    public static final byte mFast_Recovery_On = (byte)0x20;
    /**
     * Codes are not ordered by group; each constant in this class has a value no other constant
     * shares, so the middle frame byte alone identifies the operation.
     */
    public static final byte mActive_Stretching_On = (byte)0x96;
    public static final byte mSV_Chiro_Stretching_On = (byte)0x97;
    public static final byte mDynamic_Stretching_On = (byte)0x98;
    public static final byte mDynamic_Sport_On  = (byte) 0x95;
    public static final byte mRelaxation_On = (byte)0x1E;
    public static final byte mOffice_On = (byte)0x91;
    public static final byte mAthlete_On = (byte)0x94;
    public static final byte mGolfer_On = (byte)0x92;
    public static final byte mMusic_On = (byte)0x2E;
    public static final byte mSenior_Mode_On = (byte)0x93;
    public static final byte mKnead = (byte)0x32;
    public static final byte mTap = (byte) 0x34;
    public static final byte mKnock = (byte) 0x36;
    public static final byte mKnead_Tap = (byte) 0x3A;
    public static final byte mShiatsu = (byte) 0x38;
    //模式按钮
    public static final byte mFull_body = (byte) 0x41; //全身
    public static final byte mPartial = (byte) 0x42; //局部
    public static final byte mFixed_point = (byte)0x45;  //定点
    public static final byte mPoint_up = (byte)0x46;
    public static final byte mPoint_down = (byte)0x47;
    public static final byte mPoint_stop = (byte)0x48;
    //机头宽度
    public static final byte mWidth_Wide = (byte) 0x4C; //机头宽度（宽）
    public static final byte mWidth_Middle = (byte) 0x4D;
    public static final byte mWidth_Narrow = (byte) 0x4E;

    /**
     * Only three speed codes exist, while Operation lists five speeds.
     */
    public static final byte mSpeed_one = (byte)0x50;
    public static final byte mSpeed_two = (byte)0x51;
    public static final byte mSpeed_three = (byte)0x52;

    public static final byte mRoller_fast = (byte)0xCE;
    public static final byte mRoller_slow = (byte)0xCC;
    public static final byte mRoller_off = (byte)0xCB;

    public static final byte mHeat_on = (byte)0x7A;
    public static final byte mHeat_off = (byte)0x7B;

    public static final byte mLeg_Heating_On = (byte) 0x78;
    public static final byte mLeg_Heating_Off = (byte) 0x79;

    //零地重力模式
    public static final byte mZero1 = (byte)0xA9;
    public static final byte mZero2 = (byte)0xA8;
    public static final byte mZero3 = (byte)0x8C;
    public static final byte mZero_off = (byte)0x8D;

    /**
     * The five timer codes run consecutively from 0xC1 to 0xC5 in declaration order.
     */
    public static final byte mTime_ten = (byte)0xC1;//time 10 minute
    public static final byte mTime_twenty = (byte)0xC2;
    public static final byte mTime_thirty = (byte)0xC3;
    public static final byte mTime_forty_five = (byte)0xC4;
    public static final byte mTime_sixty = (byte)0xC5;

    public static final byte mShoulder_up = (byte) 0x5C;
    public static final byte mShoulder_down = (byte) 0x5D;
    public static final byte mShoulder_stop = (byte) 0x5E;


    /**
     * Within this group the codes do not follow declaration order: down is 0x83, up 0x84, stop
     * 0x85.
     */
    public static final byte mBack_up = (byte)0x84;
    public static final byte mBack_down = (byte)0x83;
    public static final byte mBack_stop = (byte)0x85;


    public static final byte mLeg_up = (byte)0x80;
    public static final byte mLeg_down = (byte)0x81;
    public static final byte mLeg_stop = (byte)0x82;

    public static final byte mAir_whole = (byte)0x60;//全身气囊
    public static final byte mAir_upper = (byte) 0x64; //上半身气囊
    public static final byte mAir_waist_back = (byte) 0x68;
    public static final byte mAir_lower = (byte) 0x6C;
    public static final byte mAir_stop = (byte)0x6E;

    /**
     * Strength level n maps to 0x6F + n, so level 1 is 0x70 and level 5 is 0x74.
     */
    public static final byte mAir_strength_1 = (byte)0x70;
    public static final byte mAir_strength_2 = (byte)0x71;
    public static final byte mAir_strength_3 = (byte)0x72;
    public static final byte mAir_strength_4= (byte)0x73;
    public static final byte mAir_strength_5 = (byte)0x74;

    /**
     * Written by every getDataFrame call just before the frame is built; being public and static,
     * it holds the code of the most recent call from any caller.
     */
    public static byte mCommand;

    /**
     * The switch in getDataFrame matches constants by name, so declaration order and ordinals do
     * not affect the frame.
     */
    public static enum  Operation {
        POWER_ON,POWER_STOP,POWER_OFF,  //Power
        ACTIVE_STRETCHING,SV_CHIRO_STRETCHING,DYNAMIC_STRETCHING, MUSIC_SYNC, FAST_RECOVERY, PAIN_RELIEF, YOGA_STRETCHING, //sports program
        ATHLETE,  RELAXATION,OFFICE_PERSON,GOLFER,DYNAMIC_SPORT,SENIOR_MODE,//Body training course
        KNEAD, TAP, KNOCK, KNEAD_TAP, SHIATSU,
        FULL_BODY, PARTIAL,  //choose body
        FIXED_POINT, POINT_UP, POINT_DOWN, POINT_STOP,

        //width
        WIDTH_NARROW, WIDTH_MIDDLE, WIDTH_WIDE,
        SHOULDER_UP,SHOULDER_DOWN,SHOULDER_STOP,
        /**
         * SPEED_FOUR and SPEED_FIVE have no matching constant and reach the default branch of
         * getDataFrame.
         */
        SPEED_ONE,SPEED_TWO,SPEED_THREE,SPEED_FOUR,SPEED_FIVE,
        AIR_WHOLE,AIR_UPPER,AIR_WAIST_BACK,AIR_LOWER,AIR_STOP,
        AIR_STRENGTH_1,AIR_STRENGTH_2,AIR_STRENGTH_3,AIR_STRENGTH_4,AIR_STRENGTH_5,
        ROLLER_FAST_ON,ROLLER_SLOW_ON,ROLLER_OFF,
        HEAT_WAIST_ON,HEAT_WAIST_OFF,HEAT_LEG_ON,HEAT_LEG_OFF,
        BACK_UP,BACK_DOWN,BACK_STOP,
        LEG_UP,LEG_DOWN,LEG_STOP,
        ZERO3,ZERO_OFF,ZERO2,ZERO1, TIMER_10, TIME_20, TIME_30,TIMER_45,TIMER_60
    };

    /**
     * Example: POWER_ON sets mCommand to 0x10, and the frame is {0xF1, 0x10, 0xEF}. HEAT_WAIST_ON
     * gives {0xF1, 0x7A, 0x85}.
     */
    public static byte[] getDataFrame(Operation op){
        // Switching on a null enum throws NullPointerException before any case runs.
        switch (op){
            case POWER_ON :  mCommand = mPower_On; break;
            case POWER_OFF:  mCommand = mPower_off; break;
            case POWER_STOP: mCommand = mStop;break;
            case YOGA_STRETCHING: mCommand = mYoga_Stretching_On ;break;
            case ACTIVE_STRETCHING: mCommand = mActive_Stretching_On ;break;
            case SV_CHIRO_STRETCHING: mCommand = mSV_Chiro_Stretching_On ;break;
            case DYNAMIC_STRETCHING: mCommand = mDynamic_Stretching_On ;break;
            case FAST_RECOVERY: mCommand = mFast_Recovery_On ;break;
            case PAIN_RELIEF: mCommand = mPain_Relief_On ;break;
            case ATHLETE: mCommand = mAthlete_On ;break;
            case RELAXATION: mCommand = mRelaxation_On ;break;
            case OFFICE_PERSON: mCommand = mOffice_On ;break;
            case GOLFER: mCommand = mGolfer_On ;break;
            case DYNAMIC_SPORT: mCommand = mDynamic_Sport_On ;break;
            case MUSIC_SYNC: mCommand = mMusic_On ;break;
            case SENIOR_MODE: mCommand = mSenior_Mode_On ;break;
            case KNEAD: mCommand = mKnead ;break;
            case KNOCK: mCommand = mKnock ;break;
            case KNEAD_TAP: mCommand = mKnead_Tap ;break;
            case TAP: mCommand = mTap ;break;
            case SHIATSU: mCommand = mShiatsu ;break;
            case FULL_BODY: mCommand = mFull_body ;break;
            case PARTIAL: mCommand = mPartial ;break;
            case FIXED_POINT: mCommand = mFixed_point ;break;
            case POINT_UP: mCommand = mPoint_up ;break;
            case POINT_DOWN: mCommand = mPoint_down ;break;
            case POINT_STOP: mCommand = mPoint_stop ;break;
            case WIDTH_NARROW: mCommand = mWidth_Narrow ;break;
            case WIDTH_MIDDLE: mCommand = mWidth_Middle ;break;
            case WIDTH_WIDE: mCommand = mWidth_Wide ;break;
            case SPEED_ONE: mCommand = mSpeed_one ;break;
            case SPEED_TWO: mCommand = mSpeed_two ;break;
            case SPEED_THREE: mCommand = mSpeed_three ;break;
            case SHOULDER_UP: mCommand = mShoulder_up ;break;
            case SHOULDER_DOWN: mCommand = mShoulder_down ;break;
            case SHOULDER_STOP: mCommand = mShoulder_stop ;break;
            case AIR_WHOLE: mCommand = mAir_whole ;break;
            case AIR_UPPER: mCommand = mAir_upper ;break;
            case AIR_WAIST_BACK: mCommand = mAir_waist_back ;break;
            case AIR_LOWER: mCommand = mAir_lower ;break;
            case AIR_STOP: mCommand = mAir_stop ;break;
            case AIR_STRENGTH_1: mCommand = mAir_strength_1 ;break;
            case AIR_STRENGTH_2: mCommand = mAir_strength_2 ;break;
            case AIR_STRENGTH_3: mCommand = mAir_strength_3 ;break;
            case AIR_STRENGTH_4: mCommand = mAir_strength_4 ;break;
            case AIR_STRENGTH_5: mCommand = mAir_strength_5 ;break;
            case ROLLER_FAST_ON: mCommand = mRoller_fast ;break;
            case ROLLER_SLOW_ON: mCommand = mRoller_slow ;break;
            case ROLLER_OFF: mCommand = mRoller_off ;break;
            case HEAT_WAIST_ON: mCommand = mHeat_on ;break;
            case HEAT_WAIST_OFF: mCommand = mHeat_off ;break;
            case HEAT_LEG_ON: mCommand = mLeg_Heating_On ;break;
            case HEAT_LEG_OFF: mCommand = mLeg_Heating_Off ;break;
            case BACK_UP: mCommand = mBack_up ;break;
            case BACK_DOWN: mCommand = mBack_down ;break;
            case BACK_STOP: mCommand = mBack_stop ;break;
            case LEG_UP: mCommand = mLeg_up ;break;
            case LEG_DOWN: mCommand = mLeg_down ;break;
            case LEG_STOP: mCommand = mLeg_stop ;break;
            case ZERO3: mCommand = mZero3 ;break;
            case ZERO_OFF: mCommand = mZero_off ;break;
            case ZERO2: mCommand = mZero2 ;break;
            case ZERO1: mCommand = mZero1 ;break;
            case TIMER_10: mCommand = mTime_ten ;break;
            case TIME_20: mCommand = mTime_twenty ;break;
            case TIME_30: mCommand = mTime_thirty ;break;
            case TIMER_45: mCommand = mTime_forty_five ;break;
            case TIMER_60: mCommand = mTime_sixty ;break;
            default: throw new IllegalArgumentException("no command code for " + op); // SPEED_FOUR, SPEED_FIVE
        }
        // A new array is built on each call, so a caller may change its frame without affecting
        // frames returned to others.
        byte[] bytes = new byte[3];
        bytes[0] = mAddress;
        bytes[1] = mCommand;
        // Bitwise NOT makes bytes[1] XOR bytes[2] equal 0xFF for every code; for 0x10, ~0x10 is
        // 0xEF.
        bytes[2] = (byte)~mCommand;
        return bytes;
    }


}
