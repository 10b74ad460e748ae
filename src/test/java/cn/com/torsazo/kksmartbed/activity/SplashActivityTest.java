/*
 * Starts SplashActivity and lets five seconds of main-looper time pass, so any delayed step has
 * run. It then expects a showing alert asking for the official app, and no next activity.
 */
package cn.com.torsazo.kksmartbed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start checks the package's signature; this build is not the official one, so it is refused. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void unofficialBuildIsRefusedAndNoScreenOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Main-looper time advanced five seconds; no screen may open during it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The alert must still be showing at this point, with exactly this message.
        assertEquals("请下载官方APP！", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
