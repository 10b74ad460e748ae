/*
 * Holds the values for a QR payload: a preset qr_code plus exp, user_account, device_id and
 * app_code, all Strings.
 */
package cn.com.torsazo.kksmartbed.bean;

public class QRBean {
    /**
     * The constructor does not take this value, so every instance starts with the same preset
     * until setQr_code replaces it.
     */
    private String qr_code = "ibed_jinkeer_v1.0";
    private String exp;
    private String user_account;
    private String device_id;
    private String app_code;

    /**
     * Takes the four variable values in the order exp, user_account, device_id, app_code. Swapping
     * two String arguments compiles without error, so the order must be kept by hand.
     */
    public QRBean(String exp, String user_account, String device_id, String app_code) {
        this.exp = exp;
        this.user_account = user_account;
        this.device_id = device_id;
        this.app_code = app_code;
    }

    public String getApp_code() {
        return app_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getExp() {
        return exp;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

}
