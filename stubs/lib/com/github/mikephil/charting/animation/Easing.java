package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's easing functions (the chart library is not served): the curve a
 * chart animation follows.
 */
public class Easing {

    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction Linear = input -> input;
}
