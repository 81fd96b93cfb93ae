package app.story.downloader

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.strings.ConfigEndpoints
import app.appconfig.HtmlEndpoints
import app.strings.ResourceEndpoints
import app.parser.HtmlPostParser
import app.parser.InsHtmlParser
import app.parser.InsParser
import app.strings.StringDecoder
import app.util.HttpClient
import app.util.SerialCopy
import app.util.WebViewHolder
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.InsItem
import okhttp3.Call
import okhttp3.Response
import java.util.regex.Pattern

class WebStoryLoader {
    companion object {
        val instance: WebStoryLoader = WebStoryLoader()
    }

    private var baseUrl = StringDecoder.decode(
        "528fe43e38a9cd3ae88271409eae7c80d7e99785bee08915c0a65fd875fb8417b0ba719f3f4c95ad0664689c846f3d24d937f12686a517e72a61da95a7f9ae20k7n+f0w==",
        "ImageApp",
    )
    private lateinit var userId: String
    private var timestamp =
        System.currentTimeMillis()
    private lateinit var tag: String
    var listener: ResultListener? = null

    fun setBusy(busy: Boolean) {
        InSaver.appContext.updateSearchStatus(busy)
    }

    fun setPending(pending: Boolean) {
        InSaver.appContext.updateDownloadStatus(pending)
    }

    fun setStoryPending(pending: Boolean) {
        InSaver.appContext.updateSearchStatus(pending)
    }

    fun loadStories(input: String) {
        listener?.onError(input, "dd")
        clearState()
        if (input.length < 3) {
            setPending(false)
            listener?.onError(input, "qq")
            return
        }
        if (setBusy_(input)) {
            return
        }

        if (InSaver.appContext.baseUrl == null) {
            InSaver.appContext.baseUrl = baseUrl
            InSaver.appContext.token = ""
        }
        loadFromUrl(baseUrl, input)
    }

    private fun setBusy_(username: String): Boolean {
        val b = InSaver.appContext.isBusy
        if (b) {
            return true
        }
        setBusy(true)
        this.userId = username
        return false
    }

    private fun clearState() {
    }

    private fun loadFromUrl(baseUrl: String, username: String) {
        val url = baseUrl + StringDecoder.decode(
            "fb06f9501afaccca0954b13e2a1a77c82ed0e3db3eb1570b9195c",
            "ImageApp",
        )
        val target = TargetWrapper(url, StoryCallback(username))
        HttpClient.get(target)
    }

    private fun fetchFeed(username: String) {
        if (setBusy_(username)) {
            return
        }
        val endpoints = ConfigEndpoints.instance
        val url = baseUrl + endpoints.dFeedParam()

        val target = TargetWrapper(url, ItemsCallback(username))
        HttpClient.get(target)
    }

    private fun fetchCookies(username: String) {
        val url = baseUrl
        val target = TargetWrapper(url, CookieCallback(username))
        HttpClient.get(target)
    }

