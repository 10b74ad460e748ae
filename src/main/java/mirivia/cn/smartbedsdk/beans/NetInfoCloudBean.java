/*
 * One network-info record for a bed device, as returned by the cloud search. CloudSearch builds
 * each instance with Gson's fromJson, which fills the public fields directly by name, so the field
 * names must match the JSON keys. The accessors are not needed for that parsing. Keys missing from
 * the JSON leave strings null and numbers 0.
 */
package mirivia.cn.smartbedsdk.beans;

import androidx.annotation.Keep;

@Keep
public class NetInfoCloudBean {
    /**
     * key is a plain int, so a record without a key reads as 0.
     */
    @Keep
    public int key;
    /**
     * lastOnlineTime is kept as raw text; nothing here parses it into a time value.
     */
    @Keep
    public String bedEquipmentId, wirelessMac, version, lastOnlineTime, ip, remark, apStatus;
    @Keep
    public String routerSSID,routerBSSID;

    /**
     * This is a numeric millisecond count, unlike the text in lastOnlineTime; it defaults to 0
     * when absent.
     */
    @Keep
    public long lastUpdateTimeMillis;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getBedEquipmentId() {
        return bedEquipmentId;
    }

    public void setBedEquipmentId(String bedEquipmentId) {
        this.bedEquipmentId = bedEquipmentId;
    }

    public String getWirelessMac() {
        return wirelessMac;
    }

    public void setWirelessMac(String wirelessMac) {
        this.wirelessMac = wirelessMac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getApStatus() {
        return apStatus;
    }

    public void setApStatus(String apStatus) {
        this.apStatus = apStatus;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    public long getLastUpdateTimeMillis() {
        return lastUpdateTimeMillis;
    }

    public void setLastUpdateTimeMillis(long lastUpdateTimeMillis) {
        this.lastUpdateTimeMillis = lastUpdateTimeMillis;
    }
}
