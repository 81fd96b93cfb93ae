/*
 * Checks and rewrites a user-supplied link, then picks one of three request flows by link kind and
 * hands the owner data it fetches to a downloader session. resolve sets InSaver.instance.parsing
 * to true before any request, and each onError call in this file is preceded by setting it back to
 * false. The profile flow runs through RedirectCallback, which reads the user from the final URL
 * and owner fields from the page body. The highlight flow tries UserInfoCallback first and, if
 * that finds no id, falls back to requestStory and HtmlCallback. When
 * InSaver.instance.strongParseMode is 1, several failure paths start a session with partial data
 * instead of reporting an error.
 */
package app.story.downloader

import android.text.TextUtils
import app.parser.InsParser
import app.strings.ApiEndpoints
import app.strings.ConfigEndpoints
import app.strings.StringDecoder
import app.util.HttpClient
import com.blankj.utilcode.util.RegexUtils
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.InsOwner
import java.net.URLDecoder
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Normalizes an input URL and starts the matching request flow. Failures are
 * reported through [ResultListener.onError].
 */
class UrlResolver(val callback: ResultListener) {

    /**
     * Unsupported input reports the raw URL to onError; the highlight route also receives the raw
     * URL, while the other two routes get the normalized one.
     */
    fun resolve(rawUrl: String) {
        val url = normalizeUrl(rawUrl)
        if (url == null) {
            InSaver.instance.parsing = false
            callback.onError(rawUrl)
            return
        }
        InSaver.instance.parsing = true
        when {
            // The highlight test runs first, so a URL accepted by both rules takes the highlight
            // route.
            LinkRules.isHighlightUrl(url) -> requestHighlight(rawUrl)
            LinkRules.isProfileUrl(url) -> requestProfile(url)
            else -> WebStoryLoader.startStory(url, callback)
        }
    }

    /** Returns the URL to request, or null if the input is not a supported link. */
    fun normalizeUrl(url: String): String? {
        // An empty string returns null, which resolve turns into an onError call.
        if (TextUtils.isEmpty(url)) {
            return null
        }
        // Because && binds tighter than ||, this rejects a URL that starts with neither of the
        // first two prefixes, and also any URL starting with the third prefix.
        if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", "")) ||
            url.startsWith(StringDecoder.decode("", ""))
        ) {
            return null
        }
        // RegexUtils.isMatch tests the whole string against the pattern, so a valid prefix
        // followed by trailing text that the pattern does not allow is still rejected.
        if (!RegexUtils.isMatch(StringDecoder.decode("", ""), url)) {
            return null
        }
        // replace swaps every occurrence of the substring, not only the first.
        return if (url.contains(StringDecoder.decode("", ""))) {
            url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else url
    }

    private fun requestProfile(feedUrl: String) {
        // feedUrl is passed into the callback so that any later error reports the URL that was
        // requested.
        HttpClient.instance.getAsync(feedUrl, ApiEndpoints.getFeedHeaders(), RedirectCallback(feedUrl, this))
    }

    private fun requestStory(rawUrl: String) {
        // Called only from UserInfoCallback when the highlight lookup yields no owner id.
        val user = LinkRules.extractStoryUser(rawUrl)
        HttpClient.instance.getAsync(ApiEndpoints.appendSlashPath(user), ApiEndpoints.getLoginHeaders(), HtmlCallback(user, rawUrl, this))
    }

    private fun requestHighlight(url: String) {
        val user = LinkRules.extractStoryUser(url)
        HttpClient.instance.getAsync(ConfigEndpoints.versionUrl(user), ConfigEndpoints.buildConfigMap(), UserInfoCallback(url, this))
    }

