/*
 * Holds fixed command codes and setting values with no logic. The int codes lie between 1001 and
 * 1038 but are neither contiguous nor listed in numeric order, and many string values repeat
 * across groups.
 */
package com.melderel.util_library.utils;

public class HPCommandType {
    /**
     * Several codes sit apart from their neighbours, such as 1013 to 1015 and 1032 to 1038.
     */
    public final static int Back_Up = 1001;
    public final static int Back_Down = 1002;
    public final static int Footer_Up = 1003;
    public final static int Footer_Down = 1004;
    public final static int Position_Flat = 1005;
    public final static int Position_Zero = 1006;
    public final static int STOPSEND = 1007;
    public final static int Control_Zero = 1008;
    public final static int Position_ProtectSpine = 1013;
    public final static int Position_TV = 1014;
    public final static int Position_Read = 1015;
    public final static int Position_Memory = 1033;
    public static final int Header_Up = 1035;
    public static final int Header_Down = 1037;
    public static final int Waist_Up = 1034;
    public static final int Waist_Down = 1036;
    public static final int Position_Relax = 1032;


    public final static int Massage_All_Open = 1038;
    public final static int Light_OnOff = 1024;
    public final static int Massage_All_Level_Control = 1018;
    public final static int Massage_All_Stop = 1019;
    public final static int Massage_All_Level_Time = 1026;
    public final static int Massage_Back_Down = 1022;
    public final static int Massage_Back_Up = 1023;
    public final static int Massage_Footer_Down = 1020;
    public final static int Massage_Footer_Up = 1021;

    public final static int Massage_Type_Triangle = 1029;
    public final static int Massage_Type_Trapezoid = 1030;
    public final static int Massage_Type_Sin = 1031;

    /**
     * Eight characters long, unlike the two-character values that follow.
     */
    public final static String Massage_Minute_Close = "00000000";
    public final static String Massage_Twenty_Minute = "01";
    public final static String Massage_Thirty_Minute = "02";
    /**
     * The timer values run "00", "01", "02" for ten, twenty and thirty minutes, so Ten has the
     * lowest value despite being listed last.
     */
    public final static String Massage_Ten_Minute = "00";

    /**
     * Each of these string keys, here and below, equals its own constant name.
     */
    public final static String Massage_Foot = "Massage_Foot";
    public static final String Massage_Back = "Massage_Back";


    public static final String Massage_Time = "Massage_Time";
    public static final String Massage_Time_Length = "Massage_Time_Length";
    public static final String Massage_Pattern = "Massage_Pattern";
    /**
     * The foot and back gear sets share the values "00" to "03", and the pattern values reuse "01"
     * to "03", so a value alone does not show which setting it belongs to.
     */
    public static final String Massage_Foot_Gear_Zero = "00";
    public static final String Massage_Foot_Gear_One = "01";
    public static final String Massage_Foot_Gear_Two = "02";
    public static final String Massage_Foot_Gear_Three = "03";

    public static final String Massage_Back_Gear_Zero = "00";
    public static final String Massage_Back_Gear_One = "01";
    public static final String Massage_Back_Gear_Two = "02";
    public static final String Massage_Back_Gear_Three = "03";
    public static final String Massage_Pattern_Triangle = "01";
    public static final String Massage_Pattern_Trapezoid = "02";
    public static final String Massage_Pattern_Sin = "03";

}
