/*
 * Draws a scrolling bar chart of recent readings, centred vertically. onSizeChanged lays out one
 * bar slot every 4 dp, and setNewData drops the oldest value, appends the newest and requests a
 * redraw. onDraw paints each bar red above overflowThreshold and green otherwise, then tells the
 * callback whether the newest value is over it. Bar height is value divided by scale.
 */
package com.cylerix.android.keepsafe.ui.camdetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.toolkit.display.DimenUtil;

import java.util.LinkedList;

/**
 * 监测到磁场时显示的波形
 */
public class SoundWaveView extends View {
    /**
     * Static, so ManualScanActivity's text coloring and this view's bar coloring use the same
     * limit.
     */
    public static float overflowThreshold = 80;
    public Paint paint;
    public float centerY;
    public OverflowCallback overflowCallback;
    public float maxValue = 300;
    public int highColor, lowColor;
    public float scale = 1;
    public LinkedList<Float> values = new LinkedList<>();
    public LinkedList<Float> positions = new LinkedList<>();


    private float getDefaultScale() {
        // With this scale a value of 200 draws a bar as tall as the view; with it doubled, 400
        // does.
        return 200f / getMeasuredHeight();
    }

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        highColor = 0xFFD81E06;
        lowColor = 0xFF58F6CF;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lowColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DimenUtil.dpToPixels(2f));
    }

    public final void initPositions() {
        positions.clear();
        values.clear();
        float d = DimenUtil.dpToPixels(4f);
        // Example: a 1080 px wide view with 4 dp = 12 px gives 90 + 1 = 91 slots at x = 0, 12, …,
        // 1080, each starting at 20.
        int size = (int) (getMeasuredWidth() / d) + 1;
        for (int i = 0; i < size; i++) {
            positions.add(i * d);
            values.add(20f);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < values.size(); i++) {
            float height = values.get(i) / scale;
            float x = positions.get(i);
            float startY = centerY - height / 2f;
            float stopY = centerY + height / 2f;
            if (values.get(i) > overflowThreshold) {
                paint.setColor(highColor);
            } else {
                paint.setColor(lowColor);
            }
            canvas.drawLine(x, startY, x, stopY, paint);
        }
        if (null != overflowCallback) {
            overflowCallback.onOverflowChanged(values.get(values.size()-1) > overflowThreshold);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = getMeasuredHeight() / 2f;
        scale = getDefaultScale();
        // A resize rebuilds the slots, so earlier readings are discarded.
        initPositions();
    }

    public void setNewData(float value) {
        // Before the first layout there are no slots, so data is dropped instead of growing the
        // list.
        if (values.size() == 0) return;
        // Any clamped value is above 150 and so doubles the scale, keeping a 300 bar at 300/400 =
        // 3/4 of the height.
        if (value > maxValue) value = maxValue;
        //更新原始值集合
        values.remove(0);
        values.add(value);

        //调整scale参数
        scale = getDefaultScale();
        // If any value in the window exceeds 150, scale doubles and every bar halves; e.g. on a
        // 918 px view a reading of 100 is 459 px tall normally and 229.5 px then.
        for (Float v : values) {
            if (v > 150) {
                scale = 2 * getDefaultScale();
                break;
            }
        }
        postInvalidate();
    }

    public void setOverflowCallback(OverflowCallback overflowCallback) {
        this.overflowCallback = overflowCallback;
    }

    public interface OverflowCallback {
        void onOverflowChanged(boolean overflow);
    }
}
