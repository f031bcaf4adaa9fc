package com.dalterio.framework.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that tells the user something is loading. It spins while it is drawn, so it
 * costs nothing while it or its parent is hidden.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF2D8CF0);
    }

    /** Makes the indicator visible and spinning. */
    public void show() {
        setVisibility(VISIBLE);
        // invalidate restarts the frame loop, which stops while the view is not drawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // The stroke is a tenth of the shorter side, so the ring scales with the view.
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        // Inset by one stroke on each side keeps the half-stroke drawn outside the oval within
        // bounds. For example, a 100px square gives stroke 10 and an oval from 10 to 90.
        float left = getPaddingLeft() + (width - size) / 2 + stroke;
        float top = getPaddingTop() + (height - size) / 2 + stroke;
        // One turn per second: 1000 ms × 0.36 is 360°, so 250 ms in gives 90°.
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, angle, 270, false, paint);
        // The next frame is asked for only from onDraw, so spinning stops whenever drawing does.
        postInvalidateOnAnimation();
    }
}
