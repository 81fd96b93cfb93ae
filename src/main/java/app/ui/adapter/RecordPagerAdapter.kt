/*
 * Pages through RecordItems, creating a TiktokFragment for each position with the shared source
 * and mode values. Only the current page's fragment is resumed, and pages are rebuilt on every
 * data change.
 */
package app.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.ui.fragment.TiktokFragment

class RecordPagerAdapter(
    fm: FragmentManager, private val items: List<RecordItem>, private val source: Int,
    private val mode: Int,
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = items.size

    /**
     * Creates a new fragment on each call. It receives its own position along with the shared
     * source and mode.
     */
    override fun getItem(position: Int) =
        TiktokFragment.newInstance(items[position], position, source, mode)

    // every page is recreated on notifyDataSetChanged
    override fun getItemPosition(any: Any) = POSITION_NONE
}
