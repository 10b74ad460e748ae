/*
 * Holds one scan result immutably; compareTo orders results by signal strength.
 */
package cn.com.torsazo.kksmartbed.bean;

/**
 * One Wi-Fi network of the scan list: its signal icon, name, a note and signal strength (dBm).
 * Lists sort strongest first.
 */
public class WifiBean implements Comparable<WifiBean> {

    private final int imageId;
    private final String wifiName;
    private final String note;
    private final int rssi;

    public WifiBean(int imageId, String wifiName, String note, int rssi) {
        this.imageId = imageId;
        this.wifiName = wifiName;
        this.note = note;
        this.rssi = rssi;
    }

    public int getImageId() {
        return imageId;
    }

    public String getWifiName() {
        return wifiName;
    }

    @Override
    public int compareTo(WifiBean other) {
        // The operands are swapped for descending order: -40 and -70 dBm give compare(-70, -40) =
        // -1, so -40 sorts first. Integer.compare avoids the overflow a subtraction could hit.
        return Integer.compare(other.rssi, rssi);
    }
}
