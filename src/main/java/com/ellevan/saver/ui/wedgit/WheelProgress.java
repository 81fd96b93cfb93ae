/*
 * Draws a spinner of twelve rounded bars around the view's center that fade from bar to bar, and
 * steps the pattern 30 degrees each frame. onDraw turns the canvas by the current step, draws,
 * advances the step and, while spinning is true, schedules another frame after speed milliseconds.
 * onSizeChanged records the width and updateArcBounds places one bar above the center, and every
 * bar reuses that rectangle through canvas rotation. When rotating is set, an ObjectAnimator also
 * runs from 0 to 359 without end. It starts on attach or when the view is made visible, and is
 * cancelled on detach or hide.
 */
package com.ellevan.saver.ui.wedgit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ellevan.saver.R;

import app.strings.StringDecoder;

public class WheelProgress extends View {
    public final RectF arcBounds = new RectF();
    /**
     * Static, so every instance shares it and each init overwrites it.
     */
    public static float density;
    public ObjectAnimator animator;
    public int color;
    /**
     * Step of the leading bar, from 0 to 11, in 30-degree units.
     */
    public int currentIndex;
    public Paint paint = null;
    public float arcWidth = 3.0F;
    public int defaultWidth = 80;
    public int defaultHeight = 80;
    /**
     * Static like density, so the last init sets the corner radius for all instances.
     */
    public static float dotRadius = 5.0F;
    public float centerX;
    public float centerY;
    /**
     * Milliseconds between frames. It also scales the animator duration.
     */
    public int speed = 100;
    public int viewWidth;
    public boolean spinning = true;
    public boolean rotating = false;

    public WheelProgress(Context context) {
        this(context, null);
    }

    public WheelProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        color = -1;
        density = context.getResources().getDisplayMetrics().density;
        // The compound assignment casts back to int, so 80 at density 2.0 becomes 160 px.
        defaultHeight *= density;
        defaultWidth *= density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelProgress, defStyle, 0);
        arcWidth *= density;
        ta.getIndex(0);
        color = ta.getColor(R.styleable.WheelProgress_color, Color.parseColor(StringDecoder.decode("", "")));
        arcWidth = ta.getDimension(R.styleable.WheelProgress_arcWidth, arcWidth);
        dotRadius = ta.getFloat(R.styleable.WheelProgress_dotRadius, 5.0F);
        rotating = ta.getBoolean(R.styleable.WheelProgress_rotate, false);
        ta.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(255);
    }

    public void startAnimation() {
        if (rotating) {
            // Any running animator is cancelled before it is replaced.
            stopAnimation(); // one animator at a time
            animator =
                    ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), 0, 359)
                            .setDuration(30 * 12 * speed);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if ((animator != null) && (animator.isStarted())) {
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Step 3, for example, turns the canvas 90 degrees before drawing.
        canvas.rotate(currentIndex * 30, centerX, centerY);

        this.currentIndex += 1;
        // Twelve 30-degree steps make a full circle, so the index wraps.
        if (this.currentIndex == 12) {
            this.currentIndex = 0;
        }

        // Twelve spokes with decreasing opacity, each rotated by 30 degrees
        for (int i = 0; i < 12; i++) {
            // Each bar draws with the alpha set in the previous pass. After the first frame, bar 0
            // gets the clamped 80 left over from bar 11, bar 1 gets 255, bar 2 gets 234, and bars
            // 10 and 11 get 80.
            canvas.drawRoundRect(arcBounds, dotRadius, dotRadius, paint);
            int alpha = 255 - i * 21;

            if (alpha <= 80) {
                alpha = 80;
            }

            paint.setAlpha(alpha);
            // A negative turn puts each fainter bar behind the one before it.
            canvas.rotate(-30, centerX, centerY);
        }

        // The frame loop schedules itself, so it keeps going while spinning stays true.
        if (spinning == true)
            postInvalidateDelayed(speed);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For modes other than AT_MOST, both sides take the smaller size.
        int size = Math.min(widthSize, heightSize);
        int width;
        int height;
        // Under wrap_content the density-scaled default is used.
        if (widthMode == MeasureSpec.AT_MOST)
            width = defaultWidth;
        else
            width = size;

        if (heightMode == MeasureSpec.AT_MOST)
            height = defaultHeight;
        else
            height = size;

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = getMeasuredWidth();
        getMeasuredHeight();
        updateArcBounds();
    }

    public void setRotate(boolean rotating) {
        this.rotating = rotating;
        if (rotating)
            startAnimation();
        else
            stopAnimation();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding stops the animator and any other visibility starts it. Either way the step goes
        // back to 0.
        if ((visibility == View.INVISIBLE) || (visibility == View.GONE)) {
            stopAnimation();
        } else {
            startAnimation();
        }
        currentIndex = 0;
        super.setVisibility(visibility);
    }

    public void stopAnimation() {
        if ((animator != null) && (animator.isStarted())) {
            animator.cancel();
        }
    }

    public void updateArcBounds() {
        // Integer division, so a width of 161 gives 80.
        centerX = viewWidth / 2;
        // The center sits half a width down from the top, so the layout assumes a square view.
        centerY = centerX;
        float left = centerX - arcWidth / 2.0F;
        arcBounds.left = left;
        // At width 160 the bar runs from about 22.9 to 56.2 px from the top, and arcWidth wide.
        float top = centerX / 3.5F + 0.0F;
        arcBounds.top = top;
        arcBounds.right = (left + arcWidth);
        arcBounds.bottom = (top + centerX / 2.4F);
    }
}