    /**
     * Handles the profile request: it reads the user from the URL the response came from, then
     * looks for owner JSON in the body with two patterns in turn.
     */
    internal class RedirectCallback(private val feedUrl: String, private val resolver: UrlResolver) : HttpClient.ResponseCallback {
        override fun onSuccess(call: Call, response: Response?, result: String?) {
            if (response != null && result != null) {
                // response.request() is the last request OkHttp sent, so after redirects this is
                // the final URL, not feedUrl.
                val responseUrl = URLDecoder.decode(response.request().url().toString())
                val user = if (responseUrl.startsWith(StringDecoder.decode("", ""))) {
                    responseUrl.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
                } else LinkRules.extractUser(responseUrl)
                // An empty user ends the flow with onError, whichever way it was derived.
                if (!TextUtils.isEmpty(user)) {
                    val m = Pattern.compile(StringDecoder.decode("", "")).matcher(result)
                    if (m.find()) {
                        // Full user JSON found: id, username, full name, profile pic.
                        val userJson = m.group().substring(StringDecoder.decode("", "").length).replace(StringDecoder.decode("", ""), "")
                        try {
                            val json = JSONObject(userJson)
                            // The owner object sits inside the first element of an array nested in
                            // the top-level object; a missing key or an empty array throws and
                            // lands in the catch below.
                            val obj = json.getJSONObject(StringDecoder.decode("", ""))
                                .getJSONArray(StringDecoder.decode("", "")).getJSONObject(0)
                                .getJSONObject(StringDecoder.decode("", ""))
                            val owner = InsOwner("", "", "", "", "")
                            owner.id = obj.getString(StringDecoder.decode("", ""))
                            owner.userName = obj.getString(StringDecoder.decode("", ""))
                            // fullName is filled with the user name rather than read from the
                            // JSON.
                            owner.fullName = owner.userName
                            owner.profileUrl = obj.getString(StringDecoder.decode("", ""))
                            MediaDownloader.startOwnerSession(owner, user, feedUrl, resolver.callback)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception in the first-pattern parse falls back to a session
                            // without owner data in strong mode; otherwise it reports onError.
                            if (InSaver.instance.strongParseMode == 1) {
                                MediaDownloader.startSession(user, feedUrl, resolver.callback)
                            } else { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
                        }
                    } else {
                        // Tried only when the first pattern finds nothing in the body.
                        val d = Pattern.compile(StringDecoder.decode("", "")).matcher(result)
                        when {
                            d.find() -> try {
                                // Fallback pattern: same fields from a flat JSON object.
                                val userJson2 = d.group().replace(StringDecoder.decode("", ""), "")
                                val obj2 = JSONObject(userJson2)
                                val owner2 = InsOwner("", "", "", "", "")
                                owner2.id = obj2.getString(StringDecoder.decode("", ""))
                                owner2.userName = obj2.getString(StringDecoder.decode("", ""))
                                owner2.fullName = owner2.userName
                                owner2.profileUrl = obj2.getString(StringDecoder.decode("", ""))
                                MediaDownloader.startOwnerSession(owner2, user, feedUrl, resolver.callback)
                            } catch (e: JSONException) { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
                            // This branch applies only when neither pattern matched; a fresh
                            // requestProfile call creates a new RedirectCallback for the rebuilt
                            // URL.
                            !feedUrl.contains(StringDecoder.decode("", "")) -> {
                                // Request again with a profile URL built from the user name.
                                resolver.requestProfile(StringDecoder.decode("", "") + user + "/")
                            }
                            InSaver.instance.strongParseMode == 1 -> MediaDownloader.startSession(user, feedUrl, resolver.callback)
                            else -> { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
                        }
                    }
                } else { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
            } else { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
        }

        /**
         * The exception is ignored; only the URL of the failed response decides the outcome, and
         * only strong mode can still start a session.
         */
        override fun onFailure2(call: Call, e: Exception?, response: Response?) {
            val finalUrl = response?.request()?.url()?.url()?.toString()
            if (finalUrl != null && !TextUtils.isEmpty(finalUrl)) {
                if (InSaver.instance.strongParseMode == 1) {
                    // Each of the two prefixes is stripped together with its own pair of
                    // substrings to leave the user name.
                    if (finalUrl.startsWith(StringDecoder.decode("", ""))) {
                        val user = finalUrl.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
                        MediaDownloader.startSession(user, feedUrl, resolver.callback)
                    } else if (finalUrl.startsWith(StringDecoder.decode("", ""))) {
                        val user = finalUrl.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
                        MediaDownloader.startSession(user, feedUrl, resolver.callback)
                    } else {
                        InSaver.instance.parsing = false
                        resolver.callback.onError(feedUrl)
                    }
                } else {
                    InSaver.instance.parsing = false
                    resolver.callback.onError(feedUrl)
                }
            } else { InSaver.instance.parsing = false; resolver.callback.onError(feedUrl) }
        }
    }

    /**
     * Scrapes the owner id and picture URL from the page fetched by requestStory, using userName
     * as given.
     */
    internal class HtmlCallback(private val userName: String, private val url: String, private val resolver: UrlResolver) : HttpClient.ResponseCallback {
        // Used when no owner id could be found in the page.
        private fun downloadFallback(owner: InsOwner) {
            if (InSaver.instance.strongParseMode == 1) {
                StoryDownloader.startSession(owner, url, resolver.callback)
            } else { InSaver.instance.parsing = false; resolver.callback.onError(url) }
        }

        override fun onSuccess(call: Call, response: Response?, result: String?) {
            // handled stays false on a missing body, an empty id or an exception thrown partway,
            // so the fallback runs in all three cases.
            var handled = false
            val owner = InsOwner("", "", "", "", "")
            try {
                if (result != null) {
                    val m = Pattern.compile(StringDecoder.decode("", "")).matcher(result)
                    // The id is the first match with three regex patterns removed from it in turn.
                    if (m.find()) owner.id = m.group().replace(Regex(StringDecoder.decode("", "")), "").replace(Regex(StringDecoder.decode("", "")), "").replace(Regex(StringDecoder.decode("", "")), "")
                    val m2 = Pattern.compile(StringDecoder.decode("", "")).matcher(result)
                    // Only the part before the first separator is kept, then cleaned by three
                    // regex removals and one plain replace.
                    if (m2.find()) owner.profileUrl = m2.group().split(StringDecoder.decode("", ""))[0].replace(Regex(StringDecoder.decode("", "")), "").replace(Regex(StringDecoder.decode("", "")), "").replace(Regex(StringDecoder.decode("", "")), "").replace(StringDecoder.decode("", ""), "")
                    owner.userName = userName
                    if (!TextUtils.isEmpty(owner.id)) { handled = true; StoryDownloader.startSession(owner, url, resolver.callback) }
                }
            } catch (e: Exception) { e.printStackTrace() }
            // The fallback gets whatever was filled before the failure, such as userName and
            // profileUrl, but never a non-empty id.
            if (!handled) downloadFallback(owner)
        }

        /**
         * On a network failure the fallback gets an owner whose fields are all empty strings.
         */
        override fun onFailure2(call: Call, e: Exception?, response: Response?) = downloadFallback(InsOwner("", "", "", "", ""))
    }

    /**
     * First step of the highlight flow: it parses owner data from the config endpoint response and
     * falls back to the HTML flow when no id is found.
     */
    internal class UserInfoCallback(private val url: String, private val resolver: UrlResolver) : HttpClient.ResponseCallback {
        override fun onSuccess(call: Call, response: Response?, result: String?) {
            var handled = false
            if (result != null) {
                val owner = InsParser.parseOwner(result)
                if (!TextUtils.isEmpty(owner.id)) { handled = true; StoryDownloader.startSession(owner, url, resolver.callback) }
            }
            // Both a null body and an owner with an empty id fall back to requestStory with the
            // same URL.
            if (!handled) resolver.requestStory(url)
        }

        override fun onFailure2(call: Call, e: Exception?, response: Response?) = resolver.requestStory(url)
    }
}
