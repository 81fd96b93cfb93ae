/*
 * Shapes the media-info reply as public fields named after the JSON keys. Each item carries its
 * owner, caption, video versions and image candidates; a carousel item also lists its slides in
 * carousel_media, each with its own video and image lists. The nested version and candidate types
 * are shared by the item and its slides.
 */
package com.ellevan.saver.bean.instagram;

import java.util.List;

/** The media-info reply: the post under items[0], with its carousel. */
public class InstaInfoBean {
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String pk;
        public UserBean user;
        public List<VideoVersionsBean> video_versions;
        public ImageVersions2Bean image_versions2;
        public CaptionBean caption;
        /**
         * Null or absent for a post with a single media; otherwise one entry per slide, read the
         * same way as the item itself.
         */
        public List<CarouselMediaBean> carousel_media;

        public static class CarouselMediaBean {
            public String pk;
            public List<VideoVersionsBean> video_versions;
            public ImageVersions2Bean image_versions2;
        }
    }

    public static class UserBean {
        public String pk;
        public String username;
        public String profile_pic_url;
    }

    public static class CaptionBean {
        public String text;
    }

    public static class VideoVersionsBean {
        public String url;
    }

    public static class ImageVersions2Bean {
        public List<CandidatesBean> candidates;
    }

    public static class CandidatesBean {
        public String url;
    }
}
