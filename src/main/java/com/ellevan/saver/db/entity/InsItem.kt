/*
 * Represents one saved media item, stored as a Room row keyed by itemUrl, passed between
 * components as a Parcelable, and also marked Serializable. The CREATOR companion rebuilds
 * instances through the Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them. pk and checked are ignored by Room, so they survive parceling but are
 * not persisted.
 */
package com.ellevan.saver.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.strings.StringDecoder
import java.io.Serializable

@Entity(tableName =  "InsItem")
class InsItem() :Parcelable , Serializable {
       companion object CREATOR : Parcelable.Creator<InsItem> {
        override fun createFromParcel(parcel: Parcel): InsItem {
            return InsItem(parcel)
        }

        override fun newArray(size: Int): Array<InsItem?> {
            return arrayOfNulls(size)
        }
    }



    /**
     * Each read matches the write at the same position, so reordering or adding a field on only
     * one side shifts every later value into the wrong property. Booleans travel as single bytes,
     * and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        itemUrl = parcel.readString().toString()
        thumbUrl = parcel.readString().toString()
        content = parcel.readString().toString()
        userId =  parcel.readString().toString()
        userName = parcel.readString().toString()
        profileUrl = parcel.readString().toString()
        isVideo = parcel.readByte() != (0).toByte()
        index = parcel.readInt()
        filePath = parcel.readString().toString()
        insUrl = parcel.readString().toString()
        shortCode = parcel.readString().toString()
        checked = parcel.readByte() != (0).toByte()
        pk =  parcel.readString().toString()
        strongParse =  parcel.readInt()
        createTime =  parcel.readLong()
        updateTime =  parcel.readLong()
    }

    /**
     * Builds the text by alternating decoded label pieces with each field value, in the same field
     * order as the parcel, and closes it with a parenthesis.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "")+itemUrl+ StringDecoder.decode("", "")+thumbUrl+ StringDecoder.decode("", "")+  content+StringDecoder.decode("", "")+  userId+StringDecoder.decode("", "")+  userName+StringDecoder.decode("", "")+  profileUrl+StringDecoder.decode("", "")+  isVideo+StringDecoder.decode("", "")+  index+StringDecoder.decode("", "")+  filePath+StringDecoder.decode("", "") + insUrl + StringDecoder.decode("", "") + shortCode + StringDecoder.decode("", "") + checked+ StringDecoder.decode("", "") + pk + StringDecoder.decode("", "") +  strongParse + StringDecoder.decode("", "")+  createTime + StringDecoder.decode("", "") +  updateTime+")"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemUrl)

        parcel.writeString(thumbUrl)

        parcel.writeString(content)

        parcel.writeString(userId)

        parcel.writeString(userName)
        parcel.writeString(profileUrl)
        parcel.writeByte((if (isVideo) 1 else 0).toByte())
        parcel.writeInt(index)
        parcel.writeString(filePath)
        parcel.writeString(insUrl)
        parcel.writeString(shortCode)
        parcel.writeByte((if (checked) 1 else 0).toByte())
        parcel.writeString(pk)
        parcel.writeInt( strongParse)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * itemUrl is the primary key, so inserting a second item with the same URL collides with the
     * existing row.
     */
    @PrimaryKey
    var itemUrl : String =  StringDecoder.decode("", "")
    var thumbUrl : String = ""
    var content : String = ""
    var userId : String = ""
    var userName : String = ""
    var profileUrl : String = ""
    var filePath : String = ""
    var insUrl : String = ""
    var shortCode : String = ""
    @Ignore
    var pk : String = ""
    var isVideo : Boolean = false
    var index : Int = 0

    /**
     * Not a column: the selection state lives only in memory and in parcels, so every item loaded
     * from the database starts unchecked.
     */
    @Ignore
    var checked : Boolean = false
    var strongParse: Int=0
    var createTime : Long = 0
    var updateTime : Long = 0


}
