/*
 * Handles a tap on the account control of a HomeFragment. When no account is set in
 * InSaver.instance it posts ShowBrowserFragmentEvent on the default EventBus; otherwise it hides
 * the keyboard, clears focus from etInput and asks MainActivity to show account management.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.R
import com.ellevan.saver.ui.MainActivity
import event.ShowBrowserFragmentEvent
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class AccountClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // The LongRef holds the time of the last accepted tap. With interval 500 and a last tap at
        // 1000, a tap at 1400 is dropped and one at 1600 is accepted.
        if (currentTime - lastClickTime.element > interval) {
            lastClickTime.element = currentTime
            val context = fragment.context
            if (context != null) {
                if (InSaver.instance.account == null) {
                    EventBus.getDefault().post(ShowBrowserFragmentEvent())
                } else {
                    try {
                        // If the view or etInput is missing, the !! throws and the catch logs it,
                        // so the clearFocus call below is skipped too.
                        KeyboardUtils.hideSoftInput(fragment.view?.findViewById<EditText>(R.id.etInput)!!)
                        fragment.view?.findViewById<EditText>(R.id.etInput)?.clearFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    (fragment.activity as MainActivity?)?.showManagerAccount()
                }
            }
        }
    }
}
