/*
 * Shows a popup listing one user's story items in a three-column grid, all pre-checked, and passes
 * the checked ones to a SelectListener on confirm. initViews wires the views once, and bindItems
 * then fills the header from the first item, marks every item checked and creates the adapter if
 * needed. Item taps and the select-all box both change the InsItem.checked flags in the adapter's
 * data, and getCheckedItems reads those flags back on confirm. dismiss drops the adapter, so the
 * next bindItems builds a fresh one and attaches it to the recycler.
 */
package com.ellevan.saver.pop

import app.ui.adapter.InsItemAdapter
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.ellevan.saver.db.entity.InsItem
import decoration.GridSpacingItemDecoration
import insta.mate.saver.story.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.bumptech.glide.load.MultiTransformation
import com.blankj.utilcode.util.ActivityUtils
import app.util.RecyclerTweaks

class StoryEnsurePop(context: Context) : BasePop(context) {

    @JvmField var userNameView: TextView? = null
    @JvmField var avatarView: ImageView? = null
    @JvmField var closeView: ImageView? = null
    @JvmField var selectAllBox: CheckBox? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var confirmView: TextView? = null
    @JvmField var adapter: InsItemAdapter? = null
    @JvmField var selectListener: SelectListener? = null

    /**
     * Glide transform for the avatar: center-crop first, then round all corners with a 40dp radius
     * and no margin.
     */
    @JvmField val roundedOptions = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(SizeUtils.dp2px(40f), 0, RoundedCornersTransformation.CornerType.ALL)
    )

    interface SelectListener {
        fun onSelect(items: List<InsItem>)
    }

    override fun getLayoutId(): Int = R.layout.d5

    override fun initViews() {
        closeView = findViewById(R.id.gs)
        avatarView = findViewById(R.id.h4)
        userNameView = findViewById(R.id.qe)
        selectAllBox = findViewById(R.id.d9)
        recyclerView = findViewById(R.id.lj)

        // initRecyclerView also runs from showPopupWindow and bindItems, and each call installs a
        // new 3-span GridLayoutManager. The spacing decoration is added only here, with span count
        // 3 to match.
        initRecyclerView()
        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(SizeUtils.dp2px(3f), false, 3)
        )

        confirmView = findViewById(R.id.q5)

        closeView?.setOnClickListener { onCloseClick(it) }
        confirmView?.setOnClickListener { onConfirmClick(it) }
        // Every toggle of the box, whether by the user or by code, rewrites the items' checked
        // flags through setAllChecked.
        selectAllBox?.setOnCheckedChangeListener { _, isChecked -> onSelectAllToggled(isChecked) }
    }

    private fun onSelectAllToggled(isChecked: Boolean) {
        setAllChecked(isChecked)
    }

    private fun onConfirmClick(view: View) {
        val checked = getCheckedItems()
        // With nothing checked, the popup stays open and shows a toast instead of calling the
        // listener.
        if (checked.size > 0) {
            selectListener?.onSelect(checked)
            dismiss()
        } else {
            context?.let { Toast.makeText(it, it.getString(R.string.h3), Toast.LENGTH_SHORT).show() }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun showPopupWindow() {
        initRecyclerView()
        super.showPopupWindow()
    }

    fun bindItems(items: List<InsItem>) {
        // This is set before the empty check, so the box always starts checked. Its listener then
        // runs setAllChecked(true) on any adapter left from an earlier bind.
        selectAllBox?.isChecked = true

        // An empty list returns here and leaves the header, the flags and the adapter contents
        // unchanged.
        if (items.isEmpty()) return

        // The header is skipped for a dead activity, and Glide exceptions are caught and only
        // printed.
        if (ActivityUtils.isActivityAlive(context)) {
            try {
                avatarView?.let {
                    Glide.with(context).load(items[0].profileUrl).transform(roundedOptions).into(it)
                }
                userNameView?.text = items[0].userName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        for (it in items) {
            it.checked = true
        }

        initRecyclerView()

        // The adapter is created only when it is null, which happens on the first bind or after
        // dismiss, and it is attached to the recycler at that point.
        if (adapter == null) {
            adapter = InsItemAdapter().apply {
                // Keeps the select-all box in sync without firing its listener
                this.setOnItemChildClickListener { itemAdapter, view, position ->
                    if (view.id == R.id.ly) {
                        val item = itemAdapter.data[position] as InsItem
                        item.checked = !item.checked
                        if (item.checked) {
                            // After an item is checked, all data is scanned. For example, with 3
                            // items where only the tapped one was unchecked, the scan finds none
                            // unchecked and the box gets ticked. Unchecking any item clears the
                            // box.
                            var isAllChecked = true
                            for (i in itemAdapter.data.indices) {
                                val checked = (itemAdapter.data[i] as InsItem).checked
                                if (!checked) {
                                    isAllChecked = false
                                    break
                                }
                            }
                            if (isAllChecked) {
                                selectAllBox?.setOnCheckedChangeListener(null)
                                selectAllBox?.isChecked = true
                                selectAllBox?.setOnCheckedChangeListener { _, isChecked -> onSelectAllCheckChanged(isChecked) }
                            }
                        } else {
                            selectAllBox?.setOnCheckedChangeListener(null)
                            selectAllBox?.isChecked = false
                            selectAllBox?.setOnCheckedChangeListener { _, isChecked -> onItemCheckedChanged(isChecked) }
                        }
                        itemAdapter.notifyItemChanged(position)
                    }
                }
                this.setHasStableIds(true)
                recyclerView?.adapter = this
            }
        }

        // This replaces the adapter's data with the same list whose flags were all set to true
        // above.
        adapter?.setList(items)
    }

    private fun onItemCheckedChanged(isChecked: Boolean) {
        setAllChecked(isChecked)
    }

    private fun onSelectAllCheckChanged(isChecked: Boolean) {
        setAllChecked(isChecked)
    }

    /**
     * Only items whose flag differs are changed, and each changed position is notified, so
     * matching cells are not redrawn. Nothing happens before an adapter exists.
     */
    fun setAllChecked(isChecked: Boolean) {
        adapter?.let { itemAdapter ->
            if (isChecked) {
                for (i in 0 until itemAdapter.data.size) {
                    if (!(itemAdapter.data[i] as InsItem).checked) {
                        (itemAdapter.data[i] as InsItem).checked = true
                        itemAdapter.notifyItemChanged(i)
                    }
                }
            } else {
                for (i in 0 until itemAdapter.data.size) {
                    if ((itemAdapter.data[i] as InsItem).checked) {
                        (itemAdapter.data[i] as InsItem).checked = false
                        itemAdapter.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Returns a new list in adapter order. It is empty when no adapter exists or nothing is
     * checked.
     */
    fun getCheckedItems(): List<InsItem> {
        val list = ArrayList<InsItem>()
        adapter?.let { itemAdapter ->
            for (i in 0 until itemAdapter.data.size) {
                if ((itemAdapter.data[i] as InsItem).checked) {
                    list.add(itemAdapter.data[i] as InsItem)
                }
            }
        }
        return list
    }

    fun initRecyclerView() {
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        RecyclerTweaks.disableAnimations(recyclerView)
    }

    override fun dismiss() {
        // The recycler keeps its old adapter until the next bindItems builds and attaches a new
        // one.
        adapter = null
        super.dismiss()
    }

    fun setSelectListener(listener: SelectListener?) {
        this.selectListener = listener
    }
}
