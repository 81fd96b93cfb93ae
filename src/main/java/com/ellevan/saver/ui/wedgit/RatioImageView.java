/*
 * An ImageView that can take its height from its width and a ratio, and that darkens its image
 * while pressed. During measurement, a nonzero ratio turns the width spec's size divided by the
 * ratio into an exact height, while zero leaves measurement to ImageView. A touch down puts a gray
 * multiply filter on the mutated drawable, and an up or cancel clears it.
 */
package com.ellevan.saver.ui.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ellevan.saver.R;

public class RatioImageView extends ImageView {
    /**
     * Width divided by height. Zero means no derived height. Of the constructors, only the
     * two-argument one reads it from XML, and the others leave it at 0.
     */
    public float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);

        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0);

        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Height follows the width divided by the ratio when a ratio is set
        if (ratio != 0f) {
            // For example, width 300 with ratio 1.5 gives an exact height of 200. The cast
            // truncates any fraction.
            int height = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Drawable drawable = getDrawable();

                if (drawable != null) {
                    // Mutating first keeps the filter from reaching other drawables that share
                    // this drawable's constant state.
                    Drawable mutableDrawable = drawable.mutate();
                    mutableDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.mutate().clearColorFilter();
                }
                break;
            }
        }

        // Always delegates, so the normal press and click handling still runs after the tint is
        // changed.
        return super.onTouchEvent(event);
    }

    /**
     * Nothing here requests a layout, so the new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
