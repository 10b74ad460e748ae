package unnamed;

/**
 * The cloud's base URL and the event codes the screens post and read.
 */
public class ApiConfig {

    /** The cloud API: the setting kksmartbed.api.url points the app at a server on this machine. */
    public static final String BASE_URL = System.getProperty("kksmartbed.api.url", "http://127.0.0.1:8080/");

    /** A bed was added (bound) to the account. */
    public static final int ADD_DEVICE = 1;

    /** The bed reported its massage state. */
    public static final int MASSAGE_STATE = 2;
}
