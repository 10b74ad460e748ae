/*
 * Builds SelectSideActivity for a new account with a mode-3 bed stored in mBleName. Each test taps
 * a side option and the confirm button, then waits for the activity to finish. It then checks
 * which screen was started and reads the bound side back from the cloud with a blocking ApiClient
 * call. The right side is stored as 0 and both sides as 2.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.logIn;
import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.torsazo.kksmartbed.Finger;
import cn.com.torsazo.kksmartbed.R;

import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import unnamed.ApiClient;

/** The side chosen for the stored bed is bound on the cloud, then the next screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SelectSideActivityTest {

    /** Logged in, with the (double) bed just given its Wi-Fi stored; the side screen open. */
    private static SelectSideActivity chooseFor(String phone, String bed) throws Exception {
        // The account has no bed yet, so choosing a side is what binds it on the cloud.
        CloudServer.shared().load(JsonParser.parseString("{beds:[{device_id:'" + bed + "',bed_mode:3}],"
                + "accounts:[{phone:'" + phone + "',password:'pw'}]}").getAsJsonObject());
        logIn(phone, "pw");
        MMKV.defaultMMKV().encode("mBleName", bed);
        return Robolectric.buildActivity(SelectSideActivity.class).setup().get();
    }

    private static int boundSide(String phone) {
        // Blocks until the cloud answers; a failed request throws instead of returning a side.
        return ApiClient.getApi().requestSelectBedSideInfo(phone).toBlocking().first().getData().getBedSelect().getBedSide();
    }

    @Test
    public void theRightSideIsBoundAndSharingIsOfferedNext() throws Exception {
        SelectSideActivity activity = chooseFor("13700001801", "KSWF_6C1801");
        Finger.tap(activity.findViewById(R.id.linear_right_side));
        Finger.tap(activity.findViewById(R.id.btn_confirm));

        waitUntil(activity::isFinishing);
        // A single side leads to TryShareBedActivity, the screen that offers sharing.
        assertEquals(TryShareBedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, boundSide("13700001801")); // right
    }

    @Test
    public void bothSidesAreBoundAndTheBedScreenOpens() throws Exception {
        SelectSideActivity activity = chooseFor("13700001802", "KSWF_6C1802");
        Finger.tap(activity.findViewById(R.id.linear_one_by_two));
        Finger.tap(activity.findViewById(R.id.btn_confirm));

        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BedsteadActivity.class.getName(), next.getComponent().getClassName());
        // version must be passed as false; the default of true makes a missing extra fail the
        // check.
        assertFalse(next.getBooleanExtra("version", true));
        assertEquals(2, boundSide("13700001802"));
    }
}
