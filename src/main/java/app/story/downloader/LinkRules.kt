package app.story.downloader

import app.strings.StringDecoder
import com.blankj.utilcode.util.RegexUtils

/**
 * The link rules: which pasted or shared links are supported, which kind a link is, and the user
 * name in it.
 */
object LinkRules {
    val supportedPattern = StringDecoder.decode("", "")
    val storyPattern = StringDecoder.decode("", "")
    val highlightPattern = StringDecoder.decode("", "")
    val fallbackPattern = StringDecoder.decode("", "")
    val highlightUrlPattern = StringDecoder.decode("", "")
    val profileUrlPattern = StringDecoder.decode("", "")
    val storyUserPrefix = StringDecoder.decode("", "")
    val userPrefix = StringDecoder.decode("", "")
    val pathSeparator = StringDecoder.decode("", "")

    fun isSupported(url: String): Boolean {
        return RegexUtils.isMatch(supportedPattern, url)
    }

    fun isStoryLink(url: String): Boolean {
        return RegexUtils.isMatch(storyPattern, url)
    }

    fun isHighlightLink(url: String): Boolean {
        return RegexUtils.isMatch(highlightPattern, url)
    }

    fun supportsFallback(url: String): Boolean {
        return RegexUtils.isMatch(fallbackPattern, url)
    }

    fun isHighlightUrl(url: String): Boolean {
        return RegexUtils.isMatch(highlightUrlPattern, url)
    }

    fun isProfileUrl(url: String): Boolean {
        return RegexUtils.isMatch(profileUrlPattern, url)
    }

    // The first path segment after the story prefix
    fun extractStoryUser(url: String): String {
        return url.substringAfter(storyUserPrefix).split(pathSeparator)[0]
    }

    // The first path segment after the host prefix
    fun extractUser(url: String): String {
        return url.substringAfter(userPrefix).split(pathSeparator)[0]
    }
}
