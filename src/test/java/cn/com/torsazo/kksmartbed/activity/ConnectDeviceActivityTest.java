/*
 * Tests ConnectDeviceActivity with BleBed.Radio shadowing the BLE radio, so each BleBed answers
 * the screen over BLE. Before every test the phone is put on HomeNet and the BleUtils singleton is
 * cleared and initialised again. connect starts the screen with the bed's name, MAC and Wi-Fi
 * name, types the password and confirms. Tests then check the password the bed received, the
 * values stored in MMKV, the next screen started and, through ApiClient, the side bound on the
 * cloud. For the MK bed the test itself runs the BleService that the screen started.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.logIn;
import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import cn.com.torsazo.kksmartbed.Finger;
import cn.com.torsazo.kksmartbed.R;

import com.google.gson.JsonParser;
import com.melderel.util_library.utils.BleUtils;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.time.Duration;

import mirivia.cn.smartbedsdk.service.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.BleBed;
import standin.CloudServer;
import unnamed.ApiClient;

/** ConnectDeviceActivity gives a bed the phone's Wi-Fi over BLE, stores the bed and binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class ConnectDeviceActivityTest {

    /**
     * Robolectric gives each test a fresh application object, and these fields are read per test
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MMKV mmkv = MMKV.defaultMMKV();
    private ActivityController<ConnectDeviceActivity> controller;
    /**
     * Set only by the MK test; close skips it when null.
     */
    private ServiceController<BleService> service;

    @Before
    public void phoneOnHomeNetAndBleReady() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Clears the static singleton through reflection so init runs on this test's application,
        // not on one left by an earlier test.
        Field instance = BleUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BleUtils.getInstance().init(app); // as the bed search page does
    }

    @After
    public void close() {
        // leavingTheScreenUnregistersItsWifiReceiver has already destroyed the activity, and it
        // must not be destroyed twice.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** The screen for the bed, the password typed and confirmed. */
    private ConnectDeviceActivity connect(String bleName, String bleMac, String password) {
        // wifiName matches the SSID set in the @Before method.
        Intent start = new Intent().putExtra("bleName", bleName).putExtra("bleMac", bleMac).putExtra("wifiName", "HomeNet");
        controller = Robolectric.buildActivity(ConnectDeviceActivity.class, start).setup();
        ConnectDeviceActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_wifi_pwd)).setText(password);
        activity.findViewById(R.id.iv_confirm).performClick();
        return activity;
    }

    @Test
    public void aKswfBedGetsTheWifiIsStoredAndItsSideIsChosenNext() {
        BleBed bed = new BleBed("KSWF_6C1701", "AA:BB:CC:17:01:01", "HomeNet", "pw1701").start();
        ConnectDeviceActivity activity = connect(bed.name, bed.mac, "pw1701");
        // Five seconds of looper clock let the BLE exchange and the storing finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("pw1701", bed.givenPassword);
        assertEquals("KSWF_6C1701", mmkv.decodeString("mBleName"));
        assertEquals("127.0.0.1", mmkv.decodeString("mIp"));
        // The port and model stored are the ones the bed reports.
        assertEquals(20000, mmkv.decodeInt("mPort"));
        assertEquals("3", mmkv.decodeString("mBedModel"));
        assertEquals(SelectSideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes itself once it opens the side choice.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anMkBedFromItsQrCodeIsFoundGetsTheWifiAndIsBoundOnTheCloud() throws Exception {
        // Loads an MK bed of mode 1 and an account so the bind has both.
        CloudServer.shared().load(JsonParser.parseString("{beds:[{device_id:'MK_6C1702',bed_mode:1}],"
                + "accounts:[{phone:'13700001702',password:'pw1702'}]}").getAsJsonObject());
        logIn("13700001702", "pw1702");
        BleBed bed = new BleBed("MK_6C1702", "AA:BB:CC:17:02:01", "HomeNet", "pw1702").start();
        // A null MAC, as on the QR route: the later check that mBleMac equals bed.mac shows the
        // MAC is learned from the device found.
        ConnectDeviceActivity activity = connect(bed.name, null, "pw1702");
        // The screen started BleService, and Robolectric does not run services by itself, so the
        // test builds it from that intent and calls startCommand.
        service = Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Up to 300 rounds of idle plus a 50 ms sleep, about 15 s of real time, waiting for the
        // screen to finish.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("pw1702", bed.givenPassword);
        assertEquals("MK_6C1702", mmkv.decodeString("mBleName"));
        assertEquals(bed.mac, mmkv.decodeString("mBleMac"));
        assertEquals("127.0.0.1", mmkv.decodeString("mIp")); // the address in the bed's router report
        assertEquals("1", mmkv.decodeString("mBedModel"));
        assertTrue(activity.isFinishing());
        // a single bed (model 1): side 0 bound on the cloud
        assertEquals(Integer.valueOf(0), ApiClient.getApi().requestSelectBedSideInfo("13700001702").toBlocking().first()
                .getData().getBedSelect().getBedSide());
    }

    @Test
    public void aRefusedBindShowsReconnectWhichProvisionsAndBindsAgain() throws Exception {
        CloudServer.shared().load(JsonParser.parseString("{beds:[{device_id:'KSWF_6C1704',bed_mode:1}],"
                + "accounts:[{phone:'13700001704',password:'pw1704'}]}").getAsJsonObject());
        logIn("13700001704", "pw1704");
        mmkv.encode("token", "expired"); // the session has ended: the cloud refuses the bind
        BleBed bed = new BleBed("KSWF_6C1704", "AA:BB:CC:17:04:01", "HomeNet", "pw1704");
        // The model must be set before start so the bed reports it.
        bed.model = "1";
        bed.start();
        ConnectDeviceActivity activity = connect(bed.name, bed.mac, "pw1704");
        // The refused bind shows the reconnect panel and a failure toast.
        waitUntil(() -> activity.findViewById(R.id.rel_reconnect).isShown());
        assertEquals("添加设备失败", ShadowToast.getTextOfLatestToast());

        // Logging in again replaces the expired token before reconnect is tapped.
        logIn("13700001704", "pw1704");
        Finger.tap(activity.findViewById(R.id.btn_reconnect));
        waitUntil(activity::isFinishing);
        assertEquals("KSWF_6C1704", mmkv.decodeString("mBleName"));
        assertEquals(Integer.valueOf(0), ApiClient.getApi().requestSelectBedSideInfo("13700001704").toBlocking().first()
                .getData().getBedSelect().getBedSide());
    }

    @Test
    public void leavingTheScreenUnregistersItsWifiReceiver() {
        // Only built and destroyed, with no password typed, to check the receiver is unregistered.
        controller = Robolectric.buildActivity(ConnectDeviceActivity.class, new Intent().putExtra("bleName", "KSWF_6C1705")).setup();
        controller.destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            // No receiver still registered may be the screen's WifiStateReceiver.
            assertFalse(registered.broadcastReceiver instanceof ConnectDeviceActivity.WifiStateReceiver);
        }
    }

    @Test
    public void aBedOfUnknownModelIsStoredButNotBound() {
        BleBed bed = new BleBed("KSWF_6C1703", "AA:BB:CC:17:03:01", "HomeNet", "pw1703");
        // Model 7 is one the screen does not bind.
        bed.model = "7";
        bed.start();
        ConnectDeviceActivity activity = connect(bed.name, bed.mac, "pw1703");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("KSWF_6C1703", mmkv.decodeString("mBleName"));
        assertEquals("7", mmkv.decodeString("mBedModel"));
        // The bed is stored but no next screen starts and the screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
