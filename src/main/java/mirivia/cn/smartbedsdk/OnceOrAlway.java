/*
 * Four save and auto option strings; o holds them at indexes 1 to 4, so a number from 1 to 4 picks
 * its string.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class OnceOrAlway {
    public static final String o1 = "saveAlway";
    public static final String o2 = "saveOnce";
    public static final String o3 = "autoAlway";
    public static final String o4 = "autoOnce";
    public static final String[] o = {"", o1, o2, o3, o4};
}
