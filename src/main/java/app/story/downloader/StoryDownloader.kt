/*
 * Gathers a list of InsItem for one target from several remote sources and hands the first
 * non-empty result to a ResultListener. A session begins in startSession. With a stored account, a
 * signed request is tried first, and an empty or failed reply passes control to startTask.
 * startTask fires the first group of asynchronous requests, chosen by InSaver switches, and starts
 * a polling thread. If that group ends without items, startTagTask fires a second group under
 * another polling thread, which reports onError when it also finds nothing. Requests and pollers
 * share state only through this singleton's volatile busy flags, currentTag and fetchedItems.
 */
package app.story.downloader

import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.ThreadUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import okhttp3.Call
import okhttp3.Response
import app.parser.HtmlPostParser
import app.parser.IgDownloaderParser
import app.parser.InsHtmlParser
import app.parser.InstaParser
import app.parser.StoryParser
import app.parser.SuperSaveParser
import app.parser.WatchStoriesParser
import app.strings.ApiEndpoints
import app.strings.KeyConfig
import app.strings.LocaleConfig
import app.strings.RequestParams
import app.strings.ResourceEndpoints
import app.strings.ServiceEndpoints
import app.strings.StringDecoder
import app.strings.WebHeaders
import app.util.HttpClient
import app.util.SerialCopy

object StoryDownloader {
    private val TAG: String? = javaClass.simpleName
    /**
     * Set only by startSession. Every delivery, from the signed path and from both polling
     * threads, goes through this listener, and nothing is delivered while it is null.
     */
    var callback: ResultListener? = null
        private set
    /**
     * Each request method raises its busy flag synchronously, before the HTTP call is queued, and
     * its callback lowers it; the pollers treat a raised flag as a source still running.
     * storiesBusy, highlightBusy, tagBusy and loading belong to the first group; feedBusy and
     * userBusy belong to the second.
     */
    @Volatile var storiesBusy = false
    @Volatile var highlightBusy = false
    @Volatile var feedBusy = false
    @Volatile var userBusy = false
    @Volatile var tagBusy = false
    @Volatile var loading = false
    private val jsBridgeLazy = lazy { JsBridge() }
    /**
     * Label of the source that stored fetchedItems. Each source writes it just before
     * fetchedItems, so the pollers can pass it on together with the items.
     */
    @Volatile var currentTag = ""
    /**
     * Null means no source has produced items yet. The first non-null value a polling thread sees
     * is delivered, and only as a SerialCopy deep copy.
     */
    @Volatile var fetchedItems: List<InsItem>? = null
    /**
     * Owner read by startTask and startTagTask. resetFlags blanks it, so it must be assigned after
     * resetFlags, which is why startSession sets it last.
     */
    private var currentOwner = InsOwner("", "", "", "", "")

    /**
     * Clears the result and flags of any earlier session before choosing a path, so this session's
     * poller cannot pick up an old fetchedItems. Example: with InSaver.instance.account set, the
     * signed request runs first, and startTask runs only if that request returns no items or
     * fails; with no account, startTask runs at once.
     */
    fun startSession(owner: InsOwner, target: String, listener: ResultListener) {
        callback = listener
        currentTag = ""
        fetchedItems = null
        resetFlags()
        currentOwner = owner
        val account = InSaver.instance.account
        if (account != null) {
            downloadCurrent(target)
        } else {
            startTask(target)
        }
    }

    fun downloadCurrent(target: String) {
        downloadSigned(currentOwner, target)
    }

