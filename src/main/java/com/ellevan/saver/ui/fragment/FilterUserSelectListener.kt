/*
 * FilterUserPop callback that stores the chosen user, null included, as currentItem, refreshes the
 * title, and reloads records from page 0 into an emptied list.
 */
package com.ellevan.saver.ui.fragment

import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.pop.FilterUserPop

class FilterUserSelectListener(private val fragment: RecordFragment) : FilterUserPop.OnUserSelectListener {
    override fun onSelect(user: InsItem?) {
        fragment.currentItem = user
        fragment.refreshTitle()
        fragment.recordItems?.clear()
        fragment.pageIndex = 0
        fragment.loadRecords()
    }
}
