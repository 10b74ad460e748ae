/*
 * Feeds the WifiManager shadow a fixed scan list and opens WifiSearchActivity with the BLE name
 * and mac given by the search screen. It then checks the list: an entry with an empty SSID is
 * dropped, a repeated SSID keeps its first entry, and rows are ordered strongest signal first.
 * Clicking a row starts ConnectDeviceActivity with the Wi-Fi name and both BLE extras passed on.
 */
package cn.com.torsazo.kksmartbed.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torsazo.kksmartbed.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi networks around are listed, and the one chosen goes on to ConnectDeviceActivity. */
@RunWith(RobolectricTestRunner.class)
public class WifiSearchActivityTest {

    /**
     * Builds a scan result with only a name, a signal level in dBm and the capabilities string
     * set.
     */
    private static ScanResult network(String ssid, int rssi, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = rssi;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void networksAreListedStrongestFirstOncePerNameAndTheChosenOneGoesOn() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The nameless network at -30 would be the strongest, so its absence from row 0 shows it
        // is dropped rather than sorted.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("HomeNet", -70, "[WPA2-PSK-CCMP][ESS]"),
                network("Cafe", -50, "[ESS]"), network("HomeNet", -40, "[WPA2-PSK-CCMP][ESS]"), network("", -30, "[ESS]"))));
        Intent start = new Intent().putExtra("bleName", "KSWF_6C1401").putExtra("bleMac", "AA:BB:CC:14:01:01");
        WifiSearchActivity activity = Robolectric.buildActivity(WifiSearchActivity.class, start).setup().get();
        // Idling lets the scan results reach the adapter before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_wifi);
        // the hidden network is left out; HomeNet is listed once, as first seen (-70), so after Cafe (-50)
        assertEquals(2, list.getChildCount());
        assertEquals("Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("HomeNet", ((TextView) list.getChildAt(1).findViewById(R.id.tv_wifi_name)).getText().toString());
        // Row 1 is HomeNet; its click carries the name on together with both BLE extras.
        list.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("wifiName"));
        assertEquals("KSWF_6C1401", next.getStringExtra("bleName"));
        assertEquals("AA:BB:CC:14:01:01", next.getStringExtra("bleMac"));
    }
}
