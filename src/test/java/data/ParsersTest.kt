/*
 * Feeds small hand-written JSON to the app's parser objects and checks the InsItem lists they
 * return. Each test parses one well-formed payload, then uses String.replace on that same payload
 * to build trimmed or broken variants for the edge cases. media() reduces every item to its url,
 * thumb and video flag, so most checks compare the whole list in order. Only the story and
 * SuperSave parsers take the shared owner; every other parser reads the user from the JSON.
 * Malformed input is expected to give an empty list, because an exception would fail the test.
 */
package data

import android.app.Application
import app.parser.InstaParser
import app.parser.StoryParser
import app.parser.SuperSaveParser
import app.parser.WebViewItemParser
import com.ellevan.saver.bean.InsOwner
import com.ellevan.saver.db.entity.InsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The JSON parsers on small local JSON: urls, thumbs, video flags, order, owner fields, and the bad-input path. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParsersTest {

    private val owner = InsOwner("42", "user", "https://h/pic.jpg", "ann", "Ann")

    /** itemUrl, thumbUrl, isVideo of each item, in list order. */
    private fun media(items: List<InsItem>) = items.map { Triple(it.itemUrl, it.thumbUrl, it.isVideo) }

    @Test
    fun storyAndSuperSaveTakeTheVideoOrTheImageOfEachResult() {
        // The first result has a video and two image candidates, and the second has candidates
        // only, so one payload covers both the video branch and the image branch.
        val json = """{"result":[
            {"pk":"1","video_versions":[{"url":"v1"}],"image_versions2":{"candidates":[{"url":"big1"},{"url":"small1"}]}},
            {"pk":"2","image_versions2":{"candidates":[{"url":"big2"},{"url":"small2"}]}}]}"""
        // The third argument becomes each item's insUrl, as the loop below checks.
        val stories = StoryParser.parseStories(json, owner, "https://h/stories/ann/")
        // Story items take the second candidate as thumb. The first item's url is v1 and its thumb
        // small1. The second has no video_versions, so its url is the first candidate, big2, and
        // its thumb small2.
        assertEquals(listOf(Triple("v1", "small1", true), Triple("big2", "small2", false)), media(stories))
        // index is the position in the result array, counted from 0.
        assertEquals(listOf(0, 1), stories.map { it.index })
        assertEquals(listOf("1", "2"), stories.map { it.pk })
        stories.forEach {
            assertEquals(listOf("42", "ann", "https://h/pic.jpg", "https://h/stories/ann/"),
                listOf(it.userId, it.userName, it.profileUrl, it.insUrl))
        }
        // SuperSave reads the same bean; its thumb is the first candidate and an empty video list means an image.
        val saved = SuperSaveParser.parseSuperSaveItems(json.replace("\"pk\":\"2\"", "\"pk\":\"2\",\"video_versions\":[]"),
            owner, "https://h/s/")
        // Worked through: item 1 keeps video v1 with thumb big1; item 2, whose video list is now
        // empty, is an image with url and thumb both big2.
        assertEquals(listOf(Triple("v1", "big1", true), Triple("big2", "big2", false)), media(saved))
        // The user name comes from the owner passed in, since the results carry no user.
        assertEquals(listOf("ann", "ann"), saved.map { it.userName })
        // An incomplete second result keeps what came before it; bad JSON gives nothing.
        assertEquals(listOf("v1"), StoryParser.parseStories(json.replace(
            """"image_versions2":{"candidates":[{"url":"big2"},{"url":"small2"}]}""", """"x":1"""), owner, "u").map { it.itemUrl })
        // The truncated object is checked on the SuperSave parser, so each of the two parsers is
        // shown to return empty rather than throw.
        assertTrue(StoryParser.parseStories("not json", owner, "u").isEmpty())
        assertTrue(SuperSaveParser.parseSuperSaveItems("{\"result\":", owner, "u").isEmpty())
    }

    @Test
    fun embedAndGqlTakeTheSidecarChildrenInOrderOrTheSingleMedia() {
        // A two-child sidecar post. The cover display_url is never expected in the results; the
        // first child is an image, and the second a video whose display_url and video_url differ.
        val media = """{"id":"9","shortcode":"SC","is_video":false,"display_url":"cover",
            "owner":{"id":"7","username":"bob","profile_pic_url":"bobpic"},
            "edge_media_to_caption":{"edges":[{"node":{"text":"hello"}}]},
            "edge_sidecar_to_children":{"edges":[
                {"node":{"id":"c1","is_video":false,"display_url":"img1"}},
                {"node":{"id":"c2","is_video":true,"display_url":"thumb2","video_url":"vid2"}}]}}"""
        // The embed parser reads the media under a top-level shortcode_media key; the second
        // argument becomes insUrl.
        val embed = InstaParser.parseEmbedItems("""{"shortcode_media":$media}""", "https://h/p/SC/")
        // An image child uses display_url as both url and thumb. A video child uses video_url as
        // url and display_url as thumb.
        assertEquals(listOf(Triple("img1", "img1", false), Triple("vid2", "thumb2", true)), media(embed))
        assertEquals(listOf(0, 1), embed.map { it.index })
        embed.forEach {
            // Each child carries the parent's owner, caption and id "9" as pk, so the embed parser
            // does not give children their own pk.
            assertEquals(listOf("7", "bob", "bobpic", "hello", "9", "https://h/p/SC/"),
                listOf(it.userId, it.userName, it.profileUrl, it.content, it.pk, it.insUrl))
        }
        // The same media, one level deeper under gql_data.
        val gql = InstaParser.parseGqlItems("""{"gql_data":{"shortcode_media":$media}}""", "https://h/p/SC/")
        assertEquals(media(embed), media(gql))
        // Unlike the embed parser, gql gives each child its own id as pk, while shortCode stays
        // the parent's.
        assertEquals(listOf("c1", "c2"), gql.map { it.pk })
        assertEquals(listOf("SC", "SC"), gql.map { it.shortCode })
        assertEquals(listOf("bob", "hello"), listOf(gql[1].userName, gql[1].content))

        val video = """{"id":"5","shortcode":"V","is_video":true,"video_url":"v.mp4","display_url":"v.jpg",
            "owner":{"id":"7","username":"bob","profile_pic_url":"bobpic"},"edge_media_to_caption":{"edges":[{"node":{"text":"t"}}]}}"""
        // Without sidecar edges, both parsers build one item from video_url and display_url.
        assertEquals(listOf(Triple("v.mp4", "v.jpg", true)), media(InstaParser.parseEmbedItems("""{"shortcode_media":$video}""", "u")))
        assertEquals(listOf(Triple("v.mp4", "v.jpg", true)), media(InstaParser.parseGqlItems("""{"gql_data":{"shortcode_media":$video}}""", "u")))
        // A post without a caption keeps its media, with no text.
        val uncaptioned = InstaParser.parseEmbedItems("""{"shortcode_media":${video.replace("""[{"node":{"text":"t"}}]""", "[]")}}""", "u")
        assertEquals(listOf(Triple("v.mp4", "v.jpg", true)), media(uncaptioned))
        // content is the empty string, not null.
        assertEquals("", uncaptioned.single().content)
        assertEquals(listOf("img1", "vid2"), InstaParser.parseEmbedItems(
            """{"shortcode_media":${media.replace("""[{"node":{"text":"hello"}}]""", "[]")}}""", "u").map { it.itemUrl })
        // A single image: gql gives it, the embed parser has no branch for it.
        val image = """{"id":"6","shortcode":"I","is_video":false,"display_url":"i.jpg"}"""
        // This image has no owner and no caption fields at all, and gql still builds an item from
        // display_url alone.
        assertEquals(listOf(Triple("i.jpg", "i.jpg", false)), media(InstaParser.parseGqlItems("""{"gql_data":{"shortcode_media":$image}}""", "u")))
        assertTrue(InstaParser.parseEmbedItems("""{"shortcode_media":$image}""", "u").isEmpty())
        // A null gql_data gives no items.
        assertTrue(InstaParser.parseGqlItems("""{"gql_data":null}""", "u").isEmpty())
        // An HTML body where JSON is expected gives no items.
        assertTrue(InstaParser.parseEmbedItems("<html>", "u").isEmpty())
    }

    @Test
    fun highlightAndInfoTakeEachItemWithItsUser() {
        // One reel holding a user and two items; the user sits on the reel, not on each item.
        val highlight = """{"reels_media":[{"user":{"pk":"3","username":"cy","profile_pic_url":"cypic"},"items":[
            {"pk":"h1","image_versions2":{"candidates":[{"url":"hi1"},{"url":"lo1"}]}},
            {"pk":"h2","video_versions":[{"url":"hv2"}],"image_versions2":{"candidates":[{"url":"hi2"}]}}]}]}"""
        val reels = InstaParser.parseHighlightItems(highlight, "https://h/s/highlights/1/")
        // h1 has no video, so url and thumb are both hi1 and lo1 is never used. h2's url is its
        // video hv2 and its thumb hi2.
        assertEquals(listOf(Triple("hi1", "hi1", false), Triple("hv2", "hi2", true)), media(reels))
        assertEquals(listOf("h1", "h2"), reels.map { it.pk })
        reels.forEach { assertEquals(listOf("3", "cy", "cypic"), listOf(it.userId, it.userName, it.profileUrl)) }
        // An empty reels_media array gives no items.
        assertTrue(InstaParser.parseHighlightItems("""{"reels_media":[]}""", "u").isEmpty())

        // A fragment, not a whole object: it is spliced into both payloads below, so the carousel
        // and the single post share one user and caption.
        val user = """"user":{"pk":"4","username":"di","profile_pic_url":"dipic"},"caption":{"text":"cap"}"""
        val carousel = """{"items":[{"pk":"p",$user,"carousel_media":[
            {"pk":"m1","video_versions":[{"url":"mv1"}],"image_versions2":{"candidates":[{"url":"mt1"}]}},
            {"pk":"m2","image_versions2":{"candidates":[{"url":"mi2"}]}}]}]}"""
        val info = InstaParser.parseInfoItems(carousel, "https://h/p/X/")
        // Each carousel child takes its own first candidate as thumb; the parent pk "p" is never
        // used.
        assertEquals(listOf(Triple("mv1", "mt1", true), Triple("mi2", "mi2", false)), media(info))
        assertEquals(listOf("m1", "m2"), info.map { it.pk })
        // Every child carries the parent's user and caption text.
        info.forEach { assertEquals(listOf("4", "di", "dipic", "cap"), listOf(it.userId, it.userName, it.profileUrl, it.content)) }
        val single = """{"items":[{"pk":"s",$user,"video_versions":[{"url":"sv"}],"image_versions2":{"candidates":[{"url":"st"}]}}]}"""
        assertEquals(listOf(Triple("sv", "st", true)), media(InstaParser.parseInfoItems(single, "u")))
        // Removing video_versions makes the single post an image, with url and thumb both st.
        assertEquals(listOf(Triple("st", "st", false)),
            media(InstaParser.parseInfoItems(single.replace(""""video_versions":[{"url":"sv"}],""", ""), "u")))
        // A post without a caption keeps its media, with no text.
        val uncaptioned = InstaParser.parseInfoItems(carousel.replace(""","caption":{"text":"cap"}""", ""), "u")
        assertEquals(media(info), media(uncaptioned))
        // Each child's content is the empty string once the caption is removed.
        assertEquals(listOf("", ""), uncaptioned.map { it.content })
        assertTrue(InstaParser.parseInfoItems("""{"items":[]}""", "u").isEmpty())
        // A lone "[" is not valid JSON and gives an empty list.
        assertTrue(InstaParser.parseInfoItems("[", "u").isEmpty())
    }

    @Test
    fun webViewPostAndNoItemsJson() {
        // Spliced into each post below, so every post has pk p1, user ed and caption c.
        val user = """"pk":"p1","user":{"pk":"8","username":"ed","profile_pic_url":"edpic"},"caption":{"text":"c"}"""
        // Each slide takes its thumb from its own image versions.
        val post = """{$user,"image_versions2":{"candidates":[{"url":"cover"}]},"carousel_media":[
            {"video_versions":[{"url":"cv0"}],"image_versions2":{"candidates":[{"url":"ct0"}]}},
            {"image_versions2":{"candidates":[{"url":"ci1"}]}}]}"""
        val items = WebViewItemParser.parsePostJson(post, "https://h/p/E/")
        // The post-level cover candidate is never returned when carousel_media is present.
        assertEquals(listOf(Triple("cv0", "ct0", true), Triple("ci1", "ci1", false)), media(items))
        assertEquals(listOf(0, 1), items.map { it.index })
        items.forEach {
            // Every slide carries the post's pk, user and caption, not values of its own.
            assertEquals(listOf("8", "ed", "edpic", "p1", "c", "https://h/p/E/"),
                listOf(it.userId, it.userName, it.profileUrl, it.pk, it.content, it.insUrl))
        }
        val video = """{$user,"video_versions":[{"url":"v"}],"image_versions2":{"candidates":[{"url":"t"}]}}"""
        assertEquals(listOf(Triple("v", "t", true)), media(WebViewItemParser.parsePostJson(video, "u")))
        val image = """{$user,"image_versions2":{"candidates":[{"url":"t"}]}}"""
        assertEquals(listOf(Triple("t", "t", false)), media(WebViewItemParser.parsePostJson(image, "u")))
        // Malformed JSON gives an empty list.
        assertTrue(WebViewItemParser.parsePostJson("{oops", "u").isEmpty())

        // Images first, then videos, whose indices follow the images.
        val data = """[{"author":{"alternateName":"fay","url":"faypage"},
            "image":[{"url":"i0"},{"url":"i1"}],
            "video":[{"contentUrl":"v0","thumbnailUrl":"vt0"},{"contentUrl":"v1","thumbnailUrl":"vt1"}]},{}]"""
        val found = WebViewItemParser.parseNoItemsJson(data, "https://h/p/F/")
        // Two images and two videos give indices 0 and 1 to i0 and i1, then 2 and 3 to v0 and v1.
        // Images use their url as thumb; videos use contentUrl and thumbnailUrl.
        assertEquals(listOf(Triple("i0", "i0", false), Triple("i1", "i1", false), Triple("v0", "vt0", true),
            Triple("v1", "vt1", true)), media(found))
        assertEquals(listOf(0, 1, 2, 3), found.map { it.index })
        // author.alternateName becomes userName and author.url becomes profileUrl.
        found.forEach { assertEquals(listOf("fay", "faypage", "https://h/p/F/"), listOf(it.userName, it.profileUrl, it.insUrl)) }
        // The code reads the first element only when the array has more than one; a lone element or bad JSON gives nothing.
        assertTrue(WebViewItemParser.parseNoItemsJson(data.substringBeforeLast(",{}") + "]", "u").isEmpty())
        assertTrue(WebViewItemParser.parseNoItemsJson("not json", "u").isEmpty())
    }
}
