/*
 * Resolves a user name and link into a list of InsItem by querying several remote sources, then
 * reports the result through a ResultListener. A session start resets the shared state. It then
 * either tries the account-backed search request or goes straight to downloadAll, which launches
 * each enabled source request and a polling thread. Each source raises its running flag before its
 * request; on a non-empty parse it stores its list in items and its tag in currentTag, then clears
 * the flag. The poller delivers the first list it sees; if all flags clear with items still null,
 * startTask runs the story request under a second poller.
 */
package app.story.downloader

import android.text.TextUtils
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
import app.strings.ServiceEndpoints
import app.strings.StringDecoder
import app.strings.WebHeaders
import app.util.HttpClient
import app.util.SerialCopy
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import okhttp3.Call
import okhttp3.Response

/**
 * There is one instance, so starting a new session overwrites listener, items and currentOwner,
 * which callbacks of requests still in flight from an earlier session also write.
 */
object MediaDownloader {
    private val TAG: String = MediaDownloader::class.java.simpleName

    /**
     * Shared result slot written by whichever source parses a non-empty list. A later writer
     * replaces an earlier one, so a poller delivers whatever list it holds when it first finds it
     * non-null; null means nothing found yet.
     */
    @Volatile var items: List<InsItem>? = null
    /**
     * Only the two session start methods set this. The pollers call it from their own background
     * thread, not the thread that started the session.
     */
    var listener: ResultListener? = null
        private set
    /**
     * Owner attached to parsed items: startSession fills it with empty strings, startOwnerSession
     * with the caller's owner.
     */
    private var currentOwner: InsOwner = InsOwner("", "", "", "", "")

    /**
     * One flag per source request, and a poller treats a source as finished once its flag is
     * false. Only TokenDownloadThread reads storiesRunning; only ListDownloadThread reads the
     * other four.
     */
    @Volatile var storiesRunning = false
    @Volatile var highlightsRunning = false
    @Volatile var postsRunning = false
    @Volatile var reelsRunning = false
    @Volatile var feedRunning = false
    /**
     * Tag of the source whose list was last stored in items, passed to onItems together with that
     * list.
     */
    @Volatile var currentTag = ""

    /**
     * Clears the previous session's result before any request starts, so a new poller cannot
     * deliver a stale list.
     */
    fun startSession(userName: String, link: String, listener: ResultListener) {
        this.listener = listener
        currentTag = ""
        items = null
        currentOwner = InsOwner("", "", "", "", "")
        resetFlags()

        // With an account, the single search request is tried first, and downloadAll runs only if
        // it fails or finds nothing.
        if (InSaver.getInstance().account != null) {
            downloadStoryMedia(userName, link)
        } else {
            downloadAll(userName, link)
        }
    }

    /**
     * Same flow as startSession, but sources that take an owner attach this one to their items.
     */
    fun startOwnerSession(owner: InsOwner, userName: String, link: String, listener: ResultListener) {
        this.listener = listener
        currentTag = ""
        items = null
        currentOwner = owner
        resetFlags()

        if (InSaver.getInstance().account != null) {
            downloadStoryMedia(userName, link)
        } else {
            downloadAll(userName, link)
        }
    }

    /**
     * Example: with isDownloadEnabled and isSoundEnabled on and the other two options off, only
     * reelsRunning and postsRunning go true. If reels parses nothing and posts parses three items,
     * items holds those three with ServiceEndpoints' tag and the poller delivers them.
     */
    private fun downloadAll(userName: String, link: String) {
        val syncThread = ListDownloadThread()
        syncThread.setKey(link)

        if (InSaver.getInstance().isDownloadEnabled) {
            downloadReels(currentOwner, userName, link)
        }
        if (InSaver.getInstance().isDarkMode) {
            downloadWithToken(currentOwner, userName, link)
        }
        if (InSaver.getInstance().isAutoSave) {
            downloadHighlights(currentOwner, userName, link)
        }
        if (InSaver.getInstance().isSoundEnabled) {
            downloadPosts(currentOwner, userName, link)
        }
        // The poller starts only after every enabled source has raised its flag, because each
        // method sets its flag before issuing its async request. With no option enabled, all flags
        // stay false, so the poller goes straight to startTask.
        syncThread.start()
    }

    private fun downloadStoryMedia(userName: String, link: String) {
        downloadByUrl(currentOwner, userName, link)
    }

