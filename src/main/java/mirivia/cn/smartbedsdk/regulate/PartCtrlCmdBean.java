/*
 * Holds one part-control command as side, gear, pumpType and a position string, exposed as public
 * fields and through getters and setters. The full constructor sets all four values at once, and
 * the empty one leaves them for the setters. @Keep stops code shrinking from removing or renaming
 * the class or its members.
 */
package mirivia.cn.smartbedsdk.regulate;

import androidx.annotation.Keep;

@Keep
public class PartCtrlCmdBean {
    @Keep
    public int side;
    @Keep
    public int gear;
    @Keep
    public int pumpType;
    @Keep
    public String position;

    /**
     * Leaves position null and side, gear and pumpType at zero.
     */
    @Keep
    public PartCtrlCmdBean() {
    }

    @Keep
    public PartCtrlCmdBean(int side, int gear, int pumpType, String position) {
        this.side = side;
        this.gear = gear;
        this.pumpType = pumpType;
        this.position = position;
    }

    @Keep
    public int getGear() {
        return gear;
    }

    @Keep
    public String getPosition() {
        return position;
    }

    @Keep
    public int getPumpType() {
        return pumpType;
    }

    @Keep
    public int getSide() {
        return side;
    }

    @Keep
    public void setGear(int gear) {
        this.gear = gear;
    }

    @Keep
    public void setPosition(String position) {
        this.position = position;
    }

    @Keep
    public void setPumpType(int pumpType) {
        this.pumpType = pumpType;
    }

    @Keep
    public void setSide(int side) {
        this.side = side;
    }
}
