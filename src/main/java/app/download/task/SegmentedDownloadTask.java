/*
 * Downloads one media URL to local storage and reports progress, speed, completion and errors
 * through the inherited progress listener. startDownload sends a probe request to learn the MIME
 * type and length, closes that body, and then picks a path. On Android Q and later,
 * saveToMediaStore streams a fresh response into a MediaStore Downloads entry. Below Q, a usable
 * length goes to prepareFile and downloadSegment, which batch bytes into Chunk objects queued for
 * WriterThread to write into a preallocated RandomAccessFile; otherwise downloadToFile streams
 * straight into a .tmp file. The volatile paused, cancelled and downloading flags, segmentProgress
 * and retryCount are shared by the response callbacks, the writer thread and the callers.
 */
package app.download.task;

import app.DownloadManager;

import utils.DownloadUtils;
import app.media.MediaHttpClient;
import utils.HttpUtils;
import app.media.MimeTypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.jeffmony.downloader.model.VideoTaskItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

public class SegmentedDownloadTask extends BaseDownloadTask {
    public MediaHttpClient networkClient; // HTTP客户端
    public int retryCount; // 重试计数器
    /**
     * With the value 1, each failing request gets one more attempt before handleError. retryCount
     * is shared by the probe, MediaStore and segment paths, so a retry used in one path is gone
     * for the others until a 200 probe resets it to 0.
     */
    public int maxRetryCount = 1; // 最大重试次数
    /**
     * Starts as the item's stored size and is overwritten with contentLength after the probe.
     * updateProgress treats the download as complete once the summed segment progress reaches this
     * value.
     */
    public long totalSize; // 文件总大小
    /**
     * Holds five slots, but the shown callers write only index 0. updateProgress adds all five, so
     * stale values in the other slots would count toward completion.
     */
    public long[] segmentProgress; // 每个分片的下载进度
    /**
     * Taken from the probe response's Content-Length, or from the item's stored size when the
     * header gives zero or less. It decides which download path runs.
     */
    public long contentLength;
    /**
     * A Thread can run only once, which is why reset replaces this with a new instance before
     * restarting.
     */
    public WriterThread writerThread;
    /**
     * Hands Chunks from the response-reading callback to the writer thread. The concurrent queue
     * lets both sides use it without locking.
     */
    public Queue<Chunk> chunkQueue;

    /**
     * Opened in prepareFile and closed by closeFile, either from the writer thread when it ends or
     * from the error paths.
     */
    public RandomAccessFile accessFile;

    /**
     * cancel deletes these when no download is running, and deleteFiles skips null slots.
     */
    public File[] segmentFiles; // 存储每个分片的文件
    public volatile boolean paused;
    public volatile boolean cancelled;
    /**
     * Set by startDownload so that a second call while a request is in flight returns at once.
     * resetFlags clears it together with paused and cancelled.
     */
    public volatile boolean downloading = false;

    /**
     * Points to fileName + ".tmp" in downloadDir on both non-MediaStore paths. finishDownload
     * renames it and cancel deletes it.
     */
    public File tempFile;                // 临时下载文件
    /**
     * Incremented only when a segment's read loop reaches end of stream. It is not bumped on
     * cancel, pause or error.
     */
    public AtomicInteger finishedCount = new AtomicInteger(0); // 下载完成的分片计数

    // 构造函数，初始化下载任务
    public SegmentedDownloadTask(VideoTaskItem videoTaskItem, Map<String, String> headers) {
        super(videoTaskItem, headers);
        // A null header map is swapped for an empty one, so later calls such as
        // HttpUtils.openConnection always get a map.
        if (this.headers == null) {
            this.headers = new HashMap();
        }

        this.taskId = videoTaskItem.getTaskId();
        this.totalSize = videoTaskItem.getTotalSize(); // 获取文件总长度
        this.retryCount = 0; // 初始化重试计数器
        this.segmentProgress = new long[5]; // 初始化分片进度数组
        this.segmentFiles = new File[5]; // 初始化分片文件数组
        this.networkClient = MediaHttpClient.getInstance(); // 获取HTTP客户端实例
        this.chunkQueue = new ConcurrentLinkedQueue<>(); // 初始化分块队列
        // The writer is created here but not started. downloadSegment starts it when the first
        // Chunk is queued.
        this.writerThread = new WriterThread(); // 创建写入线程
    }


