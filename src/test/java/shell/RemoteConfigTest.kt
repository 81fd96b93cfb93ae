package shell

import android.app.Application
import android.os.Looper
import app.media.MediaFileUtils
import app.network.api.ApiClient
import app.strings.DeviceInfoHeaders
import app.util.SettingsReader
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.ui.MainActivity
import com.google.gson.Gson
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigTest {
    private val server = MockWebServer()
    private val defaultBaseUrl = ApiClient.baseUrl

    @Before
    fun setUp() {
        SPUtils.getInstance().clear(true)
        MediaFileUtils.languageCode = ""
        // The request runs where fetchRemoteConfig subscribes, so the test sees its end without waiting on a thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        ApiClient.baseUrl = defaultBaseUrl
        SPUtils.getInstance().clear(true)
        MediaFileUtils.languageCode = ""
        server.shutdown()
    }

    // fetchRemoteConfig sends DeviceInfoHeaders.getHeaders(), whose header names are hidden empty strings
    // (DeviceInfoHeaders.kt:26-32). OkHttp refuses an empty header name while Retrofit builds the request, so it never
    // leaves: AdConfigObserver.onError gets the failure and nothing is stored.
    @Test
    fun remoteConfigRequestNeverLeavesWithTheAppsHeaders() {
        server.enqueue(MockResponse().setBody(REPLY))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        ApiClient.baseUrl = server.url("/").toString()
        assertEquals(setOf(""), DeviceInfoHeaders.getHeaders().keys)

        MainActivity().fetchRemoteConfig()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, server.requestCount)
        assertEquals("", SettingsReader.getStoredValue())
        assertEquals("", MediaFileUtils.languageCode)
    }

    // The observer's rule: the reply is stored where the next start reads it back (SettingsReader, as InSaver.onCreate
    // does) and its country becomes the download requests' language code; a reply without a country keeps the code.
    @Test
    fun configReplyIsStoredAndSetsTheLanguageCode() {
        MainActivity.AdConfigObserver().onNext(Gson().fromJson(REPLY, AdConfigModel::class.java))
        val stored = GsonUtils.fromJson(SettingsReader.getStoredValue(), AdConfigModel::class.java)
        assertEquals("max", stored.data.ad.identity.ad_mode)
        assertEquals("de", MediaFileUtils.languageCode)

        MainActivity.AdConfigObserver().onNext(Gson().fromJson(REPLY.replace(",\"country\":\"de\"", "").replace("open-2", "open-3"), AdConfigModel::class.java))
        assertEquals("open-3", GsonUtils.fromJson(SettingsReader.getStoredValue(), AdConfigModel::class.java).data.ad.identity.open_id)
        assertEquals("de", MediaFileUtils.languageCode)
    }

    private companion object {
        const val REPLY = "{\"data\":{\"ad\":{\"enable\":1,\"identity\":{\"ad_mode\":\"max\",\"open_id\":\"open-2\"," +
            "\"history_id\":\"h\",\"download_id\":\"d\",\"download_complete\":\"dc\",\"detail_id\":\"dt\",\"country\":\"de\"," +
            "\"home_banner_id\":\"hb\",\"home_native_id\":\"hn\",\"history_native_id\":\"hin\"}}}}"
    }
}
