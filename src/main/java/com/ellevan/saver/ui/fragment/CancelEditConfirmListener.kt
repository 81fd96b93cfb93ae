package com.ellevan.saver.ui.fragment

import com.ellevan.saver.R
import com.ellevan.saver.pop.ConfirmPop
import app.util.ImageLoader

class CancelEditConfirmListener(private val fragment: RecordFragment) : ConfirmPop.OnConfirmClickListener {
    override fun onConfirm() {
        fragment.clearSelection()
        ImageLoader.hide(fragment.requireView().findViewById(R.id.rlTitleEdit))
        ImageLoader.show(fragment.requireView().findViewById(R.id.rlTitleNormal))
        fragment.getAdapter()?.setSelectMode(false)
        fragment.isSelectEnabled = false
    }

    override fun onCancel() {
    }
}
