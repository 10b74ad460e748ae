/*
 * Gson fills these fields from the bed's capitalised keys. Every value, the port included, is a
 * string, so a caller converts the port before using it as a number.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The bed's reply once it has joined the Wi-Fi: its model ("1" to "3") and where it listens on
 * the LAN.
 */
public class BedsteadInfo {

    @SerializedName("Bed_MOD")
    private String bed_MOD;
    @SerializedName("IP")
    private String iP;
    @SerializedName("Port")
    private String port;

    public String getBed_MOD() {
        return bed_MOD;
    }

    public String getiP() {
        return iP;
    }

    public String getPort() {
        return port;
    }
}
