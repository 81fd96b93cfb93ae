/*
 * Draws two strokes each frame: a translucent white full ring, then a white round-capped arc whose
 * sweep is progress × 3.6 degrees. setProgress clamps the value and invalidates, so the next
 * onDraw shows it.
 */
package com.ellevan.saver.ui.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring that fills clockwise from the top with the download progress (0..100)
public class CircleProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Kept within 0..100 by setProgress.
     */
    private float progress = 0f;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels, shared by both paints; e.g. density 2 → 6px.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // ARGB with alpha 0x66 (about 40%) over white.
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped: -5 → 0, 150 → 100.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring isn't clipped at the view's edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Start angle -90° is 12 o'clock; progress 25 sweeps 90°, to 3 o'clock.
        canvas.drawArc(bounds, -90, progress * 360 / 100, false, progressPaint);
    }
}
