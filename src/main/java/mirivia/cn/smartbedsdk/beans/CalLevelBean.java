/*
 * Holds a single calLevel string, exposed both as a public field and through accessors, with names
 * kept through shrinking by @Keep.
 */
package mirivia.cn.smartbedsdk.beans;

import androidx.annotation.Keep;

@Keep
public class CalLevelBean {
    @Keep
    public String calLevel;

    @Keep
    public String getCalLevel() {
        return calLevel;
    }

    @Keep
    public void setCalLevel(String calLevel) {
        this.calLevel = calLevel;
    }
}
