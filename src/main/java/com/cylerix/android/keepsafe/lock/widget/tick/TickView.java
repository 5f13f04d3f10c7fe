/*
 * Keeps one checked flag, redraws through invalidate when the flag flips, and tells an optional
 * listener. onDraw reads the flag to choose between an outlined grey circle and a filled green
 * circle with a two-segment white tick.
 */
package com.cylerix.android.keepsafe.lock.widget.tick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark of the permission list: a grey ring, filled with a white tick once checked.
 */
public class TickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener checkedChangeListener;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stroke width is used both for the ring outline and for the tick lines.
        paint.setStrokeWidth(4);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the listener only hears real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius fits the shorter side, less 2 px so the 4 px stroke is not clipped; a 48x40
        // view gives 40/2 - 2 = 18.
        float r = Math.min(w, h) / 2f - 2;
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(0x2E, 0xB8, 0x6E) : Color.LTGRAY);
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(w * 0.3f, h * 0.5f, w * 0.45f, h * 0.65f, paint);
            canvas.drawLine(w * 0.45f, h * 0.65f, w * 0.72f, h * 0.36f, paint);
        }
    }
}