    public static void deleteDownloadedFile(Context context, String filePath) {
        // Removes a saved download by its absolute path; a null or empty path does nothing. On Q
        // and later it looks up the MediaStore Downloads row whose DATA column equals the path and
        // deletes it through DownloadManager's configured context. Below Q it deletes the file and
        // then asks the media scanner to rescan the path. Exceptions are printed, not rethrown.
        if (TextUtils.isEmpty(filePath)) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Cursor cursor = null;
            try {
                Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.MediaColumns.DATA + "=?";
                String[] selectionArgs = new String[]{filePath};

                String[] projection = new String[]{MediaStore.MediaColumns._ID};
                cursor = DownloadManager.getInstance().config.context.getContentResolver().query(collection, projection, selection, selectionArgs, null);

                // Only the first matching row is deleted, even if several rows share the path.
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    Uri deleteUri = ContentUris.withAppendedId(collection, id);
                    DownloadManager.getInstance().config.context.getContentResolver().delete(deleteUri, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            try {
                File file = new File(filePath);
                if (file.exists() && file.delete()) {
                    // A null context falls back to the one held in DownloadManager's config, so
                    // callers may pass null.
                    MediaScannerConnection.scanFile(context!=null?context:DownloadManager.getInstance().config.context, new String[]{filePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String s, Uri uri) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 开始下载操作
    public synchronized void startDownload() {
        // Together with synchronized, this flag lets only one start run at a time. Every retry
        // below calls resetFlags first because downloading is still true, and the recursive
        // startDownload would otherwise return here without doing anything.
        if (downloading) {
            return; // 如果已经在下载中，直接返回
        }

        downloading = true;

        try {
            // This probe is used only for its headers: the MIME type, the extension and the
            // length. Every path afterwards fetches the URL again.
            networkClient.fetchWithoutReferer(item.getUrl(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The first transport failure retries the probe. A second one clears the flags
                    // and reports the error.
                    if (retryCount < maxRetryCount) {
                        retryCount++;
                        resetFlags();
                        startDownload();
                    } else {
                        resetFlags();
                        handleError(e);
                    }
                }



                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any code other than 200, including 206, is treated as a failure and takes
                    // the same one-retry rule as onFailure.
                    if (response.code() != 200) {
                        if (retryCount < maxRetryCount) {
                            retryCount++;
                            closeQuietly(response.body());
                            resetFlags();
                            startDownload();
                        } else {
                            closeQuietly(response.body());
                            resetFlags();
                            handleError(new Exception()); // 处理错误
                        }
                    } else {
                        // A successful probe resets the shared retry counter, so the download path
                        // that follows starts with its own retry available.
                        retryCount = 0;
                        MediaType mediaType = response.body().contentType();

                        if (mediaType != null) {
                            item.mimeType = mediaType.toString();
                            // The extension is the key of the first entry, in the map's iteration
                            // order, whose value contains the response's MIME type string. If none
                            // matches, item.fileExtension keeps its earlier value.
                            for (Map.Entry<String, String> map : MimeTypes.extensions.entrySet()) {
                                if (map.getValue().contains(mediaType.toString())) {
                                    item.fileExtension = map.getKey();
                                    break;
                                }
                            }
                        }
                        final long[] totalLength = { response.body().contentLength() };
                        // For example, a missing Content-Length gives -1, which falls back to the
                        // item's stored size. If that is 0, contentLength becomes 0 and the non-Q
                        // branch streams via downloadToFile.
                        if (totalLength[0] <= 0) totalLength[0] = item.getTotalSize();
                        contentLength = totalLength[0];
                        totalSize = contentLength;
                        // The body is closed here because every branch below issues its own
                        // request for the same URL.
                        closeQuietly(response.body());
                        // Q and later always take the MediaStore path, whatever the length. Below
                        // Q, a length of 5,000,000 goes to prepareFile, while 0 or 2 goes to
                        // downloadToFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            saveToMediaStore(item.getUrl());
                        } else {
                            if (contentLength > 0 && contentLength != 2) {
                                prepareFile();
                            } else {
                                tempFile = new File(downloadDir, fileName + ".tmp");
                                try {
                                    downloadToFile(tempFile, item.getUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A synchronous IOException from the probe call only clears the flags. The listener
            // gets no error callback here.
            e.printStackTrace();
            resetFlags();
        }
    }


    public final void finishDownload() {
        // Clears the flags, renames the temp file to its final name in downloadDir, then calls
        // onFinished. For fileName "clip", the extension ".mp4" turns clip.tmp into clip.mp4, and
        // an empty extension gives clip.video. When tempFile is null, only the listener is called.
        resetFlags();

        if (tempFile != null) {
            String mNewName = TextUtils.isEmpty(item.fileExtension) ? fileName + ".video" : fileName + item.fileExtension;
            File newFile = new File(downloadDir, mNewName);
            tempFile.renameTo(newFile);
        }

        progressListener.onFinished(totalSize);
    }




    public final void closeFile() {
        // Errors are printed rather than thrown, so both the writer thread and the error paths can
        // call this without handling exceptions. accessFile is not set to null afterward.
        try {
            if (this.accessFile != null) {
                this.accessFile.close();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    // 处理下载错误
    public final void handleError(Exception e) {
        // Reports 100% first and sets the writer's finished flag, so a running writer drains the
        // queue, closes the file and exits. It then deletes the output at the item's save
        // directory, and finally calls onError.
        progressListener.onProgress(100, totalSize, totalSize, speed);
        progress = 100;
        writerThread.finished = true;

        if (e != null) item.errorMessage = e.getMessage(); // 保存错误信息

        // Rebuilds the name with the same rule as finishDownload and saveToMediaStore, so the path
        // passed for deletion matches the one that was written. For example, saveDir
        // "/sdcard/Download" with "clip" and no extension gives "/sdcard/Download/clip.video".
        String mNewName = TextUtils.isEmpty(item.fileExtension) ? fileName + ".video" : fileName + item.fileExtension;
        String path = item.getSaveDir() + File.separator + mNewName;

        deleteDownloadedFile(DownloadManager.getInstance().config.context, path);

        e.printStackTrace();
        this.onError(e);
    }

    // 更新下载进度
    public final void updateProgress() {
        // Progress is the sum of all five segment slots compared against totalSize.
        long cur = 0;

        for (long p : this.segmentProgress) {
            cur += p;
        }

        // On completion it reports 100%, marks the writer finished and joins it, so every queued
        // chunk is written and accessFile is closed before finishDownload renames the file. join
        // returns at once if the writer was never started. This runs on the thread that called
        // updateProgress, which is the reading callback.
        if (cur >= totalSize) {
            progressListener.onProgress(100, totalSize, totalSize, speed);
            progress = 100;
            writerThread.finished = true; // 标记写入线程完成
            try { writerThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
            finishDownload();
        } else {
            long now = System.currentTimeMillis(); // 当前时间
            // For example, 2,500,000 bytes of 10,000,000 gives 25.0.
            float percent = (float) cur * 1.0F * 100.0F / (float) totalSize; // 计算进度百分比
            // Reports are throttled: one is sent only when the percentage changed and at least 10
            // ms have passed since the last report.
            if (!DownloadUtils.floatEquals(percent, progress) && now - lastUpdateTime >= 10L) {
                if (cur > lastCachedSize && now > lastUpdateTime) {
                    // Speed is in bytes per second. For example, 500,000 new bytes over 250 ms
                    // gives 500,000 × 1000 / 250 = 2,000,000.
                    speed = (cur - lastCachedSize) * 1000L * 1.0f / (now - lastUpdateTime); // 计算下载速度

                }

                progressListener.onProgress(percent, cur, totalSize, speed);
                this.progress = percent;
                lastUpdateTime = now; // 更新时间
                lastCachedSize = cur; // 更新缓存大小
            }

        }
    }

    @Override
    public void pause() {
        // The read loops poll this flag. When they see it, they call resetFlags and then pause()
        // again, so paused ends up true and onPause runs a second time.
        this.paused = true; // 标记下载暂停
        this.onPause();
    }

    // 准备文件
    public final void prepareFile() {
        // Records the total size on the item, makes sure the .tmp file and its parent directories
        // exist, and opens it read-write. It then fetches with segment index 0 only. On an
        // IOException it clears the flags, reports the error and closes the file.
        try {
            item.setTotalSize(totalSize);
            tempFile = new File(downloadDir, fileName + ".tmp"); // 临时文件路径
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }

            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            accessFile = new RandomAccessFile(tempFile, "rw"); // 准备文件
            // The file is sized to the full length up front, so the writer can seek to any chunk
            // offset. For example, a 10,000,000-byte download creates a 10,000,000-byte file
            // before any data arrives.
            accessFile.setLength(contentLength);
            downloadSegment(0); // 下载第一个分片

        } catch (IOException e) {
            e.printStackTrace();
            resetFlags();
            handleError(e);
            closeFile();

        }
    }

    @Override
    public void createDownloadDir() {
        // Stores the resolved directory and fileName on the item. handleError later builds the
        // path it deletes from these values.
        this.downloadDir = new File(DownloadUtils.getConfig().downloadPath);
        if (!this.downloadDir.exists()) {
            this.downloadDir.mkdir();

        }

        this.item.setSaveDir(this.downloadDir.getAbsolutePath());
        this.item.setFileName(this.fileName);
    }


    public void downloadToFile(File file, String videoUrl) throws Exception {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // This path streams the whole body in one pass into the given file, with no chunk
            // queue or writer thread.
            connection = HttpUtils.openConnection(videoUrl, headers, true); // 创建HTTP连接
            int responseCode = connection.getResponseCode();

            // Both 200 and 206 are accepted here. Any other code reports an error without reading
            // the body.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = connection.getInputStream();
                try {
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 2048];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    // Setting totalSize and slot 0 to the same value makes updateProgress's sum
                    // equal totalSize (2 >= 2, with the other slots at zero). That sends it down
                    // the completion branch, which joins the writer and calls finishDownload to
                    // rename the .tmp file.
                    totalSize = 2;
                    segmentProgress[0] = 2; // 设置进度使下载完成
                    updateProgress();
                } catch (IOException e) {
                    handleError(e);
                } finally {
                    DownloadUtils.closeStream(inputStream);
                    DownloadUtils.closeStream(outputStream);
                }
            } else {
                handleError(new Exception()); // 处理错误
            }
        } catch (Exception e) {
            // Failures while opening the connection or reading the response code land here, and
            // they also clear downloading.
            handleError(e);
            downloading = false;
        } finally {
            HttpUtils.disconnect(connection);
            DownloadUtils.closeStream(inputStream);
            closeFile();
        }
    }



    // 通过 MediaStore 保存下载文件
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void saveToMediaStore(String fileUrl) {
        // Android Q+ path: it issues a new request and, on 200, replaces any existing Downloads
        // entry with the same display name under Download/MediaSaver. It then streams the body
        // through 1 KB reads into the entry's output stream. Failures retry the whole request
        // under the shared retryCount.
        try {
            networkClient.fetch(fileUrl, new Callback() {

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // The first failure reissues the request. A later one reports the error and
                    // clears downloading.
                    if (retryCount < maxRetryCount) {
                        retryCount++;
                        try {
                            saveToMediaStore(fileUrl);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                    } else {
                        handleError(e);
                        downloading = false;
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    final long[] current = {0};

                    if (response.code() != 200) {
                        if (retryCount < maxRetryCount) {
                            retryCount++;
                            try {
                                saveToMediaStore(fileUrl);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }

                        } else {
                            handleError(new Exception("unknow"));  // 处理错误
                            downloading = false;
                        }
                    } else {
                        InputStream in = null;
                        BufferedInputStream bin = null;
                        OutputStream ops = null;
                        BufferedOutputStream bops = null;
                        try {
                            in = response.body().byteStream();
                            bin = null;
                            ops = null;
                            bops = null;
                            // Uses the same name rule as finishDownload and handleError: fileName
                            // plus the extension, or ".video" when the extension is empty.
                            String displayName = TextUtils.isEmpty(item.fileExtension) ? fileName + ".video" : fileName + item.fileExtension;
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName); // 文件名
                            String mimeType = item.getMimeType();
                            // When no MIME type is known, the extension without its dot stands in,
                            // so ".mp4" becomes "mp4".
                            if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(item.fileExtension)){
                                mimeType = item.fileExtension.replace(".","");
                            }
                            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType); // MIME类型
                            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/MediaSaver");

                            Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI; // 使用 Downloads 的 Media Store
                            String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                            String[] selectionArgs = new String[]{displayName};

                            Cursor cur = null;

                            try {

                                String[] projection = new String[]{MediaStore.MediaColumns._ID};
                                // Any existing row with this display name is deleted first, so the
                                // insert below creates a fresh entry. Only the first match is
                                // removed.
                                cur = DownloadManager.getInstance().config.context.getContentResolver().query(collection, projection, selection, selectionArgs, null);

                                if (cur != null && cur.moveToFirst()) {
                                    long id = cur.getLong(0);
                                    Uri deleteUri = ContentUris.withAppendedId(collection, id);
                                    DownloadManager.getInstance().config.context.getContentResolver().delete(deleteUri, null, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }

                            Uri uri = DownloadManager.getInstance().config.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            // If the insert returned null, it looks up the same name again. If it
                            // finds a row, it deletes it and inserts again; if not, it inserts
                            // again with the same display name.
                            if (uri == null) {
                                Uri cu = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                                String selectio = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                                String[] selectionArg = new String[]{displayName};

                                Cursor ce = null;

                                try {

                                    String[] projection = new String[]{MediaStore.MediaColumns._ID};
                                    ce = DownloadManager.getInstance().config.context.getContentResolver().query(cu, projection, selectio, selectionArg, null);

                                    if (ce != null && ce.moveToFirst()) {
                                        long id = ce.getLong(0);
                                        Uri deleteUri = ContentUris.withAppendedId(cu, id);
                                        DownloadManager.getInstance().config.context.getContentResolver().delete(deleteUri, null, null);
                                        uri = DownloadManager.getInstance().config.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    } else {
                                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, TextUtils.isEmpty(item.fileExtension) ? fileName + ".video" : fileName + item.fileExtension);
                                        uri = DownloadManager.getInstance().config.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (ce != null) {
                                        ce.close();
                                    }
                                }

                            }


                            // With no entry Uri, it reports an error without reading the body. The
                            // finally block still closes the response stream.
                            if (uri == null){
                                handleError(new Exception("uri is null"));
                            }else {
                                bin = new BufferedInputStream(in);

                                ops = DownloadManager.getInstance().config.context.getContentResolver().openOutputStream(uri);
                                bops = new BufferedOutputStream(ops);

                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = bin.read(buffer)) != -1) {
                                    // Cancel clears the flags and zeroes all progress. Pause
                                    // clears them and then re-raises paused through pause(). Both
                                    // return early, and the finally block closes the streams.
                                    if (cancelled) {
                                        resetFlags();
                                        segmentProgress = new long[5];
                                        return;
                                    } else if (paused) {
                                        resetFlags();
                                        pause();
                                        return;
                                    } else {
                                        bops.write(buffer, 0, len);

                                        current[0] += len;
                                        // Progress is reported per read only when the length is
                                        // known. For example, 3 × 1024 bytes written gives
                                        // segmentProgress[0] = 3072.
                                        if (contentLength > 0) {
                                            segmentProgress[0] = current[0]; // 更新进度
                                            updateProgress(); // 更新进度
                                        }

                                    }
                                }
                                ops.flush();
                                bops.flush();
                                // With an unknown length (zero or less), slot 0 is set to
                                // contentLength, which also equals totalSize. With the other slots
                                // at zero, updateProgress then sees sum >= totalSize and
                                // completes.
                                if (contentLength <= 0) {
                                    segmentProgress[0] = contentLength; // 更新进度
                                    updateProgress(); // 更新进度
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            // An exception while writing restarts the whole request, which inserts
                            // a new entry. Once retries are used up, it reports the error.
                            if (retryCount < maxRetryCount) {
                                retryCount++;
                                try {
                                    saveToMediaStore(fileUrl);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                            } else {
                                handleError(e);
                                downloading = false;
                            }

                            return;

                        } finally {
                            // closeQuietly stops at the first close that throws, so these are
                            // closed in separate calls to make sure each one is attempted.
                            closeQuietly(in);
                            closeQuietly(bin);
                            closeQuietly(ops);
                            closeQuietly(bops);
                        }
                    }
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void cancel() {
        // Sets cancelled and deletes the temp file at once. If nothing is downloading, it also
        // deletes the segment files and clears the flags. Otherwise the active read loop sees
        // cancelled on its next read and clears the flags itself.
        this.cancelled = true; // 标记下载取消
        this.deleteFiles(this.tempFile);
        if (!downloading){
            deleteFiles(segmentFiles); // 删除所有分片文件
            this.resetFlags();
        }
    }

    public final void deleteFiles(File... files) {
        // Null entries, such as an unset tempFile, are skipped, and delete results are ignored.
        int count = files.length;

        for(int i = 0; i < count; ++i) {
            File file = files[i];
            if (file != null) {
                file.delete(); // 删除文件
            }
        }

    }

    public final void downloadSegment(final int segmentIndex) throws IOException {
        // Reads the response in 8192-byte reads and gathers them in a 2 MiB block. Once the block
        // holds at least 1 MiB, it is queued as a Chunk with its file offset. For example, 128
        // full reads give 1,048,576 bytes, which become a chunk at offset 0, and the next chunk
        // starts at offset 1,048,576. The last partial block is queued when cur reaches totalSize.
        networkClient.fetch(item.getUrl(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A retry calls downloadSegment again for the same index, which starts a new
                // request with cur and offset back at 0.
                if (retryCount < maxRetryCount) {
                    retryCount++;
                    try {
                        downloadSegment(segmentIndex);
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }

                } else {
                    handleError(e);
                    downloading = false;
                    closeFile();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-success reply is routed to onFailure, so it uses the same retry count as a
                // transport failure.
                if (!response.isSuccessful()) {
                    // An error reply goes the failed request's way rather than into the file.
                    closeQuietly(response.body());
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                long cur = 0; // 当前分片进度
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192]; // 创建缓冲区
                try {

                    int len = 0;
                    byte[] ce = new byte[1024 * 2048];
                    int len_ce = 0; // 当前大块内存中待写入的数据长度
                    int pos_ce = 0; // 当前大块内存的写入位置
                    long offset = 0; // 当前数据块在文件中的偏移量

                    // 读取字节流
                    try {
                        while ((len = in.read(buffer)) > 0) {
                            if (cancelled) {
                                resetFlags();
                                // All slots are zeroed, so a later start does not count bytes from
                                // the cancelled run.
                                segmentProgress = new long[5];
                                writerThread.finished = true; // the writer closes the file and ends
                                return;
                            } else if (paused) {
                                resetFlags();
                                pause();
                                return;
                            } else {
                                len_ce += len;
                                System.arraycopy(buffer, 0, ce, pos_ce, buffer.length);
                                pos_ce += len;
                                // 当大块内存累计超过1MB时
                                if (len_ce >= 1024 * 1024) {
                                    // started is set before start() because a Thread may be
                                    // started only once. Only this reading callback sets it.
                                    if (writerThread != null && !writerThread.started) {
                                        writerThread.started = true;
                                        writerThread.start();
                                    }
                                    Chunk chunk = new Chunk();
                                    chunk.data = ce;
                                    chunk.length = len_ce;
                                    chunk.offset = offset;
                                    // The offset advances by exactly the bytes queued, so
                                    // consecutive chunks cover contiguous file ranges.
                                    offset += len_ce;
                                    chunkQueue.offer(chunk);
                                    // A new block is allocated because the queued Chunk keeps a
                                    // reference to the old array. Reusing it would overwrite bytes
                                    // the writer has not yet written.
                                    ce = new byte[1024 * 2048];
                                    len_ce = 0;
                                    pos_ce = 0;
                                }
                                cur += len;
                                segmentProgress[segmentIndex] = cur; // 更新进度
                                // 已读到文件末尾时提交剩余数据
                                if (cur >= totalSize && len_ce > 0) {
                                    // This is the final chunk, so the offset is not advanced after
                                    // it. len_ce is reset so the same tail is not queued on a
                                    // later read.
                                    if (writerThread != null && !writerThread.started) {
                                        writerThread.started = true;
                                        writerThread.start();
                                    }
                                    Chunk chunk = new Chunk();
                                    chunk.data = ce;
                                    chunk.length = len_ce;
                                    chunk.offset = offset;
                                    chunkQueue.offer(chunk);
                                    len_ce = 0;
                                }
                                // Called after every read. When the sum reaches totalSize, this
                                // thread joins the writer, so the file is complete before
                                // finishDownload renames it.
                                updateProgress(); // 更新进度


                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Read errors follow the same one-retry rule and restart the segment from
                        // the beginning. On the final failure, the error is reported and the file
                        // is closed.
                        if (retryCount < maxRetryCount) {
                            retryCount++;

                            try {
                                downloadSegment(segmentIndex);
                            } catch (IOException ee) {
                                ee.printStackTrace();
                            }
                        } else {
                            handleError(e);
                            downloading = false;
                            closeFile();
                        }
                        return;
                    }

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            // 忽略关闭异常
                        }
                    }
                }
                // Reached only when the read loop hits end of stream. The cancel, pause and error
                // paths return before this line.
                finishedCount.addAndGet(1);
                return;
            }
        });
    }


    @Override
    public void reset() {
        // Clears the retry counter and flags, replaces the writer thread, notifies onStart and
        // starts again from the probe request. The chunk queue and segment progress are left as
        // they are.
        this.retryCount = 0; // 重置重试计数器
        this.paused = false; // 重置暂停标志
        this.cancelled = false; // 重置取消标志
        this.downloading = false; // 重置下载标志
        this.writerThread = new WriterThread(); // an ended writer thread cannot start again
        this.progressListener.onStart(item.getUrl());
        startDownload(); // 开始下载
    }

    // 依次关闭，遇到关闭异常时停止，并清空所有引用
    public final void closeQuietly(Closeable... closeables) {
        // Null entries are skipped, so callers can pass streams that were never opened, as
        // saveToMediaStore does when the entry insert fails.
        int len = closeables.length;

        try {
            for (int i = 0; i < len; ++i) {
                if (closeables[i] != null) {
                    closeables[i].close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < len; ++i) {
                closeables[i] = null;
            }
        }

    }




    public final void resetFlags() {
        // Every retry in this class calls this before starting again, so startDownload's
        // downloading guard lets the new attempt through. Terminal error paths call it as well.
        this.paused = false;
        this.cancelled = false;
        this.downloading = false;
    }

    /**
     * Polls the queue until finished is set (by updateProgress on completion, by handleError, or by
     * a read that sees the cancel) and the queue is drained, then closes accessFile.
     */
    public class WriterThread extends Thread {
        /**
         * A plain field written only by the reading callback before start(). It keeps a second
         * start() call from happening.
         */
        public boolean started = false;
        /**
         * Volatile so the writer's loop sees the flag when another thread sets it.
         */
        public volatile boolean finished = false;


        @Override
        public void run() {
            // The loop keeps spinning without sleeping while the queue is empty and finished is
            // false.
            while (true) {
                // 从队列中取出数据块
                if (chunkQueue.peek() != null) {
                    Chunk chunk = chunkQueue.poll();
                    if (chunk == null) continue;

                    try {
                        // Each chunk is placed by its own offset, so the file layout does not
                        // depend on write order. A failed write is printed and that chunk is
                        // dropped.
                        accessFile.seek(chunk.offset);
                        accessFile.write(chunk.data, 0, chunk.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 检查下载和写入是否完成
                if (finished && chunkQueue.isEmpty()) {
                    // The file is closed only once finished is set and the queue is empty, so
                    // chunks queued before the flag was set are still written.
                    closeFile();
                    break;
                }
            }
        }
    }

    public class Chunk {
        public long offset = 0;
        /**
         * The default 4 MiB array is replaced by downloadSegment's block at every use shown here.
         * Only the first length bytes of data are written.
         */
        public byte[] data = new byte[1024 * 4096];
        public int length;
    }
}
