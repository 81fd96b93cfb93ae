/*
 * Confirm-popup callback that, on confirm, hands the item and the position captured at
 * construction to RecordFragment.deleteItem; cancel does nothing.
 */
package com.ellevan.saver.ui.fragment

import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.pop.ConfirmPop

class DeleteItemConfirmListener(private val fragment: RecordFragment, private val item: RecordItem, private val position: Int) : ConfirmPop.OnConfirmClickListener {
    override fun onConfirm() {
        fragment.deleteItem(item, position)
    }

    override fun onCancel() {
    }
}
