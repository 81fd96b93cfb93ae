/*
 * Finds the media items behind a post link or username from several sources and hands them, with a
 * source label, to one ResultListener. startStory resets shared state, then takes either the
 * WebView route, where JsBridge receives page HTML, or fetchStory, which sends one direct request
 * or starts TokenFetchThread. In the thread route, request methods raise a wait flag before
 * sending, callbacks fill cachedItems and lower it, and polling threads deliver the cache or move
 * to the next fallback. InSaver.instance.parsing marks a load in progress. loadStories is a
 * separate username route that uses a stored base address, cookies and token.
 */
package app.story.downloader

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.parser.HtmlPostParser
import app.parser.IgDownloaderParser
import app.parser.InsHtmlParser
import app.parser.InsParser
import app.parser.InstaParser
import app.parser.SnapInstaParser
import app.parser.WebViewItemParser
import app.strings.ApiEndpoints
import app.strings.ConfigEndpoints
import app.strings.RequestKind
import app.strings.RequestParams
import app.strings.ResourceEndpoints
import app.strings.StringDecoder
import app.strings.WebHeaders
import app.util.HttpClient
import app.util.HttpClient.TargetWrapper
import app.util.SerialCopy
import app.util.WebViewHolder
import com.blankj.utilcode.util.ThreadUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang.StringEscapeUtils

/**
 * Single shared instance: all state below lives in plain object fields, so every route and
 * callback reads and overwrites the same values.
 */
object WebStoryLoader {
    val tag: String = WebStoryLoader::class.java.simpleName
    /**
     * Items found by a background callback, waiting for TokenFetchThread or UrlFetchThread to
     * deliver them; null means nothing has arrived yet, and only startStory sets it back to null.
     */
    var cachedItems: List<InsItem>? = null

    private val holder by lazy { Holder() }

    class Holder

    /**
     * Sends the failure for url to the listener with an empty message; with no listener set
     * nothing happens, and the parsing flag is left as it is.
     */
    private fun reportFeedError(url: String) {
        listener?.onError(url, "")
    }

    /**
     * Same report as reportFeedError, used by JsonStoryCallback for the profile request.
     */
    private fun reportProfileError(url: String) {
        listener?.onError(url, "")
    }

    /**
     * Handles the reply to fetchViaApi: finds embedded item data in the page body by one of two
     * patterns, falls back to parsing the HTML itself, and reports items or an error straight to
     * the listener. url is the link as the caller gave it, before fetchViaApi cleaned it.
     */
    class HtmlStoryCallback(private val url: String) : HttpClient.Callback {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.reportFeedError(url)
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            var list: List<InsItem>? = null
            if (body != null) {
                val matcher = Pattern.compile(StringDecoder.decode("", "")).matcher(body)
                // First pattern: a match carries the data between a fixed prefix and suffix; when
                // the cut-out part is empty or equals a marker value, the HTML parser is used
                // instead.
                if (matcher.find()) {
                    val group = matcher.group()
                    // strip the fixed prefix and suffix around the embedded data
                    val data = group.substring(38, group.length - 11)
                    if (!TextUtils.isEmpty(data) && data != StringDecoder.decode("", "")) {
                        list = InstaParser.parseGqlItems(data, url)
                    } else {
                        list = InstaParser.parseHtmlItems(body, url)
                    }
                } else {
                    // Second pattern, tried only when the first finds nothing; any exception here
                    // is printed and leaves list null, which ends in reportFeedError.
                    try {
                        val jsonMatcher = Pattern.compile(StringDecoder.decode("", "")).matcher(body)
                        if (jsonMatcher.find()) {
                            val group = jsonMatcher.group()
                            // Removes every occurrence of a marker from the match before the end
                            // trimming below.
                            val quoted = group.replace(StringDecoder.decode("", ""), "")
                            // drop the surrounding quotes before unescaping
                            val escaped = quoted.substring(1, quoted.length - 1)
                            // unescapeJava turns Java-style escapes, such as a backslash before a
                            // quote, back into plain characters so the embedded string becomes
                            // JSON text the parser can read.
                            val json = StringEscapeUtils.unescapeJava(escaped)
                            WebStoryLoader.tag
                            StringDecoder.decode("", "") + json
                            list = InstaParser.parseEmbedItems(json, url)
                        } else {
                            list = InstaParser.parseHtmlItems(body, url)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The owner is parsed from every non-null body, even when no items were found, and
                // kept in currentOwner for fetchWithAuth and later parsers such as
                // JsonStoryCallback.
                WebStoryLoader.currentOwner = InstaParser.parseOwner(body)
            }
            // Only a non-empty list counts as success; null, empty or a caught exception all lead
            // to reportFeedError.
            if (list != null && list.size > 0) {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                // Parsing is cleared before the listener runs, so a load started from inside
                // onItems is not refused by alreadyBusy.
                InSaver.instance.parsing = false
                val callback = loader.listener
                callback?.onItems(list, url, StringDecoder.decode("", ""))
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.reportFeedError(url)
            }
        }
    }

    /**
     * Stores items parsed by IgDownloaderParser in cachedItems, labelled with
     * RequestKind.className, for UrlFetchThread to deliver; it does not call the listener on
     * success. Every outcome clears pending, and a failure, null body or empty list also reports
     * an error.
     */
    class ApiHtmlCallback(private val url: String) : HttpClient.Callback {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.pending = false
            val callback = loader.listener
            callback?.onError(url, "")
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            val loaded: Boolean
            if (body != null) {
                val list = IgDownloaderParser.parseItems(body, url)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.currentTag = RequestKind.className
                    loader.cachedItems = list
                    loader.pending = false
                    loaded = true
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.pending = false
                    loaded = false
                }
            } else {
                loaded = false
            }
            if (!loaded) {
                val loader = WebStoryLoader
                loader.pending = false
                val callback = loader.listener
                callback?.onError(url, "")
            }
        }
    }

