package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.melderel.util_library.utils.BedControlManager;
import com.tencent.mmkv.MMKV;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.com.torsazo.kksmartbed.CloudTestSupport;
import cn.com.torsazo.kksmartbed.Finger;
import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.adapter.BedsteadFragmentAdapter;
import standin.LanBed;

/** The main bed screen for the stored bed, linked to the stand-in bed on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class BedsteadActivityTest {
    /**
     * Stays null in tests that never call open, which close checks for.
     */
    private LanBed bed;
    /**
     * Set by every test; close destroys it without a null check, so any new test must build the
     * activity.
     */
    private ActivityController<BedsteadActivity> controller;
    private BedsteadActivity screen;

    private void open() throws Exception {
        CloudTestSupport.logIn("13800138000", "sleep123");
        // The bed's listening port is read back with getPort and stored as mPort, so the screen
        // connects to this instance.
        bed = new LanBed(0);
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("mBleName", "KSWF_8A3C21");
        mmkv.encode("mIp", "127.0.0.1");
        mmkv.encode("mPort", bed.getPort());
        controller = Robolectric.buildActivity(BedsteadActivity.class).setup();
        screen = controller.get();
        // The screen connects by itself on creation, using the stored address and port.
        waitUntil(bed::isConnected);
    }

    @After
    public void close() throws Exception {
        controller.destroy();
        if (bed != null) {
            bed.close();
        }
        // the link's unparsed text is static and outlives the link: leave none to the next test
        ReflectionHelpers.setStaticField(BedControlManager.class, "pendingData", "");
    }

    @Test
    public void readsTheBedFromTheCloudAndConnectsToIt() throws Exception {
        open();
        MMKV mmkv = MMKV.defaultMMKV();
        // These values come from the cloud for the logged-in account, not from the bed link.
        assertEquals(3, mmkv.decodeInt("bed_model"));
        assertEquals(1, mmkv.decodeInt("deviceStatus"));
        assertEquals("KSWF_8A3C21", ((TextView) screen.findViewById(R.id.text_bed_name)).getText().toString());
        // With a bed stored, the bed button leads to MySmartBedActivity. With none it leads to
        // SearchBedActivity, as the next test but one shows.
        screen.findViewById(R.id.img_my_bed).performClick();
        assertEquals(MySmartBedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoBedStoredTheAccountsBoundBedIsShown() throws Exception {
        CloudTestSupport.logIn("13800138000", "sleep123");
        // With an empty stored name the screen fills in the bound bed from the account. This
        // arrives asynchronously, hence the wait.
        MMKV.defaultMMKV().encode("mBleName", "");
        controller = Robolectric.buildActivity(BedsteadActivity.class).setup();
        screen = controller.get();
        TextView name = screen.findViewById(R.id.text_bed_name);
        waitUntil(() -> "KSWF_8A3C21".equals(name.getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.text_add_bed).getVisibility());
    }

    @Test
    public void withNoBedItLeadsToAddingOne() {
        // There is no log-in here, so the screen has no account bed to fall back on.
        MMKV.defaultMMKV().encode("mBleName", "");
        controller = Robolectric.buildActivity(BedsteadActivity.class).setup();
        screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_add_bed).getVisibility());
        screen.findViewById(R.id.img_my_bed).performClick();
        assertEquals(SearchBedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void holdingUpMovesTheBackUntilReleased() throws Exception {
        open();
        // The press stays down until finger.up(); while held, key 1 is sent repeatedly.
        Finger finger = Finger.down(screen.findViewById(R.id.iv_up));
        assertEquals(1, bed.nextKey(2000)); // the back page is shown first: back up
        assertEquals(1, bed.nextKey(2000));
        finger.up();
        int key = bed.nextKey(2000);
        // Drains up to 20 further 1s that were queued before the release. The loop stops at the
        // first key that is not 1.
        for (int i = 0; i < 20 && key == 1; i++) { // the keys sent before the release came
            key = bed.nextKey(2000);
        }
        assertEquals(0, key); // stop, then zero sent twice
        assertEquals(0, bed.nextKey(2000));
    }

    @Test
    public void massageStateFromTheBedShowsAndTappingTheRunningPatternStopsIt() throws Exception {
        open();
        // Switching tab and idling builds the massage page before any frame arrives for it.
        screen.findViewById(R.id.text_tab_massage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bed.send(LanBed.massage(0, 0, 0x00010000, 2)); // pattern 2, 20 minutes
        // The frame is parsed on the link's thread, so the test polls rather than asserting at
        // once.
        waitUntil(() -> screen.findViewById(R.id.lv_time_20).isSelected());
        // The running pattern's label turns black while the other pattern stays white.
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.tv_trapezoid)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tv_sin)).getCurrentTextColor());

        screen.findViewById(R.id.tv_trapezoid).performClick();
        // Gives the main looper 300 ms of clock so anything the tap posted has run before the bed
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(33554432, bed.nextKey(2000)); // 1019: massage off
    }

    @Test
    public void readingsFromTheBedShowOnTheLivePage() throws Exception {
        open();
        screen.findViewById(R.id.text_tab_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView heartRate = screen.findViewById(R.id.tv_heart_rate);
        TextView movement = screen.findViewById(R.id.tv_fretting);
        // a frame is parsed once the next one comes in, and the page shows only its own side (1)
        sendUntil(LanBed.liveJson("{\"sensor_num\":1,\"lb\":0,\"hr\":70,\"br\":16,\"bm\":1}"),
                () -> "70".equals(heartRate.getText().toString()));
        assertEquals("16", ((TextView) screen.findViewById(R.id.tv_breath_rate)).getText().toString());
        assertEquals(screen.getString(R.string.txt_movement_have), movement.getText().toString());
        // a frame without "bm" is a still sleeper
        sendUntil(LanBed.liveJson("{\"sensor_num\":1,\"lb\":0,\"hr\":72,\"br\":15}"),
                () -> "72".equals(heartRate.getText().toString()));
        assertEquals(screen.getString(R.string.txt_movement_not), movement.getText().toString());
    }

    @Test
    public void aPresetSettingTappedTwiceStopsAfterFiveSecondsAndLeavingEndsIt() throws Exception {
        open();
        // The more button opens a popup; its content view is taken from the latest popup window
        // the application shows.
        Finger.tap(screen.findViewById(R.id.tv_more));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Finger.tap(popup.findViewById(R.id.set_tv_pattern));
        Finger.tap(popup.findViewById(R.id.set_tv_pattern));
        // 5.5 s of clock and real time covers the five seconds of repeated sending started by the
        // double tap.
        run(5500);
        // Reads keys until 300 ms pass with none, at most 40 times, to empty what those five
        // seconds sent.
        for (int i = 0; i < 40 && bed.nextKey(300) != -1; i++) { // the sends of those five seconds
        }
        // One more quiet second with no key proves the repeating send stopped by itself.
        run(1000);
        assertEquals(-1, bed.nextKey(500));

        // A third tap starts the setting again, shown by one key arriving.
        Finger.tap(popup.findViewById(R.id.set_tv_pattern));
        assertEquals(16384, bed.nextKey(2000)); // 1014
        controller.recreate(); // the activity, and the page, are rebuilt (a rotation)
        run(5500);
        // f0 is the tag ViewPager2's FragmentStateAdapter gives the first page. After the rebuild
        // and 5.5 s, that page holds no setPatternDialog.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("f0")
                .getChildFragmentManager().findFragmentByTag("setPatternDialog"));
    }

    @Test
    public void onStartsAMassageThatEndedByItselfAndTimeSendsEndWithThePage() throws Exception {
        open();
        screen.findViewById(R.id.text_tab_massage).performClick();
        run(100);
        // Taps on and checks that key 1024 reaches the bed.
        Finger.tap(screen.findViewById(R.id.cl_on));
        run(300);
        assertEquals(1024, bed.nextKey(2000)); // 1021: on
        bed.send(LanBed.massage(0, 0, 0x00010000, 2));
        waitUntil(() -> screen.findViewById(R.id.lv_time_20).isSelected());
        // An all-zero massage state clears the time selection.
        bed.send(LanBed.massage(0, 0, 0, 0)); // its time is up
        waitUntil(() -> !screen.findViewById(R.id.lv_time_20).isSelected());
        // After the massage ended by itself, on must still send the same key again.
        Finger.tap(screen.findViewById(R.id.cl_on));
        run(300);
        assertEquals(1024, bed.nextKey(2000));

        bed.send(LanBed.massage(0, 0, 0x00020000, 2)); // 30 minutes: 10 is two sends away
        waitUntil(() -> screen.findViewById(R.id.lv_time_30).isSelected());
        // From 30 minutes, choosing 10 takes two sends of 512. The activity is paused and stopped
        // right after the tap, and both sends must still arrive.
        Finger.tap(screen.findViewById(R.id.lv_time_10));
        controller.pause().stop(); // the app goes to the background while it sends
        run(2500);
        assertEquals(512, bed.nextKey(2000));
        assertEquals(512, bed.nextKey(2000));
        controller.start().resume();

        // One tap and its first 512, then a rebuild. Afterwards no further 512 may arrive: the
        // pending sends end with the old page.
        Finger.tap(screen.findViewById(R.id.lv_time_10));
        assertEquals(512, bed.nextKey(2000));
        controller.recreate();
        run(2500);
        for (int key = bed.nextKey(500); key != -1; key = bed.nextKey(500)) {
            assertNotEquals(512, key);
        }
    }

    @Test
    public void pagesKeptWhileTheirViewsAreMadeAgainStillFollowTheBed() throws Exception {
        open();
        screen.findViewById(R.id.text_tab_massage).performClick();
        run(100);
        screen.findViewById(R.id.text_tab_sleep).performClick();
        run(100);
        FragmentManager pages = screen.getSupportFragmentManager();
        Fragment massage = pages.findFragmentByTag("f1");
        FragmentManager sleepPages = pages.findFragmentByTag("f3").getChildFragmentManager();
        Fragment live = sleepPages.findFragmentByTag("f0");
        // Detach then attach rebuilds the page's view while keeping the same fragment instance;
        // the same is done to the live page inside the sleep page.
        pages.beginTransaction().detach(massage).commitNow();
        pages.beginTransaction().attach(massage).commitNow();
        sleepPages.beginTransaction().detach(live).commitNow();
        sleepPages.beginTransaction().attach(live).commitNow();
        bed.send(LanBed.massage(0, 0, 0x00010000, 2));
        // Reads through getView() so the check uses the view made again, not the old one.
        waitUntil(() -> massage.getView().findViewById(R.id.lv_time_20).isSelected());
        TextView heartRate = live.getView().findViewById(R.id.tv_heart_rate);
        sendUntil(LanBed.liveJson("{\"sensor_num\":1,\"lb\":0,\"hr\":66,\"br\":16}"),
                () -> "66".equals(heartRate.getText().toString()));
    }

    @Test
    public void theAlarmPageGivenAfterARebuildIsTheOneShown() throws Exception {
        open();
        // After a rebuild, the adapter's alarm fragment must be the one added to the pager, not a
        // new instance left detached.
        screen.findViewById(R.id.text_tab_alarm).performClick();
        run(100);
        controller.recreate();
        ViewPager2 pager = controller.get().findViewById(R.id.vp_bedstead);
        assertTrue(((BedsteadFragmentAdapter) pager.getAdapter()).getAlarmFragment().isAdded());
    }

    /** Lets the screen run the given time, as the clock and the bed's link see it. */
    private static void run(long millis) throws InterruptedException {
        // Runs in 100 ms steps. Each real sleep lets the link threads work, and idleFor moves the
        // looper clock the same amount. For example, run(250) takes three steps, at t = 0, 100 and
        // 200, so 300 ms pass.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void sendUntil(byte[] frame, BooleanSupplier shown) throws InterruptedException {
        // Resends the frame on every poll, since a frame is only parsed once another one follows
        // it.
        waitUntil(() -> {
            try {
                bed.send(frame);
            } catch (Exception e) {
                // Turns the checked exception from send into a test failure, because the lambda
                // cannot throw it.
                throw new AssertionError(e);
            }
            return shown.getAsBoolean();
        });
    }
}
