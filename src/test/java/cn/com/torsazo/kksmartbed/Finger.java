package cn.com.torsazo.kksmartbed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger on the screen, as a user's: it touches the view's window at the view's place, so a view
 * with no size, or off the screen, is never touched, and a release goes where the window sends it.
 */
public final class Finger {
    private final View window;
    private final float x, y;
    private final long downTime = SystemClock.uptimeMillis();

    private Finger(View window, float x, float y) {
        this.window = window;
        this.x = x;
        this.y = y;
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Puts a finger down on the middle of the view's part on the screen; null where none of it is there. */
    public static Finger down(View view) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
            return null;
        }
        return new Finger(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
    }

    /** Lifts the finger, and lets the screen act on it. */
    public void up() {
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view; the test fails where it is not on the screen. */
    public static void tap(View view) {
        Finger finger = down(view);
        assertNotNull("not on the screen: " + view, finger);
        finger.up();
    }
}
