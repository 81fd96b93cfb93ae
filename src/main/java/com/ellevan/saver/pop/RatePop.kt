/*
 * Shows a bottom-anchored rating popup. Moving the rating bar stores a whole-star score and
 * updates the text, icon and submit state to match. Tapping submit then acts on that score: a 5
 * starts an activity built from decoded strings and the package name, and any other score opens
 * FeedBackPop. Both paths then dismiss this popup. The rating field is the only state shared
 * between the rating-bar callback, which writes it, and the submit listener, which reads it.
 */
package com.ellevan.saver.pop

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hedgehog.ratingbar.RatingBar
import insta.mate.saver.story.R
import app.strings.StringDecoder
import com.blankj.utilcode.util.ActivityUtils
import app.util.ImageLoader

class RatePop(context: Context) : BasePop(context) {

    private var ratingBar: RatingBar? = null
    private var buttonLayout: LinearLayout? = null
    /**
     * Whole-star score from the last rating change. It starts at 0, is written only by
     * updateRating and is read when submit is tapped.
     */
    private var rating = 0
    private var ratingImage: ImageView? = null
    private var closeImage: ImageView? = null
    private var actionText: TextView? = null
    private var submitButton: TextView? = null

    override fun initViews() {
        setGravity(Gravity.BOTTOM)
        closeImage = findViewById(R.id.gw)
        ratingImage = findViewById(R.id.h4)
        buttonLayout = findViewById(R.id.pn)
        actionText = findViewById(R.id.q4)
        ratingBar = findViewById(R.id.l9)
        submitButton = findViewById(R.id.r1)

        val close = closeImage
        if (close != null) {
            // Each listener captures its own lastClickTime, so close and submit are debounced
            // separately. Because the stamp starts at 0, the first tap always passes.
            var lastClickTime = 0L
            close.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 500 ms
                if (currentTimeMillis - lastClickTime > 500L) {
                    // Example: a tap at 1000 ms is handled and a tap at 1400 ms (gap 400) is
                    // dropped without moving the stamp. A tap at 1501 ms (gap 501) is handled
                    // again, while a gap of exactly 500 is dropped.
                    lastClickTime = currentTimeMillis
                    dismiss()
                }
            }
        }
        val submit = submitButton
        if (submit != null) {
            var lastClickTime = 0L
            submit.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    // Only an exact 5 takes the activity-launch path, and any other stored score
                    // opens FeedBackPop instead.
                    if (rating == 5) {
                        // If the activity behind the context is no longer alive, the handler
                        // returns here and skips both the launch and the dismiss below, so the
                        // popup stays open.
                        if (!ActivityUtils.isActivityAlive(context)) {
                            return@setOnClickListener
                        }
                        // The URI is a decoded prefix followed by this app's own package name.
                        val uri = Uri.parse(StringDecoder.decode("", "") + context.packageName)
                        val intent = Intent(StringDecoder.decode("", ""), uri)
                        // NO_HISTORY keeps the started activity out of the history stack once the
                        // user leaves it. NEW_DOCUMENT with MULTIPLE_TASK starts it in a task of
                        // its own rather than on top of the caller's.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // When no activity can handle the first intent, a second intent with
                            // another decoded action, prefix and the package name is started
                            // instead.
                            context.startActivity(Intent(StringDecoder.decode("", ""), Uri.parse(StringDecoder.decode("", "") + context.packageName)))
                        }
                    } else {
                        FeedBackPop(context).showPopupWindow()
                    }
                    // Runs after either branch, so the feedback popup opened above is followed by
                    // this one closing.
                    dismiss()
                }
            }
        }

        // Every change of the bar goes through updateRating, which both stores the score and
        // refreshes the views.
        ratingBar?.setOnRatingChangeListener { ratingCount ->
            updateRating(this, ratingCount)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.d2
    }

    /**
     * Truncates the bar's float value, then sets the text, icon, button layout and submit state
     * for that score, skipping any view that is null. For example, 4.5 becomes 4 and picks the gn
     * text and the et icon. A value of 0.5 becomes 0, which hides the text, shows the button
     * layout and disables submit. Scores 1 to 4 share the gn text and differ only in icon, while 5
     * uses the go text.
     */
    private fun updateRating(popup: RatePop, ratingCount: Float) {
        popup.rating = ratingCount.toInt()
        val act = popup.actionText
        val button = popup.buttonLayout
        val icon = popup.ratingImage
        val submitBtn = popup.submitButton
        when (popup.rating) {
            5 -> {
                if (act != null) {
                    ImageLoader.show(act)
                    act.text = popup.context.getString(R.string.go)
                }
                icon?.setImageResource(R.drawable.eu)
                if (button != null) {
                    ImageLoader.hide(button)
                }
                submitBtn?.isEnabled = true
            }
            4 -> {
                if (act != null) {
                    ImageLoader.show(act)
                    act.text = popup.context.getString(R.string.gn)
                }
                icon?.setImageResource(R.drawable.et)
                if (button != null) {
                    ImageLoader.hide(button)
                }
                submitBtn?.isEnabled = true
            }
            3 -> {
                if (act != null) {
                    ImageLoader.show(act)
                    act.text = popup.context.getString(R.string.gn)
                }
                icon?.setImageResource(R.drawable.es)
                if (button != null) {
                    ImageLoader.hide(button)
                }
                submitBtn?.isEnabled = true
            }
            2 -> {
                if (act != null) {
                    ImageLoader.show(act)
                    act.text = popup.context.getString(R.string.gn)
                }
                icon?.setImageResource(R.drawable.er)
                if (button != null) {
                    ImageLoader.hide(button)
                }
                submitBtn?.isEnabled = true
            }
            1 -> {
                if (act != null) {
                    ImageLoader.show(act)
                    act.text = popup.context.getString(R.string.gn)
                }
                icon?.setImageResource(R.drawable.eq)
                if (button != null) {
                    ImageLoader.hide(button)
                }
                submitBtn?.isEnabled = true
            }
            0 -> {
                if (act != null) {
                    ImageLoader.hide(act)
                }
                if (button != null) {
                    ImageLoader.show(button)
                }
                icon?.setImageResource(R.drawable.eu)
                submitBtn?.isEnabled = false
            }
            else -> {
                if (act != null) {
                    ImageLoader.hide(act)
                }
                if (button != null) {
                    ImageLoader.show(button)
                }
                icon?.setImageResource(R.drawable.eu)
                submitBtn?.isEnabled = false
            }
        }
    }
}
