/*
 * Holds two status strings with plain getters and setters. Both stay null until they are set, and
 * neither value depends on the other.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class MattressInfo {
    public String status_0;
    public String status_1;

    @Keep
    public String getStatus_0() {
        return status_0;
    }

    @Keep
    public String getStatus_1() {
        return status_1;
    }

    @Keep
    public void setStatus_0(String status_0) {
        this.status_0 = status_0;
    }

    @Keep
    public void setStatus_1(String status_1) {
        this.status_1 = status_1;
    }


}
