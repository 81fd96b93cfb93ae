/*
 * setViewPager wires the view to a ViewPager2. The page callback copies the selected position into
 * currentIndex and redraws, and an adapter observer re-measures when the data set changes.
 * onMeasure and onDraw both read the page count from the adapter, size one row of dots and gaps
 * inside the padding, and draw that row centred.
 */
package com.ellevan.saver.ui.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

// One dot per page of the attached ViewPager2; the dot of the current page is drawn in the highlight colour.
public class ViewPagerIndicator extends View {
    /**
     * Public and read at draw time; a change shows only after the next invalidate.
     */
    public int selectedColor = Color.rgb(0x3D, 0x7B, 0xF7);
    public int normalColor = Color.rgb(0xC8, 0xC8, 0xC8);
    /**
     * dotRadius and dotGap are pixels, set to 3dp and 8dp by the constructor.
     */
    public float dotRadius;
    public float dotGap;
    /**
     * Outside 0..count-1 no dot is highlighted.
     */
    public int currentIndex = 0;
    public ViewPager2 viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 8 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager2 pager) {
        // The callback comes off the previous pager first, so two pagers don't both drive the
        // dots.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager = pager;
        // Null detaches: the page count becomes 0, so the view measures to its padding and draws
        // nothing.
        if (pager == null) {
            return;
        }
        // Starts on the pager's current page; the callback reports only later changes.
        currentIndex = pager.getCurrentItem();
        pager.registerOnPageChangeCallback(pageChangeCallback);
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerAdapterDataObserver(dataObserver);
        }
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Row width, e.g. 3 pages at density 2 (radius 6, gap 16): 3×12 + 2×16 = 68, plus padding.
        // max() keeps 0 pages from giving a negative gap.
        int width = (int) (count * 2 * dotRadius + Math.max(0, count - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an exact size from the parent and caps the wanted size by an AT_MOST
        // one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float rowWidth = count * 2 * dotRadius + Math.max(0, count - 1) * dotGap;
        // Centre of the first dot, with the row centred in the padded width: width 100, no
        // padding, row 68 → (100−68)/2 + 6 = 22.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + dotRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentIndex ? selectedColor : normalColor);
            // Centres step by 2·radius + gap: 22, 50, 78 in that example.
            canvas.drawCircle(startX + i * (2 * dotRadius + dotGap), centerY, dotRadius, paint);
        }
    }
}
