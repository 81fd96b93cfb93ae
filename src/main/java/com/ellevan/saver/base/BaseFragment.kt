/*
 * Base fragment that inflates its layout once and keeps it in mRootView, optionally styles the
 * status and navigation bars, optionally registers with EventBus, and then hands the view to the
 * subclass's initView. Registration happens in onViewCreated and is undone in onDestroyView.
 */
package com.ellevan.saver.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {
    abstract fun autoInitStatusBar(): Boolean
    abstract fun initEventBus(): Boolean
    abstract fun getLayoutId(): Int
    abstract fun initView(view: View, savedInstanceState: Bundle?)
    var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only when nothing is cached and the fragment has an activity. Later calls
        // return the same view, and a detached fragment gets null.
        if (mRootView == null && activity != null) {
            mRootView = View.inflate(activity!!, getLayoutId(), null)
        }
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initEventBus must return the same value here as in onViewCreated, so that unregister
        // pairs with register.
        if (initEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (autoInitStatusBar()) {
            ImmersionBar.with(this, false).run {
                statusBarColor(R.color.ac).statusBarDarkFont(true).navigationBarDarkIcon(true).let {
                    navigationBarColor(R.color.ac)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true)
                        .init()
                }
            }
        }
        if (initEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Runs last, so bar styling and EventBus subscription are already in place.
        initView(view, savedInstanceState)
    }
}
