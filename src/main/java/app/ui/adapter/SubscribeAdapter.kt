/*
 * Shows SubscribeBean items with title, tag and price, and highlights the row whose adapter
 * position equals selectedPosition by swapping its background.
 */
package app.ui.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ellevan.saver.bean.SubscribeBean

import insta.mate.saver.story.R

class SubscribeAdapter : BaseQuickAdapter<SubscribeBean, BaseViewHolder>(R.layout.bb) {
    /**
     * Starting at 1 highlights the second item before any call. An index outside the list
     * highlights nothing.
     */
    private var selectedPosition = 1
    
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
        // A full refresh rebinds the previously highlighted row too, so it loses its highlight.
        notifyDataSetChanged()
    }
    
    override fun convert(holder: BaseViewHolder, item: SubscribeBean) {
        holder.setText(R.id.r6, item.title)
        holder.setText(R.id.r9, item.titleTag)
        holder.setText(R.id.qp, item.price)
        if (selectedPosition == holder.adapterPosition) {
            holder.setBackgroundResource(R.id.i0, R.drawable.cc)
        } else {
            holder.setBackgroundResource(R.id.i0, R.drawable.cb)
        }
    }
}
