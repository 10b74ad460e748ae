/*
 * Exposes the SDK's public mattress command set by extending BaseMattressOrder and forwarding
 * almost every call to the base method with the same arguments. There are two exceptions:
 * gearRegulate drops any gear above GEAR_5, and getWifiList forwards to getConnectableNetInfo
 * under a different name. Any checked RegulationParamError or InitParamErr comes from the base
 * call and is passed straight to the caller. The @Keep annotations stop code shrinking from
 * renaming or removing the annotated class and methods, so apps can call them by these names.
 */
package mirivia.cn.smartbedsdk;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

import unnamed.BaseMattressOrder;

@Keep
public class SmartMattressOrder extends BaseMattressOrder {

    @Keep
    @Override
    public void getInitSetting() {
        super.getInitSetting();
    }

    @Keep
    @Override
    public void modeRegulate(RegulateParm.BEDSIDE bedside, RegulateParm.MODE mode) {
        super.modeRegulate(bedside, mode);
    }

    @Keep
    @Override
    public void gearRegulate(RegulateParm.BEDSIDE bedside, RegulateParm.POSITION position, RegulateParm.GEAR gear) {
        // Gears are compared by their numeric value(), not by enum order. A gear whose value is
        // above GEAR_5's returns here without calling the base and without any error, so the
        // caller gets no sign the request was dropped. A null gear throws NullPointerException
        // here.
        if(gear.value() > RegulateParm.GEAR.GEAR_5.value())
            return;
        super.gearRegulate(bedside, position, gear);
    }

    @Keep
    @Override
    public void getSleepReport() {
        super.getSleepReport();
    }

    @Keep
    @Override
    public void getClockSetting() {
        super.getClockSetting();
    }

    @Keep
    @Override
    public void setClockSetting(RegulateParm.BEDSIDE bedside, RegulateParm.SWITCH_STATUS mode, @NonNull String time, boolean repeat) throws RegulationParamError {
        super.setClockSetting(bedside, mode, time, repeat);
    }

    @Keep
    @Override
    public void setClockSetting(RegulateParm.BEDSIDE bedside, RegulateParm.CLOCKSWITCH switchdetail, @NonNull String time, boolean repeat) throws RegulationParamError {
        super.setClockSetting(bedside, switchdetail, time, repeat);
    }

    @Keep
    @Override
    public void getPressureDefend() {
        super.getPressureDefend();
    }

    @Keep
    @Override
    public void pillowRegulate(RegulateParm.BEDSIDE bedside, RegulateParm.GEAR gear, RegulateParm.POSTURE posture) {
        super.pillowRegulate(bedside, gear, posture);
    }

    @Keep
    @Override
    public void setPressureDefend(RegulateParm.SWITCH_STATUS status) {
        super.setPressureDefend(status);
    }

    @Keep
    @Override
    public void setInitSetting(RegulateParm.SWITCH_STATUS status) {
        super.setInitSetting(status);
    }

    @Keep
    @Override
    public void getAiSetting() {
        super.getAiSetting();
    }

    @Keep
    @Override
    public void switchAiSetting(List<AiSettingBean> beanList) throws RegulationParamError {
        super.switchAiSetting(beanList);
    }

    @Keep
    @Override
    public void setMattressNetConfig(String ssid, String password){
        super.setMattressNetConfig(ssid,password);
    }

    @Keep
    @Override
    public void endSelf() {
        super.endSelf();
    }

    /**
     * This is a new public method, not an override. It forwards to getConnectableNetInfo, which
     * needs an Android Context and may throw InitParamErr.
     */
    @Keep
    public void getWifiList(Context context) throws InitParamErr {
        super.getConnectableNetInfo(context);
    }

    @Keep
    @Override
    public void resetNet() {
        super.resetNet();
    }

    @Override
    public void getActionStrength() {
        super.getActionStrength();
    }

    @Override
    public void setActionStrength(RegulateParm.ACTION_STRENGTH actionStrength) {
        super.setActionStrength(actionStrength);
    }
}
