package cn.com.torsazo.kksmartbed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import me.devilsen.czxing.view.ScanView;
import standin.BleBed;
import standin.CloudServer;
import standin.LanBed;

/**
 * The start (README): runs the app in Robolectric with the stand-in cloud server and the stand-in
 * bed on the LAN up, and shows its screen. With no -Dstart it starts the manifest's launcher
 * activity; -Dstart=SomeActivity starts that activity of the app instead. -Dsteps="a;b=text;..."
 * then acts, a step at a time: "id" taps the view with that id (in the activity, a dialog or a popup)
 * through its window, or prints that it is not on the screen, "id=text" types the text into it
 * ("@sms:phone" types the code the stand-in cloud last sent to that phone), "bed:line" has the
 * stand-in bed send a frame (see LanBed.sendLine), "store:key=value" stores a value as an earlier
 * session would have, "scan:text" shows the camera a QR code of the text. When a step opens
 * another screen, the next steps act on that one. It prints the texts on the screen (and on any
 * dialog over it) and any message shown, and writes target/screen.png. -Dwifi=SSID:PASSWORD puts
 * the phone on that Wi-Fi (the only network it finds); -Dblebed=NAME:MAC has a stand-in bed of
 * that name advertise over BLE, joining that Wi-Fi when given its password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer.shared();
        // as a user who allowed what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LanBed bed = new LanBed(Integer.getInteger("kksmartbed.bed.port", 20000));
        String[] wifi = System.getProperty("wifi", ":").split(":", 2);
        if (!wifi[0].isEmpty()) {
            WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(wifi[0]);
            shadowOf(wifiManager).setConnectionInfo(info);
            ScanResult network = new ScanResult();
            network.SSID = wifi[0];
            network.capabilities = "[WPA2-PSK-CCMP][ESS]";
            network.level = -50;
            shadowOf(wifiManager).setScanResults(new ArrayList<>(Collections.singletonList(network)));
        }
        String[] bleBed = System.getProperty("blebed", ":").split(":", 2);
        if (!bleBed[0].isEmpty()) {
            new BleBed(bleBed[0], bleBed[1], wifi[0], wifi[1]).start();
        }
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
            } else if (step.startsWith("scan:")) {
                showToCamera(activity.findViewById(R.id.qrcode_scan), step.substring(5));
            } else if (step.startsWith("store:")) {
                String key = parts[0].substring(6);
                if (parts[1].matches("\\d+")) {
                    MMKV.defaultMMKV().encode(key, Integer.parseInt(parts[1]));
                } else {
                    MMKV.defaultMMKV().encode(key, parts[1]);
                }
            } else {
                int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
                View view = activity.findViewById(id);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (view == null && dialog != null && dialog.isShowing()) {
                    view = dialog.findViewById(id);
                }
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (view == null && popup != null && popup.isShowing()) {
                    view = popup.getContentView().findViewById(id);
                }
                if (parts.length == 2) {
                    String text = parts[1].startsWith("@sms:") ? CloudServer.shared().smsCode(parts[1].substring(5)) : parts[1];
                    ((TextView) view).setText(text);
                } else {
                    tap(view, parts[0]);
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

    /** The camera sees a QR code of the text: one frame's luminance, handed to the scanner view. */
    private static void showToCamera(ScanView scanView, String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] luminance = new byte[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                luminance[y * 300 + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanView.onPreviewFrame(luminance, 300, 300);
    }

    /** A finger down on the view, held a moment, then up: a click, or a press for buttons that act while held. */
    private static void tap(View view, String id) throws InterruptedException {
        Finger finger = view == null ? null : Finger.down(view);
        if (finger == null) {
            System.out.println("== cannot tap " + id + ": not on the screen");
            return;
        }
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        finger.up();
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
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            // the host starts the services the app asks for
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
            return settle(activity);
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
