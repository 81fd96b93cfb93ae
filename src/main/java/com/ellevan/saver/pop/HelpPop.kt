/*
 * Shows a two-page help pager in a popup. initViews builds the pages, hands them to
 * HelpItemAdapter and binds the indicator to the pager. A page-change callback stores the selected
 * index in currentPage and swaps the skip label. The next-button listener reads currentPage to
 * choose between advancing the pager and, on the last page, dismissing and launching the main app.
 * The close and next buttons each get their own LongRef holding the last accepted click time, so
 * repeat taps within 500 ms are dropped.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.strings.StringDecoder
import app.ui.adapter.HelpItemAdapter
import app.util.IntentSharer
import com.blankj.utilcode.util.StringUtils
import com.ellevan.saver.ui.wedgit.ViewPagerIndicator
import insta.mate.saver.story.R
import kotlin.jvm.internal.Ref

class HelpPop(context: Context) : BasePop(context) {
    /**
     * Written only by the page-change callback. 0 is the first page and 1 the last, which
     * NextClickListener checks.
     */
    var currentPage = 0
    private var skipText: TextView? = null
    private var nextButton: TextView? = null
    private var closeButton: ImageView? = null
    private var viewPager: ViewPager2? = null
    private var indicator: ViewPagerIndicator? = null

    override fun getLayoutId(): Int = R.layout.d0

    override fun initViews() {
        skipText = findViewById(R.id.r6)
        nextButton = findViewById(R.id.qf)
        closeButton = findViewById(R.id.gs)
        viewPager = findViewById(R.id.rx)
        indicator = findViewById(R.id.gh)

        // Exactly two pages are added, so position 1 is the final page. Adding pages means
        // changing the position == 1 checks here and in NextClickListener.
        val pages = ArrayList<HelpPage>()
        pages.add(HelpPage(context.getString(R.string.e6), R.drawable.f3, context.getString(R.string.e7), R.drawable.f4))
        pages.add(HelpPage(context.getString(R.string.e8), R.drawable.f5, context.getString(R.string.e9), R.drawable.f6))

        val adapter = HelpItemAdapter()
        viewPager?.adapter = adapter
        adapter.setItems(pages)
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                // On the last page the skip label uses R.string.ga. Every other position uses
                // R.string.fx.
                if (position == 1) {
                    nextButton?.text = StringDecoder.decode("", "")
                    skipText?.text = StringUtils.getString(R.string.ga)
                } else {
                    nextButton?.text = StringDecoder.decode("", "")
                    skipText?.text = StringUtils.getString(R.string.fx)
                }
            }
        })
        indicator?.setViewPager(viewPager)
        // Each listener gets a fresh LongRef starting at 0, so the first tap always passes the
        // interval check, and the two buttons throttle independently.
        closeButton?.setOnClickListener(DismissClickListener(Ref.LongRef(), 500, this))
        nextButton?.setOnClickListener(NextClickListener(Ref.LongRef(), 500, this))
    }

    override fun onCreateDismissAnimation(): Animation? {
        return AnimationUtils.loadAnimation(context, R.anim.a7).apply {
            interpolator = LinearInterpolator()
        }
    }

    override fun onCreateShowAnimation(): Animation? {
        return AnimationUtils.loadAnimation(context, R.anim.a6).apply {
            interpolator = LinearInterpolator()
        }
    }

    /**
     * Holds one page of help content as a title with its image and a description with its own
     * image, all taken from resources.
     */
    class HelpPage(val title: String, val imageRes: Int, val description: String, val descriptionImageRes: Int)

    // Ignores clicks that come within [interval] ms of the last accepted one.
    private class NextClickListener(
            private val ref: Ref.LongRef,
            private val interval: Long,
            private val pop: HelpPop
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            // For example, with taps at 1000 and 1400 ms the second is ignored because 400 is not
            // above 500.
            if (now - ref.element > interval) {
                ref.element = now
                // On the last page the button leaves the help flow. Otherwise it moves one page
                // forward, which fires onPageSelected and updates currentPage.
                if (pop.currentPage == 1) {
                    pop.dismiss()
                    IntentSharer.launchMainApp(pop.context)
                } else {
                    pop.viewPager?.setCurrentItem(pop.currentPage + 1)
                }
            }
        }
    }

    // Ignores clicks that come within [interval] ms of the last accepted one.
    private class DismissClickListener(
            private val ref: Ref.LongRef,
            private val interval: Long,
            private val pop: HelpPop
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            if (now - ref.element > interval) {
                ref.element = now
                pop.dismiss()
            }
        }
    }
}
