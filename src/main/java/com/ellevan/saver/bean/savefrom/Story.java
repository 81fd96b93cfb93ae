/*
 * A story reply as a list of results, each with an id, video versions and image candidates, filled
 * by name from the JSON.
 */
package com.ellevan.saver.bean.savefrom;

import java.util.List;

public class Story {
    public List<ResultBean> result;

    public static class ResultBean {
        public String pk;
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
