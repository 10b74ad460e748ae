package cn.com.torsazo.kksmartbed.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.melderel.util_library.utils.HexUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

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

    /** Each value as a plain-text multipart part under its key. */
    public static Map<String, RequestBody> toRequestBodyMap(Map<String, String> data) {
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            parts.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        return parts;
    }

    /** The app's versionName from its manifest. */
    public static String getVersionName() {
        Context app = ActivityThread.currentApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The text as a code of the given format in the given colour on white, the logo in its middle. */
    public static Bitmap createQrCode(String text, Bitmap logo, BarcodeFormat format, int color) throws WriterException {
        int size = 480;
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, size, size,
                Collections.singletonMap(EncodeHintType.MARGIN, 1));
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? color : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            int logoSize = size / 5;
            int left = (size - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
        }
        return bitmap;
    }

    /** Opens the system's Wi-Fi settings to pick a network. */
    public static void openWifiPicker(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
