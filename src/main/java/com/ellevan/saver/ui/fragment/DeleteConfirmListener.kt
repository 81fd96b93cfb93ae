/*
 * Links a ConfirmPop to HomeFragment: confirming deletes the RecordItem given at construction
 * through fragment.deleteRecord, and cancelling leaves everything unchanged.
 */
package com.ellevan.saver.ui.fragment

import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.pop.ConfirmPop

class DeleteConfirmListener(
    private val fragment: HomeFragment,
    private val item: RecordItem,
) : ConfirmPop.OnConfirmClickListener {

    override fun onConfirm() {
        fragment.deleteRecord(item)
    }

    override fun onCancel() {
        // No-op: popup dismissed without action
    }
}