    /**
     * Reply to fetchPostPage: stores SnapInstaParser items in cachedItems under
     * RequestParams.className and clears fetchingFeed on every path so TokenFetchThread stops
     * waiting; failures report nothing and leave the fallback to the thread.
     */
    class ApiStoryCallback(private val url: String) : HttpClient.Callback {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.fetchingFeed = false
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            if (body != null) {
                val list = SnapInstaParser.parseItems(body, url)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.currentTag = RequestParams.className
                    loader.cachedItems = list
                    loader.fetchingFeed = false
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.fetchingFeed = false
                }
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.fetchingFeed = false
            }
        }
    }

    /**
     * Reply to fetchWithToken, which passes the link as instagramId and the short code as
     * endCursor; found items go to cachedItems under the WebHeaders class name, and busy is
     * cleared on every path.
     */
    class OwnerStoryCallback(
        private val owner: InsOwner,
        private val instagramId: String,
        private val endCursor: String
    ) : HttpClient.Callback {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.busy = false
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            if (body != null) {
                val list = InsHtmlParser.parsePostItems(body, owner, instagramId, endCursor)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.currentTag = WebHeaders.getClassName()
                    loader.cachedItems = list
                    loader.busy = false
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.busy = false
                }
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.busy = false
            }
        }
    }

    /**
     * Reply to fetchPending: parses owner items using currentOwner and delivers them straight to
     * the listener, clearing parsing only after onItems returns; a failure, null body or empty
     * list goes to reportProfileError.
     */
    class JsonStoryCallback(private val url: String) : HttpClient.Callback {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.reportProfileError(url)
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            val list: List<InsItem>?
            if (body != null) {
                list = InsHtmlParser.parseOwnerItems(body, url, currentOwner)
            } else {
                list = null
            }
            if (list != null && list.size > 0) {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                val callback = loader.listener
                callback?.onItems(list, url, StringDecoder.decode("", ""))
                InSaver.instance.parsing = false
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.reportProfileError(url)
            }
        }
    }



    /**
     * Owner parsed by HtmlStoryCallback and reset to null by startStory; when it is present,
     * fetchWithAuth sends the owner request.
     */
    var currentOwner: InsOwner? = null
    /**
     * Source label sent with cached items; each callback that fills cachedItems sets it to its own
     * class name.
     */
    var currentTag: String = ""
    /**
     * Receiver of items and errors; set only by startStory, so loadStories reports to whatever
     * listener the last startStory installed.
     */
    var listener: ResultListener? = null
        private set
    /**
     * True while the token requests run: set by fetchWithAuth and fetchItemsByKey, cleared by
     * OwnerStoryCallback, SyncCallback, KeyItemsCallback or when fetchWithAuth has nothing to
     * send. TokenFetchThread waits on it. setBusy changes InSaver.instance.parsing, not this
     * field.
     */
    var busy: Boolean = false
    /**
     * Set by fetchPostPage and cleared by ApiStoryCallback; TokenFetchThread waits on it together
     * with busy.
     */
    var fetchingFeed: Boolean = false
    /**
     * Set by fetchPending and cleared by ApiHtmlCallback; UrlFetchThread waits on it together with
     * runStartFetch.
     */
    var pending: Boolean = false
    val className: String = WebStoryLoader::class.java.simpleName
    /**
     * Set by fetchStoryDetail and cleared by resetFlags.
     */
    var runStartFetch: Boolean = false
    /**
     * One bridge instance, created on first use, registered by loadWebView and called from page
     * script through processHTML.
     */
    val jsBridge: JsBridge by lazy { JsBridge() }

    /**
     * The auto-play setting picks the route: one direct request in fetchViaApi, or the parallel
     * requests watched by TokenFetchThread.
     */
    fun fetchStory(url: String) {
        if (InSaver.instance.isAutoPlay) {
            fetchViaApi(url)
        } else {
            startFetchThread(url)
        }
    }
    /**
     * Time in milliseconds of the last load by ProgressClient; because it starts at 0, the first
     * completed page always passes the 1000 ms check.
     */
    var timestamp: Long = 0

    /**
     * Sends one GET for the cleaned link with the feed headers; HtmlStoryCallback receives the
     * original url, so results are reported under the link as given.
     */
    private fun fetchViaApi(url: String) {
        var myUrl = url
        // Strip the query part and the trailing separator before building the request URL
        if (myUrl.contains(StringDecoder.decode("", "")))
            myUrl = myUrl.split(StringDecoder.decode("", ""))[0]
        if (myUrl.endsWith(StringDecoder.decode("", "")))
            // Because the link ends with the separator, lastIndexOf points at that final
            // occurrence, so exactly one trailing separator is removed.
            myUrl = myUrl.substring(
                0, myUrl.lastIndexOf(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            )
        myUrl = ApiEndpoints.ensureVersionSuffix(myUrl)
        HttpClient.instance.getAsync(
            myUrl,
            ApiEndpoints.getFeedHeaders(),
            HtmlStoryCallback(url)
        )
    }

    /**
     * Resets the shared results, owner and wait flags before each load so nothing left from an
     * earlier link is delivered. It then uses the WebView route when InSaver holds an account and
     * fetchStory otherwise.
     */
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

    /**
     * Cleans the link the same way as fetchViaApi, takes its last path segment as the short code
     * and requests the schema URL built from it; ItemsCallback reports under the original link.
     */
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
            // If the separator is missing, lastIndexOf gives -1 and the +1 makes the start 0, so
            // the whole cleaned link becomes the short code.
            shortCode = it.substring(it.lastIndexOf(StringDecoder.decode("", "")) + 1)
        }

        var url = ConfigEndpoints.buildSchemaUrl(shortCode)
        val params = ConfigEndpoints.buildConfigMap()
        HttpClient.instance.getAsync(
            url,
            params,
            ItemsCallback(link)
        )
    }

    /**
     * Looks up a media id found by RedirectCallback; url is the link the results are reported
     * under.
     */
    private fun fetchMediaList(mediaId: String, url: String) {
        val apiUrl = ApiEndpoints.appendQuery(mediaId)
        val params = ApiEndpoints.getMobileHeaders(true)
        HttpClient.instance.getAsync(
            apiUrl,
            params,
            MediaListCallback(url)
        )
    }

    /**
     * The requests are sent before thread.start so their flags are already raised when the thread
     * first looks, since each request method sets its flag synchronously before sending. With both
     * settings off, no flag is raised and the thread moves at once to startUrlFetch.
     */
    private fun startFetchThread(s: String) {
        val thread = TokenFetchThread().apply { url = s }
        if (InSaver.instance.isInterstitialEnabled)
            fetchPostPage(s)
        if (InSaver.instance.isHistoryEnabled)
            fetchWithAuth(s)
        thread.start()
    }

    /**
     * Polls fetchingFeed and busy on its own thread until it has delivered cached items or handed
     * over to UrlFetchThread.
     */
    private class TokenFetchThread : Thread() {

        var url: String = ""
        private var flag: Boolean = false

        override fun run() {

            super.run()
            // Wait for the running requests; fall back to the URL fetch once none is running
            while (!flag) {
                // Cached items are checked only while a flag is raised; with both flags down, the
                // thread goes to startUrlFetch.
                if (fetchingFeed || busy) {
                    try {
                        if (cachedItems != null) {
                            InSaver.instance.parsing = false
                            if (listener != null) {
                                // The listener gets the copy made by SerialCopy.deepCopy, not the
                                // cached list itself.
                                val cachedItems1: MutableList<InsItem> =
                                    SerialCopy.deepCopy(cachedItems)
                                listener!!.onItems(cachedItems1, url, currentTag)
                            }
                            flag = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        flag = true
                        InSaver.instance.parsing = false
                        startUrlFetch(url)
                    }
                } else {
                    flag = true
                    InSaver.instance.parsing = false
                    startUrlFetch(url)
                }
            }
        }
    }

    /**
     * Second stage, started by startUrlFetch: waits on pending and runStartFetch in the same way,
     * then tries fetchConfigStory or gives up with an error.
     */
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
                            InSaver.instance.parsing = false
                            if (listener != null) {
                                val cachedItems1: MutableList<InsItem> =
                                    SerialCopy.deepCopy(cachedItems)
                                listener!!.onItems(cachedItems1, url, currentTag)
                            }
                            flag = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        InSaver.instance.parsing = false
                    }
                } else {
                    // With no request running, the splash setting decides between one last config
                    // request and an error with parsing cleared.
                    if (InSaver.instance.isSplashAdEnabled) {
                        fetchConfigStory(url)
                    } else {
                        InSaver.instance.parsing = false
                        listener?.onError(url)
                    }
                    flag = true
                }
            }
        }
    }

    /**
     * fetchingFeed is raised before the POST so TokenFetchThread waits for ApiStoryCallback.
     */
    private fun fetchPostPage(url: String) {


        fetchingFeed = true

        HttpClient.instance.postAsync(
            WebHeaders.mobilePath,
            WebHeaders.getPageHeaders(url),
            WebHeaders.headers,
            ApiStoryCallback(url)
        )


    }

    /**
     * Without a stored token it first gets one through fetchItemsByKey, whose callback calls back
     * here; that second call has a token and so cannot loop back. With a token it raises busy and
     * sends the owner request when currentOwner is known, the plain token request in strong parse
     * mode 1, or nothing.
     */
    private fun fetchWithAuth(url: String) {
        if (TextUtils.isEmpty(InSaver.instance.token)) {
            fetchItemsByKey(url)
            return
        }
        busy = true
        if (currentOwner != null)
            // run is inline, so the return inside it leaves fetchWithAuth itself and skips the
            // mode check below.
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
                // The short code is the text after the last separator of the cleaned link, as in
                // fetchConfigStory.
                val shortCode = mUrl.substring(mUrl.lastIndexOf(StringDecoder.decode("", "")) + 1)
                fetchWithToken(url, currentOwner!!, shortCode)
                return
            }
        if (InSaver.instance.strongParseMode == 1) {
            fetchSync(url)
        } else {
            // Nothing is sent in other modes, so busy is lowered again and TokenFetchThread is not
            // held up.
            busy = false
        }
    }

    /**
     * POST to the mode-one address with the link and token as parameters; the headers are built
     * from InSaver.instance.baseUrl, which KeyItemsCallback fills with the joined header values.
     */
    private fun fetchWithToken(url: String, owner: InsOwner, shortCode: String) {
        val apiUrl = RequestParams.modeOneKey
        val filters = RequestParams.buildOptionalParams(
            url,
            InSaver.instance.token,
            2
        )
        val headerParams = RequestParams.buildParams(InSaver.instance.baseUrl, 2)
        HttpClient.instance.postAsync(
            apiUrl,
            filters,
            headerParams,
            OwnerStoryCallback(owner, url, shortCode)
        )
    }

    /**
     * Same request as fetchWithToken, used when no owner is known; SyncCallback caches the result
     * instead of OwnerStoryCallback.
     */
    private fun fetchSync(url: String) {

        val apiUrl = RequestParams.modeOneKey
        val filters = RequestParams.buildOptionalParams(
            url,
            InSaver.instance.token,
            2
        )
        val headerParams = RequestParams.buildParams(InSaver.instance.baseUrl, 2)

        HttpClient.instance.postAsync(
            apiUrl,
            filters,
            headerParams,
            SyncCallback(url)
        )
    }

    /**
     * Raises busy first so TokenFetchThread waits through both this request and the token request
     * that KeyItemsCallback may start.
     */
    private fun fetchItemsByKey(url: String) {
        busy = true

        val apiUrl = RequestParams.modeTwoKey
        val headerParams = RequestParams.buildParams("", 0)

        HttpClient.instance.getAsync(
            apiUrl,
            headerParams,
            KeyItemsCallback(url)
        )
    }

    /**
     * Object exposed to page JavaScript; the WebView calls its annotated method off the UI thread.
     */
    class JsBridge {

        /**
         * processHTML runs on a WebView background thread, so parsing and the WebView access in
         * parseHtml are posted to the UI thread, where WebView methods must be called.
         */
        @JavascriptInterface
        fun processHTML(html: String?, url: String) {

            ThreadUtils.runOnUiThread { parseHtml(html, url) }
        }

        companion object {
            /**
             * Takes the first of two patterns that matches the page HTML. A match with items is
             * delivered to the listener; every other case, including null or empty HTML or a match
             * without items, goes to fetchRedirect.
             */
            fun parseHtml(
                html: String?,
                url: String
            ) {

                // Removes the bridge registered by loadWebView before anything else is done.
                WebViewHolder.instance.createConfiguredWebView()
                    .removeJavascriptInterface(StringDecoder.decode("", ""))

                if (html != null && !TextUtils.isEmpty(html)) {

                    var myPattern: Pattern =
                        Pattern.compile(StringDecoder.decode("", ""))
                    var myMatcher: Matcher = myPattern.matcher(html)

                    if (myMatcher.find()) {

                        val jsonString = myMatcher.group()
                        // Two markers are removed from the match, then substring(1, length - 1)
                        // drops one character from each end; for a 10-character string, that keeps
                        // indices 1 to 8.
                        val parseStr = jsonString
                            .replace(StringDecoder.decode("", ""), "")
                            .replace(StringDecoder.decode("", ""), "")

                        val item = WebViewItemParser.parsePostJson(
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
                            InSaver.instance.parsing = false
                        } else {
                            className
                            StringDecoder.decode("", "")
                            fetchRedirect(url)
                        }
                        // The return keeps the second pattern from running once the first has
                        // matched, whatever the parse gave.
                        return
                    }

                    // Second pattern: the match goes to parseNoItemsJson after only the marker
                    // removal, without end trimming.
                    myPattern = Pattern.compile(StringDecoder.decode("", ""))
                    myMatcher = myPattern.matcher(html)

                    if (myMatcher.find()) {
                        val jsonString = myMatcher.group()

                        val parseStr = jsonString
                            .replace(StringDecoder.decode("", ""), "")
                            .replace(StringDecoder.decode("", ""), "")
                        val item = WebViewItemParser.parseNoItemsJson(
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
                            InSaver.instance.parsing = false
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
                // Reached when the HTML is null or empty or neither pattern matches.
                fetchRedirect(url)
            }
        }
    }

    /**
     * Fetches the link itself with mobile headers; RedirectCallback looks for a media id in the
     * reply and falls back to fetchFeed.
     */
    private fun fetchRedirect(url: String) {


        HttpClient.instance.getAsync(
            url,
            ApiEndpoints.getMobileHeaders(false),
            RedirectCallback(url)
        )


    }

    /**
     * Lowers all four wait flags; cachedItems and currentTag are left alone.
     */
    private fun resetFlags() {
        busy = false
        fetchingFeed = false
        runStartFetch = false
        pending = false
    }

    /**
     * Registers the bridge under its interface name, sets the page and progress clients, then
     * loads the link; ProgressClient keeps the link and uses it when loading completes.
     */
    private fun loadWebView(url: String) {
        WebViewHolder.instance.createConfiguredWebView()
            .addJavascriptInterface(jsBridge, StringDecoder.decode("", ""))
        WebViewHolder.instance.createConfiguredWebView().webViewClient = PageLoadClient()
        WebViewHolder.instance.createConfiguredWebView().webChromeClient = ProgressClient(url)
        WebViewHolder.instance.createConfiguredWebView().loadUrl(url)
    }

    /**
     * resetFlags runs before the new requests so flags left from the first stage cannot hold
     * UrlFetchThread; the requests raise pending and runStartFetch before thread.start, as in
     * startFetchThread.
     */
    private fun startUrlFetch(url: String) {
        val thread = UrlFetchThread().apply { this.url = url }

        resetFlags()
        if (InSaver.instance.isRewardEnabled)
            fetchPending(url)
        if (InSaver.instance.isPreloadEnabled)
            fetchStoryDetail(url)
        thread.start()
    }

    /**
     * runStartFetch is raised before the POST; StoryCallback receives the link in place of a
     * username.
     */
    private fun fetchStoryDetail(url: String) {
        runStartFetch = true

        HttpClient.instance.postAsync(
            ResourceEndpoints.rootUrl,
            ResourceEndpoints.buildDetailMap(url),
            ResourceEndpoints.buildResourceMap(true),
            StoryCallback(url)
        )
    }

    /**
     * pending is raised before the POST; JsonStoryCallback delivers the reply straight to the
     * listener.
     */
    private fun fetchPending(url: String) {
        pending = true

        HttpClient.instance.postAsync(
            RequestKind.rootUrl,
            RequestKind.detailMap(url),
            RequestKind.buildConfigMap(),
            JsonStoryCallback(url)
        )

    }

    private fun updateFlag(flag: Boolean) {
    }

    // The media info fetched by id after the redirect: delivers its items or reports that nothing was found
    class MediaListCallback(private val url: String) : HttpClient.ResultListener {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            InSaver.instance.parsing = false
            listener?.onError(url, "")
        }

        /**
         * Items parsed by InstaParser.parseInfoItems are sent under the ApiEndpoints class name;
         * parsing is cleared on every path before the listener runs.
         */
        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            val list = if (body != null) InstaParser.parseInfoItems(body, url) else null
            if (list != null && list.size > 0) {
                InSaver.instance.parsing = false
                listener?.onItems(list, url, ApiEndpoints.getClassName())
            } else {
                InSaver.instance.parsing = false
                listener?.onError(url, "")
            }
        }
    }

    // The token request without an owner: keeps its items for TokenFetchThread, then clears busy
    class SyncCallback(private val url: String) : HttpClient.ResultListener {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            busy = false
        }

        /**
         * Reads currentOwner as it is when the reply arrives; an empty list leaves cachedItems and
         * currentTag untouched.
         */
        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            if (body != null) {
                val list = InsHtmlParser.parseOwnerItems(body, url, currentOwner)
                if (list.size > 0) {
                    currentTag = RequestParams.className
                    cachedItems = list
                }
            }
            // busy is lowered on every path, so TokenFetchThread moves on once this request ends.
            busy = false
        }
    }

    // The page that gives the cookies and the token; with both, the token request runs again
    class KeyItemsCallback(private val url: String) : HttpClient.ResultListener {
        override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
            busy = false
        }

        override fun onSuccess(call: Call?, response: Response, body: String?) {
            // Collects every value of one response header; each value is cut at its first
            // separator and followed by a terminator, so two values give two cut parts, each with
            // its own terminator.
            val head = response.headers(StringDecoder.decode("", ""))
            val sb = StringBuilder()
            for (s in head) {
                sb.append(s.split(StringDecoder.decode("", ""))[0]).append(StringDecoder.decode("", ""))
            }
            // The joined text replaces InSaver.instance.baseUrl even when it is empty, as it is
            // when the header is absent.
            InSaver.instance.baseUrl = sb.toString()
            if (body != null) {
                InSaver.instance.token = InsHtmlParser.extractValueById(body)
            }
            // Both values must be present to retry fetchWithAuth; otherwise busy is lowered so
            // TokenFetchThread can move on.
            if (!TextUtils.isEmpty(InSaver.instance.baseUrl) && !TextUtils.isEmpty(InSaver.instance.token)) {
                fetchWithAuth(url)
            } else {
                busy = false
            }
        }
    }

    /**
     * Default base address for the username route; loadStories also copies it into
     * InSaver.instance.baseUrl when that is empty.
     */
    private var baseUrl = StringDecoder.decode(
        "528fe43e38a9cd3ae88271409eae7c80d7e99785bee08915c0a65fd875fb8417b0ba719f3f4c95ad0664689c846f3d24d937f12686a517e72a61da95a7f9ae20k7n+f0w==",
        "ImageApp",
    )
    /**
     * Set by alreadyBusy and used by setItems as the key reported to the listener; as a lateinit
     * property, reading it before any alreadyBusy call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userId: String

    @JvmName("updateBusy")
    fun setBusy(busy: Boolean) {
        InSaver.instance.parsing = busy
    }

    /**
     * Same clash avoidance as updateBusy, here with the setter of pending; only
     * InSaver.instance.parsing changes.
     */
    @JvmName("updatePending")
    fun setPending(pending: Boolean) {
        InSaver.instance.parsing = pending
    }

    /**
     * Also sets InSaver.instance.parsing; no property of this name exists, so no JvmName is
     * needed.
     */
    fun setStoryPending(pending: Boolean) {
        InSaver.instance.parsing = pending
    }

    /**
     * Rejects input shorter than three characters with an error, so a two-letter name fails at
     * once, and returns without doing anything if a load is already running. Otherwise it marks
     * the load, seeds the stored base address and token when no base address is stored, and
     * requests the stories page.
     */
    fun loadStories(input: String) {
        clearState()
        if (input.length < 3) {
            setPending(false)
            listener?.onError(input, "qq")
            return
        }
        if (alreadyBusy(input)) {
            return
        }

        if (TextUtils.isEmpty(InSaver.instance.baseUrl)) {
            InSaver.instance.baseUrl = baseUrl
            InSaver.instance.token = ""
        }
        // The object's own baseUrl is used here, not the stored one.
        loadFromUrl(baseUrl, input)
    }

    // True when a load is already running; otherwise marks one as running for [username]
    private fun alreadyBusy(username: String): Boolean {
        val b = InSaver.instance.parsing
        if (b) {
            return true
        }
        setBusy(true)
        this.userId = username
        return false
    }

    private fun clearState() {
    }

    /**
     * Appends a fixed path to the base and sends a GET whose reply StoryCallback parses for
     * username.
     */
    private fun loadFromUrl(baseUrl: String, username: String) {
        val url = baseUrl + StringDecoder.decode(
            "fb06f9501afaccca0954b13e2a1a77c82ed0e3db3eb1570b9195c",
            "ImageApp",
        )
        val target = TargetWrapper(url, StoryCallback(username))
        HttpClient.get(target)
    }

    /**
     * Starts only when alreadyBusy finds no load running; the reply goes to ItemsCallback.
     */
    private fun fetchFeed(username: String) {
        if (alreadyBusy(username)) {
            return
        }
        val url = baseUrl + ConfigEndpoints.feedParam

        val target = TargetWrapper(url, ItemsCallback(username))
        HttpClient.get(target)
    }

    /**
     * Fetches the base page only for its cookies and token, which CookieCallback handles.
     */
    private fun fetchCookies(username: String) {
        val url = baseUrl
        val target = TargetWrapper(url, CookieCallback(username))
        HttpClient.get(target)
    }

    /**
     * Parses the reply with HtmlPostParser and currentOwner; items are labelled
     * ResourceEndpoints.className and go out through setItems. No items, a null body or a failure
     * only clears parsing, without calling the listener.
     */
    class StoryCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            var hasItems = false
            if (body != null) {
                val items = HtmlPostParser.parseItems(
                    body,
                    currentOwner,
                    username,
                )
                hasItems = items.size > 0
                if (hasItems) {
                    clearState()
                    StringDecoder.decode("", "")
                    currentTag = ResourceEndpoints.className
                    setItems(items)
                }
            }
            if (!hasItems) {
                clearState()
                StringDecoder.decode("", "")
                setStoryPending(false)
            }
        }

        override fun onFailure2(
            call: Call,
            exception: Exception,
            response: Response?,
        ) {
            clearState()
            StringDecoder.decode("", "")
            setStoryPending(false)
        }
    }

    /**
     * Same shape as StoryCallback, but parses owner items; parsing is cleared on every path, and
     * with items setItems has already cleared it before setBusy(false) repeats it.
     */
    class HtmlCallback(private val username: String) : HttpClient.ResultListener {
        override fun onFailure2(
            call: Call,
            exception: Exception,
            response: Response?,
        ) {
            clearState()
            StringDecoder.decode("", "")
            setBusy(false)
        }

        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (body != null) {
                val items = InsHtmlParser.parseOwnerItems(
                    body,
                    username,
                    currentOwner,
                )
                if (items.size > 0) {
                    clearState()
                    StringDecoder.decode("", "")
                    currentTag = RequestParams.className
                    setItems(items)
                    setBusy(false)
                } else {
                    clearState()
                    StringDecoder.decode("", "")
                    setBusy(false)
                }
            } else {
                clearState()
                StringDecoder.decode("", "")
                setBusy(false)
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
            clearState()
            StringDecoder.decode("", "")
        }
    }

    /**
     * Clears parsing first, then reports the copy from SerialCopy.deepCopy under userId with the
     * current source label.
     */
    private fun setItems(items: List<InsItem>) {
        InSaver.instance.parsing = false
        listener?.onItems(SerialCopy.deepCopy(items), userId, currentTag)
    }

    /**
     * When loading reaches 100, loads a URL built from two fixed parts around the link passed as
     * username, at most once per 1000 ms. For example, completions at 5000 ms and 5600 ms load it
     * only for the first, since 600 is not over 1000.
     */
    class ProgressClient(private val username: String) : WebChromeClient() {
        override fun onProgressChanged(
            view: WebView?,
            newProgress: Int,
        ) {
            super.onProgressChanged(view, newProgress)
            clearState()
            StringDecoder.decode("", "") + newProgress
            if (newProgress == 100) {
                val now = System.currentTimeMillis()
                if (now - timestamp > 1000) {
                    timestamp = now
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

    /**
     * Reply to fetchConfigStory or fetchFeed: parses with InsParser and delivers a copy under
     * ConfigEndpoints.className; a null body, empty list or failure clears parsing through
     * setPending(false) and sends an error.
     */
    class ItemsCallback(private val username: String) : HttpClient.ResultListener {
        override fun onSuccess(
            call: Call,
            response: Response,
            body: String?,
        ) {
            if (body != null) {
                val items = InsParser.parseItems(
                    body,
                    username,
                )
                if (items.size > 0) {
                    clearState()
                    StringDecoder.decode("", "")
                    InSaver.instance.parsing = false
                    listener?.onItems(
                        SerialCopy.deepCopy(items),
                        username,
                        ConfigEndpoints.className,
                    )
                    return
                }
                clearState()
                StringDecoder.decode("", "")
                setPending(false)
                listener?.onError(username, "")
                return
            }
            clearState()
            StringDecoder.decode("", "")
            setPending(false)
            listener?.onError(username, "")
        }

        override fun onFailure2(
            call: Call,
            exception: Exception,
            response: Response?,
        ) {
            clearState()
            StringDecoder.decode("", "")
            setPending(false)
            listener?.onError(username, "")
        }
    }

    /**
     * Reply to fetchCookies: stores the joined header values as the base address and the token
     * from the body, then continues with startLoad when both are present or clears parsing
     * otherwise.
     */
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
            // Same joining as KeyItemsCallback: each header value is cut at its first separator
            // and followed by a terminator.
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
            InSaver.instance.baseUrl = base
            clearState()
            StringDecoder.decode("", "")
            if (body != null) {
                val token = InsHtmlParser.extractValueById(body)
                InSaver.instance.token = token
                clearState()
                StringDecoder.decode("", "")
            }
            if (!TextUtils.isEmpty(InSaver.instance.baseUrl) &&
                !TextUtils.isEmpty(InSaver.instance.token)
            ) {
                // baseUrl is non-empty here, so startLoad goes to fetchFeed and does not call
                // fetchCookies again.
                startLoad(username)
            } else {
                setBusy(false)
            }
        }

        override fun onFailure2(
            call: Call,
            exception: Exception,
            response: Response?,
        ) {
            clearState()
            StringDecoder.decode("", "")
            setBusy(false)
        }
    }

    /**
     * Reply to fetchRedirect: a media id found in the page goes to fetchMediaList; no match, a
     * null body or a failure falls back to fetchFeed.
     */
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
                    // Regex replace removes every match of the pattern, leaving the media id
                    // passed on below.
                    val stripped = prefix.replace(
                        Regex(
                            StringDecoder.decode(
                                "",
                                "",
                            ),
                        ),
                        "",
                    )
                    fetchMediaList(
                        stripped,
                        username,
                    )
                    return
                }
                clearState()
                StringDecoder.decode("", "")
                fetchFeed(username)
                return
            }
            clearState()
            StringDecoder.decode("", "")
            fetchFeed(username)
        }

        override fun onFailure2(
            call: Call,
            exception: Exception,
            response: Response?,
        ) {
            clearState()
            StringDecoder.decode("", "")
            fetchFeed(username)
        }
    }

    /**
     * Fetches cookies first when no base address is stored, otherwise goes straight to fetchFeed.
     */
    private fun startLoad(username: String) {
        if (TextUtils.isEmpty(InSaver.instance.baseUrl)) {
            fetchCookies(username)
            return
        }
        fetchFeed(username)
    }
}
