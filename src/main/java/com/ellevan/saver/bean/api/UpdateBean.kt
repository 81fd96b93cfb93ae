/*
 * Update reply: an integer version code and enforce value, with nullable text fields.
 */
package com.ellevan.saver.bean.api

class UpdateBean(val info: InfoBean) {
    class InfoBean(
        val versioncode: Int,
        val country: String?,
        val content: String?,
        val enforce: Int,
        val downloadurl: String?
    )
}
