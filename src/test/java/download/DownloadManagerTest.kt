/*
 * Runs whole downloads against a local MockWebServer through the app's DownloadManager, with
 * Build.VERSION.SDK_INT forced to 28 for each test and restored afterwards. start() starts the
 * server, the app and the manager, and installs a global listener that records each callback name
 * in heard and each finished item in ended. download() queues items through DownloadTaskHelper and
 * pumps the main looper until ended holds one item per path. Two tests bypass the manager and
 * drive a SegmentedDownloadTask directly, using their own ProgressListener and latches.
 */
package download

import android.app.Application
import android.os.Build
import android.os.Looper
import app.DownloadManager
import app.download.task.BaseDownloadTask
import app.download.task.SegmentedDownloadTask
import app.util.DownloadTaskHelper
import com.jeffmony.downloader.model.VideoTaskItem
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import listener.TaskDownloadListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import testing.startInSaver

/**
 * Downloads through the manager as the app drives it (InSaver's config, initialize, the global listener,
 * DownloadTaskHelper.addTasks), before Q: from Q on the task writes through MediaStore, which Robolectric's provider refuses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {

    /**
     * Started in start() on loopback with port 0, so the system picks a free port.
     */
    private val server = MockWebServer()
    /**
     * Read when the instance is built, before start() overwrites it, so stop() can put the real
     * value back.
     */
    private val sdk = Build.VERSION.SDK_INT
    /**
     * Callback names in arrival order, used to check the sequence and count the progress reports.
     */
    private val heard = mutableListOf<String>()
    /**
     * Items reported as ended, successful or failed; download() waits on its size.
     */
    private val ended = mutableListOf<VideoTaskItem>()

    @Before
    fun start() {
        // Set before the app and the manager start, so every path that reads the SDK level sees
        // 28.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        startInSaver()
        DownloadManager.getInstance().initialize()
        // Success and error both add to ended, so download() counts an item as ended whatever the
        // outcome.
        DownloadManager.getInstance().setGlobalListener(object : TaskDownloadListener() {
            override fun onDownloadStart(item: VideoTaskItem) { heard += "start" }
            override fun onDownloadProgress(item: VideoTaskItem) { heard += "progress" }
            override fun onDownloadError(item: VideoTaskItem) { heard += "error"; ended += item }
            override fun onDownloadSuccess(item: VideoTaskItem) { heard += "success"; ended += item }
        })
    }

    @After
    fun stop() {
        server.shutdown()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }

    /** Adds the items as the app does and runs the main looper until the manager has reported the end of each. */
    private fun download(vararg paths: String): List<VideoTaskItem> {
        // server.url turns each path into an absolute URL on the mock server; addTasks takes an
        // ArrayList.
        DownloadTaskHelper.addTasks(paths.mapTo(ArrayList()) { VideoTaskItem(server.url(it).toString()) })
        val deadline = System.currentTimeMillis() + 20_000
        // Idling the main looper runs the callbacks posted so far. The loop stops once ended has
        // one entry per path, or after 20 s.
        while (ended.size < paths.size && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // heard is the failure message, so a timeout shows which callbacks did arrive.
        assertEquals(heard.toString(), paths.size, ended.size)
        // Returns the shared list, which holds every item ended in this test.
        return ended
    }

    /** Where the task saves before Q: the config's folder, the MD5 of the URL, the extension of the content type. */
    private fun savedFile(url: String, extension: String) = File(DownloadManager.getInstance().config.downloadPath,
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02X".format(it) } + extension)

    @Test
    fun filesOfSomeMebibytesArriveWholeAndTheListenerHearsStartProgressSuccess() {
        // A batch of three, as the app adds a post's items: each a first GET (type, length) and a second that streams.
        val bytes = Random(1).nextBytes(5 * 1024 * 1024 + 12345)
        // Six replies for three items, all with the same body, so every saved file can be compared
        // with bytes.
        repeat(6) { server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(bytes))) }
        val items = download("/media/a.mp4", "/media/b.mp4", "/media/c.mp4")
        for (item in items) {
            // The content type is video/mp4, so the file is named by the URL's MD5 in hex plus
            // ".mp4".
            val file = savedFile(item.url, ".mp4")
            assertEquals(file.absolutePath, item.filePath)
            assertArrayEquals(bytes, file.readBytes())
            // No .tmp file with the same base name is left behind.
            assertFalse(File(file.parent, file.nameWithoutExtension + ".tmp").exists())
        }
        assertEquals("start", heard.first())
        // More than three progress reports for about 5 MiB per file.
        assertTrue(heard.count { it == "progress" } > 3)
        assertEquals(listOf("success", "success", "success"), heard.filter { it == "success" || it == "error" })
        // Exactly two requests per item, so no request was repeated.
        assertEquals(6, server.requestCount)
    }

    @Test
    fun notFoundEndsInTheErrorPathAfterOneRetry() {
        // Two 404s: one for the first attempt and one for the retry.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(404)) }
        val item = download("/media/missing.mp4").single()
        assertEquals("error", heard.last())
        assertFalse(heard.contains("success"))
        // No file named by the URL's MD5 with a ".video" extension exists after the error.
        assertFalse(savedFile(item.url, ".video").exists())
        // Both 404s were used and nothing else was requested.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aReplyWithoutALengthArrivesWhole() {
        val bytes = Random(2).nextBytes(3 * 1024 * 1024 + 7)
        // setChunkedBody sends the body in 8192-byte chunks with no Content-Length header.
        repeat(2) { server.enqueue(MockResponse().setHeader("Content-Type", "image/jpeg").setChunkedBody(Buffer().write(bytes), 8192)) }
        val item = download("/media/b.jpg").single()
        assertEquals(listOf("success"), heard.filter { it == "success" || it == "error" })
        val file = savedFile(item.url, ".jpg")
        assertEquals(file.absolutePath, item.filePath)
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun aSecondRequestThatCannotConnectEndsInTheErrorPath() {
        // The first reply succeeds with a three-byte chunked body. The next two close the
        // connection at once, so each later request fails.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/jpeg").setChunkedBody("abc", 8))
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        download("/media/d.jpg")
        assertEquals(listOf("error"), heard.filter { it == "success" || it == "error" })
    }

    @Test
    fun aTaskResetAfterItsDownloadDownloadsAgainWhole() {
        // The task is built directly, not through the manager, with null as its second argument.
        val item = VideoTaskItem(server.url("/media/r.mp4").toString())
        val task = SegmentedDownloadTask(item, null)
        // A var: the listener reads it each time onFinished is called, so it always counts down
        // the latch of the current round.
        var finished = CountDownLatch(1)
        task.progressListener = object : BaseDownloadTask.ProgressListener {
            override fun onStart(url: String) {}
            override fun onProgress(percent: Float, cachedSize: Long, totalSize: Long, speed: Float) {}
            override fun onPaused() {}
            override fun onFinished(totalSize: Long) = finished.countDown()
            override fun onFailed(e: Exception) {}
        }
        // Round 3 starts the task and round 4 resets it. Each round queues two replies with new
        // bytes.
        for (seed in 3..4) {
            val bytes = Random(seed).nextBytes(3 * 1024 * 1024 + 5)
            repeat(2) { server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(bytes))) }
            finished = CountDownLatch(1)
            // After reset() the same file path is expected to hold the seed-4 bytes, not the
            // seed-3 ones.
            if (seed == 3) task.startDownload() else task.reset()
            assertTrue(finished.await(20, TimeUnit.SECONDS))
            assertArrayEquals(bytes, savedFile(item.url, ".mp4").readBytes())
        }
    }

    @Test
    fun cancelRemovesThePartialFile() {
        val size = 4L * 1024 * 1024
        // The first reply is not throttled; only the second is slowed.
        server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(size.toInt()))))
        // 64 KiB every 50 ms: 4 MiB is 64 such steps, about 3.2 s, which leaves time to cancel
        // mid-download.
        server.enqueue(MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(size.toInt())))
            .throttleBody(64 * 1024, 50, TimeUnit.MILLISECONDS))
        val item = VideoTaskItem(server.url("/media/c.mp4").toString())
        val task = SegmentedDownloadTask(item, null)
        val firstProgress = CountDownLatch(1)
        val pastFirstChunk = CountDownLatch(1)
        // Set from the first progress report only.
        var firstBytes = -1L
        var finished = false
        task.progressListener = object : BaseDownloadTask.ProgressListener {
            override fun onStart(url: String) {}
            override fun onProgress(percent: Float, cachedSize: Long, totalSize: Long, speed: Float) {
                if (firstBytes < 0) firstBytes = cachedSize
                firstProgress.countDown()
                // Counts down once more than 1 MiB has been reported.
                if (cachedSize > 1024 * 1024) pastFirstChunk.countDown()
            }
            override fun onPaused() {}
            override fun onFinished(totalSize: Long) { finished = true }
            override fun onFailed(e: Exception) {}
        }
        task.startDownload()
        assertTrue(firstProgress.await(10, TimeUnit.SECONDS))
        // The first report comes before 1 MiB has arrived.
        assertTrue(firstBytes in 1 until 1024 * 1024)
        // Read while the download is still running, so the test can check the file is removed
        // later.
        val tmp = task.tempFile
        assertTrue(tmp.exists())
        // Cancelled once the writer thread has its first chunk.
        assertTrue(pastFirstChunk.await(10, TimeUnit.SECONDS))
        task.cancel()
        // The read loop sees the cancel at its next read and clears the task's flags.
        val deadline = System.currentTimeMillis() + 10_000
        // Spins for up to 10 s until the task's downloading flag clears.
        while (task.downloading && System.currentTimeMillis() < deadline) Thread.yield()
        assertFalse(task.downloading)
        assertFalse(tmp.exists())
        assertFalse(savedFile(item.url, ".mp4").exists())
        assertFalse(finished)
        task.writerThread.join(10_000) // told to finish, the writer closes the file and ends
        assertFalse(task.writerThread.isAlive)
    }
}
