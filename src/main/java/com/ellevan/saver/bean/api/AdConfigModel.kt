/*
 * Read-only nested holders for an ad configuration reply: data, then ad with an integer enable
 * flag, then identity with the mode, country and string ids for each ad slot.
 */
package com.ellevan.saver.bean.api

class AdConfigModel(val data: DataBean) {
    class DataBean(val ad: AdBean)

    class AdBean(val enable: Int, val identity: IdentityBean)

    class IdentityBean(
        val ad_mode: String,
        val open_id: String,
        val history_id: String,
        val download_id: String,
        val download_complete: String,
        val detail_id: String,
        val country: String,
        val home_banner_id: String,
        val home_native_id: String,
        val history_native_id: String
    )
}
