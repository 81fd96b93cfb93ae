package app;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jeffmony.downloader.model.VideoTaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.download.task.BaseDownloadTask;
import app.download.task.SegmentedDownloadTask;
import app.media.AppContext;
import listener.TaskDownloadListener;
import network.NetworkConfig;

/**
 * The download manager: one SegmentedDownloadTask per item (by URL), started at once, and the listeners told on the
 * main thread as the task reports. `config` is the configuration InSaver builds; initialize() hands its context
 * to app.media, whose HTTP client reads it.
 */
public class DownloadManager {
    private static DownloadManager instance;

    public NetworkConfig config;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Items whose task has started and not yet succeeded, failed or paused, by URL. */
    private final Map<String, VideoTaskItem> running = new LinkedHashMap<>();
    /** Listeners for one URL (parseVideo), beside the global one. */
    private final Map<String, TaskDownloadListener> itemListeners = new LinkedHashMap<>();
    private TaskDownloadListener globalListener;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void initialize() {
        AppContext.setContext(config.context);
    }

    public void setGlobalListener(TaskDownloadListener listener) {
        this.globalListener = listener;
    }

    /**
     * Registers a listener for the item with this URL, told beside the global one.
     */
    public synchronized void parseVideo(String url, TaskDownloadListener listener) {
        itemListeners.put(url, listener);
    }

    public void download(VideoTaskItem item) {
        startDownload(item, null);
    }

    public void startDownloads(List<VideoTaskItem> items) {
        if (items == null) return;
        for (VideoTaskItem item : items) {
            startDownload(item, null);
        }
    }

    /**
     * Starts a new task for the item unless one for its URL is still running.
     */
    public void startDownload(VideoTaskItem item, Map<String, String> headers) {
        synchronized (this) {
            if (running.containsKey(item.getUrl())) return;
            running.put(item.getUrl(), item);
        }
        SegmentedDownloadTask task = new SegmentedDownloadTask(item, headers);
        task.progressListener = new TaskListener(item);
        post(item, l -> l.onDownloadStart(item));
        task.startDownload();
    }

    /**
     * Downloads a failed item again, with a new task.
     */
    public void retry(VideoTaskItem item) {
        startDownload(item, null);
    }

    public synchronized List<VideoTaskItem> downloadingItems() {
        return new ArrayList<>(running.values());
    }

    private synchronized void ended(VideoTaskItem item) {
        running.remove(item.getUrl());
    }

    private void post(VideoTaskItem item, Call call) {
        mainHandler.post(() -> {
            TaskDownloadListener itemListener;
            synchronized (this) {
                itemListener = itemListeners.get(item.getUrl());
            }
            if (globalListener != null) call.on(globalListener);
            if (itemListener != null) call.on(itemListener);
        });
    }

    private interface Call {
        void on(TaskDownloadListener listener);
    }

    private class TaskListener implements BaseDownloadTask.ProgressListener {
        private final VideoTaskItem item;

        TaskListener(VideoTaskItem item) {
            this.item = item;
        }

        @Override
        public void onStart(String url) {
            post(item, l -> l.onDownloadStart(item));
        }

        @Override
        public void onProgress(float percent, long cachedSize, long totalSize, float speed) {
            item.setPercent(percent);
            post(item, l -> l.onDownloadProgress(item));
        }

        @Override
        public void onPaused() {
            ended(item);
            post(item, l -> l.onDownloadPause(item));
        }

        /**
         * The task has renamed its file to its final name (the same name the task builds): before Q in the item's
         * save folder; from Q on in MediaStore's Download/MediaSaver, whose file path this is.
         */
        @Override
        public void onFinished(long totalSize) {
            String name = TextUtils.isEmpty(item.fileExtension) ? item.getFileName() + ".video" : item.getFileName() + item.fileExtension;
            File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MediaSaver")
                    : new File(item.getSaveDir());
            item.setFilePath(new File(dir, name).getAbsolutePath());
            item.setPercent(100);
            ended(item);
            post(item, l -> l.onDownloadSuccess(item));
        }

        @Override
        public void onFailed(Exception e) {
            ended(item);
            post(item, l -> l.onDownloadError(item));
        }
    }
}
