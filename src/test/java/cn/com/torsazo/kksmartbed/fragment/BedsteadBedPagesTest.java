package cn.com.torsazo.kksmartbed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melderel.util_library.utils.BedControlManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.torsazo.kksmartbed.R;
import standin.LanBed;
import unnamed.ApiConfig;
import unnamed.WifiConfigEvent;

/**
 * The motor and massage pages in a plain FragmentActivity, with BedControlManager connected to the
 * stand-in bed and massage states relayed on EventBus, as the main bed screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class BedsteadBedPagesTest {
    private LanBed bed;
    private ActivityController<FragmentActivity> controller;
    private volatile boolean connected;

    private View show(Fragment fragment) throws Exception {
        bed = new LanBed(0);
        BedControlManager.getInstance().connectLan("127.0.0.1", bed.getPort(), "", new BedControlManager.OnReceiverSocketResponseListener() {
            public void onSocketConnectionSuccess(String action) {
                connected = true;
            }

            public void onSocketConnectionFailed(String action, Exception e) {
            }

            public void onReceiverSocketResponse(Map<String, Object> map) {
            }

            public void onReceiverBackData(Map<String, Object> map) {
                WifiConfigEvent event = new WifiConfigEvent();
                event.setType(ApiConfig.MASSAGE_STATE);
                event.setData(map);
                EventBus.getDefault().post(event);
            }
        });
        waitFor(() -> connected);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        BedControlManager.getInstance().disconnect();
        bed.close();
    }

    @Test
    public void holdingUpMovesTheBackUntilReleased() throws Exception {
        View up = show(new BedsteadMotorFragment()).findViewById(R.id.iv_up);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1, bed.nextKey(2000)); // the back page is shown first: back up
        assertEquals(1, bed.nextKey(2000));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        int key;
        while ((key = bed.nextKey(2000)) == 1) {
        }
        assertEquals(0, key); // stop, then zero sent twice
        assertEquals(0, bed.nextKey(2000));
    }

    @Test
    public void massageStateFromTheBedShowsAndTappingTheRunningPatternStopsIt() throws Exception {
        View page = show(new BedsteadMassageFragment());
        bed.send(LanBed.massage(0, 0, 0x00010000, 2)); // pattern 2, 20 minutes
        waitFor(() -> page.findViewById(R.id.lv_time_20).isSelected());
        assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.tv_trapezoid)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) page.findViewById(R.id.tv_sin)).getCurrentTextColor());

        page.findViewById(R.id.tv_trapezoid).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(33554432, bed.nextKey(2000)); // 1019: massage off
    }
}
