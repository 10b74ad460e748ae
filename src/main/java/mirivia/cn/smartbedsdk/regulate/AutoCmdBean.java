/*
 * Carries two integer settings, bedSide and model, as public fields with plain getters and
 * setters; @Keep stops code shrinking from removing or renaming them.
 */
package mirivia.cn.smartbedsdk.regulate;

import androidx.annotation.Keep;

@Keep
public class AutoCmdBean {
    @Keep
    public int bedSide;
    @Keep
    public int model;

    @Keep
    public int getBedSide() {
        return bedSide;
    }

    @Keep
    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    @Keep
    public int getModel() {
        return model;
    }

    @Keep
    public void setModel(int model) {
        this.model = model;
    }
}
