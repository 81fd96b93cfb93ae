/*
 * Reads a page's structured data into private fields with getters only; with no setters or
 * constructor, the fields can only be filled by a reflection-based parser. Images and videos
 * arrive as lists, and each video pairs its content link with a thumbnail. The author gives a
 * display name and a profile link.
 */
package com.ellevan.saver.bean.instagram;

import java.util.List;

/** The page's structured data (first element of its JSON array): images, videos and author. */
public class WebViewNoItemsBean {
    /**
     * Null when the page lists no image, so callers must check before iterating.
     */
    private List<ImageBean> image;
    private List<VideoBean> video;
    private AuthorBean author;

    public List<ImageBean> getImage() {
        return image;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public static class ImageBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class VideoBean {
        private String contentUrl;
        private String thumbnailUrl;

        public String getContentUrl() {
            return contentUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    public static class AuthorBean {
        private String alternateName;
        private String url;

        public String getAlternateName() {
            return alternateName;
        }

        public String getUrl() {
            return url;
        }
    }
}
