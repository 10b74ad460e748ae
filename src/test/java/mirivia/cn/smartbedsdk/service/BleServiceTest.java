/*
 * Tests BleService on its own by posting to RxEventBus the BleConnBean and WlanSetBean events
 * BleConnector would post. It collects every BleConnBean the service posts back. start subscribes,
 * starts a BleBed, and creates and starts the service; finish unsubscribes and destroys it. Tests
 * reach the service's fields tmpCmd, mGatt and mGattCallback to inject link events and check what
 * it kept. runFor advances virtual time in 100 ms steps with short real sleeps, so work on other
 * threads keeps up.
 */
package mirivia.cn.smartbedsdk.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import mirivia.cn.smartbedsdk.ble.BleConnBean;
import mirivia.cn.smartbedsdk.ble.WlanSetBean;
import standin.BleBed;
import unnamed.RxEventBus;

/** BleService on its own: its link to an "MK_" bed, as the SDK's BleConnector drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class BleServiceTest {

    private final List<BleConnBean> events = new CopyOnWriteArrayList<>();
    private Disposable listening;
    private BleBed bed;
    private ServiceController<BleService> service;

    /** A bed on the air, and the service started as BleConnector.scanDevice starts it. */
    @Before
    public void start() {
        // Subscribes before the service starts so none of its events are missed.
        listening = RxEventBus.getInstance().subscribe(BleConnBean.class, events::add);
        bed = new BleBed("MK_0003", "AA:BB:CC:00:00:03", "HomeNet", "pw3").start();
        service = Robolectric.buildService(BleService.class,
                new Intent(RuntimeEnvironment.getApplication(), BleService.class)).create().startCommand(0, 1);
    }

    @After
    public void finish() {
        RxEventBus.getInstance().unsubscribe(listening);
        service.destroy();
    }

    /** As BleConnector.connBleDevice asks for the bed. */
    private void connect() {
        RxEventBus.getInstance().post(new BleConnBean(bed.mac, BleConnBean.CMD_CONN));
    }

    private long count(int type) {
        return events.stream().filter(e -> e.getCmdType() == type).count();
    }

    private void runFor(int seconds) {
        // Each of the ten iterations per second moves the looper clock 100 ms and sleeps 20 ms of
        // real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void theNotificationsIntentStatesItsMutabilityAsAndroid12Requires() {
        PendingIntent tap = shadowOf(service.get()).getLastForegroundNotification().contentIntent;
        // The mask is nonzero if the notification's intent carries either FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        assertNotEquals(0, shadowOf(tap).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE));
    }

    /** The command is kept for the MTU exchange (an app's later command may take its place). */
    @Test
    public void wifiGivenBeforeTheServicesAreFoundIsKeptAndReachesTheBed() {
        String wifi = "{\"ssid\":\"HomeNet\",\"password\":\"pw3\"}";
        // The Wi-Fi JSON is sent Base64-encoded without line breaks inside a WlanSetBean of type
        // 241.
        WlanSetBean command = new WlanSetBean(241, Base64.encodeToString(wifi.getBytes(), Base64.NO_WRAP));
        connect();
        RxEventBus.getInstance().post(command);
        // Right after the connect request, before any services are found, the service holds the
        // command as its Gson JSON bytes; after three seconds the bed has the SSID.
        assertArrayEquals(new Gson().toJson(command).getBytes(), service.get().tmpCmd);
        runFor(3);

        assertEquals("HomeNet", bed.givenSsid);
    }

    @Test
    public void aLinkLostWithAnErrorFindsTheServicesAgainWhenItIsBack() {
        connect();
        runFor(2);
        assertEquals(1, count(BleConnBean.STATUS_CONN));
        BleService ble = service.get();
        // Calling the callback directly with status 8 and STATE_DISCONNECTED mimics a link lost
        // with an error; the service must connect again, giving a second STATUS_CONN.
        ble.mGattCallback.onConnectionStateChange(ble.mGatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        runFor(3);

        assertEquals(2, count(BleConnBean.STATUS_CONN));
    }

    @Test
    public void aLinkDroppedByTheBedIsReportedWithItsAddress() {
        connect();
        runFor(2);
        // The drop comes from the bed's side of the link, and the STATUS_DISSCONN event must carry
        // the bed's address.
        shadowOf(service.get().mGatt).notifyDisconnection(bed.mac);
        runFor(1);

        BleConnBean dropped = events.stream().filter(e -> e.getCmdType() == BleConnBean.STATUS_DISSCONN).findFirst().get();
        assertEquals(bed.mac, dropped.getAddress());
    }

    @Test
    public void stoppingTheServiceEndsTheScanAndTheLink() {
        connect();
        // The link is taken before destroy so it can still be checked as closed afterwards.
        BluetoothGatt link = service.get().mGatt;
        service.destroy();

        assertTrue(shadowOf(link).isClosed());
        // No scan callbacks remain registered, so destroying the service also stopped the scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
