/*
 * Numbers 1 to 16 for the command types that onCmdReceiveMsgArrived receives; value() returns each
 * type's number.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public enum MsgType {

    GearRegulate(1),
    ModeRegulate(2),
    SetClockSetting(3),
    GetClockSetting(4),
    SetAiSetting(5),
    GetAiSetting(6),
    GetSleepReport(7),
    SetNetwork(8),
    GetMac(9),
    ReadVersion(10),
    SetInitSetting(11),
    GetInitSetting(12),
    SetPressureDefend(13),
    GetPressureDefend(14),
    SetActionStrength(15),
    GetActionStrength(16);
    public int value;

    MsgType(int value) {
        this.value = value;
    }

    @Keep
    public int value() {
        return this.value;
    }

}
