package mirivia.cn.smartbedsdk.ble;

import androidx.annotation.Keep;

/**
 * A command written to the bed as JSON: cmd 241 sets the Wi-Fi (data is the Base64 of a DataBean
 * as JSON), 242 asks for the router report.
 */
@Keep
public class WlanSetBean {
    @Keep
    public int cmd;
    @Keep
    public String data;

    @Keep
    public WlanSetBean() {
    }

    @Keep
    public WlanSetBean(int cmd, String data) {
        this.cmd = cmd;
        this.data = data;
    }

    @Keep
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Keep
    public void setData(String data) {
        this.data = data;
    }
}
