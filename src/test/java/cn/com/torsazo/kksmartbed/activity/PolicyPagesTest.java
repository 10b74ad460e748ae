/*
 * Builds each policy activity, reads its WebView's settings and the last URL it loaded through
 * Robolectric's shadow, then clicks the back icon and expects the activity to be finishing.
 * checkPage holds these shared steps, and both pages use the same back-icon id.
 */
package cn.com.torsazo.kksmartbed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.torsazo.kksmartbed.R;

/** The agreement and privacy pages load their remote page with file access off, and back closes them. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    @Test
    public void policyPagesLoadWithFileAccessOffAndBackCloses() {
        // The expected URLs must match exactly, query included.
        checkPage(PrivacyPolicyActivity.class, R.id.web_privacy_policy,
                "https://www.vendor.example/thirdAdmin/appPrivate/api/private_policy?appId=YOUR_APP_ID");
        checkPage(ClausePolicyActivity.class, R.id.web_clause_policy,
                "https://www.vendor.example/thirdAdmin/appPrivate/api/user_agreement?appId=YOUR_APP_ID");
    }

    private static void checkPage(Class<? extends Activity> page, int webId, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView webView = activity.findViewById(webId);
        WebSettings settings = webView.getSettings();
        // All three file-access switches must be off, including the two that govern what file URLs
        // may reach.
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Clicking back must finish the activity, and that is the only effect checked.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
