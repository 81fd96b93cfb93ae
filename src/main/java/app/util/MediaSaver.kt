/*
 * Moves a finished download into the public Downloads folder. On Android 10 and later,
 * saveToDownloads opens the source through getMediaUri. It adds a new MediaStore Downloads entry
 * with a name, MIME type and relative path, copies the bytes, deletes the source and records the
 * new path on the stored item. Older versions only send a broadcast for the file's URI. Every
 * failure is printed and swallowed, so callers get no signal.
 */
package app.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.download.task.SegmentedDownloadTask
import app.strings.StringDecoder
import com.jeffmony.downloader.model.VideoTaskItem
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.InSaverDataBase
import java.io.File

object MediaSaver {
    /*
     保存到系统的下载文件夹：你指定的目录文件夹中
     */
    fun saveToDownloads(task: VideoTaskItem) {
        try {
            // This path is only used to clear an older copy and, after the copy, as the item's
            // recorded filePath; the new file itself is placed by MediaStore from the values
            // below.
            val targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
                        StringDecoder.decode("", "") + task.fileName
            // 对于 Android 10 及以上版本，使用 MediaStore API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val targetFile = File(targetPath)
                if (targetFile.exists()) {
                    SegmentedDownloadTask.deleteDownloadedFile(
                        InSaver.appContext,
                        targetPath
                    )
                }
                val resolver = InSaver.appContext.contentResolver
                if (resolver != null) {
                    // getMediaUri gives a content URI when the file is indexed and a file URI
                    // otherwise. The stream may be null, which the check before copying handles.
                    val fis =
                        resolver.openInputStream(Uri.parse(getMediaUri(InSaver.appContext, task.filePath)))
                    val contentValues = ContentValues()
                    contentValues.put(StringDecoder.decode("", ""), StringDecoder.decode("", "") + task.fileName)
                    val mimeTypeColumn = StringDecoder.decode("", "")
                    // With no MIME type on the task, the type is chosen by whether filePath ends
                    // with a decoded suffix.
                    val mimeType = if (TextUtils.isEmpty(task.mimeType)) {
                        if (task.filePath.endsWith(StringDecoder.decode("", ""))) {
                            StringDecoder.decode("", "")
                        } else {
                            StringDecoder.decode("", "")
                        }
                    } else {
                        task.mimeType
                    }
                    contentValues.put(mimeTypeColumn, mimeType)
                    contentValues.put(
                        StringDecoder.decode("", ""),
                        Environment.DIRECTORY_DOWNLOADS + StringDecoder.decode("", "")
                    )

                    // insert returns null when the row cannot be made. fos then stays null, and
                    // the else branch closes the input stream.
                    val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                    val fos = if (uri != null) {
                        resolver.openOutputStream(uri)
                    } else {
                        null
                    }
                    if (fos != null && fis != null) {
                        // Copies in 1024-byte chunks until read returns -1. A 2500-byte file, for
                        // example, takes writes of 1024, 1024 and 452 bytes.
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        try {
                            do {
                                bytesRead = fis.read(buffer)
                                if (bytesRead != -1) {
                                    fos.write(buffer, 0, bytesRead)
                                    fos.flush()
                                }
                            } while (bytesRead != -1)
                        } finally {
                            fis.close()
                            fos.close()
                        }
                        // The source goes only once its copy is whole.
                        SegmentedDownloadTask.deleteDownloadedFile(
                            InSaver.appContext,
                            task.filePath
                        )
                        // Without a URL there is no stored item to update. If no item matches the
                        // URL, return ends the method quietly.
                        if (!TextUtils.isEmpty(task.url)) {
                            val db = InSaverDataBase.getInstance()
                            val itemDao = db.insItemDao()
                            val item = itemDao.getByItemUrl(task.url!!)
                                ?: return
                            item.filePath = targetPath
                            itemDao.updateItem(item)
                        }
                    } else {
                        fis?.close()
                        fos?.close()
                    }
                }
            } else {
                // Below Android 10 nothing is copied: only an intent with the source file's URI is
                // broadcast.
                val intent = Intent(StringDecoder.decode("", ""))
                val uri = Uri.fromFile(
                    File(
                        task.filePath
                    )
                )
                intent.data = uri
                InSaver.appContext.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On Android 10 and later, searches the Downloads table and then the Images table for
     * filePath, using a decoded selection. It builds a content URI from the first column of the
     * first match. With no match, on a failed query or on older versions, it returns the file URI.
     */
    fun getMediaUri(context: Context, filePath: String): String {
        // A file that no media table indexes is read through its file URI.
        var contentUri = Uri.fromFile(File(filePath)).toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var cursor: Cursor? = null
            try {
                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val selection = StringDecoder.decode("", "")
                val selectionArgs = arrayOf(filePath)
                val projection = arrayOf(StringDecoder.decode("", ""))
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    contentUri = ContentUris.withAppendedId(uri, cursor.getLong(0)).toString()
                } else {
                    // The first cursor is closed here because the variable is reassigned below,
                    // and the finally block only closes the last one.
                    cursor?.close()
                    val uri_image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val selection2 = StringDecoder.decode("", "")
                    val selectionArgs2 = arrayOf(filePath)
                    val projection2 = arrayOf(StringDecoder.decode("", ""))
                    cursor = context.contentResolver.query(uri_image, projection2, selection2, selectionArgs2, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        contentUri = ContentUris.withAppendedId(uri_image, cursor.getLong(0)).toString()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }
        return contentUri
    }
}
