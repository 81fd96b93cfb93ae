package app.story.downloader

import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.strings.ApiEndpoints
import app.appconfig.CenterCropBitmap
import app.strings.ConfigEndpoints
import app.strings.RequestParams
import app.strings.ResourceEndpoints
import app.strings.StringDecoder
import app.strings.WebHeaders
import app.parser.WebViewItemParser
import app.util.HttpClient
import app.util.SerialCopy
import app.util.WebViewHolder
import com.blankj.utilcode.util.WvvwwwwvwV_2
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import java.util.regex.Matcher
import java.util.regex.Pattern

object WebStoryLoader {


    var cachedItems: MutableList<InsItem>? = null
    var currentOwner: InsOwner? = null
    var currentTag: String = ""
    var listener: ResultListener? = null
        private set
    var busy: Boolean = false
    var fetchingFeed: Boolean = false
    var pending: Boolean = false
    val className: String = WebStoryLoader::class.java.simpleName
    var runStartFetch: Boolean = false
    val webViewHolder: JsBridge by lazy { JsBridge() }

    fun fetchStory(url: String) {
        if (InSaver.instance.isAutoPlay) {
            fetchViaApi(url)
        } else {
            startFetchThread(url)
        }
    }
    var timestamp: Long = 0

    private fun fetchViaApi(url: String) {
        var myUrl = url
        // Strip the query part and the trailing separator before building the request URL
        if (myUrl.contains(StringDecoder.decode("", "")))
            myUrl = myUrl.split(StringDecoder.decode("", ""))[0]
        if (myUrl.endsWith(StringDecoder.decode("", "")))
            myUrl = myUrl.substring(
                0, myUrl.lastIndexOf(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            )
        myUrl = ApiEndpoints.instance.ensureVersionSuffix(myUrl)
        HttpClient.instance.getAsync(
            myUrl,
            ApiEndpoints.instance.getFeedHeaders(),
            HtmlStoryCallback(url)
        )
    }

    fun startStory(url: String, l: ResultListener) {
        listener = l
        currentTag = ""
        cachedItems = null
        currentOwner = null
        resetFlags()
        if (InSaver.instance.account == null) {
            fetchStory(url)
        } else {
            fetchWebViewStory(url)
        }
    }

    private fun fetchWebViewStory(url: String) {
        loadWebView(url)
    }

    fun fetchConfigStory(link: String) {
        var mUrl = link
        if (mUrl.contains(StringDecoder.decode("", "")))
            mUrl = mUrl.split(StringDecoder.decode("", ""))[0]

        if (mUrl.endsWith(StringDecoder.decode("", "")))
            mUrl = mUrl.substring(
                0, mUrl.lastIndexOf(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            )
        val shortCode: String

        // The short code is the last path segment of the cleaned URL
        mUrl.let {
            shortCode = it.substring(it.lastIndexOf(StringDecoder.decode("", "")) + 1)
        }

        var url = ConfigEndpoints.instance.buildSchemaUrl(shortCode)
        val params = ConfigEndpoints.instance.buildConfigMap()
        HttpClient.instance.getAsync(
            url,
            params,
            ItemsCallback(link)
        )
    }

    private fun fetchMediaList(mediaId: String, url: String) {
        val apiUrl = ApiEndpoints.instance.appendQuery(mediaId)
        val params = ApiEndpoints.instance.getMobileHeaders(true)
        HttpClient.instance.getAsync(
            apiUrl,
            params,
            MediaListCallback(url)
        )
    }

    private fun startFetchThread(s: String) {
        val thread: TokenFetchThread? = TokenFetchThread().apply { url = s }
        if (InSaver.instance.isInterstitialEnabled)
            fetchPostPage(s)
        if (InSaver.instance.isHistoryEnabled)
            fetchWithAuth(s)
        thread!!.start()
    }

    private class TokenFetchThread : Thread() {

        var url: String = ""
        private var flag: Boolean = false

        override fun run() {

            super.run()
            // Wait for the running requests; fall back to the URL fetch once none is running
            while (!flag) {
                if (fetchingFeed || busy) {
                    try {
                        if (cachedItems != null) {
                            InSaver.instance.setPremium(false)
                            if (listener != null) {
                                val cachedItems1: MutableList<InsItem> =
                                    SerialCopy.deepCopy(cachedItems)
                                listener!!.onItems(cachedItems1, url, currentTag)
                            }
                            flag = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        flag = true
                        InSaver.instance.setPremium(false)
                        startUrlFetch(url)
                    }
                } else {
                    flag = true
                    InSaver.instance.setPremium(false)
                    startUrlFetch(url)
                }
            }
        }
    }

    private class UrlFetchThread : Thread() {
        var url: String = ""
        private var flag: Boolean = false

        override fun run() {
            super.run()
            // Wait for the running requests; fall back to the config fetch once none is running
            while (!flag) {
                if (pending || runStartFetch) {
                    try {
                        if (cachedItems != null) {
                            InSaver.instance.setPremium(false)
                            if (listener != null) {
                                val cachedItems1: MutableList<InsItem> =
                                    SerialCopy.deepCopy(cachedItems)
                                listener!!.onItems(cachedItems1, url, currentTag)
                            }
                            flag = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        InSaver.instance.setPremium(false)
                    }
                } else {
                    if (InSaver.instance.isSplashAdEnabled) {
                        fetchConfigStory(url)
                    } else {
                        InSaver.instance.setPremium(false)
                        listener?.onItems(url)
                    }
                    flag = true
                }
            }
        }
    }

    private fun fetchPostPage(url: String) {


        fetchingFeed = true

        HttpClient.instance.postAsync(
            WebHeaders.instance.mobilePath,
            WebHeaders.instance.getPageHeaders(url),
            WebHeaders.instance.headers,
            ApiStoryCallback(url)
        )


    }

    private fun fetchWithAuth(url: String) {
        if (TextUtils.isEmpty(InSaver.instance.token)) {
            fetchItemsByKey(url)
            return
        }
        busy = true
        if (currentOwner != null)
            run {
                var mUrl = url
                if (mUrl.contains(StringDecoder.decode("", "")))
                    mUrl = mUrl.split(StringDecoder.decode("", ""))[0]
                if (mUrl.endsWith(StringDecoder.decode("", "")))
                    mUrl = mUrl.substring(
                        0, mUrl.lastIndexOf(
                            StringDecoder.decode(
                                "",
                                ""
                            )
                        )
                    )
                val shortCode = mUrl.substring(mUrl.lastIndexOf(StringDecoder.decode("", "")) + 1)
                fetchWithToken(url, currentOwner!!, shortCode)
                return
            }
        if (InSaver.instance.bannerIntervalValue == 1) {
            fetchSync(url)
        } else {
            busy = false
        }
    }

    private fun fetchWithToken(url: String, owner: InsOwner, shortCode: String) {
        val apiUrl = RequestParams.instance.getModeOneKey()
        val filters = RequestParams.instance.buildOptionalParams(
            url,
            InSaver.instance.token,
            2
        )
        val headerParams = RequestParams.instance.buildParams(InSaver.instance.baseUrl, 2)
        HttpClient.instance.postAsync(
            apiUrl,
            filters,
            headerParams,
            OwnerStoryCallback(owner, url, shortCode)
        )
    }

    private fun fetchSync(url: String) {

        val apiUrl = RequestParams.instance.getModeOneKey()
        val mValues = RequestParams.instance.buildOptionalParams(
            url,
            InSaver.instance.token,
            2
        )
        val key = RequestParams.instance.buildParams(InSaver.instance.baseUrl, 2)

        HttpClient.instance.postAsync(
            apiUrl,
            mValues,
            key,
            SyncCallback(url)
        )
    }

    private fun fetchItemsByKey(url: String) {
        busy = true

        val apiUrl = RequestParams.instance.getModeTwoKey()
        val mValues = RequestParams.instance.buildParams("", 0)

        HttpClient.instance.getAsync(
            apiUrl,
            mValues,
            KeyItemsCallback(url)
        )
    }

    class JsBridge {

        @JavascriptInterface
        fun processHTML(html: String?, url: String) {

            WvvwwwwvwV_2.WWWvVwvWvv { parseHtml(html, url) }
        }

        companion object {
            fun parseHtml(
                html: String?,
                url: String
            ) {

                WebViewHolder.instance.createConfiguredWebView()
                    .removeJavascriptInterface(StringDecoder.decode("", ""))

                if (html != null && !TextUtils.isEmpty(html)) {

                    var myPattern: Pattern =
                        Pattern.compile(StringDecoder.decode("", ""))
                    var myMatcher: Matcher = myPattern.matcher(html)

                    if (myMatcher.find()) {

                        val jsonString = myMatcher.group()
                        val parseStr = jsonString
                            .replace(StringDecoder.decode("", ""), "")
                            .replace(StringDecoder.decode("", ""), "")

                        val item = WebViewItemParser.instance.parsePostJson(
                            parseStr.substring(1, parseStr.length - 1),
                            url
                        )
                        if (item != null && item.size > 0) {
                            className
                            StringDecoder.decode("", "")
                            listener?.onItems(
                                item,
                                url, StringDecoder.decode("", "")
                            )
                            InSaver.instance.setPremium(false)
                        } else {
                            className
                            StringDecoder.decode("", "")
                            fetchRedirect(url)
                        }
                        return
                    }

                    myPattern = Pattern.compile(StringDecoder.decode("", ""))
                    myMatcher = myPattern.matcher(html)

                    if (myMatcher.find()) {
                        val jsonString = myMatcher.group()

                        val parseStr = jsonString
                            .replace(StringDecoder.decode("", ""), "")
                            .replace(StringDecoder.decode("", ""), "")
                        val item = WebViewItemParser.instance.parseNoItemsJson(
                            parseStr,
                            url
                        )
                        if (item != null && item.size > 0) {
                            className
                            StringDecoder.decode("", "")
                            listener?.onItems(
                                item,
                                url, StringDecoder.decode("", "")
                            )
                            InSaver.instance.setPremium(false)
                        } else {
                            className
                            StringDecoder.decode("", "")
                            fetchRedirect(url)
                        }
                        return
                    }
                }
                className
                StringDecoder.decode("", "")
                fetchRedirect(url)
            }
        }
    }

    private fun fetchRedirect(url: String) {


        HttpClient.instance.getAsync(
            url,
            ApiEndpoints.instance.getMobileHeaders(false),
            RedirectCallback(url)
        )


    }

    private fun resetFlags() {
        busy = false
        fetchingFeed = false
        runStartFetch = false
        pending = false
    }

    private fun loadWebView(url: String) {
        WebViewHolder.instance.createConfiguredWebView()
            .addJavascriptInterface(webViewHolder, StringDecoder.decode("", ""))
        WebViewHolder.instance.createConfiguredWebView().webViewClient = PageLoadClient()
        WebViewHolder.instance.createConfiguredWebView().webChromeClient = ProgressClient(url)
        WebViewHolder.instance.createConfiguredWebView().loadUrl(url)
    }

    private fun startUrlFetch(url: String) {
        val thread: UrlFetchThread? = UrlFetchThread().apply { this.url = url }

        resetFlags()
        if (InSaver.instance.isRewardEnabled)
            fetchPending(url)
        if (InSaver.instance.isPreloadEnabled)
            fetchStoryDetail(url)
        thread!!.start()
    }

    private fun fetchStoryDetail(url: String) {
        runStartFetch = true

        HttpClient.instance.postAsync(
            ResourceEndpoints.instance.rootUrl,
            ResourceEndpoints.instance.buildDetailMap(url),
            ResourceEndpoints.instance.buildResourceMap(true),
            StoryCallback(url)
        )
    }

    private fun fetchPending(url: String) {
        pending = true

        HttpClient.instance.postAsync(
            CenterCropBitmap.instance.rootUrl,
            CenterCropBitmap.instance.detailMap(url),
            CenterCropBitmap.instance.buildConfigMap(),
            JsonStoryCallback(url)
        )

    }

    private fun updateFlag(flag: Boolean) {
    }
}
