/*
 * Holds three string settings, apsta, ssid and password, as public fields with matching getters
 * and setters that store and return values unchanged, without null or empty checks.
 */
package mirivia.cn.smartbedsdk.regulate.net;

import androidx.annotation.Keep;

@Keep
public class NetConfig {
    @Keep
    public String apsta;
    @Keep
    public String ssid;
    @Keep
    public String  password;

    @Keep
    public String getApsta() {
        return apsta;
    }

    @Keep
    public String getPassword() {
        return password;
    }
    @Keep
    public String getSsid() {
        return ssid;
    }

    @Keep
    public void setApsta(String apsta) {
        this.apsta = apsta;
    }

    @Keep
    public void setPassword(String password) {
        this.password = password;
    }
    @Keep
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


}
