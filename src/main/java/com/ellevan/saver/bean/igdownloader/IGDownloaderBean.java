package com.ellevan.saver.bean.igdownloader;

/** Reply of the page-download service: an HTML fragment in {@code data}. */
public class IGDownloaderBean {
    public String data;
}
