package cn.com.torsazo.kksmartbed.utils;

import android.content.Context;
import android.os.SystemClock;

import com.melderel.util_library.utils.HexUtils;

/**
 * Small helpers of the app's screens.
 */
public class CommonUtil {
    private static int lastClickId = -1;
    private static long lastClickTime;

    /** True when the same view was clicked less than interval ms before. */
    public static boolean isDuplicateClick(int id, long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean duplicate = id == lastClickId && now - lastClickTime < interval;
        lastClickId = id;
        lastClickTime = now;
        return duplicate;
    }

    public static int dp2px(Context context, float dp) {
        return HexUtils.dip2px(context, dp);
    }
}
