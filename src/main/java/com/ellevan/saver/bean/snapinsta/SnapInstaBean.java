/*
 * A reply whose data holds a list of media, each with a source and preview link, and the owner's
 * name and picture.
 */
package com.ellevan.saver.bean.snapinsta;

import java.util.List;

public class SnapInstaBean {
    public DataBean data;

    public static class DataBean {
        public List<MediasBean> medias;
        public UserBean user;
    }

    public static class MediasBean {
        public String src;
        public String preview_src;
    }

    public static class UserBean {
        public String username;
        public String profile_pic_url;
    }
}
