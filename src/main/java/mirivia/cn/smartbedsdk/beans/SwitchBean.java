/*
 * Maps a single on/off style integer whose JSON key is "switch".
 */
package mirivia.cn.smartbedsdk.beans;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class SwitchBean {
    @SerializedName(value = "switch")
    public int switchX;

    @Keep
    public int getSwitchX() {
        return switchX;
    }

    @Keep
    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }
}