    /**
     * A non-empty result is delivered directly with ApiEndpoints' tag, bypassing items and the
     * pollers. A null body, an empty list or a failure falls back to downloadAll.
     */
    fun downloadByUrl(owner: InsOwner, userName: String, link: String) {
        HttpClient.getInstance().getAsync(
            ApiEndpoints.appendSearchPath(userName),
            ApiEndpoints.getCookieHeaders(true),
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    var mediaList: List<InsItem>? = null
                    if (htmlBody != null) {
                        mediaList = InstaParser.parseHighlightItems(htmlBody, link)
                    }
                    if (mediaList != null && mediaList.size > 0) {
                        StringDecoder.decode("", "")
                        listener?.onItems(mediaList, link, ApiEndpoints.getClassName())
                        InSaver.getInstance().parsing = false
                    } else {
                        StringDecoder.decode("", "")
                        downloadAll(userName, link)
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    downloadAll(userName, link)
                }
            })
    }

    /**
     * Needs a token. Without one it first fetches session data through downloadFeed, which calls
     * back here once baseUrl and token are both set, so the second call takes the POST branch.
     */
    private fun downloadWithToken(owner: InsOwner, userName: String, link: String) {
        val session = InSaver.getInstance()
        if (TextUtils.isEmpty(session.token)) {
            downloadFeed(owner, userName, link)
        } else {
            // Set again even when reached from downloadFeed, where it is already true, so the flag
            // never drops between the two requests.
            feedRunning = true
            HttpClient.getInstance().postAsync(
                RequestParams.modeOneKey,
                RequestParams.buildOptionalParams(link, session.token, 1),
                RequestParams.buildParams(session.baseUrl, 1),
                object : HttpClient.ResultListener {
                    override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                        var mediaList: List<InsItem>? = null
                        if (htmlBody != null) {
                            mediaList = InsHtmlParser.parsePostItems(htmlBody, owner, link, "")
                        }
                        if (mediaList != null && mediaList.size > 0) {
                            StringDecoder.decode("", "")
                            currentTag = RequestParams.className
                            items = mediaList
                            feedRunning = false
                        } else {
                            StringDecoder.decode("", "")
                            feedRunning = false
                        }
                    }

                    override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                        StringDecoder.decode("", "")
                        feedRunning = false
                    }
                })
        }
    }

    private fun downloadFeed(owner: InsOwner, userName: String, link: String) {
        feedRunning = true
        HttpClient.getInstance().getAsync(
            RequestParams.modeTwoKey,
            RequestParams.buildParams("", 0),
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    if (response != null) {
                        // Collects the leading segment of each value of the named response header,
                        // each followed by a decoded suffix, and stores the joined text as baseUrl
                        // for the POST in downloadWithToken.
                        val setCookies = response.headers(StringDecoder.decode("", ""))
                        val cookieBuilder = StringBuilder()
                        setCookies.forEach { cookie ->
                            val parts = cookie.split(StringDecoder.decode("", ""))
                            cookieBuilder.append(parts[0]).append(StringDecoder.decode("", ""))
                        }
                        InSaver.getInstance().baseUrl = cookieBuilder.toString()

                        StringDecoder.decode("", "")

                        htmlBody?.let { html ->
                            InSaver.getInstance().token = InsHtmlParser.extractValueById(html)
                            StringDecoder.decode("", "")
                        }

                        val session = InSaver.getInstance()
                        // Both values must be non-empty before the retry, so the retry cannot loop
                        // back into downloadFeed; otherwise the feed source ends here without
                        // items.
                        if (!TextUtils.isEmpty(session.baseUrl) && !TextUtils.isEmpty(session.token)) {
                            downloadWithToken(owner, userName, link)
                        } else {
                            feedRunning = false
                        }
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    feedRunning = false
                }
            })
    }

    /**
     * Like every source, it writes items only on a non-empty parse, so a failed or empty source
     * never clears another source's list.
     */
    private fun downloadHighlights(owner: InsOwner, userName: String, link: String) {
        highlightsRunning = true
        HttpClient.getInstance().getAsync(
            KeyConfig.prefixWithPrimary(userName),
            KeyConfig.buildDefaults(),
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    var mediaList: List<InsItem>? = null
                    if (htmlBody != null) {
                        mediaList = SuperSaveParser.parseSuperSaveItems(htmlBody, owner, link)
                    }
                    if (mediaList != null && mediaList.size > 0) {
                        StringDecoder.decode("", "")
                        currentTag = KeyConfig.className
                        items = mediaList
                        highlightsRunning = false
                    } else {
                        StringDecoder.decode("", "")
                        highlightsRunning = false
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    highlightsRunning = false
                }
            })
    }

    /**
     * The parameter map is built from owner.userName, while the URL uses the userName argument.
     */
    private fun downloadPosts(owner: InsOwner, userName: String, link: String) {
        postsRunning = true
        HttpClient.getInstance().getAsync(
            ServiceEndpoints.primaryUrl(userName),
            ServiceEndpoints.buildUrlMap(owner.userName),
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    var mediaList: List<InsItem>? = null
                    if (htmlBody != null) {
                        mediaList = WatchStoriesParser.parseItems(htmlBody, owner, link)
                    }
                    if (mediaList != null && mediaList.size > 0) {
                        StringDecoder.decode("", "")
                        currentTag = ServiceEndpoints.className
                        items = mediaList
                        postsRunning = false
                    } else {
                        StringDecoder.decode("", "")
                        postsRunning = false
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    postsRunning = false
                }
            })
    }

    private fun downloadReels(owner: InsOwner, userName: String, link: String) {
        reelsRunning = true
        HttpClient.getInstance().getAsync(
            LocaleConfig.withMarkPrefix(userName),
            LocaleConfig.getExtendedHeaders(),
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    // A null body yields a null list, which isNullOrEmpty treats the same as an
                    // empty one.
                    val mediaList = htmlBody?.let { StoryParser.parseStories(it, owner, link) }
                    if (mediaList.isNullOrEmpty()) {
                        StringDecoder.decode("", "")
                        reelsRunning = false
                    } else {
                        StringDecoder.decode("", "")
                        currentTag = LocaleConfig.className
                        items = mediaList
                        reelsRunning = false
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    reelsRunning = false
                }
            })
    }

    /**
     * Only reached through startTask, and its result is watched only by TokenDownloadThread.
     */
    private fun downloadStories(owner: InsOwner, link: String) {
        storiesRunning = true
        HttpClient.getInstance().postAsync(
            WebHeaders.mobilePath,
            WebHeaders.getPageHeaders(link),
            WebHeaders.headers,
            object : HttpClient.ResultListener {
                override fun onSuccess(call: Call?, response: Response?, htmlBody: String?) {
                    val mediaList = htmlBody?.let { IgDownloaderParser.parseItems(it, link) }
                    if (mediaList.isNullOrEmpty()) {
                        StringDecoder.decode("", "")
                        storiesRunning = false
                    } else {
                        StringDecoder.decode("", "")
                        currentTag = WebHeaders.getClassName()
                        // The owner's profileUrl and userName replace each parsed item's values
                        // only when profileUrl is non-empty; otherwise items keep what the parser
                        // set.
                        if (!TextUtils.isEmpty(owner.profileUrl)) {
                            for (item in mediaList) {
                                item.profileUrl = owner.profileUrl
                                item.userName = owner.userName
                            }
                        }
                        items = mediaList
                        storiesRunning = false
                    }
                }

                override fun onFailure2(call: Call?, e: Exception?, response: Response?) {
                    StringDecoder.decode("", "")
                    storiesRunning = false
                }
            })
    }

    /**
     * Story fallback run from ListDownloadThread. The new poller watches only storiesRunning and
     * items.
     */
    private fun startTask(url: String) {
        val checkThread = TokenDownloadThread()
        checkThread.setKey(url)
        // Clears the four list-source flags but not storiesRunning, which downloadStories raises
        // itself.
        resetFlags()

        // Example: with isWatermarkEnabled off and no earlier story request still running,
        // storiesRunning stays false and items stays null, so the new poller calls onError on its
        // first pass.
        if (InSaver.getInstance().isWatermarkEnabled) {
            downloadStories(currentOwner, url)
        }
        checkThread.start()
    }

    private fun resetFlags() {
        reelsRunning = false
        feedRunning = false
        highlightsRunning = false
        postsRunning = false
    }

    // Polls until the source requests are done, then delivers the collected items
    // or falls back to the story request when nothing was found.
    private class ListDownloadThread : Thread() {
        /**
         * Read and written only on this poller's own thread.
         */
        private var finished = false
        private var key: String = ""

        override fun run() {
            super.run()
            // Each pass re-reads the volatile fields. The loop ends after exactly one delivery or
            // one hand-off to startTask.
            while (!finished) {
                // The flags are read before items: a source stores its items before it clears its flag.
                if (!(reelsRunning || feedRunning || highlightsRunning || postsRunning) && items == null) {
                    // All enabled sources are done and none stored a list, so control passes to
                    // the story fallback.
                    startTask(key)
                    finished = true
                } else {
                    try {
                        if (items != null) {
                            InSaver.getInstance().parsing = false
                            // The listener receives the copied list on this background thread,
                            // with the session link as key and the tag of the last source that
                            // stored a list.
                            listener?.onItems(SerialCopy.deepCopy(items), key, currentTag)
                            finished = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An exception from the copy or from the listener also falls back to the
                        // story request.
                        startTask(key)
                        finished = true
                    }
                }
            }
        }

        /**
         * Must be called before start, since run reads the key only after the thread starts.
         */
        fun setKey(key: String) {
            this.key = key
        }
    }

    // Polls until the story request is done, then delivers its items or reports no result.
    private class TokenDownloadThread : Thread() {
        private var finished = false
        private var key: String = ""

        override fun run() {
            super.run()
            while (!finished) {
                // Example: if downloadStories parses nothing, it clears storiesRunning without
                // touching items, so this branch reports an error for the link.
                if (!storiesRunning && items == null) {
                    InSaver.getInstance().parsing = false
                    // parsing is cleared before the listener runs, on this path just as on the
                    // item paths.
                    listener?.onError(key)
                    finished = true
                } else {
                    try {
                        if (items != null) {
                            InSaver.getInstance().parsing = false
                            // Same delivery as in ListDownloadThread, except that a failure here
                            // ends in onError instead of another fallback.
                            listener?.onItems(SerialCopy.deepCopy(items), key, currentTag)
                            finished = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        InSaver.getInstance().parsing = false
                        // An exception from the copy or the listener is reported as an error for
                        // the same key.
                        listener?.onError(key)
                        finished = true
                    }
                }
            }
        }

        /**
         * Must be called before start, as in ListDownloadThread.
         */
        fun setKey(key: String) {
            this.key = key
        }
    }
}
