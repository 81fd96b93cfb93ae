/*
 * Popup that lists stored InsItem rows in a height-capped list, with 100 ms fade-in and fade-out
 * animations. Callers fill it with setItems and receive the tapped item through
 * OnUserSelectListener, after which the popup closes. Reaching the end of the list triggers
 * loadUsers. It asks the database for the next 20 username rows after those already shown and
 * appends them. An empty page turns off automatic load-more.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.strings.StringDecoder
import app.ui.adapter.FilterUserAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.ui.wedgit.MaxHeightRecyclerView
import insta.mate.saver.story.R
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class FilterUserPop(context: Context) : BasePop(context) {
    var recyclerView: MaxHeightRecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null
    var adapter: FilterUserAdapter? = null
    var pageIndex : Int = 0
    override fun getLayoutId(): Int {
        return R.layout.cz
    }

    fun interface OnUserSelectListener {
        fun onSelect(insItem: InsItem?)
    }

    private var listener: OnUserSelectListener? = null
    fun setOnUserSelectListener(listener: OnUserSelectListener?) {
        this.listener = listener
    }

    fun setItems(items: List<InsItem>) {
        // The adapter and its click handler are created once, on the first call; later calls only
        // replace the list.
        if(adapter == null){
            adapter = FilterUserAdapter()
            adapter?.setOnItemClickListener { adapter, view, position ->
                listener?.onSelect((adapter as FilterUserAdapter).getItem(position))
                dismiss()
            }

            recyclerView?.adapter = adapter
        }

        // setList replaces all rows, so a later loadUsers pages onward from the new row count.
        adapter?.setList(items)
    }

    override fun initViews() {
        setBackgroundColor(Color.parseColor(StringDecoder.decode("", "")))
        refreshLayout = findViewById(R.id.fq)
        recyclerView = findViewById(R.id.lj)

        // Pull-to-refresh is off and only bottom load-more is used; it fires automatically on
        // reaching the end until a page comes back empty.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setOnLoadMoreListener {
            pageIndex++
            loadUsers()
        }

        val heightScreen = context.resources.displayMetrics.heightPixels
        // Passes 80% of the screen height as the list's maximum; for example, a 2000 px screen
        // gives 1600 px.
        recyclerView?.setMaxHeight((heightScreen * 8f/10).toInt())
        recyclerView?.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
    }

    override fun onCreateDismissAnimation(): Animation {
        val animation: Animation = AlphaAnimation(1f, 0.0f)
        animation.duration = 100
        animation.interpolator = AccelerateInterpolator()
        return animation
    }

    override fun onCreateShowAnimation(): Animation {
        val animation: Animation = AlphaAnimation(0.0f, 1f)
        animation.duration = 100
        animation.interpolator = AccelerateInterpolator()
        return animation
    }

    fun loadUsers(){
        val pageSize : Int = 20
        // The offset is the number of rows already in the adapter. With 40 rows shown, the query
        // skips 40 and asks for rows 41 to 60. With no adapter it starts at 0.
        var skip : Int = adapter?.itemCount ?: 0
        InSaverDataBase.getInstance().insItemDao().getUsernamePage(pageSize,skip)
            .subscribe(object :SingleObserver<List<InsItem>>{
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    // The loading indicator is stopped on failure too, so the list does not stay
                    // in a loading state.
                    refreshLayout?.finishLoadMore()
                }

                override fun onSuccess(t: List<InsItem>) {
                    refreshLayout?.finishLoadMore()
                    if(t.size > 0){
                        refreshLayout?.setEnableAutoLoadMore(true)
                        adapter?.addData(t)
                    }else{
                        // An empty page means there are no more rows, so automatic loading stops.
                        refreshLayout?.setEnableAutoLoadMore(false)
                    }
                }

            })

    }
}
