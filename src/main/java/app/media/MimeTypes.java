package app.media;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File extension (with its leading dot) to MIME type, for the media a download can bring. Kept in insertion order, so
 * where two extensions share a type (".jpg", ".jpeg") the first one is the one a lookup by type finds.
 */
public class MimeTypes {
    public static final Map<String, String> extensions = new LinkedHashMap<>();

    static {
        extensions.put(".mp4", "video/mp4");
        extensions.put(".m4v", "video/x-m4v");
        extensions.put(".mov", "video/quicktime");
        extensions.put(".webm", "video/webm");
        extensions.put(".3gp", "video/3gpp");
        extensions.put(".mkv", "video/x-matroska");
        extensions.put(".ts", "video/mp2t");
        extensions.put(".jpg", "image/jpeg");
        extensions.put(".jpeg", "image/jpeg");
        extensions.put(".png", "image/png");
        extensions.put(".gif", "image/gif");
        extensions.put(".webp", "image/webp");
        extensions.put(".heic", "image/heic");
        extensions.put(".mp3", "audio/mpeg");
        extensions.put(".m4a", "audio/mp4");
        extensions.put(".aac", "audio/aac");
    }
}
