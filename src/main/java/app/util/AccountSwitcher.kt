/*
 * Tracks which stored account is current by keeping a current flag on each account row, with the
 * username as the account's identity. Both methods read every account from the DAO and write the
 * flags back.
 */
package app.util

import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.Account

/*
 username的值一样 说明是同一个账号
 */
object AccountSwitcher {
    fun setCurrentAccount(account: Account) {
        val accountDao = InSaverDataBase.getInstance().accountDao()
        val accountList: List<Account> = accountDao.getAll()
        // Each row is flagged only if its username matches, and every row is saved. So if the
        // given account is not already stored, no row is left current; it is saved only when the
        // table is empty.
        if (accountList.isNotEmpty()) {
            val size = accountList.size
            for (i in 0 until size) {
                accountList[i].current = accountList[i].username == account.username
                accountDao.save(accountList[i])
            }
        } else {
            account.current = true
            InSaverDataBase.getInstance().accountDao().save(account)
        }
    }

    fun getCurrentAccount(): Account? {
        val accountDao = InSaverDataBase.getInstance().accountDao()
        val accountList = accountDao.getAll()
        if (accountList.isNotEmpty()) {
            val size = accountList.size
            for (i in 0 until size) {
                if (accountList[i].current) {
                    accountList[i].current = true
                    return accountList[i]
                }
            }
            // No row was flagged, so the first row becomes current and is saved. The next call
            // then finds it in the loop.
            val account = accountList[0] ?: return null
            account.current = true
            accountDao.save(account)
            return account
        }
        return null
    }
}
