/*
 * Builds request URLs and header maps for network calls from decoded string constants held in one
 * singleton. The base strings are decoded once, when the object initializes. Each helper then
 * formats a base with TextFormatter and appends the caller's argument. The header builders return
 * a new HashMap on every call. They read InSaver's current account at call time and add its cookie
 * when one exists.
 */
package app.strings

import com.ellevan.saver.InSaver

import java.util.HashMap

import app.text.TextFormatter

object ApiEndpoints {
    private var className = ApiEndpoints::class.java.simpleName
    fun getClassName(): String {
        return className
    }

    /**
     * These bases are decoded once, at object initialization, and the helpers below reuse them
     * instead of decoding again on each call.
     */
    val cookieBase = StringDecoder.decode("", "")
    val webBase = StringDecoder.decode("", "")
    val mobileBase = StringDecoder.decode("", "")
    val feedPath = StringDecoder.decode("", "")
    val searchBase = StringDecoder.decode("", "")
    val signBase = StringDecoder.decode("", "")
    val slashBase = StringDecoder.decode("", "")
    val loginUrl = StringDecoder.decode("", "")
    val verifyUrl = StringDecoder.decode("", "")

    /**
     * Runs in source order between the property initializers, so these decodes happen after
     * verifyUrl and before versionSuffix; their results are discarded.
     */
    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    val versionSuffix = StringDecoder.decode("", "")
    val signedPrefix = StringDecoder.decode("", "")

    /**
     * With userWeb true, two more fixed entries are added; the cookie entry is added last, and
     * only when an account with a non-null cookie exists.
     */
    fun getCookieHeaders(userWeb: Boolean): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = TextFormatter.format(cookieBase, StringDecoder.decode("", ""))
        if (userWeb) {
            headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
            headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        }
        InSaver.instance.account?.cookie?.let {
            headers[StringDecoder.decode("", "")] = it
        }
        return headers
    }

    /**
     * userWeb chooses between one fixed entry and two entries carrying webBase and mobileBase; in
     * both cases the account cookie follows when present.
     */
    fun getMobileHeaders(userWeb: Boolean): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        if (userWeb) {
            headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        } else {
            headers[StringDecoder.decode("", "")] = webBase
            headers[StringDecoder.decode("", "")] = mobileBase
        }
        InSaver.instance.account?.cookie?.let {
            headers[StringDecoder.decode("", "")] = it
        }
        return headers
    }

    fun getLoginHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = TextFormatter.format(cookieBase, StringDecoder.decode("", ""))
        return headers
    }

    /**
     * The result is the formatted feedPath, then feedHash exactly as given, then a decoded tail;
     * feedHash is not encoded here.
     */
    fun appendQuery(feedHash: String): String {
        return TextFormatter.format(feedPath, StringDecoder.decode("", "")) + feedHash + StringDecoder.decode("", "")
    }

    fun getFeedHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
        return headers
    }

    fun appendSearchPath(searchQuery: String): String {
        return TextFormatter.format(searchBase, StringDecoder.decode("", "")) + searchQuery
    }

    fun appendSlashPath(username: String): String {
        return TextFormatter.format(slashBase, StringDecoder.decode("", "")) + username + "/"
    }

    /**
     * Both branches append something: a path without the decoded ending gets that ending, while a
     * path that already ends with it gets versionSuffix instead.
     */
    fun ensureVersionSuffix(path: String): String {
        return if (!path.endsWith(StringDecoder.decode("", ""))) path + StringDecoder.decode("", "") else path + versionSuffix
    }

    /**
     * This is a getter, so the format runs again on every read.
     */
    val signedBase: String
        get() = TextFormatter.format(signedPrefix, StringDecoder.decode("", ""))

    /**
     * pathQuery is appended unchanged after the formatted signBase.
     */
    fun signPath(pathQuery: String): String {
        return TextFormatter.format(signBase, StringDecoder.decode("", "")) + pathQuery
    }
}
