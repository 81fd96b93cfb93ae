/*
 * Mutable progress holder for one InsItem: state, percent, speed text, key.
 */
package com.ellevan.saver.bean

import com.ellevan.saver.db.entity.InsItem

class ItemTask {
    var state = 0
    var percent = 0f
    var convertSpeed = ""
    var key = ""
    var insItem: InsItem? = null
}
