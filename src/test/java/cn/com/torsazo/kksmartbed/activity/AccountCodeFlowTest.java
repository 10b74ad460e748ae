/*
 * Drives the sign-up and password-reset screens under Robolectric against the shared CloudServer.
 * Each flow types a phone number and taps send, then waits until the server holds a newly issued
 * SMS code. It types that code and follows the started intent into InitPasswordActivity and then
 * LoginActivity, ending with a real log-in through CloudTestSupport. Every screen built by start
 * goes into the static started list, so the @After hook can cancel the countdown Timers they leave
 * running.
 */
package cn.com.torsazo.kksmartbed.activity;

import static cn.com.torsazo.kksmartbed.CloudTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.time.Duration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.torsazo.kksmartbed.CloudTestSupport;
import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.utils.CommonUtil;
import standin.CloudServer;

/** Sign-up and password reset with the SMS code the stand-in cloud issues; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class AccountCodeFlowTest {

    /**
     * Taken from CloudServer.shared() in every test, so accounts and codes written by one test
     * stay visible to the others; each test therefore uses its own phone number.
     */
    private CloudServer cloud;
    /**
     * Static because the static helper start adds to it; emptied after every test so no screen is
     * handled twice.
     */
    private static final List<Activity> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        // the click guard keeps the last click across tests while Robolectric's clock starts again
        CommonUtil.isDuplicateClick(View.NO_ID, 0L);
    }

    /** The screens' 60 s code countdowns outlive them; stop them so they do not tick into later tests. */
    @After
    public void stopCountdowns() throws Exception {
        // getDeclaredFields sees only the screen's own class, so a Timer held by a superclass
        // would be missed. A null field means that screen never started a countdown.
        for (Activity screen : started) {
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(screen);
                    if (timer != null) timer.cancel();
                }
            }
        }
        // Without this, later tests would walk destroyed screens from earlier tests and keep them
        // reachable.
        started.clear();
    }

    @Test
    public void signUpSetsPasswordAndLogInWorks() throws Exception {
        // Type 0 is the sign-up route; the test checks that the value reaches the password screen
        // unchanged.
        Activity register = start(RegisterActivity.class, new Intent().putExtra("type", 0));
        Intent next = enterCode(register, "13700137000");
        assertEquals(0, next.getIntExtra("type", -1));
        setPassword(next, "mypass12");
        // Logging in with the new password proves the password set on InitPasswordActivity reached
        // the cloud.
        CloudTestSupport.logIn("13700137000", "mypass12");
    }

    @Test
    public void resetThroughBothScreensSetsNewPassword() throws Exception {
        // Seeds an existing account with an old password so the reset has an account to change.
        cloud.load(JsonParser.parseString("{accounts: [{phone: '13600136000', password: 'old123'}]}").getAsJsonObject());
        Intent next = enterCode(start(InitPwdVerifyActivity.class, new Intent()), "13600136000");
        // The reset screen hands type 1 on, where sign-up handed 0.
        assertEquals(1, next.getIntExtra("type", -1));
        setPassword(next, "reset22");
        CloudTestSupport.logIn("13600136000", "reset22");

        // The second route to a reset is RegisterActivity opened with type 1; it must reach the
        // same password screen for the same account.
        Activity register = start(RegisterActivity.class, new Intent().putExtra("type", 1));
        next = enterCode(register, "13600136000");
        assertEquals("", next.getStringExtra("token"));
        setPassword(next, "reset33");
        // Logging in with reset33 shows the second reset replaced reset22.
        CloudTestSupport.logIn("13600136000", "reset33");
    }

    @Test
    public void derivedCodesAcceptedAndWrongSmsCodeRefused() throws Exception {
        // each request derives its code from a new factor (and a new app_h2): the server must accept each
        Activity reset = start(InitPwdVerifyActivity.class, new Intent());
        Activity register = start(RegisterActivity.class, new Intent().putExtra("type", 0));
        // Six rounds that alternate between the two screens. Every request must yield a code
        // different from the previous one, because enterPhoneAndRequestCode waits for exactly that
        // change.
        for (int i = 0; i < 6; i++) {
            enterPhoneAndRequestCode(reset, "13500135000");
            enterPhoneAndRequestCode(register, "13500135000");
        }
        // Ticked as enterCode does, so the code is the only thing wrong with the request.
        register.findViewById(R.id.img_select).performClick();
        // Picks a six-digit code that differs from the issued one. If the server issued 000000 the
        // test types 111111; otherwise it types 000000.
        String wrong = cloud.smsCode("13500135000").equals("000000") ? "111111" : "000000";
        ((EditText) register.findViewById(R.id.et_verification_code)).setText(wrong);
        register.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started after a refused code.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void twoSendTapsBeforeTheFirstAnswerLeaveOneCountdown() throws Exception {
        // The same check runs once on each of the two screens that can send a code.
        for (Activity screen : new Activity[] {start(RegisterActivity.class, new Intent().putExtra("type", 0)),
                start(InitPwdVerifyActivity.class, new Intent())}) {
            ((EditText) screen.findViewById(R.id.et_phone)).setText("13500135001");
            TextView send = screen.findViewById(R.id.tv_verification_code);
            // a slow network: the second tap comes before the first answer is handled (a second
            // later, as the stand-in keeps each factor by its second)
            send.performClick();
            // A real 1.5 s sleep puts the second tap in a later second than the first.
            Thread.sleep(1500);
            send.performClick();
            // Three rounds of a 700 ms real sleep followed by a main-looper idle. This gives the
            // background answers time to arrive and lets their callbacks run on the main thread.
            for (int i = 0; i < 3; i++) { // the factors, then both codes are answered
                Thread.sleep(700);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Keeps only the digits of the button label to read the seconds left; any surrounding
            // text is dropped.
            int shown = Integer.parseInt(send.getText().toString().replaceAll("\\D", ""));
            // After 3 s one countdown drops by about 3. The bound of 4 leaves a step of slack,
            // while two countdowns on the one label would drop it by about 6.
            Thread.sleep(3000);
            shadowOf(Looper.getMainLooper()).idle();
            // one step a second: two countdowns on the one counter would take about six
            assertTrue(shown - Integer.parseInt(send.getText().toString().replaceAll("\\D", "")) <= 4);
        }
    }

    /**
     * Sets the component on the caller's intent, then builds the activity through setup (create,
     * start, resume) and records it for the timer cleanup.
     */
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /** Ticks the agreement where there is one, asks for the code, enters it: the password screen's intent. */
    private Intent enterCode(Activity screen, String phone) throws Exception {
        // Only some screens have the agreement tick, so a missing view is skipped rather than
        // clicked.
        View tick = screen.findViewById(R.id.img_select);
        if (tick != null) {
            tick.performClick();
        }
        enterPhoneAndRequestCode(screen, phone);
        ((EditText) screen.findViewById(R.id.et_verification_code)).setText(cloud.smsCode(phone));
        // Advances the Robolectric clock one second between the send tap and the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_next).performClick();
        // peek leaves the intent queued for the wait; getNextStartedActivity then takes it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The intent must open InitPasswordActivity and carry the same phone, which setPassword
        // relies on.
        assertEquals(InitPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        return next;
    }

    private void enterPhoneAndRequestCode(Activity screen, String phone) throws Exception {
        // Records the code held before the request, which is null if none. Without it, a code left
        // from an earlier request would end the wait at once.
        String before = cloud.smsCode(phone);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.tv_verification_code).performClick();
        waitUntil(() -> cloud.smsCode(phone) != null && !cloud.smsCode(phone).equals(before));
    }

    /** Sets the password on the screen the intent opens; it then goes back to log-in. */
    private static void setPassword(Intent intent, String password) throws Exception {
        // Built from the captured intent rather than through start, so it is not added to started.
        InitPasswordActivity screen = Robolectric.buildActivity(InitPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_password_again)).setText(password);
        // Both password fields hold the same value before the confirm tap; success shows as a
        // started LoginActivity.
        screen.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
