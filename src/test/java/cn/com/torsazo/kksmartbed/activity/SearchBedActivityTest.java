/*
 * Covers both ways SearchBedActivity adds a bed. On the search tab, a BleBed advertises through
 * the BleBed.Radio shadow and shows up in the list. On the scanner tab, frames are pushed straight
 * into the ScanView with onPreviewFrame. show() renders a text as a 300×300 QR and turns it into a
 * luminance frame, while the sharing test takes the owner's QR bitmap from ShareBedActivity.
 * Camera and location permissions are granted before each test so neither tab stops at a
 * permission request. The cloud data is loaded per test, and logins go through CloudTestSupport.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.logIn;
import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torsazo.kksmartbed.Finger;
import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.QRBean;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mmkv.MMKV;

import me.devilsen.czxing.view.ScanView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BleBed;
import standin.CloudServer;

/** Adding a bed on SearchBedActivity, by BLE search (tab 0) and by QR code (tab 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class SearchBedActivityTest {

    @Before
    public void cameraAndLocationAllowed() {
        // Granted on the application, so every activity built in the test sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void cloudKnows(String json) throws Exception {
        CloudServer.shared().load(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void aBedFoundOverBleIsListedAndConnectGoesOnToItsWifi() throws Exception {
        cloudKnows("{beds:[{device_id:'KSWF_6C1401',bed_mode:3,bed_type_name:'KK Smart Double'}],"
                + "accounts:[{phone:'13700001401',password:'pw1401'}]}");
        logIn("13700001401", "pw1401");
        // Started before the activity is built; its mac is compared with the bleMac extra below.
        BleBed bed = new BleBed("KSWF_6C1401", "AA:BB:CC:14:01:01", "HomeNet", "pw").start();
        SearchBedActivity activity = Robolectric.buildActivity(SearchBedActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_bed);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("KSWF_6C1401", ((TextView) list.getChildAt(0).findViewById(R.id.text_bed_name)).getText().toString());
        // Connecting passes both the advertised name and the mac on to WifiSearchActivity.
        Finger.tap(list.getChildAt(0).findViewById(R.id.btn_conn));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KSWF_6C1401", next.getStringExtra("bleName"));
        assertEquals(bed.mac, next.getStringExtra("bleMac"));
    }

    /** The scanner tab of the activity. */
    private static ScanView scanner(SearchBedActivity activity) {
        // Tapping the QR tab shows the scanner; its ScanView is returned so frames can be fed into
        // it.
        Finger.tap(activity.findViewById(R.id.linear_qr_code));
        return activity.findViewById(R.id.qrcode_scan);
    }

    /** A camera frame (its luminance) showing the QR code of the text. */
    private static void show(ScanView camera, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] y = new byte[300 * 300];
        for (int i = 0; i < y.length; i++) {
            // One byte per pixel, row by row: index i is column i % 300 and row i / 300, so i =
            // 301 reads module (1, 1). A set module becomes 0 (black) and an empty one 255
            // (white).
            y[i] = (byte) (m.get(i % 300, i / 300) ? 0 : 255);
        }
        // The callers check the started intent right after this call without waiting, so the frame
        // is handled synchronously.
        camera.onPreviewFrame(y, 300, 300);
    }

    @Test
    public void aDeviceCodeOpensConnectDeviceActivity() throws Exception {
        SearchBedActivity activity = Robolectric.buildActivity(SearchBedActivity.class).setup().get();
        // A bare device name, not JSON, goes straight to ConnectDeviceActivity, and addType must
        // be 1 for this route.
        show(scanner(activity), "MK_5E02B7");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MK_5E02B7", next.getStringExtra("bleName"));
        assertEquals(1, next.getIntExtra("addType", 0));
    }

    @Test
    public void theSharingQrOfTheOwnerBindsTheBedForThePartner() throws Exception {
        cloudKnows("{beds:[{device_id:'KSWF_6C1501',bed_mode:3}],accounts:[{phone:'13700001501',password:'pw1501',"
                + "device_id:'KSWF_6C1501',bed_side:1},{phone:'13700001502',password:'pw1502'}]}");
        logIn("13700001501", "pw1501");
        // The owner's bound bed is stored before ShareBedActivity is built, so its QR names this
        // bed.
        MMKV.defaultMMKV().encode("mBleName", "KSWF_6C1501");
        ShareBedActivity owner = Robolectric.buildActivity(ShareBedActivity.class).setup().get();
        ImageView qr = owner.findViewById(R.id.img_qr_code);
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < y.length; i++) {
            // The low byte of each ARGB pixel is its blue channel, which in a black-and-white
            // picture equals the luminance, 0 or 255.
            y[i] = (byte) (pixels[i] & 0xFF);
        }

        logIn("13700001502", "pw1502");
        // The partner has no bed stored and its own phone as userName, so the scan binds the bed
        // to this account.
        MMKV.defaultMMKV().encode("mBleName", "");
        MMKV.defaultMMKV().encode("userName", "13700001502");
        SearchBedActivity partner = Robolectric.buildActivity(SearchBedActivity.class).setup().get();
        scanner(partner).onPreviewFrame(y, w, h);

        // The activity finishes once the partner is bound, and the stored bed name is then the
        // owner's bed.
        waitUntil(partner::isFinishing);
        assertEquals("KSWF_6C1501", MMKV.defaultMMKV().decodeString("mBleName"));
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredOrForeignSharingQrIsRefused() throws Exception {
        SearchBedActivity activity = Robolectric.buildActivity(SearchBedActivity.class).setup().get();
        ScanView camera = scanner(activity);
        long now = System.currentTimeMillis() / 1000;
        // The app value a valid code must carry; the second frame changes only its first
        // character.
        String app = "7669292f2f6969fb1fe95d65c02d9e80";

        // An exp exactly 180 seconds old already counts as expired.
        show(camera, new Gson().toJson(new QRBean(String.valueOf(now - 180), "13800138000", "KSWF_8A3C21", app)));
        assertEquals("无效二维码...", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion see only the second frame's toast.
        ShadowToast.reset();
        // A current exp with a different app value is refused the same way.
        show(camera, new Gson().toJson(new QRBean(String.valueOf(now), "13800138000", "KSWF_8A3C21", "0" + app.substring(1))));
        assertEquals("无效二维码...", ShadowToast.getTextOfLatestToast());
        // Neither frame started a screen or finished the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aBoundBedOfModeZeroIsListedAsConnectedAndAHiddenScannerStaysOffOnResume() throws Exception {
        // The bed is bound to account 1601 with mode 0, and the test logs in as 1602.
        cloudKnows("{beds:[{device_id:'KSWF_6C1601',bed_mode:0}],accounts:[{phone:'13700001601',password:'pw1601',"
                + "device_id:'KSWF_6C1601',bed_side:1},{phone:'13700001602',password:'pw1602'}]}");
        logIn("13700001602", "pw1602");
        new BleBed("KSWF_6C1601", "AA:BB:CC:16:01:01", "HomeNet", "pw").start();
        ActivityController<SearchBedActivity> controller = Robolectric.buildActivity(SearchBedActivity.class).setup();
        SearchBedActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_bed);
        waitUntil(() -> list.getChildCount() == 1);
        TextView connect = list.getChildAt(0).findViewById(R.id.btn_conn);
        // A mode-0 bed already bound on the cloud is listed as connected (已连接) with its button
        // disabled.
        assertEquals("已连接", connect.getText().toString());
        assertFalse(connect.isEnabled());

        ScanView camera = scanner(activity);
        Finger.tap(activity.findViewById(R.id.linear_search)); // back to the search: the scanner is hidden
        // Pause and resume while the search tab is shown: resuming must leave the hidden scanner
        // off, so the frame below starts nothing.
        controller.pause().resume();
        show(camera, "MK_5E02B7");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
