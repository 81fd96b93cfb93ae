package shell

import android.app.Application
import android.content.Intent
import com.ellevan.saver.InSaver
import com.ellevan.saver.ui.MainActivity
import com.ellevan.saver.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
        assertEquals(1, InSaver.instance.splashDelay)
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
}
