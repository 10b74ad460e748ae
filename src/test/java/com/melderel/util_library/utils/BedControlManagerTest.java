/*
 * Drives the BedControlManager singleton over a real TCP socket to a LanBed on a local port. It
 * checks the control keys the manager writes and how it parses the reading and massage-state
 * frames that come back. connect opens a fresh LanBed and connects with a software-version string;
 * an empty one gets JSON readings and the one in binaryReadingsFromNewerFirmware gets binary ones.
 * Callbacks are recorded into lists for the assertions, and tearDown disconnects the singleton and
 * closes the bed after every test. waitFor alternates idling the Robolectric main looper with
 * short sleeps, since some work is posted there and some runs on socket threads.
 */
package com.melderel.util_library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.LanBed;

/** BedControlManager over TCP against the stand-in bed: command keys out, readings and states in. */
@RunWith(RobolectricTestRunner.class)
public class BedControlManagerTest {
    private LanBed bed;
    /**
     * Thread-safe lists and a volatile flag, since the listener is called from threads other than
     * the test's.
     */
    private final List<Map<String, Object>> readings = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> states = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    private BedControlManager connect(String softwareVersion) throws Exception {
        bed = new LanBed(0);
        BedControlManager manager = BedControlManager.getInstance();
        // The port comes from the bed rather than being fixed, so each test connects to its own
        // LanBed.
        manager.connectLan("127.0.0.1", bed.getPort(), softwareVersion, new BedControlManager.OnReceiverSocketResponseListener() {
            public void onSocketConnectionSuccess(String action) {
                connected = true;
            }

            public void onSocketConnectionFailed(String action, Exception e) {
            }

            public void onReceiverSocketResponse(Map<String, Object> map) {
                readings.add(map);
            }

            public void onReceiverBackData(Map<String, Object> map) {
                states.add(map);
            }
        });
        // Waits for both sides: the manager's success callback and the bed seeing the client.
        waitFor(() -> connected && bed.isConnected());
        return manager;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A five-second real-time budget, after which the assertion fails instead of the loop
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a singleton shared by all tests, so a connection left open would carry
        // into the next one.
        BedControlManager.getInstance().disconnect();
        bed.close();
    }

    @Test
    public void controlCodesArriveAsKeysOnceOrRepeatingUntilStop() throws Exception {
        BedControlManager manager = connect("");
        manager.controlBed(1006); // memory recall: once, 300 ms later
        // The single send is delayed on the main looper, so virtual time must advance 300 ms
        // before key 4096 reaches the bed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4096, bed.nextKey(2000));

        manager.controlBed(1001); // back up: every 300 ms until stop
        // The repeated key 1 arrives without the looper being advanced, so the repeat runs in real
        // time.
        assertEquals(1, bed.nextKey(2000));
        assertEquals(1, bed.nextKey(2000));
        manager.controlBed(1007);
        // Keys already sent before the stop may still be queued. The loop drains them, each must
        // be 1, and then none may arrive for 700 ms, over two repeat periods.
        Thread.sleep(100);
        int key;
        while ((key = bed.nextKey(0)) != -1) {
            assertEquals(1, key);
        }
        assertEquals(-1, bed.nextKey(700));

        manager.controlBed(1008); // zero: key 0 twice
        assertEquals(0, bed.nextKey(2000));
        assertEquals(0, bed.nextKey(2000));
    }

    @Test
    public void disconnectWithinTheDelayOfASingleSendDropsTheCommand() throws Exception {
        BedControlManager manager = connect("");
        // Disconnecting before the 300 ms delay has passed must stop the delayed key from being
        // written, even with another send issued in between.
        manager.controlBed(1006);
        manager.sendTest("000101040000100000");
        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-1, bed.nextKey(300));
    }

    @Test
    public void connectingAgainClosesTheEarlierConnection() throws Exception {
        connect("");
        LanBed first = bed;
        // The second connect replaces bed. A massage frame from the first bed must then produce no
        // state, so the first socket no longer delivers anything.
        connect(""); // e.g. another bed
        first.send(LanBed.massage(1, 2, 0, 3));
        // Gives any late delivery 200 ms of real time and a looper pass to show up before
        // counting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        first.close();
        assertEquals(0, states.size());
    }

    @Test
    public void jsonReadingsSplitAcrossReadsComeBackWhenTheNextFrameStarts() throws Exception {
        connect("");
        byte[] first = LanBed.liveJson("{\"sensor_num\":1,\"lb\":0,\"hr\":70,\"br\":16,\"bm\":1}");
        // The first frame is split into two writes at byte 20; its reading is only emitted once
        // the next frame starts, so one reading comes from two frames.
        bed.send(java.util.Arrays.copyOfRange(first, 0, 20), java.util.Arrays.copyOfRange(first, 20, first.length));
        bed.send(LanBed.liveJson("{\"sensor_num\":1,\"lb\":1}"));
        waitFor(() -> readings.size() == 1);
        // Short keys are renamed: lb 0 becomes inBed true, hr heartRate, br breathRate, bm
        // fretting. Keys absent from the frame are absent from the map, as in the second reading.
        assertEquals(map("sensor_num", 1, "inBed", true, "heartRate", 70, "breathRate", 16, "fretting", 1), readings.get(0));
        // the second frame waits for the marker of the one after it
        bed.send(LanBed.liveJson("{}"));
        waitFor(() -> readings.size() == 2);
        assertEquals(map("sensor_num", 1, "inBed", false), readings.get(1));
    }

    @Test
    public void binaryReadingsFromNewerFirmware() throws Exception {
        connect("W1V1.0_211213");
        // Four binary frames, each with side, heart rate, breath rate and a status word. Status
        // 0x1002 yields inBed true and fretting 1, and 0x0001 yields inBed false and fretting 0.
        // Status 0x0000 yields inBed true with no fretting key.
        bed.send(LanBed.liveBinary(2, 70, 16, 0x1002), LanBed.liveBinary(3, 60, 12, 0x0001),
                LanBed.liveBinary(4, 70, 0, 0x1002), LanBed.liveBinary(5, 62, 15, 0x0000));
        waitFor(() -> readings.size() == 4);
        assertEquals(map("sensor_num", 2, "heartRate", 70, "breathRate", 16, "inBed", true, "fretting", 1), readings.get(0));
        assertEquals(map("sensor_num", 3, "heartRate", 60, "breathRate", 12, "inBed", false, "fretting", 0), readings.get(1));
        // no breath rate yet; in bed and still
        assertEquals(map("sensor_num", 4, "heartRate", 70, "breathRate", 0, "inBed", true, "fretting", 1), readings.get(2));
        assertEquals(map("sensor_num", 5, "heartRate", 62, "breathRate", 15, "inBed", true), readings.get(3));
    }

    @Test
    public void massageStateFrames() throws Exception {
        connect("");
        // Massage fields come back as hex strings: back 1 is "01" and pattern 3 is "03". The
        // all-zero frame gives "00" fields and "00000000" for Massage_Time.
        bed.send(LanBed.massage(1, 2, 0x00010000, 3), LanBed.massage(0, 0, 0, 0));
        waitFor(() -> states.size() == 2);
        assertEquals(map("Massage_Back", "01", "Massage_Foot", "02", "Massage_Time_Length", 655,
                "Massage_Time", "01", "Massage_Pattern", "03"), states.get(0));
        assertEquals(map("Massage_Back", "00", "Massage_Foot", "00", "Massage_Time_Length", 0,
                "Massage_Time", "00000000", "Massage_Pattern", "00"), states.get(1));
    }

    /**
     * Pairs alternate key and value; an odd-length argument list would throw when reading the
     * missing value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
