package app.download.task;

import com.blankj.utilcode.util.EncryptUtils;
import com.jeffmony.downloader.model.VideoTaskItem;

import java.io.File;
import java.util.Map;

/**
 * What a download task shares with its subclasses: the item, its request headers, the folder and base name of the
 * file, the progress figures and the listener the task reports to. The base name is the MD5 of the item's URL; the
 * constructor then lets createDownloadDir pick the folder.
 */
public abstract class BaseDownloadTask {
    public Map<String, String> headers;
    public String taskId;
    public VideoTaskItem item;
    public File downloadDir;
    public String fileName;
    public float progress;
    public float speed;
    public long lastUpdateTime;
    public long lastCachedSize;
    public ProgressListener progressListener;

    public BaseDownloadTask(VideoTaskItem item, Map<String, String> headers) {
        this.item = item;
        this.headers = headers;
        this.fileName = EncryptUtils.encryptMD5ToString(item.getUrl());
        createDownloadDir();
    }

    public abstract void startDownload();

    public abstract void pause();

    public abstract void cancel();

    public abstract void reset();

    public abstract void createDownloadDir();

    public void onPause() {
        progressListener.onPaused();
    }

    public void onError(Exception e) {
        progressListener.onFailed(e);
    }

    /**
     * Called on the thread the task runs on (an OkHttp thread), not the main thread.
     */
    public interface ProgressListener {
        void onStart(String url);

        void onProgress(float percent, long cachedSize, long totalSize, float speed);

        void onPaused();

        void onFinished(long totalSize);

        void onFailed(Exception e);
    }
}
