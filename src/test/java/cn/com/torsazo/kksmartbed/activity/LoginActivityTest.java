/*
 * Drives LoginActivity under Robolectric against the shared CloudServer. setUp builds a fresh
 * activity for each test. logIn fills the phone and password fields and clicks the login button.
 * Each test then checks the started intent, the latest toast or what was stored in the default
 * MMKV. The agreement tick (img_select) must be clicked before a login can reach the cloud, and a
 * new activity starts unticked, which the refusal test relies on. assertOpens clicks a link and
 * consumes the next started intent, so each call checks only the intent its own click produced.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tencent.mmkv.MMKV;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;
import standin.CloudServer;
import unnamed.InputUtils;

/** Log-in on the stand-in cloud opens the bed screen with the session stored; its links and refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Gets the shared CloudServer only so it exists before the activity is created; the
        // returned instance is not kept.
        CloudServer.shared();
        // the click guard keeps the last click across tests while Robolectric's clock starts again
        CommonUtil.isDuplicateClick(View.NO_ID, 0L);
        // setup() runs create, start and resume, so the views are laid out and respond to clicks
        // when a test begins.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInOpensBedScreenWithSessionStored() throws Exception {
        // Ticks the agreement box; without it the login click is refused on the device, as the
        // refusal test shows.
        login.findViewById(R.id.img_select).performClick();
        logIn("13800138000", "sleep123");
        // The cloud answers asynchronously, so this polls until a start is queued; peek leaves the
        // intent in place for the get below.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(BedsteadActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MMKV mmkv = MMKV.defaultMMKV();
        assertEquals("13800138000", mmkv.decodeString("userName"));
        assertEquals("13800138000", mmkv.decodeString("phone"));
        // Only emptiness of the token and a positive userId are checked, since the test does not
        // choose those values.
        assertFalse(mmkv.decodeString("token").isEmpty());
        assertTrue(mmkv.decodeInt("userId") > 0);
    }

    @Test
    public void linksOpenRegisterResetAndPolicyPages() {
        // The register link must pass type 0; the default of -1 makes a missing extra fail the
        // check.
        assertEquals(0, assertOpens(R.id.text_register, RegisterActivity.class).getIntExtra("type", -1));
        assertOpens(R.id.text_forget_pwd, InitPwdVerifyActivity.class);
        assertOpens(R.id.text_agreement, ClausePolicyActivity.class);
        assertOpens(R.id.text_privacy, PrivacyPolicyActivity.class);
    }

    @Test
    public void refusedWithoutTickWithBadPhoneAndWithWrongPassword() throws Exception {
        logIn("13800138000", "sleep123");
        // With no tick the refusal toast is there at once, without waiting, so the click never
        // goes out to the cloud.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.img_select).performClick();
        // Ten digits fail the phone check synchronously, so no wait is needed here either.
        logIn("1380013800", "sleep123");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "wrong-one");
        // Only the cloud can refuse a wrong password, so this toast arrives later and must be
        // polled for.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // No token is stored, so the failed attempt left no session behind.
        assertNull(MMKV.defaultMMKV().decodeString("token"));
    }

    @Test
    public void phoneCheck() {
        assertTrue(InputUtils.isPhoneNumber("13800138000"));
        assertTrue(InputUtils.isPhoneNumber("19912345678"));
        // Eleven digits but refused, because the second digit is 2; numbers starting 13 and 19
        // pass above.
        assertFalse(InputUtils.isPhoneNumber("12800138000"));
        assertFalse(InputUtils.isPhoneNumber("1380013800"));
        assertFalse(InputUtils.isPhoneNumber("138001380001"));
        assertFalse(InputUtils.isPhoneNumber("1380013800a"));
        assertFalse(InputUtils.isPhoneNumber(null));
    }

    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Advances main-looper time by one second before clicking, so a second logIn in the same
        // test is not taken as a duplicate click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_login).performClick();
    }

    private Intent assertOpens(int linkId, Class<?> screen) {
        login.findViewById(linkId).performClick();
        // getNextStartedActivity removes the intent it returns, so links checked in sequence each
        // see only their own.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
