/*
 * Describes one device: its id, type, image, online state, address and port, BLE and Wi-Fi names
 * and MAC addresses, sn, a token and three UUID strings named service, write and read. There are
 * three constructors: an empty one, a full one covering network and BLE details, and a short one
 * for the BLE name and MAC only. Every field also has a setter. Nothing ties the fields together,
 * so callers decide which ones are meaningful.
 */
package cn.com.torsazo.kksmartbed.bean;

public class DeviceBean {
    private int id;
    private int deviceType;
    private String deviceTypeName;
    private String deviceDescription;
    private String token;
    private int imageId;
    /**
     * isOnLine and isOnLineStr are stored separately and never derived from each other, so setting
     * one leaves the other unchanged.
     */
    private int isOnLine;
    private String isOnLineStr;
    private String ip;
    private int port;
    private String bleName;
    private String bleMac;
    private String wifiName;
    private String wifiMac;
    private String sn;
    /**
     * The UUIDs are kept as Strings with no format check. They are null unless the full
     * constructor or a setter supplies them.
     */
    private String serviceUUID;
    private String writeUUID;
    private String readUUID;

    /**
     * Leaves every String null and every int 0, to be filled through setters.
     */
    public DeviceBean() {

    }

    public String getBleMac() {
        return bleMac;
    }

    public String getBleName() {
        return bleName;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public int getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public String getIp() {
        return ip;
    }

    public int getIsOnLine() {
        return isOnLine;
    }

    public String getIsOnLineStr() {
        return isOnLineStr;
    }

    public int getPort() {
        return port;
    }

    public String getReadUUID() {
        return readUUID;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getSn() {
        return sn;
    }

    public String getToken() {
        return token;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWriteUUID() {
        return writeUUID;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsOnLine(int isOnLine) {
        this.isOnLine = isOnLine;
    }

    public void setIsOnLineStr(String isOnLineStr) {
        this.isOnLineStr = isOnLineStr;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReadUUID(String readUUID) {
        this.readUUID = readUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    /**
     * Sets every field except token, deviceDescription, isOnLine and isOnLineStr, which stay null,
     * null, 0 and null. The parameter order puts imageId before ip, and adjacent String parameters
     * can be swapped without a compile error.
     */
    public DeviceBean(int id, int deviceType, String deviceTypeName, int imageId,
                      String ip, int port, String bleName, String bleMac, String wifiName,
                      String wifiMac, String sn, String serviceUUID, String writeUUID, String readUUID) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceTypeName = deviceTypeName;
        this.imageId = imageId;
        this.ip = ip;
        this.port = port;
        this.bleName = bleName;
        this.bleMac = bleMac;
        this.wifiName = wifiName;
        this.wifiMac = wifiMac;
        this.sn = sn;
        this.serviceUUID = serviceUUID;
        this.writeUUID = writeUUID;
        this.readUUID = readUUID;
    }

    /**
     * Sets only id, type, type name, image, BLE name and BLE MAC. ip, the Wi-Fi fields, sn, the
     * UUIDs, token and description stay null, and port and isOnLine stay 0.
     */
    public DeviceBean(int id, int deviceType, String deviceTypeName, int imageId, String bleName, String bleMac) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceTypeName = deviceTypeName;
        this.imageId = imageId;
        this.bleName = bleName;
        this.bleMac = bleMac;
    }
}
