/*
 * A Room table of stored sign-in records: one row per user name, holding the user's id, name and
 * image plus the cookie values saved with it, and a flag for the one in use.
 */
package com.ellevan.saver.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "account")
class Account {
    /**
     * The primary key, so two rows cannot share a user name; it is non-null, as Room requires of a
     * primary key.
     */
    @PrimaryKey
    var username: String = ""
    var uid: Long = 0
    var name: String? = null
    var image_url: String? = null
    var mcd: String? = null
    var mid: String? = null
    var csrftoken: String? = null
    var ds_user_id: String? = null
    var sessionid: String? = null
    var rur: String? = null
    var urlgen: String? = null
    var shbid: String? = null
    var shbts: String? = null
    var cookie: String? = null
    /**
     * Marks the row in use; nothing here keeps it true on one row only.
     */
    var current: Boolean = false
}
