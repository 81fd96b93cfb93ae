/* Stand-in for hedgehog's RatingBar (no registry here serves it): a View that draws five stars, fills them up to the one the user
 * touches, and reports that count through its OnRatingChangeListener. */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a fixed five stars, each 32 dp square with 8 dp gaps, and ignores the XML attributes that
 * the library's RatingBar reads for star count, images, size and half stars. A touch at x sets the
 * count to (x - paddingLeft) / (starSize + starGap), truncated, plus 1, clamped to 1..5. For
 * example, at density 1 with no padding, x = 50 gives 50 / 40 = 1, plus 1 = 2. Only a changed
 * count redraws and calls the listener, always with a whole number.
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private final float starGap;
    private int rating;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 32 * density;
        starGap = 8 * density;
        filledPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * density);
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starGap);
            buildStar(left, top);
            canvas.drawPath(star, i < rating ? filledPaint : emptyPaint);
        }
    }

    /** A five-pointed star in the starSize square at (left, top). */
    private void buildStar(float left, float top) {
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        float inner = outer * 0.4f;
        star.reset();
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                setRatingFromX(event.getX());
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The star under x and all before it are chosen (at least one, at most five). */
    private void setRatingFromX(float x) {
        int count = (int) ((x - getPaddingLeft()) / (starSize + starGap)) + 1;
        count = Math.max(1, Math.min(STAR_COUNT, count));
        if (count != rating) {
            rating = count;
            invalidate();
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChange(count);
            }
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
