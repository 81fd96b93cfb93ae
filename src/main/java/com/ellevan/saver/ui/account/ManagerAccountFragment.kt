/*
 * A bottom sheet that lists stored accounts, lets the user pick one, delete one after confirming,
 * or ask to add one, and passes each choice to the listener or callback it was built with.
 * onViewCreated registers with EventBus, then wires the add button and loads the list, and
 * onDestroy unregisters. The adapter's account list is the shared state: deletion removes from it,
 * and a cache-clear event empties it before clearing the database table. After each change the add
 * layout is hidden while accounts remain and shown when the list is empty.
 */
package com.ellevan.saver.ui.account

import event.AccountDeletedEvent
import event.ClearBrowserCacheEvent
import listener.AccountActionListener
import listener.AddAccountCallback
import app.ui.adapter.AccountAdapter
import app.util.AccountStore
import app.util.ImageLoader
import com.blankj.utilcode.util.ActivityUtils
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import insta.mate.saver.story.R
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.Account
import com.ellevan.saver.pop.ConfirmPop
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ManagerAccountFragment : BottomSheetDialogFragment, AccountActionListener {
    /**
     * Receives the chosen account; onCreate dismisses the sheet when this is null.
     */
    private var listener: AccountActionListener? = null
    /**
     * Assigned only in setupRecyclerView; the delete and cache-clear paths read it afterwards.
     */
    private lateinit var adapter: AccountAdapter
    /**
     * Notified when the add layout is clicked.
     */
    private var callback: AddAccountCallback? = null

    // Constructor mặc định (QUAN TRỌNG)
    constructor()

    constructor(listener: AccountActionListener?, callback: AddAccountCallback?) {
        this.listener = listener
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ge)
        // A sheet the system recreates has lost its listener and callback.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.b0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        setupAddButton()
        setupRecyclerView()
    }

    /**
     * Forwards the selection first, then closes the sheet.
     */
    override fun onAccountSelected(account: Account) {
        listener?.onAccountSelected(account)
        dismiss()
    }

    /**
     * ConfirmPop needs a context, so nothing is shown once the activity is gone.
     */
    override fun showConfirmDelete(account: Account) {
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        context?.let {
            val confirmPop = ConfirmPop(it)
            confirmPop.setTitleAndContent(getString(R.string.cm), "")
            confirmPop.setGravity(Gravity.CENTER)
            confirmPop.setOnConfirmClickListener(object :
                ConfirmPop.OnConfirmClickListener {
                override fun onConfirm() {
                    // Posts the event, removes the account from the store and from the adapter's
                    // list, then refreshes the whole list.
                    EventBus.getDefault().post(AccountDeletedEvent())
                    AccountStore.getInstance()?.deleteAccount(account)
                    adapter.accounts?.remove(account)
                    adapter.notifyDataSetChanged()
                    // Accounts remaining hide the add layout; deleting the only account leaves the
                    // list empty and shows it.
                    if (!adapter.accounts?.isEmpty()!!) {
                        view?.findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                            ImageLoader.hide(layoutAdd)
                        }
                    } else {
                        view?.findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                            ImageLoader.show(layoutAdd)
                        }
                    }
                    // The sheet closes after every confirmed deletion.
                    dismiss()
                }

                override fun onCancel() {
                }
            })
            confirmPop.showPopupWindow()
        }
    }

    fun setupAddButton() {
        val btnAdd = requireView().findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)
        // Captured by the listener, so the window lasts as long as this button's listener;
        // starting at 0 lets the first click through.
        var lastClickTime = 0L
        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentClickTime = System.currentTimeMillis()
                // A click at 1300 ms after one accepted at 1000 ms is ignored, while one at 1600
                // ms passes.
                if (currentClickTime - lastClickTime > 500) { // 500ms chống spam
                    lastClickTime = currentClickTime
                    callback?.onAddAccount()
                    dismiss()
                }
            }
        })
    }

    fun setupRecyclerView() {
        val context = requireContext()


        // Reads all accounts from the database on the calling thread before the adapter is built.
        val accounts = InSaverDataBase.getDatabase().accountDao().getAll()

        adapter = AccountAdapter(context, accounts, this)

        val recyclerView = requireView().findViewById<RecyclerView>(com.ellevan.saver.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this.context)
        recyclerView.adapter = adapter
        // Same visibility rule as after deletion: the add layout is shown only for an empty list.
        if (!adapter.accounts?.isEmpty()!!) {
            requireView().findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                ImageLoader.hide(layoutAdd)
            }
        } else {
            requireView().findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                ImageLoader.show(layoutAdd)
            }
        }
    }

    /**
     * Empties the in-memory list and refreshes the view before clearing the database table.
     */
    @Subscribe
    fun onClearBrowserCacheEvent(event: ClearBrowserCacheEvent) {
        // Returns without touching the adapter when the activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        adapter.accounts?.clear()
        adapter.notifyDataSetChanged()
        // With the list just cleared, this reaches the branch that shows the add layout.
        if (!adapter.accounts?.isEmpty()!!) {
            view?.findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                ImageLoader.hide(layoutAdd)
            }
        } else {
            view?.findViewById<ConstraintLayout>(com.ellevan.saver.R.id.layoutAdd)?.let { layoutAdd ->
                ImageLoader.show(layoutAdd)
            }
        }
        InSaverDataBase.getDatabase().accountDao().clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated so the destroyed sheet receives no further
        // events.
        EventBus.getDefault().unregister(this)
    }
}
