/*
 * Checks that BedsteadAlarmFragment loads the logged-in user's alarm from the cloud and allows
 * only one of its two mode switches on at a time. It also checks that the save text's colour marks
 * unsaved edits and that saving writes the alarm back, so a new fragment shows it. Each test logs
 * in through CloudTestSupport, which leaves "userId" and "token" in MMKV, and the fragment and the
 * direct ApiClient calls both read them. Tests seed the alarm with postAlarmClock, show the
 * fragment and poll with waitUntil, because cloud replies arrive asynchronously.
 */
package cn.com.torsazo.kksmartbed.fragment;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.show;
import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.torsazo.kksmartbed.CloudTestSupport;
import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.dialog.OneButtonDialog;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;

/** The alarm page loads the stored user's alarm from the cloud and saves changes back. */
@RunWith(RobolectricTestRunner.class)
public class BedsteadAlarmFragmentTest {

    @Before
    public void logIn() throws Exception {
        // Runs before every test so MMKV holds a userId and token; the third test later overwrites
        // the token.
        CloudTestSupport.logIn("13900139000", "partner1");
    }

    @Test
    public void alarmLoadsAndSavesThroughTheCloud() throws Exception {
        // Seeds mode 1 on, mode 2 off at 7:30 and blocks on the reply, so the fragment's own load
        // sees this alarm.
        ApiClient.getApi().postAlarmClock(MMKV.defaultMMKV().decodeInt("userId"), 1, 0, "7:30").toBlocking().first();
        BedsteadAlarmFragment alarm = new BedsteadAlarmFragment();
        show(alarm);
        View page = alarm.getView();
        Switch mode1 = page.findViewById(R.id.swh_alarm_model1);
        Switch mode2 = page.findViewById(R.id.swh_alarm_model2);
        TimePicker time = page.findViewById(R.id.timePicker);
        TextView save = page.findViewById(R.id.tv_setting);
        // black_60 is the save text's colour while nothing differs from the stored alarm; after an
        // edit it turns black_010101, as checked below.
        int saved = ContextCompat.getColor(page.getContext(), R.color.black_60);
        // Loading is asynchronous, so this polls until both the switch and the picker reflect the
        // seeded alarm.
        waitUntil(() -> mode1.isChecked() && time.getHour() == 7 && time.getMinute() == 30);
        assertEquals(saved, save.getCurrentTextColor());
        page.findViewById(R.id.img_question).performClick();
        waitUntil(() -> alarm.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OneButtonDialog));

        // only one mode may be on
        mode2.setChecked(true);
        // Turning mode 2 on while mode 1 is still on is refused: the switch reverts and a toast
        // with the asserted text is shown.
        assertFalse(mode2.isChecked());
        assertEquals("关闭闹钟模式1，开启闹钟模式2", ShadowToast.getTextOfLatestToast());

        // Turning mode 1 off first lets mode 2 stay on; with 6:45 this differs from the stored
        // 7:30, so the save text takes the edit colour.
        mode1.setChecked(false);
        mode2.setChecked(true);
        time.setHour(6);
        time.setMinute(45);
        assertEquals(ContextCompat.getColor(page.getContext(), R.color.black_010101), save.getCurrentTextColor());
        save.performClick();
        // The colour going back to black_60 is the sign that the cloud accepted the save.
        waitUntil(() -> save.getCurrentTextColor() == saved);

        // A second, new fragment must load mode 2 at 6:45 from the cloud, which proves the save
        // reached the server and was not only kept in the first fragment.
        View again = show(new BedsteadAlarmFragment()).findViewById(R.id.tv_setting).getRootView();
        TimePicker time2 = again.findViewById(R.id.timePicker);
        waitUntil(() -> ((Switch) again.findViewById(R.id.swh_alarm_model2)).isChecked()
                && time2.getHour() == 6 && time2.getMinute() == 45);
        assertFalse(((Switch) again.findViewById(R.id.swh_alarm_model1)).isChecked());
    }

    @Test
    public void aReloadShowsTheModeNowOnAndAReplyAfterLeavingIsHarmless() throws Exception {
        int user = MMKV.defaultMMKV().decodeInt("userId");
        ApiClient.getApi().postAlarmClock(user, 0, 1, "6:45").toBlocking().first();
        BedsteadAlarmFragment alarm = new BedsteadAlarmFragment();
        FragmentActivity host = show(alarm);
        Switch mode1 = alarm.getView().findViewById(R.id.swh_alarm_model1);
        Switch mode2 = alarm.getView().findViewById(R.id.swh_alarm_model2);
        waitUntil(mode2::isChecked);

        // Changes the alarm without the fragment knowing; reload must fetch it again and flip both
        // switches.
        ApiClient.getApi().postAlarmClock(user, 1, 0, "6:45").toBlocking().first(); // set on another phone
        alarm.reload();
        waitUntil(() -> mode1.isChecked() && !mode2.isChecked());

        ApiClient.getApi().postAlarmClock(user, 0, 1, "6:45").toBlocking().first();
        // The reload is started and the fragment is removed before its reply can arrive. The reply
        // still turns mode 2 on in the detached view, and the test passes only if handling it
        // after removal throws nothing.
        alarm.reload();
        host.getSupportFragmentManager().beginTransaction().remove(alarm).commitNow();
        waitUntil(mode2::isChecked);
    }

    @Test
    public void refusedSaveIsReported() throws Exception {
        // With a token the cloud rejects, the save fails and the fragment reports it with the
        // asserted toast; the click does not wait for the load.
        MMKV.defaultMMKV().encode("token", "not-a-session");
        show(new BedsteadAlarmFragment()).findViewById(R.id.tv_setting).performClick();
        waitUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
