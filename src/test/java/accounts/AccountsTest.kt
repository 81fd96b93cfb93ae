/*
 * Robolectric tests run on a bare FragmentActivity after startInSaver. The test object registers
 * itself on the default EventBus and records every posted event, so tests can assert that nothing
 * was announced. The browser tests add BrowserFragment to the activity and drive its WebView
 * through Robolectric's shadow. The account tests drive ManagerAccountFragment and AccountAdapter
 * directly, with listeners that record their calls.
 */
package accounts

import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.AccountAdapter
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.Account
import com.ellevan.saver.ui.account.ManagerAccountFragment
import com.ellevan.saver.ui.fragment.BrowserFragment
import insta.mate.saver.story.R
import listener.AccountActionListener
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.startInSaver

/** The Browser tab (BrowserFragment) and the account manager (ManagerAccountFragment, AccountAdapter). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountsTest {
    /**
     * Loopback URLs used only as history entries and as the cookie URL; no test loads them.
     */
    private val page1 = "http://127.0.0.1/accounts/login/"
    private val page2 = "http://127.0.0.1/"
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<Any>()
    private lateinit var host: ActivityController<FragmentActivity>

    /**
     * Typed Any, so with EventBus's default event inheritance every posted event lands here, on
     * the posting thread.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    @Before
    fun start() {
        startInSaver()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Registered after setup, so anything posted while InSaver and the activity start up isn't
        // recorded.
        EventBus.getDefault().register(this)
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        // A failure while tearing the activity down is swallowed, so it can't replace the test's
        // own result.
        runCatching { host.pause().stop().destroy() }
    }

    private fun showBrowser(): Pair<BrowserFragment, WebView> {
        val browser = BrowserFragment()
        // commitNow runs the transaction synchronously, so requireView works on the next line.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, browser).commitNow()
        return browser to browser.requireView().findViewById(R.id.webView)
    }

    @Test
    fun browserTabLoadsTheHiddenLoginPageAndGoesBackInItsHistory() {
        val (browser, webView) = showBrowser()
        assertEquals("", shadowOf(webView).lastLoadedUrl) // ApiEndpoints.loginUrl is hidden
        // No entries yet, so there's nothing to go back to.
        assertFalse(browser.canGoBack())
        shadowOf(webView).pushEntryToHistory(page1) // the user moves through two pages
        shadowOf(webView).pushEntryToHistory(page2)
        assertTrue(browser.canGoBack())
        // Going back from page2 leaves page1 as the oldest entry, so no further step back is
        // possible.
        browser.goBack()
        assertEquals(page1, webView.originalUrl)
        assertFalse(browser.canGoBack())
    }

    @Test
    fun loginCookiesMakeNoAccountBecauseTheirNamesAreHidden() {
        val (_, webView) = showBrowser()
        // Each call adds one cookie; getCookie joins them into the single header string that
        // saveLoginCookies splits.
        CookieManager.getInstance().setCookie(page2, "sessionid=s1")
        CookieManager.getInstance().setCookie(page2, "ds_user_id=42")
        CookieManager.getInstance().setCookie(page2, "csrftoken=t")
        assertTrue(CookieManager.getInstance().getCookie(page2).contains("sessionid=s1"))
        // Calls the client BrowserFragment installed, as the WebView would after a load.
        shadowOf(webView).webViewClient.onPageFinished(webView, page2)
        // Expected: no current account and no posted events.
        assertNull(InSaver.instance.account)
        assertTrue(events.isEmpty()) // no LoginSuccessEvent, no ShowHomeEvent
    }

    @Test
    fun accountManagerStopsAtTheDatabaseAndRemovingStopsAtTheConfirmDialog() {
        val selected = mutableListOf<Account>()
        val listener = object : AccountActionListener {
            override fun onAccountSelected(account: Account) { selected.add(account) }
        }
        // The listener records selections; the second argument is passed as null.
        val manager = ManagerAccountFragment(listener, null)
        manager.show(host.get().supportFragmentManager, "") // as MainActivity.showManagerAccount
        // The dialog is created during executePendingTransactions, where the test expects an
        // IllegalArgumentException.
        val list = assertThrows(IllegalArgumentException::class.java) {
            host.get().supportFragmentManager.executePendingTransactions()
        }
        assertTrue(list.message!!.contains("Cannot build a database with null or empty name"))
        // The throw must come from within setupRecyclerView.
        assertTrue(list.stackTrace.any { it.methodName == "setupRecyclerView" })

        // the row's delete button asks the manager to confirm: the dialog stops at BasePop.kt:21 Color.parseColor("")
        val remove = assertThrows(StringIndexOutOfBoundsException::class.java) { manager.showConfirmDelete(Account()) }
        // The exception must come from inside BasePop.
        assertTrue(remove.stackTrace.any { it.className == "com.ellevan.saver.pop.BasePop" })
        // Neither a deletion nor a selection reached anyone.
        assertTrue(events.isEmpty()) // no AccountDeletedEvent
        assertTrue(selected.isEmpty())
    }

    @Test
    fun accountRowsMarkTheCurrentAccountAndHandTapsToTheManager() {
        val one = Account().apply { username = "one"; name = "One" }
        val two = Account().apply { username = "two"; name = "Two" }
        InSaver.instance.account = two // the current account, as AccountSwitcher would give it
        val taps = mutableListOf<String>()
        val manager = object : AccountActionListener {
            override fun onAccountSelected(account: Account) { taps.add("select " + account.username) }
            override fun showConfirmDelete(account: Account) { taps.add("delete " + account.username) }
        }
        val activity = host.get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // Two rows, in the order given.
        list.adapter = AccountAdapter(activity, listOf(one, two), manager)
        activity.setContentView(list)
        // Idling the main looper lets the RecyclerView lay out its rows.
        shadowOf(Looper.getMainLooper()).idle()
        // !! fails the test if a row wasn't laid out.
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // R.id.qe shows each username.
        assertEquals(listOf("one", "two"), rows.map { it.findViewById<TextView>(R.id.qe).text.toString() })
        // The current account's row (two) is expected to show R.drawable.cr, the other row
        // R.drawable.cq.
        assertEquals(listOf(R.drawable.cq, R.drawable.cr),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.gq).drawable).createdFromResId })
        // R.id.go on row one leads to onAccountSelected; R.id.hc on row two leads to
        // showConfirmDelete.
        rows[0].findViewById<View>(R.id.go).performClick()
        rows[1].findViewById<View>(R.id.hc).performClick()
        assertEquals(listOf("select one", "delete two"), taps)
    }
}
