package cn.com.torsazo.kksmartbed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.LanBed;

/**
 * The start (README): runs the app in Robolectric with the stand-in cloud server and the stand-in
 * bed on the LAN up, and shows its screen. With no -Dstart it starts the manifest's launcher
 * activity; -Dstart=SomeActivity starts that activity of the app instead. -Dsteps="a;b=text;..."
 * then acts, a step at a time: "id" taps the view with that id, "id=text" types the text into it
 * ("@sms:phone" types the code the stand-in cloud last sent to that phone), "bed:line" has the
 * stand-in bed send a frame (see LanBed.sendLine), "store:key=value" stores a value as an earlier
 * session would have. When a step opens another screen, the next steps act on that one. It prints
 * the texts on the screen (and on any dialog over it) and any message shown, and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer.shared();
        LanBed bed = new LanBed(Integer.getInteger("kksmartbed.bed.port", 20000));
        String name = System.getProperty("start", "");
        Intent launch = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("cn.com.torsazo.kksmartbed")
                : new Intent().setClassName("cn.com.torsazo.kksmartbed",
                        "cn.com.torsazo.kksmartbed.activity." + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        activity = settle(activity);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("-- " + step);
            String[] parts = step.split("=", 2);
            if (step.startsWith("bed:")) {
                bed.sendLine(step.substring(4));
            } else if (step.startsWith("store:")) {
                String key = parts[0].substring(6);
                if (parts[1].matches("\\d+")) {
                    MMKV.defaultMMKV().encode(key, Integer.parseInt(parts[1]));
                } else {
                    MMKV.defaultMMKV().encode(key, parts[1]);
                }
            } else {
                View view = activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
                if (parts.length == 2) {
                    String text = parts[1].startsWith("@sms:") ? CloudServer.shared().smsCode(parts[1].substring(5)) : parts[1];
                    ((TextView) view).setText(text);
                } else {
                    tap(view);
                }
            }
            activity = settle(activity);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== screen written to " + out.getAbsolutePath());
        bed.close();
    }

    /** A finger down on the view's middle, held a moment, then up: a click, or a press for buttons that act while held. */
    private static void tap(View view) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the screen run (and the stand-ins answer), follows a screen it opens, and prints it. */
    private static Activity settle(Activity activity) throws Exception {
        long seconds = Long.getLong("seconds", 1);
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== message: " + toast);
            ShadowToast.reset();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
            return settle(activity);
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