    class StoryCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            var hasItems = false
            if (body != null) {
                val items = HtmlPostParser.instance.parseItems(
                    body,
                    instance.userId,
                    username,
                )
                hasItems = items.size > 0
                if (hasItems) {
                    instance.clearState()
                    StringDecoder.decode("", "")
                    instance.tag = ResourceEndpoints.instance.listPath()
                    instance.setItems(items)
                }
            }
            if (!hasItems) {
                instance.clearState()
                StringDecoder.decode("", "")
                instance.setStoryPending(false)
            }
        }

        override fun onFailure(
            call: Call,
            exception: Exception,
            response: Response,
        ) {
            instance.clearState()
            StringDecoder.decode("", "")
            instance.setStoryPending(false)
        }
    }

    class HtmlCallback(private val username: String) : HttpClient.ResultListener {
        override fun onFailure(
            call: Call,
            exception: Exception,
            response: Response,
        ) {
            instance.clearState()
            StringDecoder.decode("", "")
            instance.setBusy(false)
        }

        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (body != null) {
                val items = InsHtmlParser.instance.parseItems(
                    body,
                    username,
                    instance.userId,
                )
                if (items.size > 0) {
                    instance.clearState()
                    StringDecoder.decode("", "")
                    instance.tag = HtmlEndpoints.instance.className
                    instance.setItems(items)
                    instance.setBusy(false)
                } else {
                    instance.clearState()
                    StringDecoder.decode("", "")
                    instance.setBusy(false)
                }
            } else {
                instance.clearState()
                StringDecoder.decode("", "")
                instance.setBusy(false)
            }
        }
    }

    class PageLoadClient : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?,
        ) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?,
        ) {
            super.onPageFinished(view, url)
            instance.clearState()
            StringDecoder.decode("", "")
        }
    }

    private fun setItems(items: List<InsItem>) {
        InSaver.appContext.updateDownloadStatus(false)
        listener?.onItems(SerialCopy.deepCopy(items), userId, tag)
    }

    class ProgressClient(private val username: String) : WebChromeClient() {
        override fun onProgressChanged(
            view: WebView?,
            newProgress: Int,
        ) {
            super.onProgressChanged(view, newProgress)
            instance.clearState()
            StringDecoder.decode("", "") + newProgress
            if (newProgress == 100) {
                val now = System.currentTimeMillis()
                if (now - instance.timestamp > 1000) {
                    instance.timestamp = now
                    WebViewHolder
                        .instance
                        .createConfiguredWebView()
                        .loadUrl(
                            StringDecoder.decode("", "")
                                + username
                                + StringDecoder.decode("", ""),
                        )
                }
            }
        }
    }

    class ItemsCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (body != null) {
                val items = InsParser.instance.parseItems(
                    body,
                    username,
                )
                if (items.size > 0) {
                    instance.clearState()
                    StringDecoder.decode("", "")
                    InSaver.appContext.updateDownloadStatus(false)
                    instance.listener?.onItems(
                        SerialCopy.deepCopy(items),
                        username,
                        ConfigEndpoints.instance.className,
                    )
                    return
                }
                instance.clearState()
                StringDecoder.decode("", "")
                instance.setPending(false)
                instance.listener?.onError(username, "")
                return
            }
            instance.clearState()
            StringDecoder.decode("", "")
            instance.setPending(false)
            instance.listener?.onError(username, "")
        }

        override fun onFailure(
            call: Call,
            exception: Exception,
            response: Response,
        ) {
            instance.clearState()
            StringDecoder.decode("", "")
            instance.setPending(false)
            instance.listener?.onError(username, "")
        }
    }

    class CookieCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (response == null) {
                return
            }
            val raw = response.headers(StringDecoder.decode(
                "",
                "",
            ))
            val builder = StringBuilder()
            for (header in raw) {
                builder.append(
                    header.split(
                        StringDecoder.decode(
                            "",
                            "",
                        ),
                    )[0],
                )
                builder.append(StringDecoder.decode("", ""))
            }
            val base = builder.toString()
            InSaver.appContext.baseUrl = base
            instance.clearState()
            StringDecoder.decode("", "")
            if (body != null) {
                val token = InsHtmlParser.instance.extractValueById(body)
                InSaver.appContext.token = token
                instance.clearState()
                StringDecoder.decode("", "")
            }
            if (!TextUtils.isEmpty(InSaver.appContext.baseUrl) &&
                !TextUtils.isEmpty(InSaver.appContext.token)
            ) {
                instance.startLoad(username)
            } else {
                instance.setBusy(false)
            }
        }

        override fun onFailure(
            call: Call,
            exception: Exception,
            response: Response,
        ) {
            instance.clearState()
            StringDecoder.decode("", "")
            instance.setBusy(false)
        }
    }

    class RedirectCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (body != null) {
                val matcher = Pattern
                    .compile(
                        StringDecoder.decode(
                            "",
                            "",
                        ),
                    ).matcher(body)
                if (matcher.find()) {
                    val prefix = matcher.group()
                    val stripped = prefix.replace(
                        Regex(
                            StringDecoder.decode(
                                "",
                                "",
                            ),
                        ),
                        "",
                    )
                    instance.loadFromUrl(
                        stripped,
                        username,
                    )
                    return
                }
                instance.clearState()
                StringDecoder.decode("", "")
                instance.fetchFeed(username)
                return
            }
            instance.clearState()
            StringDecoder.decode("", "")
            instance.fetchFeed(username)
        }

        override fun onFailure(
            call: Call,
            exception: Exception,
            response: Response,
        ) {
            instance.clearState()
            StringDecoder.decode("", "")
            instance.fetchFeed(username)
        }
    }

    private fun startLoad(username: String) {
        if (InSaver.appContext.baseUrl == null) {
            fetchCookies(username)
            return
        }
        fetchFeed(username)
    }
}
