/*
 * Runs Wi-Fi provisioning of an "MK_" bed end to end through BleConnector and the BleService it
 * starts. It records the addresses that confirm a command and every status given to
 * onWlanConfigurationStatus. The listener in provision chains the steps: a found device is
 * connected, and the connected state triggers configWlan. The loop then idles the main looper in
 * real-time steps until status 160 or 162 appears or waitSeconds runs out. finish ends the
 * connector and destroys the service after each test.
 */
package mirivia.cn.smartbedsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import mirivia.cn.smartbedsdk.ble.BleConnBean;
import mirivia.cn.smartbedsdk.ble.BleDeviceBean;
import mirivia.cn.smartbedsdk.service.BleService;
import standin.BleBed;

/** Wi-Fi provisioning of an "MK_" bed through the SDK's BleConnector and BleService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class BleConnectorTest {

    /**
     * Thread-safe lists, since the listener's callbacks may arrive on other threads.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<String> okFrom = new CopyOnWriteArrayList<>();
    private BleConnector connector;
    private ServiceController<BleService> service;

    /** Runs the app's side as ConnectDeviceActivity does: scan, connect the bed found, send the Wi-Fi. */
    private BleBed provision(String password, int waitSeconds) throws InterruptedException {
        BleBed bed = new BleBed("MK_0002", "AA:BB:CC:00:00:02", "HomeNet", "secret=1").start();
        Application app = RuntimeEnvironment.getApplication();
        connector = new BleConnector.Builder(app).setOnBleArrivedListener(new OnBleArrivedListener() {
            @Override
            public void onCmdReceiveMsgArrived(BleConnBean bean) {
                okFrom.add(bean.getAddress());
            }

            @Override
            public void onConnectInfoMsgArrived(int connectState) {
                if (connectState == BleConnBean.STATUS_CONN) {
                    // Sends the password under test; the bed accepts only its own, "secret=1".
                    connector.configWlan("HomeNet", password);
                }
            }

            @Override
            public void onBluetoothFound(BluetoothDevice device) {
                connector.connBleDevice(new BleDeviceBean(device.getName(), device.getAddress()));
            }

            @Override
            public void onWlanConfigurationStatus(NetConfigureInfo info) {
                statuses.add(info.getStatus());
            }
        }).build();
        connector.scanDevice();
        // Robolectric records the service start rather than running it, so the service is built
        // from the recorded intent and started by hand.
        service = Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Twenty 50 ms steps make up one second of waitSeconds.
        for (int i = 0; i < waitSeconds * 20 && !statuses.contains(160) && !statuses.contains(162); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return bed;
    }

    @After
    public void finish() {
        connector.finishBle();
        service.destroy();
    }

    @Test
    public void matchingRouterReportGivesStatus160() throws Exception {
        BleBed bed = provision("secret=1", 15);

        assertEquals("HomeNet", bed.givenSsid);
        assertEquals("secret=1", bed.givenPassword);
        assertEquals(bed.mac, okFrom.get(0));
        assertTrue(statuses.toString(), statuses.contains(160));
        // Waits one more second to show that 162 does not follow a 160.
        Thread.sleep(1000);
        assertFalse(statuses.contains(162));
    }

    @Test
    public void noRouterReportGivesStatus162() throws Exception {
        BleBed bed = provision("wrong", 40);

        assertEquals("wrong", bed.givenPassword);
        // Even with a wrong password, 164 is reported first, before the wait ends in 162.
        assertEquals(164, (int) statuses.get(0));
        assertTrue(statuses.toString(), statuses.contains(162));
        assertFalse(statuses.contains(160));
    }

    @Test
    public void aSecondAnswerOfTheBedRestartsTheWaitWhichFailsOnce() throws Exception {
        // Three seconds ends provision before any 162. Sending again restarts the wait, and the
        // loop then allows up to 30 seconds for a second 162; exactly one must appear, so the
        // first wait was replaced, not run alongside.
        provision("wrong", 3);
        connector.configWlan("HomeNet", "wrong"); // sent again: the bed answers "OK_" again
        for (int i = 0; i < 30 * 20 && statuses.stream().filter(s -> s == 162).count() < 2; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(statuses.toString(), 1, statuses.stream().filter(s -> s == 162).count());
    }
}
