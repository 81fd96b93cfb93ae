/*
 * Callbacks for account rows; only onAccountSelected must be implemented, the other two default to
 * doing nothing.
 */
package listener

import com.ellevan.saver.db.entity.Account

interface AccountActionListener {
    fun onAccountSelected(account: Account)

    fun onAccountRemoved(account: Account) {}

    fun showConfirmDelete(account: Account) {}
}
