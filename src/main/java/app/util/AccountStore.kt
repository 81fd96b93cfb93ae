/*
 * Saves account edits and deletions through the database's account DAO, then tells registered
 * listeners. One shared instance is created on the first getInstance call and owns the listener
 * list, so listeners added through it hear every change made through it. Updates fire
 * onAccountUpdated, while deletions and direct notifyAccountChanged calls fire onAccountChanged.
 */
package app.util

import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.Account

class AccountStore {
    companion object{

        private var instance : AccountStore ?= null

        fun getInstance() : AccountStore{
            if (null==instance){
                this.instance = AccountStore()
            }
            return instance!!
        }
    }
    private val listeners: MutableList<AccountListener> = ArrayList()

    /**
     * A null account returns before any database write, so no listener hears about it.
     */
    fun updateAccount(account: Account?) {
        if (account == null) {
            return
        }
        InSaverDataBase.getInstance().accountDao().update(account)
        for (i in listeners.indices) {
            listeners[i].onAccountUpdated()
        }
    }

    fun deleteAccount(account: Account?) {
        if (account == null) {
            return
        }
        InSaverDataBase.getInstance().accountDao().delete(account)
        notifyAccountChanged()
    }

    fun notifyAccountChanged() {
        for (i in listeners.indices) {
            listeners[i].onAccountChanged()
        }
    }

    fun addListener(listener: AccountListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    interface AccountListener {
        fun onAccountChanged()
        fun onAccountUpdated()
    }
}
