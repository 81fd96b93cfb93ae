/*
 * A post as public fields named after its JSON keys: the owner, the caption, and either direct
 * video and image lists or carousel_media, where each slide carries its own. Keys missing from the
 * JSON leave their fields null.
 */
package com.ellevan.saver.bean.instagram;

import java.util.List;

/** The post JSON found in a page loaded by the WebView. */
public class WebViewPostBean {
    public String pk;
    public UserBean user;
    public List<CarouselMediaBean> carousel_media;
    public List<VideoVersionsBean> video_versions;
    public ImageVersions2Bean image_versions2;
    public CaptionBean caption;

    public static class UserBean {
        public String username;
        public String profile_pic_url;
        public String pk;
    }

    /**
     * Each slide has its own lists and no id, unlike the post itself, whose id is pk.
     */
    public static class CarouselMediaBean {
        public List<VideoVersionsBean> video_versions;
        public ImageVersions2Bean image_versions2;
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

    public static class CaptionBean {
        public String text;
    }
}
