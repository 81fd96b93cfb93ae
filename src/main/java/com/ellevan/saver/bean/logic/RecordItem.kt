/*
 * Bundles a list of InsItem rows with a selection flag so the group can travel through a Parcel,
 * with InsItem's own CREATOR rebuilding each list element.
 */
package com.ellevan.saver.bean.logic

import android.os.Parcel
import android.os.Parcelable
import com.ellevan.saver.db.entity.InsItem

class RecordItem() : Parcelable {
    var checked: Boolean = false
    var items: MutableList<InsItem>?=null

    /**
     * Reads in the same order writeToParcel writes: the flag byte first, then the typed list; a
     * null list written there comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        checked = parcel.readByte() != 0.toByte()
        items = parcel.createTypedArrayList(InsItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (checked) 1 else 0)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordItem> {
        override fun createFromParcel(parcel: Parcel): RecordItem {
            return RecordItem(parcel)
        }

        override fun newArray(size: Int): Array<RecordItem?> {
            return arrayOfNulls(size)
        }
    }
}
