/*
 * Provisions Wi-Fi on a "KSWF" bed through the BleUtils singleton, with BleBed.Radio shadowing
 * Bluetooth so Robolectric can run it. provision starts a BleBed, connects to it through BleUtils
 * with the given password, and advances the main looper's clock five seconds, so scan, connection,
 * write and the bed's reply all take place. The bed records the credentials it received, and
 * Listener counts callbacks. The sixty-second failure timer is checked by advancing the virtual
 * clock further.
 */
package com.melderel.util_library.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BleBed;

/** Wi-Fi provisioning of a "KSWF" bed through BleUtils and the FastBle stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBed.Radio.class)
public class BleUtilsTest {

    private final Listener listener = new Listener();

    @Before
    public void freshSingleton() throws Exception {
        // Clears the singleton by reflection before each test so a listener, connection or timer
        // from an earlier test cannot leak in.
        Field instance = BleUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private BleBed provision(String password) {
        // The bed replies only when given its own SSID and password, so passing "wrong" to
        // provision leaves it silent.
        BleBed bed = new BleBed("KSWF_0001", "AA:BB:CC:00:00:01", "HomeNet", "pw:123").start();
        BleUtils ble = BleUtils.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.setOnBleListener(listener);
        ble.connectBle(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bed.mac)), "HomeNet", password);
        // Virtual time only; five seconds is enough for the bed to take the credentials and reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return bed;
    }

    @Test
    public void credentialsReachTheBedAndItsReplyReachesOnWriteNetSuccess() throws Exception {
        BleBed bed = provision("pw:123");

        // the bed only takes 0D0A "ssid:..pwd:.." 0A0D; it dropped the link, was found again and replied
        assertEquals("HomeNet", bed.givenSsid);
        assertEquals("pw:123", bed.givenPassword);
        assertEquals(1, listener.disconnects);
        assertEquals("127.0.0.1", listener.reply.getString("IP"));
        assertEquals("20000", listener.reply.getString("Port"));
        assertEquals("3", listener.reply.getString("Bed_MOD"));
        assertEquals("KSWF_0001", listener.reply.getString("Devicename"));
        // Moving past sixty seconds after a success must not trigger the failure callback, so an
        // accepted reply stops the timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, listener.fails);
    }

    @Test
    public void noReplyWithinSixtySecondsReportsOnWriteNetFail() {
        provision("wrong");
        // After 50 seconds nothing has failed; at 61 seconds the one failure is reported and no
        // reply was ever delivered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(0, listener.fails);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, listener.fails);
        assertNull(listener.reply);
    }

    @Test
    public void replyNeedsAllFiveKeysAndTheFrameBeforeTheLastSeparator() throws Exception {
        BleBed bed = provision("wrong");
        String good = "{\"Bed_MOD\":\"2\",\"Productkey\":\"k\",\"Devicename\":\"d\",\"IP\":\"10.0.0.2\",\"Port\":\"20001\"}";

        // A reply that lacks Productkey, Devicename and Port is not passed to onWriteNetSuccess.
        bed.send("{\"Bed_MOD\":\"2\",\"IP\":\"10.0.0.9\"}\r\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(getMainLooper()).idle();
        assertNull(listener.reply);

        // "A 0d0a B 0d0a C": B, the piece before the last, is the one parsed
        bed.send((good + "\r\n{\"Bed").getBytes(StandardCharsets.UTF_8));
        shadowOf(getMainLooper()).idle();
        assertEquals("10.0.0.2", listener.reply.getString("IP"));
        assertEquals("20001", listener.reply.getString("Port"));
    }

    @Test
    public void aLaterSessionNeitherReusesTheEarlierReplyNorMissesItsOwnFailure() throws Exception {
        provision("pw:123");
        // Cleared so that any reply seen afterwards must come from the second session.
        listener.reply = null;
        BleBed bed = provision("wrong");
        // The second session gets only an incomplete reply, so neither its own nor the first
        // session's reply may reach the listener, and its timer fails once.
        bed.send("{\"Bed_MOD\":\"2\",\"IP\":\"10.0.0.9\"}\r\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(getMainLooper()).idle();
        assertNull(listener.reply);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, listener.fails);
    }

    @Test
    public void aRestartWithinSixtySecondsIsFailedOnlyByItsOwnTimer() {
        provision("wrong");
        // The first session's timer, started within its first five seconds, would be due by 65
        // seconds. The restart at 25 seconds cancels it, so there are no failures at 65. The
        // second timer, started at about 30 to 35 seconds, then fails by 95.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        provision("wrong");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, listener.fails);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, listener.fails);
    }

    /**
     * Records the last reply and counts failures and drops; a connection failure throws so the
     * test stops at once with its description.
     */
    private static class Listener implements BleUtils.OnBleListener {
        JSONObject reply;
        int fails;
        int disconnects;

        @Override
        public void onSearchBle(BleDevice bleDevice) {
        }

        @Override
        public void onWriteNetSuccess(JSONObject jsonObject) {
            reply = jsonObject;
        }

        @Override
        public void onWriteNetFail() {
            fails++;
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            disconnects++;
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            throw new AssertionError(exception.getDescription());
        }
    }
}
