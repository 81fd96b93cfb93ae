/*
 * Builds and launches Android share and view intents for saved media items, turning each file path
 * into a Uri first. On Q and later the path goes through getMediaUri, which looks up a MediaStore
 * row id and yields a content Uri string or the raw path; on older versions FileProvider issues a
 * Uri under an authority made of the package name plus a decoded suffix. The record and chooser
 * methods collect Uris into a list extra and open a system chooser, while shareItem, openInsLink
 * and launchMainApp aim at one package through setPackage. Failures are caught and reported by a
 * Toast or a printed stack trace instead of being thrown.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.FileProvider
import app.strings.StringDecoder
import com.blankj.utilcode.util.AppUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.entity.InsItem
import java.io.File

/**
 * Holds no fields; each method takes the Context it needs, so any component with a Context can
 * call it.
 */
object IntentSharer {

    /**
     * Each item's Uri is built inside its own try, so an item whose path fails is logged and left
     * out while the rest are still shared; three items with one bad path give a two-Uri list.
     */
    fun shareRecordItems(context: Context, record: RecordItem) {
        // A null or empty item list ends silently, with no intent and no Toast.
        if (record.items == null || record.items?.size == 0)
            return
        record.items?.let {
            val uriList = ArrayList<Uri?>()
            for (item in it) {
                try {
                    uriList.add(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // When getMediaUri finds no MediaStore row it returns the plain path,
                            // which is then parsed into a Uri without a content scheme.
                            Uri.parse(
                                getMediaUri(
                                    context,
                                    item.filePath
                                )
                            )
                        } else {
                            // FileProvider throws IllegalArgumentException for a file outside its
                            // configured roots; the catch below absorbs that for this item only.
                            FileProvider.getUriForFile(
                                context,
                                context.packageName + StringDecoder.decode("", ""),
                                File(item.filePath)
                            )
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val shareIntent =
                Intent(StringDecoder.decode("", ""))
            shareIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList)
            shareIntent.type = StringDecoder.decode("", "")
            // The read grant lets the receiving app open the content Uris without holding storage
            // permission itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Only ActivityNotFoundException is caught here, so any other launch failure
            // propagates to the caller.
            try {
                context.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        StringDecoder.decode("", "")
                    )
                )
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Sends one item straight to the package set below, with no chooser, and picks the MIME type
     * from item.isVideo. Building the Uri shares the launch's try, so a bad path shows the Toast
     * and nothing is sent.
     */
    fun shareItem(mContext: Context, item: InsItem) {
        try {
            val uri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri.parse(
                        getMediaUri(
                            mContext,
                            item.filePath
                        )
                    )
                } else {
                    FileProvider.getUriForFile(
                        mContext,
                        mContext.packageName + StringDecoder.decode("", ""),
                        File(item.filePath)
                    )
                }

            val shareIntent = Intent()
            shareIntent.action = StringDecoder.decode("", "")
            shareIntent.setPackage(StringDecoder.decode("", ""))
            shareIntent.putExtra(StringDecoder.decode("", ""), "")
            if (item.isVideo) {
                shareIntent.type = StringDecoder.decode("", "")
            } else {
                shareIntent.type = StringDecoder.decode("", "")
            }
            // The single Uri goes in as one parcelable extra rather than a list.
            shareIntent.putExtra(StringDecoder.decode("", ""), uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Any failure here, including no activity in the target package, is caught below and
            // shown as a Toast.
            mContext.startActivity(shareIntent)
        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                StringDecoder.decode("", ""),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Same chooser flow as shareRecordItems for one item, wrapped in a one-element list so the
     * same list extra is used; a failed Uri aborts the share and shows a Toast.
     */
    fun shareItemChooser(mContext: Context, item: InsItem) {
        val uriList = ArrayList<Uri?>()
        try {
            uriList.add(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri.parse(
                        getMediaUri(
                            mContext,
                            item.filePath
                        )
                    )
                } else {
                    FileProvider.getUriForFile(
                        mContext,
                        mContext.packageName + StringDecoder.decode("", ""),
                        File(item.filePath)
                    )
                }
            )
            val shareIntent =
                Intent(StringDecoder.decode("", ""))
            shareIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList)
            shareIntent.type = StringDecoder.decode("", "")
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            mContext.startActivity(
                Intent.createChooser(
                    shareIntent,
                    StringDecoder.decode("", "")
                )
            )
        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                StringDecoder.decode("", ""),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Looks the path up in MediaStore (downloads, then images); returns the path unchanged if not found.
    fun getMediaUri(context: Context, path: String): String {
        // Starts as the raw path, so the path comes back unchanged below Q, after a failed query,
        // or when neither collection has a matching row.
        var newPath = path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var cursor: Cursor? = null
            try {
                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val selection = StringDecoder.decode("", "")
                // The path is bound as a selection argument instead of being spliced into the
                // selection text.
                val selectionArgs = arrayOf(path)
                val projection = arrayOf(StringDecoder.decode("", ""))
                cursor =
                    context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                // Only the first matching row is used; its column 0 is read as the id and appended
                // to the collection Uri, so id 42 gives the downloads Uri followed by /42.
                if (cursor != null && cursor.moveToFirst()) {
                    newPath = ContentUris.withAppendedId(uri, cursor.getLong(0)).toString()
                } else {
                    // The first cursor is closed before the variable is reused, because the
                    // finally block only sees the last cursor assigned.
                    cursor?.close()
                    val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val selection2 = StringDecoder.decode("", "")
                    val selectionArgs2 = arrayOf(path)
                    val projection2 = arrayOf(StringDecoder.decode("", ""))
                    cursor = context.contentResolver.query(
                        images,
                        projection2,
                        selection2,
                        selectionArgs2,
                        null
                    )
                    if (cursor != null && cursor.moveToFirst()) {
                        newPath = ContentUris.withAppendedId(images, cursor.getLong(0)).toString()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes whichever cursor is current, also after an exception.
                cursor?.close()
            }
        }
        return newPath
    }

    /**
     * Works like shareRecordItems but drops items by InSaver.instance.repostMode and pins the
     * chooser intent to one package; a repostMode other than 0 or 1 drops nothing.
     */
    fun shareFilteredItems(mContext: Context, record: RecordItem) {
        if (record.items == null || record.items?.size == 0)
            return
        record.items?.let {
            val uriList = ArrayList<Uri?>()
            for (item in it) {
                try {
                    // Mode 0 skips videos, mode 1 skips images
                    if (item.isVideo && InSaver.instance.repostMode == 0 || !item.isVideo && InSaver.instance.repostMode == 1) {
                        // continue inside the try just skips to the next item; the skipped item
                        // never reaches getMediaUri or FileProvider.
                        continue
                    }
                    uriList.add(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri.parse(
                                getMediaUri(
                                    mContext,
                                    item.filePath
                                )
                            )
                        } else {
                            FileProvider.getUriForFile(
                                mContext,
                                mContext.packageName + StringDecoder.decode("", ""),
                                File(item.filePath)
                            )
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val shareIntent = Intent(StringDecoder.decode("", ""))
            shareIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList)
            // Mode 1 gets one MIME type, while mode 0 and every other value get the other.
            if (InSaver.instance.repostMode == 1) {
                shareIntent.type = StringDecoder.decode("", "")
            } else {
                shareIntent.type = StringDecoder.decode("", "")
            }
            shareIntent.setPackage(StringDecoder.decode("", ""))
            try {
                mContext.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        StringDecoder.decode("", "")
                    )
                )
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    mContext,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Only the first item's insUrl is opened, inside the package set by setPackage; an empty or
     * null url does nothing.
     */
    fun openInsLink(mContext: Context, record: RecordItem) {
        if (record.items == null || record.items?.size == 0)
            return
        record.items?.let {
            val item = it[0]
            if (!TextUtils.isEmpty(item.insUrl)) {
                try {
                    val uri = Uri.parse(item.insUrl)
                    val intent = Intent(StringDecoder.decode("", ""), uri)
                    intent.setPackage(StringDecoder.decode("", ""))
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed parse and a failed launch both log the stack trace and show the
                    // same Toast.
                    Toast.makeText(mContext, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun launchMainApp(context: Context) {
        if (AppUtils.isAppInstalled(StringDecoder.decode("", ""))) return
        try {
            val intent =
                Intent(StringDecoder.decode("", ""))
            intent.setPackage(StringDecoder.decode("", ""))
            // NEW_TASK is required because the Context passed in may not be an Activity, and
            // starting an activity from a non-Activity Context without it throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_LONG)
                .show()
        }
    }
}
