package app.util

import com.jeffmony.downloader.model.VideoTaskItem
import app.AppHolder

object DownloadTaskHelper {
    //批量任务
   fun addTasks(list: ArrayList<VideoTaskItem>?){
       AppHolder.getInstance().startDownloads(list)
    }
     fun addTask(item: VideoTaskItem){
         AppHolder.getInstance().startDownload(item,null)
    }
}
