package me.devilsen.czxing.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Part of the stand-in for the czxing QR scanner library: the frame drawn over the camera picture.
 * It keeps the texts, icons and colours it is given; the camera picture itself is not drawn here.
 */
public class ScanBoxView extends View {

    private String flashLightOnText;
    private String flashLightOffText;
    private int flashLightOnDrawable;
    private int flashLightOffDrawable;
    private int cornerColor;
    private List<Integer> scanLineColors;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setFlashLightOnText(String text) {
        flashLightOnText = text;
    }

    public void setFlashLightOffText(String text) {
        flashLightOffText = text;
    }

    public void setFlashLightOnDrawable(int resId) {
        flashLightOnDrawable = resId;
    }

    public void setFlashLightOffDrawable(int resId) {
        flashLightOffDrawable = resId;
    }

    public void setCornerColor(int color) {
        cornerColor = color;
    }

    public void setScanLineColor(List<Integer> colors) {
        scanLineColors = colors;
    }
}
