/*
 * Only measurement changes: a positive maxHeight replaces the parent's height spec with AT_MOST
 * maxHeight pixels, so the list is as tall as its rows up to that cap.
 */
package com.ellevan.saver.ui.wedgit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

// A RecyclerView that grows with its rows up to a maximum height (0: no maximum)
public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight = 0;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Re-measure so a new cap takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's own limit is discarded: a 600px cap inside a 400px-high parent is still
            // offered 600.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
