/*
 * Parse reply holding a thumbnail link and media links with their extensions.
 */
package com.ellevan.saver.bean.api

class SaveFromParseBean(val thumb: String, val url: List<UrlBean>) {
    class UrlBean(val url: String, val ext: String)
}