    /**
     * Sends the cookie headers to a path built from owner.id. This path touches no busy flag and
     * no fetchedItems; it calls the listener directly and clears InSaver.parsing itself.
     */
    fun downloadSigned(owner: InsOwner, target: String) {
        val headers = ApiEndpoints.getCookieHeaders(true)
        HttpClient.getInstance().getAsync(ApiEndpoints.signPath(owner.id), headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { InstaParser.parseHighlightItems(it, target) }
                // An empty list is treated the same as a missing body or a failed request: each of
                // them falls back to startTask.
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    callback?.onItems(items, target, ApiEndpoints.getClassName())
                    InSaver.instance.parsing = false
                } else {
                    StringDecoder.decode("", "")
                    startTask(target)
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                startTask(target)
            }
        })
    }

    /**
     * Each InSaver switch enables one first-group source, and several may run at once. The thread
     * starts only after every enabled request has raised its flag, so its first check sees them
     * running. If no switch is on, the thread finds no flag and no items and goes straight to
     * startTagTask.
     */
    private fun startTask(target: String) {
        val thread = DownloadThread()
        thread.target = target
        val saver = InSaver.instance
        if (saver.isVibrate) {
            downloadPosts(currentOwner, target)
        }
        if (saver.isHapticsEnabled) {
            downloadStories(currentOwner, target)
        }
        if (saver.isLoopEnabled) {
            downloadTag(currentOwner, target)
        }
        if (saver.isNativeAdEnabled) {
            downloadHighlights(currentOwner, target)
        }
        thread.start()
    }

    /**
     * Runs on DownloadThread. resetFlags also blanks currentOwner, so the owner is saved and
     * restored around it; the second-group requests then read the restored owner.
     */
    private fun startTagTask(target: String) {
        val thread = RetryThread()
        thread.target = target
        val owner = currentOwner
        resetFlags()
        currentOwner = owner
        val saver = InSaver.instance
        if (saver.isOfflineMode) {
            downloadFeed(currentOwner, target)
        }
        if (saver.isSubtitlesEnabled) {
            downloadResource(currentOwner, target)
        }
        thread.start()
    }

    /**
     * Without a saved token, downloadAnonymous runs first to obtain baseUrl and token and then
     * calls back into this method. storiesBusy stays raised across that round trip because
     * downloadAnonymous raises it first.
     */
    private fun downloadStories(item: InsOwner, target: String) {
        val saver = InSaver.instance
        if (TextUtils.isEmpty(saver.token)) {
            downloadAnonymous(item, target)
            return
        }
        storiesBusy = true
        val url = RequestParams.modeOneKey
        val params = RequestParams.buildOptionalParams(target, saver.token, 0)
        val headers = RequestParams.buildParams(saver.baseUrl, 0)
        HttpClient.getInstance().postAsync(url, params, headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { InsHtmlParser.parsePostItems(it, item, target, "") }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = RequestParams.className
                    fetchedItems = items
                    storiesBusy = false
                } else {
                    StringDecoder.decode("", "")
                    storiesBusy = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                storiesBusy = false
            }
        })
    }

    /**
     * Raises storiesBusy for the whole exchange and sends a GET with no base URL in its headers.
     * It saves what it collects into InSaver.baseUrl and InSaver.token.
     */
    fun downloadAnonymous(item: InsOwner, target: String) {
        storiesBusy = true
        val url = RequestParams.modeTwoKey
        val headers = RequestParams.buildParams("", 0)
        HttpClient.getInstance().getAsync(url, headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                if (response != null) {
                    // Keeps the first segment of every matching response header, then stores it with the page token
                    val head = response.headers(StringDecoder.decode("", ""))
                    val sb = StringBuilder()
                    for (s in head) {
                        sb.append(s.split(StringDecoder.decode("", "")).get(0)).append(StringDecoder.decode("", ""))
                    }
                    val saver = InSaver.instance
                    saver.baseUrl = sb.toString()
                    StringDecoder.decode("", "")
                    if (body != null) {
                        saver.token = InsHtmlParser.extractValueById(body)
                        StringDecoder.decode("", "")
                    }
                    // The retry requires both values. A non-empty token sends downloadStories down
                    // its request branch, so the call cannot loop back here.
                    if (!TextUtils.isEmpty(saver.baseUrl) && !TextUtils.isEmpty(saver.token)) {
                        downloadStories(item, target)
                    } else {
                        storiesBusy = false
                    }
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                storiesBusy = false
            }
        })
    }

    /**
     * First-group source keyed on item.userName rather than id; its progress is tracked by
     * highlightBusy.
     */
    fun downloadHighlights(item: InsOwner, target: String) {
        highlightBusy = true
        val url = ServiceEndpoints.secondaryUrl(item.userName)
        val params = ServiceEndpoints.buildUrlMap(item.userName)
        HttpClient.getInstance().getAsync(url, params, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { WatchStoriesParser.parseItems(it, item, target) }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = ServiceEndpoints.className
                    fetchedItems = items
                    highlightBusy = false
                } else {
                    StringDecoder.decode("", "")
                    highlightBusy = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                highlightBusy = false
            }
        })
    }

    /**
     * Second-group source keyed on target. The owner is used only afterwards, to stamp profileUrl
     * and userName onto each parsed item.
     */
    fun downloadFeed(item: InsOwner, target: String) {
        feedBusy = true
        val url = WebHeaders.mobilePath
        val params = WebHeaders.getPageHeaders(target)
        val headers = WebHeaders.headers
        HttpClient.getInstance().postAsync(url, params, headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { IgDownloaderParser.parseItems(it, target) }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = WebHeaders.getClassName()
                    // Items keep the parser's values when the owner has no profileUrl; otherwise
                    // both fields are overwritten. Example: an owner with a blank userName but a
                    // set profileUrl blanks the userName of every item.
                    if (!TextUtils.isEmpty(item.profileUrl)) {
                        for (insItem in items) {
                            insItem.profileUrl = item.profileUrl
                            insItem.userName = item.userName
                        }
                    }
                    // RetryThread sees a non-null fetchedItems and delivers, so from here feedBusy
                    // no longer decides the outcome.
                    fetchedItems = items
                } else {
                    StringDecoder.decode("", "")
                    feedBusy = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                feedBusy = false
            }
        })
    }

    /**
     * Second-group source that sends target through buildDetailMap and parses the reply with the
     * owner. Its progress is tracked by userBusy, which RetryThread watches.
     */
    fun downloadResource(owner: InsOwner, target: String) {
        userBusy = true
        val url = ResourceEndpoints.rootUrl
        val params = ResourceEndpoints.buildDetailMap(target)
        val headers = ResourceEndpoints.buildResourceMap()
        HttpClient.getInstance().postAsync(url, params, headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { HtmlPostParser.parseItems(it, owner, target) }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = ResourceEndpoints.className
                    fetchedItems = items
                } else {
                    StringDecoder.decode("", "")
                    userBusy = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                userBusy = false
            }
        })
    }

    /**
     * First-group source keyed on item.id; its progress is tracked by tagBusy.
     */
    fun downloadTag(item: InsOwner, target: String) {
        tagBusy = true
        val url = KeyConfig.prefixWithModeOne(item.id)
        val params = KeyConfig.buildDefaults()
        HttpClient.getInstance().getAsync(url, params, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { SuperSaveParser.parseSuperSaveItems(it, item, target) }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = KeyConfig.className
                    fetchedItems = items
                    tagBusy = false
                } else {
                    StringDecoder.decode("", "")
                    tagBusy = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                tagBusy = false
            }
        })
    }

    /**
     * First-group source keyed on item.id. Its progress is tracked by the flag named loading,
     * which DownloadThread checks along with the other three.
     */
    fun downloadPosts(item: InsOwner, target: String) {
        loading = true
        val url = LocaleConfig.withKeyPrefix(item.id)
        val headers = LocaleConfig.getExtendedHeaders()
        HttpClient.getInstance().getAsync(url, headers, object : HttpClient.ResponseCallback {
            override fun onSuccess(call: Call?, response: Response?, body: String?) {
                val items = body?.let { StoryParser.parseStories(it, item, target) }
                if (items != null && items.size > 0) {
                    StringDecoder.decode("", "")
                    currentTag = LocaleConfig.className
                    fetchedItems = items
                    loading = false
                } else {
                    StringDecoder.decode("", "")
                    loading = false
                }
            }

            override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                StringDecoder.decode("", "")
                loading = false
            }
        })
    }

    /**
     * Lowers all six busy flags and blanks the owner, but leaves fetchedItems and currentTag
     * untouched. Callers that need a clean result clear those separately, as startSession does.
     */
    fun resetFlags() {
        loading = false
        storiesBusy = false
        tagBusy = false
        highlightBusy = false
        feedBusy = false
        userBusy = false
        currentOwner = InsOwner("", "", "", "", "")
    }

    // Waits for the first group of sources; delivers their items or falls back to the second group
    private class DownloadThread : Thread() {
        /**
         * Set once the thread has delivered or handed off; until then the loop polls continuously.
         */
        private var done = false
        /**
         * Must be set before start(), because it is read only inside run.
         */
        var target = ""
        override fun run() {
            super.run()
            while (!done) {
                // The flags are read before the items: a source stores its items before it clears its flag.
                if (loading || storiesBusy || tagBusy || highlightBusy || fetchedItems != null) {
                    try {
                        // While a flag is up but no items exist, this branch does nothing and the
                        // loop checks again.
                        if (fetchedItems != null) {
                            InSaver.instance.parsing = false
                            // The listener gets the deep copy, so later writes to fetchedItems by
                            // slower sources do not change the delivered list. A failure while
                            // copying or inside onItems is caught below.
                            callback?.onItems(SerialCopy.deepCopy(fetchedItems), target, currentTag)
                            done = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An exception from the copy or from the listener passes the target to the
                        // second group instead of ending the session.
                        startTagTask(target)
                        done = true
                    }
                } else {
                    // Reached once every first-group flag is down and there are no items, which
                    // includes the case where no first-group source was enabled.
                    startTagTask(target)
                    done = true
                }
            }
        }
    }

    // Waits for the second group of sources; delivers their items or reports that nothing was found
    private class RetryThread : Thread() {
        private var done = false
        var target = ""
        override fun run() {
            super.run()
            while (!done) {
                // startTagTask lowered every flag before this thread began, so only the two
                // second-group flags matter here.
                if (feedBusy || userBusy || fetchedItems != null) {
                    try {
                        if (fetchedItems != null) {
                            InSaver.instance.parsing = false
                            callback?.onItems(SerialCopy.deepCopy(fetchedItems), target, currentTag)
                            done = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        InSaver.instance.parsing = false
                        // Unlike DownloadThread, a failure here ends the session with onError,
                        // because no further group remains to try.
                        callback?.onError(target)
                        done = true
                    }
                } else {
                    // Both paths to onError clear InSaver.parsing first, as the delivery path
                    // does.
                    InSaver.instance.parsing = false
                    callback?.onError(target)
                    done = true
                }
            }
        }
    }

    private class JsBridge {
        private fun handleHtml(html: String?) {
            // Null and empty HTML are dropped before any decoding.
            if (html == null || TextUtils.isEmpty(html)) return
            StringDecoder.decode("", "")
        }

        @JavascriptInterface
        fun processHTML(html: String?, sourceUrl: String) {
            ThreadUtils.runOnUiThread { handleHtml(html) }
        }
    }
}
