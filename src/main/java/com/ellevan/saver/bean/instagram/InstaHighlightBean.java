/*
 * Shapes the reels reply as lists: reels_media holds reels, each pairing its items with the owning
 * user. Fields stay null when their keys are absent.
 */
package com.ellevan.saver.bean.instagram;

import java.util.List;

/** The reels reply: the items of the first reel and its user. */
public class InstaHighlightBean {
    public List<ReelsMediaBean> reels_media;

    public static class ReelsMediaBean {
        public List<ItemsBean> items;
        public UserBean user;
    }

    public static class UserBean {
        public String pk;
        public String username;
        public String profile_pic_url;
    }

    public static class ItemsBean {
        public String pk;
        /**
         * An item with video has entries here; image_versions2.candidates holds its still images
         * in either case.
         */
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
}
