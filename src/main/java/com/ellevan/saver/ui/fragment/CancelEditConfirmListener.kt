/*
 * Confirm-popup callback that calls setAllChecked(false) and then leaves edit mode the same way
 * CancelEditClickListener does; cancelling does nothing.
 */
package com.ellevan.saver.ui.fragment

import com.ellevan.saver.R
import com.ellevan.saver.pop.ConfirmPop
import app.util.ImageLoader

class CancelEditConfirmListener(private val fragment: RecordFragment) : ConfirmPop.OnConfirmClickListener {
    override fun onConfirm() {
        fragment.setAllChecked(false)
        ImageLoader.hide(fragment.requireView().findViewById(R.id.rlTitleEdit))
        ImageLoader.show(fragment.requireView().findViewById(R.id.rlTitleNormal))
        fragment.adapter?.selectMode = false
        fragment.editMode = false
    }

    override fun onCancel() {
    }
}
