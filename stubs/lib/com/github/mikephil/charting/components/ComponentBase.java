package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart parts (the chart library is not served): whether a part is
 * drawn, and its text colour and size.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = 0xFF000000;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Stored as given; MPAndroidChart clamps it to 6–24 dp and converts it to pixels.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }
}
