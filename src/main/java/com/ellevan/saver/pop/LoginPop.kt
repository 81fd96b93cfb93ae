/*
 * Shows a popup whose one tappable frame posts a ShowBrowserFragmentEvent on the default EventBus
 * and then dismisses the popup. Taps are throttled to one per 500 ms through a LongRef holding the
 * last accepted time. The show and dismiss animations use linear interpolation.
 */
package com.ellevan.saver.pop

import event.ShowBrowserFragmentEvent
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import insta.mate.saver.story.R
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class LoginPop(context: Context) : BasePop(context) {
    private var loginFrame: FrameLayout? = null

    override fun getLayoutId(): Int = R.layout.d1

    override fun initViews() {
        loginFrame = findViewById(R.id.fk)
        // The fresh LongRef starts at 0, so the first tap always passes the interval check.
        loginFrame?.setOnClickListener(LoginClickListener(Ref.LongRef(), 500, this))
    }

    override fun onCreateShowAnimation(): Animation? {
        return AnimationUtils.loadAnimation(context, R.anim.a6).apply {
            interpolator = LinearInterpolator()
        }
    }

    override fun onCreateDismissAnimation(): Animation? {
        return AnimationUtils.loadAnimation(context, R.anim.a7).apply {
            interpolator = LinearInterpolator()
        }
    }

    // Ignores clicks that come within [interval] ms of the last accepted one.
    private class LoginClickListener(
            private val ref: Ref.LongRef,
            private val interval: Long,
            private val pop: LoginPop
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            // Taps at 2000 and 2300 ms post only one event, since 300 is not above 500.
            if (now - ref.element > interval) {
                ref.element = now
                EventBus.getDefault().post(ShowBrowserFragmentEvent())
                pop.dismiss()
            }
        }
    }
}
