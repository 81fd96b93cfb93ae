package app.story.downloader

import android.text.TextUtils
import app.parser.IgDownloaderParser
import app.parser.InsHtmlParser
import app.parser.InstaParser
import app.parser.SnapInstaParser
import app.strings.RequestKind
import app.strings.RequestParams
import app.strings.StringDecoder
import app.strings.WebHeaders
import app.util.HttpClient
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang.StringEscapeUtils

object WebStoryLoader {
    val tag: String = WebStoryLoader::class.java.simpleName
    var cachedOwner: InsOwner? = InsOwner("", "", "", "")
    var cachedItems: List<InsItem>? = null
    var loadingFeed = false
    var className = ""
    var loading = false
    var refreshing = false
    var listener: WebCallback? = null

    private val holder by lazy { Holder() }

    class Holder

    private fun fetchingFeed(url: String?) {
        listener?.onError(url, "")
    }

    private fun fetchingProfile(url: String?) {
        listener?.onError(url, "")
    }

    class HtmlStoryCallback(private val url: String?) : HttpClient.Callback {
        override fun onFailure(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.fetchingFeed(url)
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            var list: List<InsItem>? = null
            if (body != null) {
                val matcher = Pattern.compile(StringDecoder.decode("", "")).matcher(body)
                if (matcher.find()) {
                    val group = matcher.group()
                    // strip the fixed prefix and suffix around the embedded data
                    val data = group.substring(38, group.length - 11)
                    if (!TextUtils.isEmpty(data) && data != StringDecoder.decode("", "")) {
                        val parser = InsHtmlParser
                        list = parser.parseEmbedded(data, url)
                    } else {
                        list = InsHtmlParser.parsePage(body, url)
                    }
                } else {
                    try {
                        val jsonMatcher = Pattern.compile(StringDecoder.decode("", "")).matcher(body)
                        if (jsonMatcher.find()) {
                            val group = jsonMatcher.group()
                            val quoted = group.replace(StringDecoder.decode("", ""), "")
                            // drop the surrounding quotes before unescaping
                            val escaped = quoted.substring(1, quoted.length - 1)
                            val json = StringEscapeUtils.unescapeJava(escaped)
                            WebStoryLoader.tag
                            StringDecoder.decode("", "") + json
                            val parser = InsHtmlParser
                            list = parser.parseJson(json, url)
                        } else {
                            list = InsHtmlParser.parsePage(body, url)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                WebStoryLoader.cachedOwner = InsHtmlParser.parseOwner(body)
            }
            if (list != null && list.size > 0) {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                InSaver.appContext.needRefresh = false
                val callback = loader.listener
                callback?.onItems(list, url, StringDecoder.decode("", ""))
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.fetchingFeed(url)
            }
        }
    }

    class ApiHtmlCallback(private val url: String?) : HttpClient.Callback {
        override fun onFailure(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.loadingFeed = false
            val callback = loader.listener
            callback?.onError(url, "")
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            val loaded: Boolean
            if (body != null) {
                val list = IgDownloaderParser.parse(body, url)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.className = RequestKind.value()
                    loader.cachedItems = list
                    loader.loadingFeed = false
                    loaded = true
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.loadingFeed = false
                    loaded = false
                }
            } else {
                loaded = false
            }
            if (!loaded) {
                val loader = WebStoryLoader
                loader.loadingFeed = false
                val callback = loader.listener
                callback?.onError(url, "")
            }
        }
    }

    class ApiStoryCallback(private val url: String?) : HttpClient.Callback {
        override fun onFailure(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.loading = false
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            if (body != null) {
                val list = SnapInstaParser.parse(body, url)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.className = RequestParams.value()
                    loader.cachedItems = list
                    loader.loading = false
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.loading = false
                }
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.loading = false
            }
        }
    }

    class OwnerStoryCallback(
        private val owner: InsOwner?,
        private val instagramId: String?,
        private val endCursor: String?
    ) : HttpClient.Callback {
        override fun onFailure(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.refreshing = false
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            if (body != null) {
                val list = InstaParser.parse(body, owner, instagramId, endCursor)
                if (list.size > 0) {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.className = WebHeaders.value()
                    loader.cachedItems = list
                    loader.refreshing = false
                } else {
                    val loader = WebStoryLoader
                    loader.tag
                    StringDecoder.decode("", "")
                    loader.refreshing = false
                }
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.refreshing = false
            }
        }
    }

    class JsonStoryCallback(private val url: String?) : HttpClient.Callback {
        override fun onFailure(call: Call?, e: Exception?, response: Response?) {
            val loader = WebStoryLoader
            loader.tag
            StringDecoder.decode("", "")
            loader.fetchingProfile(url)
        }

        override fun onSuccess(call: Call?, response: Response?, body: String?) {
            val list: List<InsItem>?
            if (body != null) {
                list = InsHtmlParser.parseStories(body, url)
            } else {
                list = null
            }
            if (list != null && list.size > 0) {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                val callback = loader.listener
                callback?.onItems(list, url, StringDecoder.decode("", ""))
                InSaver.appContext.needRefresh = false
            } else {
                val loader = WebStoryLoader
                loader.tag
                StringDecoder.decode("", "")
                loader.fetchingProfile(url)
            }
        }
    }
}
