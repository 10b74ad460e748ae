/*
 * Lays out RadarView with four values and SpiderWebView with three, each on a 300×300 bitmap
 * canvas, and draws them. The test makes no assertions: it passes as long as drawing fewer than
 * six dimensions throws nothing.
 */
package com.melderel.util_library.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The radar charts (RadarView, and SpiderWebView of the day report) drawn with caller-given arrays. */
@RunWith(RobolectricTestRunner.class)
public class RadarViewTest {

    @Test
    public void fewerThanSixDimensionsAreDrawn() {
        Context context = RuntimeEnvironment.getApplication();
        RadarView radar = new RadarView(context);
        radar.setData(new double[]{10, 20, 30, 40});
        radar.setTitles(new String[]{"a", "b", "c", "d"});
        SpiderWebView web = new SpiderWebView(context);
        web.setData(new double[]{1, 2, 3});
        web.setTitles(new String[]{"a", "b", "c"});
        // Both views get the same bounds before drawing, since the charts are drawn within their
        // laid-out size.
        for (View view : new View[]{radar, web}) {
            view.layout(0, 0, 300, 300);
            view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        }
    }
}
