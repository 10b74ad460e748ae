package unnamed;

/**
 * The Wi-Fi name and password last given to BleConnector.configWlan, kept for resending after a
 * reconnect and for checking the bed's router report.
 */
public class WlanCredentials {
    public static String ssid;
    public static String password;
}
