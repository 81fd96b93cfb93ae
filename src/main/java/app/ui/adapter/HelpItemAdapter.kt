/*
 * Shows help pages in a RecyclerView, one row per page. setItems replaces the whole list and
 * redraws every row. Each row shows the page title and description, uses a text colour picked from
 * the app's night-mode setting, and shows up to two optional images that are hidden when their
 * resource id is zero.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.pop.HelpPop

import insta.mate.saver.story.R

class HelpItemAdapter : RecyclerView.Adapter<HelpItemAdapter.HelpViewHolder>() {

    /**
     * Stays null until setItems is first called.
     */
    private var helpItems: List<HelpPop.HelpPage>? = null

    fun setItems(items: List<HelpPop.HelpPage>){
        helpItems = items
        // There is no diffing, so every visible row is rebound after a replacement.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val view = LayoutInflater.from(InSaver.appContext)
            .inflate(R.layout.b9, parent, false)
        return HelpViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Before setItems is called the list is empty, so onBindViewHolder is never reached while
        // helpItems is null.
        return if (helpItems == null) 0 else helpItems!!.size
    }

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
        val helpItem = helpItems!![position] ?: return
        holder.titleView.text = helpItem.title
        holder.descView.text = helpItem.description
        // Only an explicit MODE_NIGHT_NO gets colour ag. Every other mode, including
        // follow-system, gets fw.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            holder.titleView.setTextColor(ColorUtils.getColor(R.color.ag))
            holder.descView.setTextColor(ColorUtils.getColor(R.color.ag))
        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(R.color.fw))
            holder.descView.setTextColor(ColorUtils.getColor(R.color.fw))
        }
        // A zero resource id means there is no image. GONE removes the view from the layout
        // instead of leaving an empty gap.
        if (helpItem.imageRes == 0) {
            holder.iconView.visibility = View.GONE
        } else {
            holder.iconView.visibility = View.VISIBLE
            holder.iconView.setImageResource(helpItem.imageRes)
        }
        if (helpItem.descriptionImageRes == 0) {
            holder.arrowView.visibility = View.GONE
        } else {
            holder.arrowView.visibility = View.VISIBLE
            holder.arrowView.setImageResource(helpItem.descriptionImageRes)
        }
    }

    /**
     * The four views are looked up once per holder and reused on every rebind.
     */
    class HelpViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.r7)
        var iconView: ImageView = view.findViewById(R.id.h6)
        var descView: TextView = view.findViewById(R.id.r8)
        var arrowView: ImageView = view.findViewById(R.id.h7)
    }
}
