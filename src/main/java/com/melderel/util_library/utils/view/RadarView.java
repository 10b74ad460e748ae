/*
 * Draws a radar chart as a custom View: three concentric circles, and for each dimension a spoke,
 * an end dot and a title, plus a filled polygon whose vertices sit at value/maxValue of the radius
 * from the center. onSizeChanged fixes the center and radius from the view size. init builds the
 * three paints and derives count and angle from the arrays. onDraw paints the circles first, then
 * the spokes, labels and value area. count and angle are shared state that setData and setTitles
 * recompute, while the color and max-value setters only change fields that take effect on the next
 * draw.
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

public class RadarView extends View {
    /**
     * The initial 8 is replaced in init by the length of the shorter of data and titles, which is
     * 6 with the defaults.
     */
    private int count = 8; // 维度数量
    /**
     * Radians between neighbouring dimensions. It must be recomputed whenever count changes, as
     * init, setData and setTitles do; with 6 dimensions it is π/3.
     */
    private float angle = (float) (2 * Math.PI / count); // 蜘蛛丝之间的夹角
    /**
     * radius is set only in onSizeChanged and stays 0 until the first size change. maxValue is the
     * value that maps to the full radius.
     */
    private float radius, maxValue = 100; // 蜘蛛网的半径，数据的最大值
    private int screenWidth; // 屏幕宽度
    private int centerX, centerY;
    private int textSize; // 文字的大小
    private String[] titles = {"入睡时间", "吃饭", "购物","娱乐","会友","转账"};//名称
    private double[] data = {100, 60, 60, 60,20,50}; // 各维度分值 对应标题名称
    private String[] data1 = {"100", "60", "60", "60","100","50"};

    private Paint mainPaint, valuePaint, textPaint;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 画出蜘蛛网的边
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // Rings are a quarter radius apart, and starting at i = 2 skips the inner one. So three
        // circles are drawn at 0.5, 0.75 and 1.0 of the radius, and the last is where a value
        // equal to maxValue lands.
        float r = radius / 4;// 蜘蛛丝之间的间距
        // 中心点不画
        for (int i = 2; i < 5; i++) {
            float curR = r * i;// 蜘蛛丝的半径
            canvas.drawCircle(centerX, centerY, curR, mainPaint);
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
            // Dots and labels sit at 5.5/4 of the radius. Adding π/2 puts dimension 0 straight
            // above the center, because cos is 0 and sin is 1 there.
            float x = (float) (centerX - radius / 4 * 5.5 * Math.cos(angle * i+Math.PI/2));
            float y = (float) (centerY - radius / 4 * 5.5* Math.sin(angle * i+Math.PI/2));
            // The dot uses a 20 px round cap on mainPaint. The width is put back to 3 before the
            // spoke is stroked, which also keeps the circles at 3 on the next frame.
            mainPaint.setStrokeWidth(20);
            mainPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPoint(x,y,mainPaint);

            Rect rect = new Rect();
            // The text bounds give the label size used to offset it from the dot: centered above
            // for 0, to the right for 1 and 2, centered below for 3, and to the left for 4 and 5.
            // Indices above 5 get no label.
            textPaint.getTextBounds(titles[i], 0, titles[i].length(), rect);
            float textWidth = rect.width();
            float textHeight = rect.height();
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
            path.reset();
            path.moveTo(centerX, centerY);
            // Each spoke runs from the center to 5/4 of the radius. path is reset on each pass so
            // every spoke is stroked on its own.
            float x1 = (float) (centerX + radius / 4*5 * Math.cos(this.angle * i+Math.PI/2));
            float y1 = (float) (centerY + radius / 4*5 * Math.sin(this.angle * i+Math.PI/2) );
            path.lineTo(x1, y1);
            mainPaint.setStrokeWidth(3);
            canvas.drawPath(path, mainPaint);

            // 存储每个维度的值对应的x y值
            double ratio = data[i] / maxValue;
            // Example: with maxValue 100, a value of 60 gives ratio 0.6, so the vertex sits 0.6 ×
            // radius from the center, between the 0.5 and 0.75 rings.
            float dataX = (float) (centerX - (radius * Math.cos(angle * i+Math.PI/2) * ratio));
            float dataY = (float) (centerY - (radius * Math.sin(angle * i+Math.PI/2) * ratio) );
            // The first vertex starts path2 and the later ones extend it. The polygon is filled
            // once, after the loop.
            if (i == 0) {
                path2.moveTo(dataX, dataY);
            } else {
                path2.lineTo(dataX, dataY);
            }
        }
        // Filling treats the open path2 as closed, and alpha 200 of 255 lets the rings and spokes
        // show through.
        valuePaint.setAlpha(200);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path2, valuePaint);
    }


    /**
     * 初始化画笔等各种基本配置
     */
    private void init() {
        // The text size is 3.6% of the width from HexUtils.getScreenWidth, cut to int; for
        // example, 1080 gives 38 px.
        screenWidth = HexUtils.getScreenWidth(getContext());
        textSize = (int) (screenWidth * 0.036);
        // Entries beyond the shorter of the two arrays are never drawn. setData and setTitles
        // recompute count and angle the same way.
        count = data.length > titles.length ? titles.length : data.length;
        angle = (float) (2 * Math.PI / count);
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(Color.parseColor("#99ffffff"));
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(3);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#E0A254"));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#99ffffff"));
    }


    /**
     * Circles are drawn first so the spokes, labels and value polygon paint over them.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawCircle(canvas);
        drawLines(canvas);
    }

    /**
     * Math.min(h, w) / 2 is integer division done before the float factor. For example, an 801 ×
     * 1080 view gives 400 × 0.5 = 200 radius, centered at (540, 400). postInvalidate then queues a
     * redraw with the new geometry.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 获取到高度和宽度，计算半径和中心坐标
        radius = Math.min(h, w) / 2 * 0.5f;
        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Recomputes count and angle from the shorter array but requests no redraw, so the change
     * shows on the next onDraw. An empty array makes count 0 and angle infinite, and drawLines
     * then draws nothing.
     */
    public void setData(double[] data) {
        this.data = data;
        count = Math.min(data.length, titles.length);
        angle = (float) (2 * Math.PI / count);
    }


    public void setMainPaintColor(int color) {
        mainPaint.setColor(color);
    }

    public float getMaxValue() {
        return maxValue;
    }


    /**
     * Takes effect on the next draw. Every value is divided by it, so a value equal to it reaches
     * the outer circle.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
    }


    /**
     * Uses the same count rule as setData, so titles past the data length are ignored.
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
