/*
 * Draws a radar chart as a custom View with four polygon rings, a spoke and a label for each
 * dimension, a filled polygon for the values and a fixed caption in the bottom-right corner.
 * onSizeChanged sets the center and radius. init derives count and angle from the shorter of data
 * and titles and builds three paints. onDraw draws the rings, then the spokes, labels and values,
 * then the caption. setData redraws at once, while setTitles, setMaxValue and the color setters
 * change fields that show on the next draw. The data starts at zero, which collapses the value
 * polygon to the center.
 */
package com.melderel.util_library.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melderel.util_library.utils.HexUtils;

public class SpiderWebView extends View {
    /**
     * Replaced in init by the shorter array's length, which is 6 with the defaults.
     */
    private int count = 8; // 维度数量
    /**
     * Radians between dimensions, recomputed whenever count changes; π/3 for 6.
     */
    private float angle = (float) (2 * Math.PI / count); // 蜘蛛丝之间的夹角
    /**
     * maxValue is the value that reaches the outer ring. radius stays 0 until onSizeChanged.
     */
    private float radius, maxValue = 15; // 蜘蛛网的半径，数据的最大值
    private int screenWidth; // 屏幕宽度
    private int centerX, centerY;
    private String[] titles = {"睡眠时长", "清醒时长", "睡眠效率", "疲劳程度", "入睡时间点", "深睡时长"};//名称
    private double[] data = {0,0,0,0,0,0}; // 各维度分值 对应标题名称

    private Paint mainPaint, valuePaint, textPaint;

    public SpiderWebView(Context context) {
        super(context);
        init();
    }

    public SpiderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpiderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 画蜘蛛网
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // Draws four rings at 0.25, 0.5, 0.75 and 1.0 of the radius. Each is a closed polygon with
        // one vertex per dimension at the label angles, so the rings line up with the web. A
        // single Path is reset and reused for each ring.
        float r = radius / 4;// 蜘蛛丝之间的间距
        Path path = new Path();
        for (int i = 1; i < 5; i++) {
            float curR = r * i;// 蜘蛛丝的半径
            path.reset();
            // Adding π/2 puts vertex 0 straight above the center: cos is 0 and sin is 1 there, so
            // x = centerX and y = centerY - curR.
            for (int j = 0; j < count; j++) {
                // 中心点坐标，加上各项参数
                float x = (float) (centerX - Math.cos(angle * j+Math.PI/2) * curR);
                float y = (float) (centerY - curR * Math.sin(angle * j+Math.PI/2));
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, mainPaint);
        }
    }

    /**
     * 画出蜘蛛丝
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        Path path = new Path();
        Path path2 = new Path();// 存放值
        for (int i = 0; i < count; i++) {
            // Labels are placed off the outer ring's vertex: centered above for index 0, to the
            // right for 1 and 2, centered below for 3, and to the left for 4 and 5. Indices above
            // 5 get no label.
            float x = (float) (centerX - radius * Math.cos(angle * i+Math.PI/2));
            float y = (float) (centerY - radius * Math.sin(angle * i+Math.PI/2));

            Rect rect=new Rect();
            textPaint.getTextBounds(titles[i],0,titles[i].length(),rect);
            float textWidth=rect.width();
            float textHeight=rect.height();

            if (i==0){
                canvas.drawText(titles[i], x-textWidth/2, y-textHeight, textPaint);
            }else if (i==1){
                canvas.drawText(titles[i], x+textHeight, y+textHeight/2, textPaint);
            }else if (i==2){
                canvas.drawText(titles[i], x+textHeight, y+textHeight/2, textPaint);
            }else if (i==3){
                canvas.drawText(titles[i], x-textWidth/2, y+textHeight*2, textPaint);
            }else if (i==4){
                canvas.drawText(titles[i], x-textWidth-textHeight, y+textHeight/2, textPaint);
            }else if (i==5){
                canvas.drawText(titles[i], x-textWidth-textHeight, y+textHeight/2, textPaint);
            }
            // The spoke path is reset on each pass and stroked at a forced 3 px. That width also
            // leaves the rings at 3 px from the next frame on, instead of the dp width set in
            // init.
            path.reset();
            path.moveTo(centerX, centerY);
            path.lineTo((float) (centerX + radius * Math.cos(this.angle * i+Math.PI/2)), (float) (centerY + radius * Math.sin(this.angle * i+Math.PI/2)));
            mainPaint.setStrokeWidth(3);
            canvas.drawPath(path, mainPaint);
            // 存储每个维度的值对应的x y值
            double ratio = data[i] / maxValue;
            // Example: with maxValue 15, a value of 12 gives ratio 0.8, so the vertex sits 0.8 ×
            // radius from the center. The first vertex starts path2, the rest extend it, and the
            // fill closes it.
            float dataX = (float) (centerX - radius * Math.cos(angle * i+Math.PI/2) * ratio);
            float dataY = (float) (centerY - radius * Math.sin(angle * i+Math.PI/2) * ratio);

            if (i == 0) {
                path2.moveTo(dataX, dataY);
            } else {
                path2.lineTo(dataX, dataY);
            }
        }
        // Alpha is set back to 230 on each frame because onDraw raises valuePaint to 255 for the
        // caption after this method runs.
        valuePaint.setAlpha(230);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path2, valuePaint);
    }


    /**
     * 初始化画笔等各种基本配置
     */
    private void init() {
        // The stroke width and text size come from dp and sp through HexUtils, so they follow
        // screen density.
        screenWidth = HexUtils.getScreenWidth(getContext());
        // count is set here from the shorter array, and again by setData and setTitles.
        count = data.length > titles.length ? titles.length : data.length;
        angle = (float) (2 * Math.PI / count);
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(Color.parseColor("#888888"));
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(HexUtils.dip2px(getContext(), 0.5f));
        mainPaint.setAlpha(200);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#E0A254"));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(HexUtils.sp2px(getContext(), 10));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setAlpha(200);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: the caption changes valuePaint's alpha, size and alignment after
        // drawLines, and drawLines resets the alpha before the next fill.
        drawCircle(canvas);
        drawLines(canvas);
        valuePaint.setAlpha(255);
        valuePaint.setTextSize(HexUtils.sp2px(getContext(),12));
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned text anchored 10 px in from the right and bottom edges. centerX*2 equals
        // the width when the width is even and is one less when it is odd.
        canvas.drawText("睡眠雷达图",centerX*2-10,centerY*2-10,valuePaint);
    }

    /**
     * Integer division happens before the factor. For example, a 600 × 600 view gives 300 × 0.6 =
     * 180 radius, centered at (300, 300).
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 获取到高度和宽度，计算半径和中心坐标
        radius = Math.min(h, w) / 2 * 0.6f;
        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Recomputes count and angle from the shorter array, then calls invalidate so the new values
     * are drawn.
     */
    public void setData(double[] data) {
        this.data = data;
        count = Math.min(data.length, titles.length);
        angle = (float) (2 * Math.PI / count);
        invalidate();
    }


    public void setMainPaintColor(int color) {
        mainPaint.setColor(color);
    }

    public float getMaxValue() {
        return maxValue;
    }


    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
    }


    /**
     * Uses the same count rule as setData, but requests no redraw.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        count = Math.min(data.length, titles.length);
        angle = (float) (2 * Math.PI / count);
    }

    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
    }


}
