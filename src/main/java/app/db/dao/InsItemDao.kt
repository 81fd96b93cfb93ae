/*
 * Room queries over insitem, where rows sharing an insUrl form one post. Paging queries return
 * insUrls or one representative item per post or user as RxJava Singles. Lookups and deletes by
 * itemUrl or insUrl run synchronously.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ellevan.saver.db.entity.InsItem
import io.reactivex.rxjava3.core.Single

@Dao
interface InsItemDao {

    @Update
    fun updateItem(item: InsItem)

    /**
     * Returns all items of every listed post, so an insUrl page can be expanded into its full
     * items.
     */
    @Query("select * from insitem where insUrl in (:insUrlList)")
    fun getItemsByInsUrls(insUrlList: List<String>): Single<List<InsItem>>

    // One insUrl per post, taken from its lowest-index item, newest first
    @Query("select insUrl from insitem as a join (select itemUrl, min(`index`) from insitem group by insUrl) as b on a.itemUrl = b.itemUrl order by createTime desc limit :pageSize offset :offset")
    fun getInsUrlPage(pageSize: Int, offset: Int): Single<List<String>>

    /**
     * Returns null when no row has this itemUrl.
     */
    @Query("select * from insitem where itemUrl =:itemUrl")
    fun getByItemUrl(itemUrl: String): InsItem?

    @Query("delete from insitem where itemUrl =:itemUrl")
    fun deleteByItemUrl(itemUrl: String)

    /**
     * Removes every item of one post, where deleteByItemUrl removes just one item.
     */
    @Query("delete from insitem where insUrl =:insUrl")
    fun deleteByInsUrl(insUrl: String)

    // The lowest-index item of each post of the given user, newest first
    @Query("select * from insitem  as a join (select itemUrl, min(`index`) from insitem group by insUrl) as b on a.itemUrl = b.itemUrl and a.username=:username order by createTime desc limit :limit offset :offset ")
    fun getItemsByUsername(username: String, limit: Int, offset: Int): Single<List<InsItem>>

    /**
     * Deletes several posts in one statement, like repeated deleteByInsUrl calls.
     */
    @Query("delete from insitem where insUrl in (:insUrlList)")
    fun deleteByInsUrls(insUrlList: List<String>)

    // One item per user, ordered by user name
    @Query("select * from insitem group by username order by username asc limit :limit offset :offset")
    fun getUsernamePage(limit: Int, offset: Int): Single<List<InsItem>>

    /**
     * REPLACE overwrites a row that conflicts on a key, so saving the same item again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: InsItem)

    /**
     * Same match as getItemsByInsUrls, but for one post and run synchronously.
     */
    @Query("select * from insitem where insUrl =:insUrl")
    fun queryByInsUrl(insUrl: String): List<InsItem>
}
