package com.ellevan.saver.bean.watch;

/** One entry of the story-list reply (parsed as a list). */
public class WatchStoriesBean {
    public String id;
    public String type;
    public String url;
    public String originalUrl;
}
