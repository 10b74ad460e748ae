/*
 * Draws faint filled circles centered on the bottom middle of the view, each growing and fading
 * with age, and redraws continuously. Each onDraw calls updateRipples, which starts a ripple when
 * more than 600 ms have passed since the last one, recomputes every active ripple's radius and
 * alpha from its age, and moves the oldest to an idle pool once its radius passes 1500. New
 * ripples are taken from that pool before any is allocated. Ripple holds one circle's radius,
 * alpha and start time, read and written only through its static accessors.
 */
package cn.com.torsazo.kksmartbed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    /**
     * 扩散时长
     */
    private final int spreadDuration = 1500;

    /**
     * 消失时长
     */
    private final int fadeDuration = 2000;

    /**
     * 最大半径
     */
    private final int maxRadius = 800;

    /**
     * One Paint is shared by every ripple; only its alpha is changed per circle in onDraw.
     */
    private final Paint paint;

    /**
     * 中心点X坐标
     */
    private int centerX;

    /**
     * 中心点Y坐标
     */
    private int centerY;

    /**
     * 正在扩散的波纹队列
     */
    private final List<Ripple> activeRipples = new ArrayList<>();

    /**
     * 消失的波纹队列
     */
    private final List<Ripple> idleRipples = new ArrayList<>();

    /**
     * 最后生成波纹的时间
     */
    private long lastSpreadTime = 0L;

    /**
     * 创建时间
     */
    private final long createTime;

    /**
     * Starting alpha, out of 255, for each new or reused ripple, which keeps the circles faint.
     */
    private final int maxAlpha = 40;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#D7A461"));
        paint.setStyle(Paint.Style.FILL);
        createTime = System.currentTimeMillis();
    }

    private void updateRipples() {
        long timeNow = System.currentTimeMillis();
        // 每600毫秒生成一个波纹
        if (timeNow - lastSpreadTime > 600) {
            // The timestamp is taken before the new-or-reuse choice, so ripples start at least 600
            // ms apart; the first call always starts one because lastSpreadTime begins at 0.
            lastSpreadTime = timeNow;

            if (idleRipples.isEmpty()) {
                // 本地没有可用波纹，创建
                Ripple ripple = new Ripple(0, timeNow, maxAlpha);
                activeRipples.add(ripple);

            } else {
                // 重用本地闲置波纹
                Ripple ripple = idleRipples.get(0);
                activeRipples.add(Ripple.reuse(ripple, 0, timeNow, maxAlpha));
                idleRipples.remove(0);
            }
        }

        // 更新波纹半径、alpha值
        for (Ripple ripple : activeRipples) {
            // 计算半径
            int radius = (int) (timeNow - Ripple.getStartTime(ripple)) * spreadDuration / fadeDuration;
            // Worked example: a ripple 1000 ms old gets radius 1000 * 1500 / 2000 = 750 and alpha
            // 40 - 1000 * 40 / 2000 = 20.
            Ripple.setRadius(ripple, radius);

            // 计算alpha值
            int alpha = maxAlpha - (int) (timeNow - Ripple.getStartTime(ripple)) * maxAlpha / fadeDuration;
            Ripple.setAlpha(ripple, alpha);
        }

        // 将最早的过期波纹移入闲置队列
        if (Ripple.getRadius(activeRipples.get(0)) > spreadDuration) {
            // Only index 0 is checked because ripples are appended in start order, so the first is
            // the oldest; at most one ripple retires per frame. Its radius exceeds 1500 once its
            // age passes 2000 ms, e.g. 2002 ms gives 1501.
            Ripple ripple = activeRipples.get(0);
            activeRipples.remove(0);
            idleRipples.add(ripple);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 更新波纹队列
        updateRipples();
        for (Ripple ripple : activeRipples) {
            paint.setAlpha(Ripple.getAlpha(ripple));
            // Every circle shares the same center, set in onSizeChanged.
            canvas.drawCircle(centerX, centerY, Ripple.getRadius(ripple), paint);
        }
        // Requesting another draw from inside onDraw keeps the animation running for as long as
        // the view is drawn.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        // Putting the center on the bottom edge means only the upper half of each circle falls
        // inside the view.
        centerY = h;
    }

    /**
     * 波纹数据，字段通过Ripple的静态方法读写（参数中传入Ripple实例）
     */
    public class Ripple {
        /**
         * 半径
         */
        private int radius = 0;

        /**
         * 透明度
         */
        private int alpha = maxAlpha;

        /**
         * 扩散开始时间
         */
        private long startTime = 0L;

        public Ripple(int radius, long startTime, int alpha) {
            this.radius = radius;
            this.startTime = startTime;
            this.alpha = alpha;
        }

        /**
         * 初始化Ripple并返回
         */
        public static Ripple reuse(Ripple ripple, int radius, long spreadTime, int alpha) {
            // Returns the same instance after resetting it, so the caller can add it straight to
            // the active list.
            return ripple.init(radius, spreadTime, alpha);
        }

        /**
         * 获取 扩散开始时间
         */
        public static long getStartTime(Ripple ripple) {
            return ripple.startTime;
        }

        /**
         * 获取半径
         */
        public static int getRadius(Ripple ripple) {
            return ripple.radius;
        }

        /**
         * 设置半径
         *
         * @return 返回半径
         */
        public static int setRadius(Ripple ripple, int radius) {
            ripple.radius = radius;
            return ripple.radius;
        }

        /**
         * 获取透明度
         */
        public static int getAlpha(Ripple ripple) {
            return ripple.alpha;
        }

        /**
         * 设置透明度
         *
         * @return 返回透明度
         */
        public static int setAlpha(Ripple ripple, int alpha) {
            ripple.alpha = alpha;
            return ripple.alpha;
        }

        private Ripple init(int radius, long startTime, int alpha) {
            this.radius = radius;
            this.startTime = startTime;
            this.alpha = alpha;
            return this;
        }

    }

}
