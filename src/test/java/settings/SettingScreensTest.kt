package settings

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.ui.adapter.SubscribeAdapter
import com.blankj.utilcode.util.SPUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.R
import com.ellevan.saver.pop.BasePop
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.pop.FeedBackPop
import com.ellevan.saver.pop.RatePop
import com.ellevan.saver.ui.DebugActivity
import com.ellevan.saver.ui.SettingActivity
import com.ellevan.saver.ui.SubScribeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.startInSaver
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingScreensTest {

    @Before
    fun setUp() {
        SPUtils.getInstance().clear(true)
        startInSaver()
    }

    @After
    fun tearDown() {
        // Every settings key is a hidden empty string: what a click stores would be what the next start reads for all of them.
        SPUtils.getInstance().clear(true)
    }

    @Test
    fun settingChangedInSettingActivityIsWhatTheAppReads() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.swDelete).performClick()
        screen.findViewById<View>(R.id.rbVideo).performClick()
        screen.findViewById<View>(R.id.rbEnsure).performClick()
        assertEquals(0, InSaver.instance.deleteMode)
        assertEquals(1, InSaver.instance.repostMode)
        assertEquals(2, InSaver.instance.downloadMode)

        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<SwitchCompat>(R.id.swDelete).isChecked)
        assertTrue(reopened.findViewById<RadioButton>(R.id.rbVideo).isChecked)
        assertTrue(reopened.findViewById<RadioButton>(R.id.rbEnsure).isChecked)
    }

    // The billing stand-in connects and knows no products. The app asks for product ids and a product type that are
    // hidden empty strings (BillingManager.kt:82-87), so no product could match even one a test added: the reply is empty.
    @Test
    fun subscriptionScreenShowsTheUnpaidState() {
        val controller = Robolectric.buildActivity(SubScribeActivity::class.java).setup()
        val screen = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(BillingManager.getInstance().connected)
        val plans = screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as SubscribeAdapter
        assertNotNull(plans.getOnItemClickListener())
        assertEquals(0, plans.itemCount)
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.tvVipState).visibility)
        assertFalse(InSaver.instance.isVip)
        controller.pause().stop().destroy()
    }

    // Every dialog stops in its constructor: BasePop.kt:21 Color.parseColor(hidden "") reads the first character of an empty
    // string (StringIndexOutOfBoundsException, not the "Unknown color" IllegalArgumentException). So the dialogs' buttons
    // (confirm and cancel, empty feedback refused, a rating below five opening feedback) are never reached.
    @Test
    fun settingsDialogsStopAtBasePopsHiddenColour() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val dialogs = mapOf(R.id.layoutClearCache to ConfirmPop::class.java, R.id.llFeedback to FeedBackPop::class.java,
            R.id.llRate to RatePop::class.java)
        for ((row, pop) in dialogs) {
            val stop = assertThrows(StringIndexOutOfBoundsException::class.java) { screen.findViewById<View>(row).performClick() }
            val frames = stop.stackTrace.map { it.className + "." + it.methodName }
            assertTrue(frames.containsAll(listOf("android.graphics.Color.parseColor", BasePop::class.java.name + ".<init>",
                pop.name + ".<init>")))
        }
    }

    // DebugActivity (its row in SettingActivity is hidden; the manifest declares it): each switch writes the flag it shows.
    @Test
    fun debugSwitchWritesTheFlagItShows() {
        val screen = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val flags = listOf(R.id.swPostLine1 to InSaver::isAutoPlay, R.id.swPostLine2 to InSaver::isSplashAdEnabled,
            R.id.swPostLine3 to InSaver::isHistoryEnabled, R.id.swPostLine4 to InSaver::isInterstitialEnabled,
            R.id.swPostLine5 to InSaver::isPreloadEnabled, R.id.swPostLine6 to InSaver::isRewardEnabled,
            R.id.swPostLine7 to InSaver::isCacheEnabled, R.id.swStoryLine1 to InSaver::isVibrate,
            R.id.swStoryLine2 to InSaver::isHapticsEnabled, R.id.swStoryLine3 to InSaver::isLoopEnabled,
            R.id.swStoryLine4 to InSaver::isNativeAdEnabled, R.id.swStoryLine5 to InSaver::isOfflineMode,
            R.id.swStoryLine6 to InSaver::isSubtitlesEnabled, R.id.swHighLightLine1 to InSaver::isDownloadEnabled,
            R.id.swHighLightLine2 to InSaver::isDarkMode, R.id.swHighLightLine3 to InSaver::isAutoSave,
            R.id.swHighLightLine4 to InSaver::isSoundEnabled, R.id.swHighLightLine5 to InSaver::isWatermarkEnabled)
        flags.forEachIndexed { i, (id, _) ->
            screen.findViewById<SwitchCompat>(id).performClick()
            // Switches up to this one are off now, and only their flags are.
            assertEquals(flags.indices.map { it > i }, flags.map { it.second.get(InSaver.instance) })
        }
    }
}
