package shell

import android.app.Application
import android.content.Intent
import com.ellevan.saver.InSaver
import com.ellevan.saver.ui.MainActivity
import com.ellevan.saver.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.startInSaver

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStartTest {

    @Test
    fun startStopsAtTheDatabaseAfterLoadingTheSettings() {
        val app = startInSaver()
        assertSame(app, InSaver.instance)
        assertEquals(1, InSaver.instance.deleteMode)
    }

    @Test
    fun splashHandsTheSharedLinkToMainActivityAndFinishes() {
        startInSaver()
        val shared = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/p/1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shared).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.ACTION_SEND, next.action)
        assertEquals("https://example.com/p/1", next.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(splash.isFinishing)
    }

    // MainActivity.onCreate selects the home tab and reads the intent, then stops in verifyAccount (MainActivity.kt:777):
    // AccountSwitcher opens the database, whose name is a hidden empty string. Tab switching, the shared-link hand-over and
    // the back press all need a started MainActivity, so none of them can run here.
    @Test
    fun mainActivityStopsInVerifyAccountAtTheDatabase() {
        startInSaver()
        val main = Robolectric.buildActivity(MainActivity::class.java)
        val stop = assertThrows(IllegalArgumentException::class.java) { main.setup() }
        EventBus.getDefault().unregister(main.get()) // registered before the stop; keep it from other tests' events
        assertTrue(stop.message!!.contains("Cannot build a database with null or empty name"))
        assertTrue(stop.stackTrace.any { it.className == MainActivity::class.java.name && it.methodName == "verifyAccount" })
    }
}
