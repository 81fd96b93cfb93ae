/*
 * Acts as a player control component: the controller calls attach() with a ControlWrapper and then
 * reports state changes. Only play-state changes do anything; visibility, player mode, progress
 * and lock events are ignored.
 */
package com.ellevan.saver.play

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import insta.mate.saver.story.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

// the player's cover on a media page: shows the thumb (hg) until the video plays; a tap plays or pauses
class TikTokView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), IControlComponent {
    /**
     * Null until attach(); a tap before that does nothing, thanks to the safe call.
     */
    private var controlWrapper: ControlWrapper? = null

    init {
        setOnClickListener { controlWrapper?.togglePlay() }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    /**
     * Returns the view itself, so the wrapper shows this frame and its children.
     */
    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
    }

    override fun onPlayStateChanged(playState: Int) {
        // Looked up on each change rather than cached; if the child is absent the change is
        // ignored.
        val thumb = findViewById<ImageView>(R.id.hg) ?: return
        // Only idle and playing change the thumb: after a pause it stays hidden, and going back to
        // idle shows it again.
        when (playState) {
            VideoView.STATE_IDLE -> thumb.visibility = View.VISIBLE
            VideoView.STATE_PLAYING -> thumb.visibility = View.GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }

    override fun setProgress(duration: Int, position: Int) {
    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }
}
