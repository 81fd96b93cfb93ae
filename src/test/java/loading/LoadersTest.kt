/*
 * Exercises HttpClient's async GET and two link loaders against a local MockWebServer. Reply and
 * Results are recording callbacks: each stores what it receives and counts down a one-shot latch.
 * await() waits on that latch for up to ten seconds, so fields are read only after the callback
 * has run. The loader tests pin where each flow stops here, at onError with the raw link or at a
 * StringIndexOutOfBoundsException from startStory. They then drive MediaListCallback directly
 * through HttpClient.
 */
package loading

import android.app.Application
import android.os.Looper
import app.story.downloader.ResultListener
import app.story.downloader.UrlResolver
import app.story.downloader.WebStoryLoader
import app.util.HttpClient
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.InsItem
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.startInSaver

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadersTest {

    /**
     * A new server for each test, started on loopback with port 0.
     */
    private val server = MockWebServer()

    @Before
    fun start() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stop() = server.shutdown()

    /** Records the one reply of an HttpClient request. */
    private class Reply : HttpClient.ResponseCallback {
        // A latch of one: only the first callback on a Reply is awaited.
        val done = CountDownLatch(1)
        var body: String? = null
        var response: Response? = null
        var error: Exception? = null
        // Records where the callback ran, so a test can check it is not the main looper's thread.
        var thread: Thread? = null

        override fun onSuccess(call: Call, response: Response?, body: String?) {
            this.body = body; this.response = response; thread = Thread.currentThread(); done.countDown()
        }

        override fun onFailure2(call: Call, e: Exception?, response: Response?) {
            error = e; this.response = response; thread = Thread.currentThread(); done.countDown()
        }

        fun await() = assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /** Records what a loader reports to its ResultListener. */
    private class Results : ResultListener {
        val done = CountDownLatch(1)
        var items: List<InsItem>? = null
        var error: String? = null

        override fun onItems(items: List<InsItem>, url: String, tag: String) {
            this.items = items; done.countDown()
        }

        override fun onError(url: String, detail: String) {
            // Stores the url argument, not the detail; the tests compare it with the link.
            error = url; done.countDown()
        }

        fun await() = assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun httpClientCallsOnSuccessWithTheBodyAndOnFailure2WithTheResponseOrNone() {
        server.enqueue(MockResponse().setBody("hello"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        val ok = Reply()
        // The header map is sent with the request, as the X-Test check below shows.
        HttpClient.getInstance().getAsync(server.url("/a").toString(), hashMapOf("X-Test" to "1"), ok)
        ok.await()
        assertEquals("hello", ok.body)
        assertNull(ok.error)
        assertNotSame(Looper.getMainLooper().thread, ok.thread)
        // takeRequest returns the first recorded request, the one for /a.
        assertEquals("1", server.takeRequest().getHeader("X-Test"))

        val notFound = Reply()
        HttpClient.getInstance().getAsync(server.url("/b").toString(), HashMap(), notFound)
        notFound.await()
        // A 404 goes to onFailure2 with the response, and body stays null.
        assertEquals(404, notFound.response!!.code())
        assertNull(notFound.body)

        val closed = MockWebServer()
        closed.start(InetAddress.getByName("127.0.0.1"), 0)
        val refusedUrl = closed.url("/c").toString()
        // The server is shut down before the request, so the connection is refused.
        closed.shutdown()
        val refused = Reply()
        HttpClient.getInstance().getAsync(refusedUrl, HashMap(), refused)
        refused.await()
        assertNull(refused.response)
        // With no connection, onFailure2 gets an IOException and no response.
        assertTrue(refused.error is java.io.IOException)
    }

    @Test
    fun resolveEndsInOnErrorWithTheRawLinkBecauseTheLinkPrefixesAreHidden() {
        startInSaver()
        // Set to true so the test can see resolve clear it.
        InSaver.instance.parsing = true
        val results = Results()
        val link = "https://www.instagram.com/p/Cabc123/"
        UrlResolver(results).resolve(link)
        results.await()
        // onError receives the link exactly as it was passed in.
        assertEquals(link, results.error)
        assertNull(results.items)
        assertFalse(InSaver.instance.parsing)
    }

    @Test
    fun mediaListCallbackOnTheUsersLinkDeliversItemsOrAnError() {
        startInSaver()
        val results = Results()
        val link = server.url("/p/X/").toString()
        // The loader's entry point sets its listener, then stops where it cuts the link at hidden separators
        // (WebStoryLoader.kt:277-280: split("") leaves "", whose lastIndexOf("") is -1).
        assertThrows(StringIndexOutOfBoundsException::class.java) { WebStoryLoader.startStory(link, results) }
        // Shaped like the info payload: a single video post with its user and caption.
        server.enqueue(MockResponse().setBody("""{"items":[{"pk":"1",
            "user":{"pk":"4","username":"di","profile_pic_url":"dipic"},"caption":{"text":"cap"},
            "video_versions":[{"url":"https://h/v.mp4"}],"image_versions2":{"candidates":[{"url":"https://h/v.jpg"}]}}]}"""))
        InSaver.instance.parsing = true
        // The callback reports to the listener that startStory stored, so the items reach results.
        HttpClient.getInstance().getAsync(link, HashMap(), WebStoryLoader.MediaListCallback(link))
        results.await()
        assertEquals(listOf("https://h/v.mp4"), results.items!!.map { it.itemUrl })
        // insUrl is the requested link.
        assertEquals(listOf(true, "di", link), listOf(results.items!![0].isVideo, results.items!![0].userName, results.items!![0].insUrl))
        assertFalse(InSaver.instance.parsing)

        val failed = Results()
        // startStory is called again so that failed becomes the listener.
        assertThrows(StringIndexOutOfBoundsException::class.java) { WebStoryLoader.startStory(link, failed) }
        server.enqueue(MockResponse().setResponseCode(500))
        HttpClient.getInstance().getAsync(link, HashMap(), WebStoryLoader.MediaListCallback(link))
        failed.await()
        // A 500 reply ends in onError with the link and no items.
        assertEquals(link, failed.error)
        assertNull(failed.items)
    }
}
