/*
 * Holds AI setting values in public fields. Each setter takes a RegulateParm enum constant and
 * stores what its value() returns, so values set through the setters come from those enums, while
 * the getters return the raw int or String.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class AiSettingBean {
    @Keep
    public String onceOrAlway;

    @Keep
    public void setAiSwitch(RegulateParm.AISWITCH aiSwitch) {
        this.aiSwitch = aiSwitch.value();
    }

    @Keep
    public void setOnceOrAlway(RegulateParm.AISETTING onceOrAlway) {
        this.onceOrAlway = onceOrAlway.value();
    }

    @Keep
    public void setBedSide(RegulateParm.BEDSIDE bedSide) {
        this.bedSide = bedSide.value();
    }

    @Keep
    public int aiSwitch;

    @Keep
    public int getAiSwitch() {
        return aiSwitch;
    }

    @Keep
    public String getOnceOrAlway() {
        return onceOrAlway;
    }

    @Keep
    public int getBedSide() {
        return bedSide;
    }

    @Keep
    public int bedSide;
}
