package unnamed;

/**
 * The app's settings: the cloud's base URL (from a setting, so no fixed address is called) and
 * the types of WifiConfigEvent.
 */
public class ApiConfig {
    public static final String BASE_URL = System.getProperty("kksmartbed.api.url", "http://127.0.0.1:8080/");

    /** Massage state from the bed; data: the map of BedControlManager's onReceiverBackData. */
    public static final int MASSAGE_STATE = 3;
}
