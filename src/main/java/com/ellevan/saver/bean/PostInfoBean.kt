/*
 * Holds one post URL, which is empty until it is assigned.
 */
package com.ellevan.saver.bean

class PostInfoBean {
    var insUrl:String = ""
}
