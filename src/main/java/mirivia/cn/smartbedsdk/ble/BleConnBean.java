/*
 * Carries a BLE command or status as a device address plus an integer type code. The static
 * constants give the known codes for commands, connection statuses and the wireless-config reply.
 */
package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

@Keep
public class BleConnBean {
    @Keep
    public String address;
    @Keep
    public int CmdType;
    /**
     * The codes share one number space with the status codes below, and CMD_STOPSCAN and
     * STATUS_CONN are both 3. A CmdType of 3 therefore has two meanings, and only the context it
     * is used in can separate them.
     */
    @Keep
    public static int  CMD_CONN = 1, CMD_DISCONN = 2, CMD_STOPSCAN = 3, CMD_SET_WLAN = 31;
    @Keep
    public static int STATUS_CONN = 3, STATUS_DISSCONN = 4, STATUS_CONNERR = 5;

    @Keep
    public static int RCV_SET_WLAN = 30;

    /**
     * This leaves address null and CmdType 0, which matches none of the defined constants.
     */
    @Keep
    public BleConnBean () {}
    @Keep
    public BleConnBean(String address, int cmdType){
        this.address = address;
        this.CmdType = cmdType;
    }
    /**
     * This is for commands without a target device; address stays null.
     */
    @Keep
    public BleConnBean(int cmdType) {
        this.CmdType =cmdType;
    }
    @Keep
    public String getAddress() {
        return address;
    }

    @Keep
    public void setAddress(String address) {
        this.address = address;
    }
    @Keep
    public int getCmdType() {
        return CmdType;
    }
    @Keep
    public void setCmdType(int cmdType) {
        this.CmdType = cmdType;
    }
}
