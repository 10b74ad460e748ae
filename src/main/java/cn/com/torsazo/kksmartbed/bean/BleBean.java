/*
 * Holds the state of one BLE device entry: its name, online, Wi-Fi, in-use and connected flags, a
 * device id, a remote type and four int timing and speed values. It is Serializable, so an
 * instance can be passed whole through Java serialization, and toString formats its values for
 * logging.
 */
package cn.com.torsazo.kksmartbed.bean;

import java.io.Serializable;

public class BleBean implements Serializable {
    /**
     * is_ online
     */
    private boolean isOnline;
    /**
     * bed_Remote_ type
     */
    private String bedRemoteType;
    /**
     * ble_ name
     */
    private String BleName;
    /**
     * has_wifi
     */
    private boolean hasWifi;

    /**
     * upSpeed, upTime, keepTime and downSpeed are plain ints with no range check. They read 0
     * until set, including after the five-argument constructor.
     */
    private int upSpeed;
    private int upTime;
    private int keepTime;
    private int downSpeed;
    private String deviceId;
    /**
     * isUse and isConnect are separate flags. Setting one never changes the other, and neither is
     * tied to isOnline.
     */
    private boolean isUse;
    private boolean isConnect;

    public BleBean() {
    }

    /**
     * Sets only the online state, name, Wi-Fi flag, in-use flag and device id. bedRemoteType stays
     * null, the four timing values stay 0 and isConnect stays false until their setters run.
     */
    public BleBean(boolean isOnline, String bleName, boolean hasWifi,boolean isUse,String deviceId) {
        this.isOnline = isOnline;
        BleName = bleName;
        this.hasWifi = hasWifi;
        this.isUse = isUse;
        this.deviceId = deviceId;
    }

    public String getBedRemoteType() {
        return bedRemoteType;
    }

    public String getBleName() {
        return BleName;
    }

    public boolean getConnect() {
        return isConnect;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDownSpeed() {
        return downSpeed;
    }

    public int getKeepTime() {
        return keepTime;
    }

    public int getUpSpeed() {
        return upSpeed;
    }

    public int getUpTime() {
        return upTime;
    }

    public boolean isHasWifi() {
        return hasWifi;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setBedRemoteType(String bedRemoteType) {
        this.bedRemoteType = bedRemoteType;
    }

    public void setBleName(String bleName) {
        BleName = bleName;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownSpeed(int downSpeed) {
        this.downSpeed = downSpeed;
    }

    public void setHasWifi(boolean hasWifi) {
        this.hasWifi = hasWifi;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setUpSpeed(int upSpeed) {
        this.upSpeed = upSpeed;
    }

    public void setUpTime(int upTime) {
        this.upTime = upTime;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    @Override
    public String toString() {
        return "BleBean{" +
                "isOnline=" + isOnline +
                ", bedRemoteType='" + bedRemoteType + '\'' +
                ", BleName='" + BleName + '\'' +
                ", hasWifi=" + hasWifi +
                ", upSpeed=" + upSpeed +
                ", upTime=" + upTime +
                ", keepTime=" + keepTime +
                ", downSpeed=" + downSpeed +
                ", deviceId='" + deviceId + '\'' +
                ", isUse=" + isUse +
                '}';
    }
}
