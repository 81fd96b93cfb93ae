/*
 * Hands single or batch video download items to the DownloadManager singleton; addTask passes null
 * as its second argument.
 */
package app.util

import com.jeffmony.downloader.model.VideoTaskItem
import app.DownloadManager

object DownloadTaskHelper {
    //批量任务
   fun addTasks(list: ArrayList<VideoTaskItem>?){
       DownloadManager.getInstance().startDownloads(list)
    }
     fun addTask(item: VideoTaskItem){
         DownloadManager.getInstance().startDownload(item,null)
    }
}
