/*
 * Public fields whose names match the JSON keys one for one, so a parser that matches by name
 * fills them; any key missing from the reply leaves its field null or false. A single post is
 * described by the shortcode_media fields themselves, while a carousel adds child nodes that each
 * carry their own is_video flag with image and video links.
 */
package com.ellevan.saver.bean.instagram;

import java.util.List;

/** The post JSON of an embed page. */
public class EmbedBean {
    public ShortcodeMediaBean shortcode_media;

    public static class ShortcodeMediaBean {
        public String id;
        public String shortcode;
        /**
         * Tells whether video_url or only display_url points at the post's media.
         */
        public boolean is_video;
        public String video_url;
        public String display_url;
        public OwnerBean owner;
        /**
         * The caption text sits two levels down, in edges[i].node.text.
         */
        public EdgeMediaToCaptionBean edge_media_to_caption;
        /**
         * Present for a carousel; each child node in edges is one slide.
         */
        public EdgeSidecarToChildrenBean edge_sidecar_to_children;
    }

    public static class OwnerBean {
        public String id;
        public String username;
        public String profile_pic_url;
    }

    public static class EdgeMediaToCaptionBean {
        public List<CaptionEdgeBean> edges;
    }

    public static class CaptionEdgeBean {
        public CaptionNodeBean node;
    }

    public static class CaptionNodeBean {
        public String text;
    }

    public static class EdgeSidecarToChildrenBean {
        public List<ChildEdgeBean> edges;
    }

    public static class ChildEdgeBean {
        public ChildNodeBean node;
    }

    public static class ChildNodeBean {
        public String id;
        public boolean is_video;
        public String display_url;
        public String video_url;
    }
}
