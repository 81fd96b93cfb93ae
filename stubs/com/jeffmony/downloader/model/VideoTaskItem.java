/* Stand-in for JeffMony VideoDownloader's VideoTaskItem (no registry here serves it): the data of one download task, as the app's
 * download engine, HomeFragment, the adapters and MediaSaver read and write it. A plain holder; the engine does the work. */
package com.jeffmony.downloader.model;

public class VideoTaskItem {
    private final String url;
    private final String taskId;
    private String groupName;
    private String saveDir;
    private String fileName;
    private String filePath;
    private long totalSize;
    private float percent;
    private boolean retried;

    /** The response's content type, set by the download task. */
    public String mimeType;
    /** The file extension with its leading dot (".mp4"), set by the download task; appended to the file name. */
    public String fileExtension;
    /** The message of the error that ended the download. */
    public String errorMessage;

    public VideoTaskItem(String url) {
        this.url = url;
        this.taskId = url;
    }

    public String getUrl() {
        return url;
    }

    /** One task per URL: the URL is its id. */
    public String getTaskId() {
        return taskId;
    }

    /** The group the item belongs to; the app puts the post's URL here. */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Progress of this item, 0 to 100. */
    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /** The app's own flag (not in upstream VideoDownloader): a failed item has already been retried once. */
    public boolean isRetried() {
        return retried;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }
}
