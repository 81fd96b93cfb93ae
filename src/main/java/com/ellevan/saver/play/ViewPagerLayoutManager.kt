/*
 * Turns a RecyclerView into a pager. When attached it installs a PagerSnapHelper and listens for
 * child attach and detach. Each scroll records its signed distance in drift; a detached child is
 * reported through onPageRelease with that direction and its position, the snapped page through
 * onPageSelected when scrolling stops, and the first laid-out child through onInitComplete.
 */
package com.ellevan.saver.play

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import video.OnViewPagerListener

// a LinearLayoutManager that snaps to one page at a time and tells its listener which page shows
class ViewPagerLayoutManager(context: Context, orientation: Int) :
    LinearLayoutManager(context, orientation, false), RecyclerView.OnChildAttachStateChangeListener {
    private val pagerSnapHelper = PagerSnapHelper()
    /**
     * May be set or cleared at any time; events arriving while it is null are dropped.
     */
    private var onViewPagerListener: OnViewPagerListener? = null

    // the last scroll's direction: >= 0 towards the next page
    private var drift = 0

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        onViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // Makes each fling or drag settle on exactly one page.
        pagerSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(this)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        // Fires only when the child just attached is the only one, which at first layout means the
        // first page is in place.
        if (childCount == 1) {
            onViewPagerListener?.onInitComplete()
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        // Example: scrolling a vertical pager by dy = 40 sets drift to 40, so the page leaving at
        // the top is released with true; dy = -40 gives false.
        onViewPagerListener?.onPageRelease(drift >= 0, getPosition(view))
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no child to snap to, such as with an empty adapter, nothing is reported.
            val snapView = pagerSnapHelper.findSnapView(this) ?: return
            val position = getPosition(snapView)
            // The flag is true on the last page: with 5 items, position 4 gives true.
            onViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Positive dx moves towards later items in a non-reversed layout; the value is kept before
        // the base class scrolls.
        drift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        drift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
