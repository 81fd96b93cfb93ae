package com.ellevan.saver.ui.fragment

import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.pop.FilterUserPop

class FilterUserSelectListener(private val fragment: RecordFragment) : FilterUserPop.OnUserSelectListener {
    override fun onSelect(user: InsItem) {
        fragment.setFilterUser(user)
        fragment.resetPaging()
        fragment.getSelectedItems()?.clear()
        fragment.setSelectedCount(0)
        fragment.refreshList()
    }
}
