/*
 * Carries request values as Strings and ints with plain accessors and no validation. Each field
 * holds whatever the caller last set: null for Strings and 0 for ints if never set.
 */
package cn.com.torsazo.kksmartbed.bean;

public class AutoCodeInput {

    private String app_code;
    private String area_code;
    private String user_phone;
    private String str_app;
    private int app_h2;
    private int back_h1;
    /**
     * time is a String rather than a numeric type, so any formatting or parsing is left to the
     * code that fills and reads it. EncryptionBean.DataBean has fields named time and back_h1 with
     * the same types.
     */
    private String time;

    public String getApp_code() {
        return app_code;
    }

    public int getApp_h2() {
        return app_h2;
    }

    public String getArea_code() {
        return area_code;
    }

    public int getBack_h1() {
        return back_h1;
    }

    public String getStr_app() {
        return str_app;
    }

    public String getTime() {
        return time;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public void setApp_h2(int app_h2) {
        this.app_h2 = app_h2;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setBack_h1(int back_h1) {
        this.back_h1 = back_h1;
    }

    public void setStr_app(String str_app) {
        this.str_app = str_app;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
}
