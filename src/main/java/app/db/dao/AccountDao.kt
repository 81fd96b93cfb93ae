/*
 * Room access to Account rows: save replaces any row that conflicts, getAll lists every account by
 * username descending, and clear empties the table.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ellevan.saver.db.entity.Account

@Dao
interface AccountDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(account: Account)

    @Query("select * from account ORDER BY username DESC")
    fun getAll(): List<Account>

    @Query("delete from account")
    fun clear()

    @Update
    fun update(account: Account)

    @Delete
    fun delete(account: Account)
}
