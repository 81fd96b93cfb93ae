/*
 * Hosts a HomeFragment in a plain FragmentActivity after startInSaver, and drives it through its
 * views, through its linkParser's callback, and through fields read or set by reflection. The test
 * registers itself on the default EventBus and collects every event into events, so tests can
 * check which events Home posted. Several tests pin how far a flow gets here: a pasted link ends
 * at a toast, and parsed items post a ShowDownloadAdEvent and then throw from startDownload.
 * Build.VERSION.SDK_INT is changed only around single calls and restored in finally.
 */
package home

import adevent.ShowDownloadAdEvent
import android.os.Looper
import app.DownloadManager
import app.util.AccountStore
import app.util.DownloadTaskHelper
import com.jeffmony.downloader.model.VideoTaskItem
import android.app.Application
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.story.downloader.UrlResolver
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.ui.fragment.HomeFragment
import insta.mate.saver.story.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testing.startInSaver
import java.net.InetAddress

/** The Home tab as MainActivity shows it: HomeFragment in its activity, after the app's own start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFragmentTest {
    private val link = "https://www.instagram.com/p/abc/"
    private val events = mutableListOf<Any>()
    private lateinit var host: ActivityController<FragmentActivity>
    private lateinit var home: HomeFragment

    /**
     * Subscribed to Any, so every event posted on the default bus lands in events.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    @Before
    fun showHome() {
        startInSaver()
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        home = HomeFragment()
        // commitNow attaches the fragment and builds its view at once, so view() works right away.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        // Registered after the fragment is added, so events posted while it was being shown are
        // not collected.
        EventBus.getDefault().register(this)
    }

    @After
    fun closeHome() {
        EventBus.getDefault().unregister(this)
        // One test has already destroyed the host, so this teardown is wrapped in runCatching.
        runCatching { host.pause().stop().destroy() }
    }

    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)

    /**
     * The text of the latest toast's message view, or null if no toast was shown.
     */
    private fun toastText() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun pastedLinkEndsAtTheUnsupportedLinkToastEvenOnTheSecondPaste() {
        InSaver.instance.coverMode = 0 // duplicate setting: refuse a link already downloaded
        view<EditText>(R.id.etInput).setText(link)
        view<View>(R.id.tvDownload).performClick()
        // The tap ends at a toast, and the parsing flag is cleared again.
        assertEquals("ea", toastText())
        assertFalse(InSaver.instance.parsing)
        // The same link again (a second tap within 500 ms is ignored, so as the share and clipboard paths paste):
        // UrlResolver.normalizeUrl refuses it again before the duplicate check, so no "av".
        home.parseUrl(link)
        // Two toasts in total, one for each attempt.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("ea", toastText())
        // Neither attempt posted an event.
        assertTrue(events.isEmpty())
    }

    @Test
    fun parsedItemsStartTheDownloadButStopWhereTheyAreRecorded() {
        val server = MockWebServer()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            val item = InsItem().apply {
                itemUrl = server.url("/v.mp4").toString(); insUrl = link; userName = "user"; isVideo = true
            }
            // The fragment's resolver, read by reflection so its callback can be called as if
            // parsing had finished.
            val resolver = ReflectionHelpers.getField<UrlResolver>(home, "linkParser")
            val stop = assertThrows(IllegalArgumentException::class.java) {
                resolver.callback.onItems(listOf(item), link, "")
            }
            assertTrue(stop.message!!.contains("Cannot build a database with null or empty name"))
            assertTrue(stop.stackTrace.any { it.methodName.startsWith("startDownload") }) // the insert, before any task
            // The ad event is posted before the exception.
            assertTrue(events.single() is ShowDownloadAdEvent)
            assertEquals(View.GONE, view<View>(R.id.layoutCurrentDownInfo).visibility) // the card is never shown
            assertEquals(0, server.requestCount) // nothing downloaded
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aFailedItemIsCountedOnceAfterHomeRetriesIt() {
        val server = MockWebServer()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            DownloadManager.getInstance().initialize() // as MainActivity does
            // A batch of one item, whose record can't be written (the database name is hidden).
            ReflectionHelpers.setField(home, "totalCount", 1)
            repeat(4) { server.enqueue(MockResponse().setResponseCode(404)) } // each task tries twice; Home retries once
            DownloadTaskHelper.addTask(VideoTaskItem(server.url("/v.mp4").toString()))
            val deadline = System.currentTimeMillis() + 20_000
            // Waits until all four replies are served and the manager has no downloading items, or
            // 20 s pass.
            while (System.currentTimeMillis() < deadline &&
                !(server.requestCount == 4 && DownloadManager.getInstance().downloadingItems().isEmpty())) {
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Sleeps, then idles once more, so callbacks posted after the last request also run.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(4, server.requestCount)
            // Two task runs failed, yet failedCount is 1.
            assertEquals(1, ReflectionHelpers.getField<Int>(home, "failedCount"))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun aClosedHomeNoLongerListensForDownloadsOrAccounts() {
        // A lambda, so the size is read again after the host is destroyed.
        val accountListeners = { ReflectionHelpers.getField<List<*>>(AccountStore.getInstance(), "listeners").size }
        val listening = accountListeners()
        // While Home is shown, the manager has a global listener.
        assertTrue(ReflectionHelpers.getField<Any?>(DownloadManager.getInstance(), "globalListener") != null)
        host.pause().stop().destroy()
        // Exactly one account listener was removed.
        assertEquals(listening - 1, accountListeners())
        assertNull(ReflectionHelpers.getField<Any?>(DownloadManager.getInstance(), "globalListener"))
    }

    @Test
    fun onAndroid10AndOlderTheHiddenPermissionIsDeniedBeforeAnyDownload() {
        // Port 1 on loopback; the test expects no download to start, so nothing is served there.
        val item = InsItem().apply { itemUrl = "http://127.0.0.1:1/v.mp4"; insUrl = link }
        val resolver = ReflectionHelpers.getField<UrlResolver>(home, "linkParser")
        val sdk = Build.VERSION.SDK_INT
        // SDK 28 holds only for the onItems call and is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            resolver.callback.onItems(listOf(item), link, "")
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // No activity was started, so no permission screen was opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) // denied, not asked
        assertTrue(events.isEmpty())
        assertEquals(View.GONE, view<View>(R.id.layoutCurrentDownInfo).visibility)
    }

    @Test
    fun emptyInputDoesNothingAndClearInputEmptiesTheBox() {
        view<EditText>(R.id.etInput).setText("   ")
        // The clear icon stays hidden for blank text.
        assertEquals(View.GONE, view<View>(R.id.ivClear).visibility)
        view<View>(R.id.tvDownload).performClick()
        // A blank tap shows no toast, leaves parsing false and posts nothing.
        assertNull(ShadowToast.getLatestToast())
        assertFalse(InSaver.instance.parsing)
        assertTrue(events.isEmpty())

        view<EditText>(R.id.etInput).setText(link)
        assertEquals(View.VISIBLE, view<View>(R.id.ivClear).visibility)
        home.clearInput() // MainActivity.handleIntent, on a new shared link
        assertEquals("", view<EditText>(R.id.etInput).text.toString())
        // Clearing the text hides the clear icon again.
        assertEquals(View.GONE, view<View>(R.id.ivClear).visibility)
    }
}
