/*
 * Robolectric tests that run the app's start, then drive the Records list and the full-screen
 * viewer and check how far each user action gets before it stops. Each fragment is shown through
 * host(), which keeps its activity controller in hosts so close() can tear it down. The list is
 * filled directly with record() items rather than from the database. assertDatabaseStop ties a
 * Room "null or empty name" failure to a named RecordFragment method, and plain asserts then check
 * what that step had already done.
 */
package records

import adevent.LoadTikTokAdEvent
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.entity.InsItem
import com.ellevan.saver.ui.TiktokActivity
import com.ellevan.saver.ui.fragment.RecordFragment
import com.ellevan.saver.ui.fragment.TiktokFragment
import insta.mate.saver.story.R
import kotlinx.android.synthetic.main.a8.viewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import testing.startInSaver
import java.io.File

/** The Records tab (RecordFragment) and the full-screen viewer (TiktokActivity, TiktokFragment). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordsTest {
    /**
     * JUnit makes a new instance for each test, so this list holds only events posted during the
     * current test.
     */
    private val events = mutableListOf<Any>()
    private val hosts = mutableListOf<ActivityController<*>>()

    /**
     * The parameter type is Any, and EventBus by default also delivers an event to subscribers of
     * its supertypes, so every posted event lands here.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    @Before
    fun start() {
        startInSaver()
        // Registering after the app start means events posted during startInSaver are not
        // collected.
        EventBus.getDefault().register(this)
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        // runCatching keeps one host's failing teardown from skipping the remaining hosts or
        // replacing the test's own result.
        hosts.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Adds the fragment to a started activity: its view is made, and it is resumed only when the test resumes the host. */
    private fun <F : Fragment> host(fragment: F): ActivityController<FragmentActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).create().start()
        hosts.add(host)
        // commitNow runs the transaction at once, so the fragment's view exists when host returns
        // and requireView works right away.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host
    }

    private fun assertDatabaseStop(method: String, block: () -> Unit) {
        // The message shows that Room refused the database, and the stack frame shows the refusal
        // came from inside the named RecordFragment method and not from another path.
        val stop = assertThrows(IllegalArgumentException::class.java) { block() }
        assertTrue(stop.message!!.contains("Cannot build a database with null or empty name"))
        assertTrue(stop.stackTrace.any { it.className == RecordFragment::class.java.name && it.methodName == method })
    }

    private fun record(insUrl: String, file: String = "") = RecordItem().apply {
        items = mutableListOf(InsItem().apply {
            itemUrl = "$insUrl/1.jpg"; this.insUrl = insUrl; userName = "user"; filePath = file; createTime = 1
        })
    }

    @Test
    fun historyStopsAtTheDatabaseWhenItOpensAndWhenFilteringByUser() {
        val records = RecordFragment()
        val host = host(records)
        assertDatabaseStop("showFilterUsers") {
            records.requireView().findViewById<View>(R.id.ivUserFilter).performClick()
        }
        assertDatabaseStop("loadRecords") { host.resume() } // onResume -> refresh -> the first page
    }

    @Test
    fun editModeShowsCheckBoxesAndDeletesTheCheckedRecordUpToTheDatabase() {
        val records = RecordFragment()
        host(records).visible()
        // A real file on the second record lets the end of the test see whether deleting removed
        // it from disk.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "2.jpg").apply { writeText("x") }
        // two stored downloads, handed to the list as its database page (loadRecordsByUrls) would
        records.adapter!!.setNewInstance(mutableListOf(record("https://p/1"), record("https://p/2", file.path)))
        val root = records.requireView()
        root.findViewById<View>(R.id.ivEditRecord).performClick()
        // Running the main looper's queued work lets the list rebind its rows in select mode
        // before their views are inspected.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(records.adapter!!.selectMode)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rlTitleEdit).visibility)
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.gt).visibility)
        assertEquals(View.GONE, second.findViewById<View>(R.id.h9).visibility)

        second.findViewById<View>(R.id.gt).performClick()
        assertTrue(records.adapter!!.getItem(1).checked)
        // The delete fails at the database, yet the asserts below show what it had already done:
        // the checked record is gone from the list and its file is gone from disk.
        assertDatabaseStop("deleteSelected") { root.findViewById<View>(R.id.ivDelete).performClick() }
        assertEquals(listOf("https://p/1"), records.adapter!!.data.map { it.items!![0].insUrl })
        // The adapter's list is the same object as InSaver.instance.recordItems, so the app's
        // shared records reflect the removal too.
        assertSame(records.adapter!!.data, InSaver.instance.recordItems)
        assertFalse(file.exists()) // the setting "delete the files too" is on by default
    }

    @Test
    fun viewerOpensAtTheFirstRecordNotTheTappedOneAndItsPageShowsNothing() {
        val records = RecordFragment()
        host(records).visible()
        records.adapter!!.setNewInstance(mutableListOf(record("https://p/1"), record("https://p/2")))
        shadowOf(Looper.getMainLooper()).idle()
        val list = records.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // TiktokActivity.start puts the index and the offset under the same hidden (empty) key: the offset wins
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TiktokActivity::class.java.name, open.component!!.className)
        assertEquals(setOf(""), open.extras!!.keySet())
        assertEquals(0, open.getIntExtra("", -1))

        // the viewer pages through InSaver.recordItems, which only the history's database page fills: no pages
        val viewer = Robolectric.buildActivity(TiktokActivity::class.java, open).setup()
        hosts.add(viewer)
        assertNull(viewer.get().pagerAdapter)
        assertNull(viewer.get().viewPager.adapter)
        assertTrue(events.any { it is LoadTikTokAdEvent })

        // a page as RecordPagerAdapter makes it: its arguments share one hidden key, so the record is lost
        val page = TiktokFragment.newInstance(record("https://p/2"), 1, 0, 0)
        assertEquals(setOf(""), page.requireArguments().keySet())
        host(page)
        val root = page.requireView()
        assertNull(root.findViewById<RecyclerView>(R.id.recyclerView).adapter)
        assertEquals("", root.findViewById<TextView>(R.id.tvIndicator).text.toString())
        // deleting one of its media stops in the confirm dialog: BasePop.kt:21 Color.parseColor("")
        val stop = assertThrows(StringIndexOutOfBoundsException::class.java) {
            root.findViewById<View>(R.id.ivDelete).performClick()
        }
        // The frame check places the failure inside BasePop and not elsewhere in the click.
        assertTrue(stop.stackTrace.any { it.className == "com.ellevan.saver.pop.BasePop" })
    }
}
